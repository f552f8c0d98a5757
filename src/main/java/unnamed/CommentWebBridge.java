/*
 * Connects a WebView's JavaScript to native news screens. Each constructor turns on JavaScript,
 * injects an anonymous bridge object named _CPLUSB and installs a pass-through chrome client. The
 * first constructor serves detail pages: loaded items, opening items and adverts, comment viewing,
 * replies and deletes. The second serves list pages and runs ownPage before handing out app or
 * user data or opening screens. Bridge calls run on a WebView background thread, so openItem,
 * openAdvert and reloadList post their view and screen work back to the WebView. Network calls go
 * through OkHttp async callbacks before posting back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.belratix.android.MAgent;
import com.belratix.newssdk.activity.AdShareActivity;
import com.belratix.newssdk.activity.AdvertActivity;
import com.belratix.newssdk.activity.CommentReyActivity;
import com.belratix.newssdk.activity.ContentViewActivity;
import com.belratix.newssdk.custom.ReplyDialog;
import com.selmetix.king.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentWebBridge {


	/**
	 * Holds the open reply dialog so the delayed submit task in doCommentReply can hide or dismiss
	 * it; each new reply replaces it.
	 */
	private com.belratix.newssdk.custom.ReplyDialog commentDialog;

	/**
	 * Forwards the listed callbacks to a delegate, using a plain WebChromeClient when null is
	 * passed. Callbacks not overridden here keep WebChromeClient's default behaviour and never
	 * reach the delegate.
	 */
	final class ChromeClientWrapper extends WebChromeClient{
		WebChromeClient delegate = null;
		public ChromeClientWrapper(WebChromeClient cc){
			if(cc == null){
				delegate = new WebChromeClient();
			}else{
				delegate = cc;
			}
		}
		public void onCloseWindow(WebView window) {
			delegate.onCloseWindow(window);
		}

		public boolean onCreateWindow(WebView view, boolean dialog,boolean userGesture, Message resultMsg) {
			return delegate.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
		public void onGeolocationPermissionsHidePrompt() {
			delegate.onGeolocationPermissionsHidePrompt();
		}
		public void onHideCustomView() {
			delegate.onHideCustomView();
		}
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			return delegate.onJsAlert(view, url, message, result);
		}
		public boolean onJsBeforeUnload(WebView view, String url,String message, JsResult result) {
			return delegate.onJsBeforeUnload(view, url, message, result);
		}
		public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
			return delegate.onJsConfirm(view,url, message, result);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			delegate.onProgressChanged(view, newProgress);
		}
		public void onReceivedIcon(WebView view, Bitmap icon) {
			delegate.onReceivedIcon(view, icon);
		}
		public void onReceivedTitle(WebView view, String title) {
			delegate.onReceivedTitle(view, title);
		}
		public void onReceivedTouchIconUrl(WebView view, String url,boolean precomposed) {
			delegate.onReceivedTouchIconUrl(view, url, precomposed);
		}
		public void onRequestFocus(WebView view) {
			delegate.onRequestFocus(view);
		}
	}

	/**
	 * Whether the WebView shows a page of the SDK's own hosts (as HttpManager.resolve reaches
	 * them) or of the app's assets. The list pages' bridges give ids and keys and open screens
	 * only for these. The address is read on the main thread, as WebView requires.
	 */
	static boolean ownPage(final WebView webView) {
		// getUrl must run on the main thread, so the read is wrapped in a task whose result the
		// calling thread can wait for.
		FutureTask<String> page = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return webView.getUrl();
			}
		});
		// On the main thread the task runs inline, because posting it and then blocking on get
		// would wait on the very thread that must run it. From a bridge thread it is posted, and
		// get blocks until the main loop reaches it.
		if (Looper.myLooper() == Looper.getMainLooper()) page.run(); else new Handler(Looper.getMainLooper()).post(page);
		try {
			String url = page.get();
			// Prefix match against each resolved base address; the first hit returns true.
			for (String host : new String[]{"recom.example", "feed.example", "r.portal.example", "comments.example", "feeds.example"}) {
				if (url.startsWith(HttpManager.resolve("https://" + host + "/"))) return true;
			}
			return url.startsWith("file:///android_asset/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint({"SetJavaScriptEnabled" })
	public CommentWebBridge(LoginState loginState,String pageUrl, String spot, String mid, String set,
							final Activity activity,final WebView webView,
							String query, final ContentViewActivity contentActivity, final FragmentManager fm) {

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Methods marked JavascriptInterface become callable from page script as _CPLUSB.name(...)
		// and run on a WebView background thread, not the UI thread.
		webView.addJavascriptInterface(new Object(){
			/**
			 * 详情页 isInApp
			 */
			@android.webkit.JavascriptInterface
			public String isInApp() {
				// Answers yes to any page, with no page check, so script can tell it is hosted in
				// the app.
				DebugLog.logMessage(" 详情页 isInApp..");
				return "yes";
			}
			
			/**
			 * 详情页 _getSDKUserInfo
			 */
			@android.webkit.JavascriptInterface
			public String _getSDKUserInfo() {
				DebugLog.logMessage("_getSDKUserInfo...........");
				// Reads the shared login state at call time and returns its message value as uid.
				// A null value leaves the key out, since org.json drops keys put with null, giving
				// {}.
				LoginState userInfo = SdkHub.getSettings();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uid", userInfo.getMessage());
					DebugLog.logMessage("_getSDKUserInfo......="+jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString();
			}
			
			/**
			 * 详情页 itemLoaded 前端调用
			 */
			@android.webkit.JavascriptInterface
			public void itemLoadedBroadcast(String json){

				DebugLog.logMessage("ttt 详情页 itemLoadedBroadcast..a1111111111111111="+json);
				try {
					// Malformed JSON is logged and dropped without reaching the activity.
					JSONObject jsonObject = new JSONObject(json);

					contentActivity.onItemLoaded(jsonObject);
					DebugLog.logMessage("ttt itemLoadedBroadcast..json="+jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			/**
			 * 详情页 前端调用 reloadList 重新加载页面
			 */
			@android.webkit.JavascriptInterface
			public void reloadList(){
				DebugLog.logMessage("详情页 reloadList..");
				// Probes the resolved page address first. The body is never read, so any HTTP
				// reply, including an error status, counts as reachable, and only a transport
				// failure shows the offline page.
				Request request =new Request.Builder()
						.url(HttpManager.resolve(pageUrl))
						.build();
				Call call = new OkHttpClient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onResponse(final Call call, Response response) throws IOException {
						DebugLog.logMessage("CPlusBJsInterface response="+response);
						// OkHttp callbacks run off the UI thread, so WebView calls are posted back
						// to it.
						webView.post(new Runnable() {

							@Override
							public void run() {
								// Replaces the pass-through client set by the constructor with one
								// that only makes the WebView visible once progress reaches 100.
								webView.setWebChromeClient(new WebChromeClient() {
									public void onProgressChanged(WebView view, int progress) {

										super.onProgressChanged(view, progress);
										if (progress >= 100) {

											webView.setVisibility(View.VISIBLE);  //加载完毕后'显现'它
										}
									}
								});
								// Loads pageUrl as given, not the resolved form used for the
								// probe.
								webView.loadUrl(pageUrl);
							}


						});
					}
					@Override
					public void onFailure(Call call, IOException e) {
						DebugLog.logMessage("CPlusBJsInterface onFailure=");
						webView.post(new Runnable() {

							@Override
							public void run() {
								//统一展示网络失败页面
								String url = "file:///android_asset/headnews_netfail.html";
								// Bundled asset page, shown for any network failure.
								webView.loadUrl(url);
							}
						});
					}
				});

			}

			/**
			 * 详情页 前端调用 openItem 看详情页
			 */
			@android.webkit.JavascriptInterface
			public String openItem(String itemInfo){
				DebugLog.logMessage("ttt 详情页 openItem a="+itemInfo);
				try {
					JSONObject jsonObject = new JSONObject(itemInfo);
					// getString throws when a key is missing, so an item lacking itemid, url or
					// set goes to the catch with no event and no navigation.
					final String itemid = jsonObject.getString("itemid");
					final String url = jsonObject.getString("url");
					// Taken from the item, this set shadows the constructor's set for the rest of
					// the method.
					final String set = jsonObject.getString("set");
					DebugLog.logMessage("itemid="+itemid+",url="+url);
					// An empty itemid suppresses both the click event and the navigation; the
					// method still returns {}.
					if(itemid !=null && !"".equals(itemid)){
						JSONObject json = new JSONObject();
						json.put("itemid", itemid);
						json.put("adspot", spot);
						json.put("event", "click");
						json.put("set", set);
						// s and q are sent empty in the click event regardless of the page's
						// query.
						json.put("s", "");
						json.put("q", "");
						json.put("mid",mid);
						json.put("sdkv", "android-"+NewsSdkInfo.getSdkVersion());
						json.put("os", "Android");
						json.put("dev",DeviceInfo.getDeviceId());
						// Records a Recomm_cli click event on the bridge thread before the screen
						// opens.
						MAgent.onEvent(activity,"click","Recomm_cli",json.toString());

						webView.post(new Runnable() {

							public void run() {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("url",url);
									jsonObject.put("spot",spot);
									jsonObject.put("mid", mid);
									jsonObject.put("set", set);
								} catch (JSONException e) {

									e.printStackTrace();
								}

								// The current activity is told first, with the same four values
								// later sent as extras.
								contentActivity.onItemOpened(jsonObject.toString());

								Intent intent = new Intent();
								// Starts a new instance of contentActivity's own class. Launching
								// from the application context requires FLAG_ACTIVITY_NEW_TASK.
								intent.setClass(activity.getApplicationContext(), contentActivity.getClass());
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("url", url);
								intent.putExtra("spot",spot);
								intent.putExtra("mid", mid);
								intent.putExtra("set", set);
								DebugLog.logMessage("openItem.........url======"+url);
								activity.getApplicationContext().startActivity(intent);
							}


						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject jsonObject = new JSONObject();
				String jsonString = jsonObject.toString();
				// Returns {} in every case.
				return jsonString;
			}



			/**
			 * 详情页 前端调用 openAdvert 点击广告
			 */
			@android.webkit.JavascriptInterface
			public void openAdvert(String adInfo){
				DebugLog.logMessage("openAdvert..............==="+adInfo);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(adInfo);
					final String url = jsonObject.getString("url");
					// optString yields empty strings for absent keys, so only url is required.
					final String title = jsonObject.optString("title"), imageUrl = jsonObject.optString("imageUrl");
					webView.post(new Runnable() {

						public void run() {
							// 有标题的广告打开可分享的广告内容页，其余打开广告页
							Intent intent2 = new Intent();
							// For example, {"url":"u"} opens AdvertActivity, while adding
							// "title":"T" opens AdShareActivity. url is also passed as linkUrl.
							intent2.setClass(activity.getApplicationContext(), title.isEmpty() ? AdvertActivity.class : AdShareActivity.class);
							intent2.putExtra("url", url);
							intent2.putExtra("linkUrl", url);
							intent2.putExtra("title", title);
							intent2.putExtra("imageUrl", imageUrl);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.getApplicationContext().startActivity(intent2);
						}


					});
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}


			/**
			 * 详情页 前端调用 openComments 点击查看评论
			 */

			@android.webkit.JavascriptInterface
			public void openComments(String adInfo){
				DebugLog.logMessage("openComments========"+adInfo);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(adInfo);
					// These keys are camel case, unlike doCommentReply's, and this handler starts
					// the screen directly from the bridge thread without posting.
					final String url = jsonObject.getString("clickUrl");
					final String item = jsonObject.getString("itemId");
					final String replyName = jsonObject.getString("replyName");
					final String commentId = jsonObject.getString("commentId");

					Intent intent = new Intent();
					intent.setClass(activity.getApplicationContext(), CommentReyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", url);
					intent.putExtra("item",item);
					intent.putExtra("replyName",replyName);
					intent.putExtra("commentId",commentId);
					DebugLog.logMessage("openItem.........url======"+url);

					// Started for a result with request code 0, so the outcome returns to this
					// activity's onActivityResult.
					activity.startActivityForResult(intent,0);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			/**
			 * 详情页 前端调用 doCommentReply 回复评论
			 */
			@JavascriptInterface
			public void doCommentReply(final String replyInfo) {
				DebugLog.logMessage("ttt doCommentReply..======"+replyInfo);
				try {
					JSONObject jsonObject = new JSONObject(replyInfo);
					// Keys here are lower case except mainCommentid; any missing one aborts before
					// the dialog is built.
					final String commentId = jsonObject.getString("commentid");
					String userId = jsonObject.getString("userid");
					String userName = jsonObject.getString("username");
					final String itemId = jsonObject.getString("itemid");
					final String mainCommentId = jsonObject.getString("mainCommentid");

					// The layout is inflated only to carry the reply hint; username abc gives
					// 回复:@abc, and that text is what the dialog receives.
					final View popView = android.view.View.inflate(activity,R.layout.belratix_comment_dialog_layout,null);
					final EditText editText = (EditText) popView.findViewById(R.id.dialog_comment_content);
					editText.setHint("回复:@"+userName);
					// 弹出对话框
					commentDialog = new ReplyDialog(editText.getHint().toString(), new ReplyDialog.ReplyListener() {
						public void onReply(final String content) {
							// 延迟1秒后检查登录状态，已登录则提交评论，否则打开登录页
							new Handler().postDelayed(new Runnable() {
								public void run() {
									commentDialog.hideProgress();
									DebugLog.logMessage("登录对象是否为空userInfo=======");
									DebugLog.logMessage("登录状态======="+SdkHub.getSettings().isSuccess());

									// Login is read again when the task runs, so a login completed
									// during the delay still submits.
									if(SdkHub.getSettings().isSuccess()){
										commentDialog.dismiss();
										DebugLog.logMessage("已经登录  提交评论");
										String appKey = SdkHub.getAppKey();
										String uid  = SdkHub.getSettings().getMessage();
										String textContent = content;
										String endItemId = itemId;
										String url = pageUrl;
										String encode = null;
										try {
											encode = URLEncoder.encode(url, "UTF-8");
											if (textContent != null) {
												textContent = URLEncoder.encode(textContent, "UTF-8");
											}
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
										// commentid is sent as replyId and mainCommentid as
										// mainReplyId.
										String CommentUrl = "https://comments.example/api/item/comment?appkey="
												+appKey+"&uid="+uid+"&content="+textContent+"&itemId="+endItemId+"&url="
												+encode+"&do=submit&replyId="+commentId+"&mainReplyId="+mainCommentId;
										String replyUrl =  URLEncoder.encode(CommentUrl);
										DebugLog.logMessage("提交评论CommentUrl======="+CommentUrl);
										Request requestComment =new Request.Builder()
												.url(HttpManager.resolve(CommentUrl))
												.build();

										Call callComment = new OkHttpClient().newCall(requestComment);
										callComment.enqueue(new Callback() {
											@Override
											public void onResponse(Call call, Response response) throws IOException {
												DebugLog.logMessage("评论提交Comment onResponse .........");
												activity.runOnUiThread(new Runnable(){

													@Override
													public void run() {
														webView.loadUrl("javascript:loadComments('init')");
														Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
													}

												});
											}
											@Override
											public void onFailure(Call call, IOException e) {
												DebugLog.logMessage("评论提交Comment onFailure .........");
												activity.runOnUiThread(new Runnable(){

													@Override
													public void run() {

														Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
													}

												});
											}
										});

									}else{
										DebugLog.logMessage("没有登录");
										// When not logged in, the SDK's configured login screen
										// opens, the dialog is not dismissed and nothing is sent.
										Class<?> loginClass = SdkHub.getLoginClass();
										DebugLog.logMessage("Class======================="+loginClass);
											Intent intent  = new Intent(activity, loginClass);
										activity.startActivity(intent);
									}
								}
							}, 1000);

						}

					});

					// Shown through the FragmentManager passed to the constructor, under the tag
					// dialog.
					commentDialog.show(fm, "dialog");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			/**
			 * 详情页 接收前端发来的删除评论
			 */
			@android.webkit.JavascriptInterface
			public void doCommentDelete(String commentInfo){
				DebugLog.logMessage("doCommentDelete..........."+commentInfo);
				// The activity is notified before parsing, so the notice comes even for malformed
				// JSON; the commentId is only logged.
				contentActivity.onCommentDeleted();
				try {
					JSONObject jsonObject = new JSONObject(commentInfo);
					String commentId = jsonObject.getString("commentId");
					DebugLog.logMessage("doCommentDelete.........."+"commentId."+commentId);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		},"_CPLUSB");


		// Installed after the bridge and replaced by reloadList's client once that succeeds.
		webView.setWebChromeClient(new ChromeClientWrapper(null));



	}

	/**
	 * 列表页js交互代码
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public CommentWebBridge(String pageUrl,final Context context,final WebView webView,final String spot,final String mid,String query,
							final String set,final ContentViewActivity contentActivity) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Uses the same injected name as the detail bridge. _getAppInfo, _getSDKUserInfo, openItem
		// and openAdvert return {} or do nothing unless ownPage passes.
		webView.addJavascriptInterface(new Object(){
			/**
			 * 列表页	js  调用 _getAppInfo
			 */
			@android.webkit.JavascriptInterface
			public String _getAppInfo() {
				// Blocks on ownPage's main-thread read before anything is returned.
				if (!ownPage(webView)) return "{}";

				DebugLog.logMessage("ttt 列表页_getAppInfo..");
				JSONObject jsonObject = new JSONObject();

				try {
					// Carries the app secret and key from SdkHub plus the page's spot, set, query,
					// mid and environment; a null query drops q.
					jsonObject.put("uuid",SdkHub.getAppSecret());
					jsonObject.put("spot",spot);
					jsonObject.put("ak",SdkHub.getAppKey());
					jsonObject.put("s", set);
					jsonObject.put("q", query);
					jsonObject.put("mid", mid);
					jsonObject.put("env", NewsSdkInfo.getEnv());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugLog.logMessage("ttt _getAppInfo..="+jsonObject.toString());
				return jsonObject.toString();
			}
			
			/**
			 * 列表页    js  isInApp
			 */
			@android.webkit.JavascriptInterface
			public String isInApp() {
				DebugLog.logMessage("列表页isInApp..");
				return "yes";
			}
			
			/**
			 * 列表页    js  _getSDKUserInfo 登录接口 前端调用
			 */
			@android.webkit.JavascriptInterface
			public String _getSDKUserInfo() {
				if (!ownPage(webView)) return "{}";
				DebugLog.logMessage("_getSDKUserInfo...........");
				LoginState userInfo = SdkHub.getSettings();
				JSONObject jsonObject = new JSONObject();
				try {

					jsonObject.put("uid", userInfo.getMessage());
					DebugLog.logMessage("_getSDKUserInfo......="+jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString();
			}
			
			/**
			 * 列表页  js  调用  reloadList 刷新列表
			 */
			@android.webkit.JavascriptInterface
			public void reloadList(){
				DebugLog.logMessage("列表页 reloadList..");
				// Probes the configured list address, but on any reply reloads this bridge's
				// pageUrl.
				String url = NewsSdkInfo.getListUrl();
				Request request =new Request.Builder()
						.url(HttpManager.resolve(url))
						.build();
				Call call = new OkHttpClient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onResponse(final Call call, Response response) throws IOException {
						DebugLog.logMessage("CPlusBJsInterface response="+response);
						webView.post(new Runnable(){

							@Override
							public void run() {
								webView.setWebChromeClient(new WebChromeClient() {
									public void onProgressChanged(WebView view, int progress) {

										super.onProgressChanged(view, progress);
										if (progress >= 100) {

											webView.setVisibility(View.VISIBLE);  //加载完毕后'显现'它
										}
									}
								});
								webView.loadUrl(pageUrl);
							}


						});
					}
					@Override
					public void onFailure(Call call, IOException e) {
						DebugLog.logMessage("CPlusBJsInterface onFailure=");
						webView.post(new Runnable(){

							@Override
							public void run() {
								//统一展示网络失败页面
								String url = "file:///android_asset/headnews_netfail.html";
								webView.loadUrl(url);
							}
						});
					}
				});

			}
			
			/**
			 * 列表页  js  调用  openItem  看详情页
			 */
			@android.webkit.JavascriptInterface
			public String openItem(String itemInfo){
				if (!ownPage(webView)) return "{}";
				DebugLog.logMessage("ttt 列表页 openItem a111="+itemInfo);
				try {
					JSONObject jsonObject = new JSONObject(itemInfo);
					final String itemid = jsonObject.getString("itemid");
					final String url = jsonObject.getString("url");
					final String set = jsonObject.getString("set");
					DebugLog.logMessage("itemid="+itemid+",url="+url);
					if(itemid !=null && !"".equals(itemid)){
						JSONObject json = new JSONObject();
						json.put("itemid", itemid);
						json.put("adspot", spot);
						json.put("event", "click");
						json.put("set", set);
						json.put("s", "");
						json.put("q", "");
						json.put("mid", mid);
						json.put("sdkv", "android-"+NewsSdkInfo.getSdkVersion());
						json.put("os", "Android");
						json.put("dev",DeviceInfo.getDeviceId());

						// Logs the click with the given Context. Unlike the detail bridge, no
						// onItemOpened notice precedes the launch.
						MAgent.onEvent(context,"click","Recomm_cli",json.toString());

						webView.post(new Runnable(){

							public void run() {
								Intent intent = new Intent();
								intent.setClass(context.getApplicationContext(), contentActivity.getClass());
								intent.putExtra("url", url);
								intent.putExtra("spot",spot);
								intent.putExtra("mid", mid);
								intent.putExtra("set",set);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.getApplicationContext().startActivity(intent);
							}


						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject jsonObject = new JSONObject();
				String jsonString = jsonObject.toString();
				return jsonString;
			}

			/**
			 * 列表页 js  调用 openAdvert 点击广告
			 */
			@android.webkit.JavascriptInterface
			public void openAdvert(String adInfo){
				if (!ownPage(webView)) return;
				DebugLog.logMessage("点击列表页openAdvert..............==="+adInfo);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(adInfo);
					final String url = jsonObject.getString("url");
					webView.post(new Runnable(){

						public void run() {
							Intent intent2 = new Intent();
							// Always opens AdvertActivity with only the url extra; other fields in
							// adInfo are ignored.
							intent2.setClass(context.getApplicationContext(), AdvertActivity.class);
							intent2.putExtra("url", url);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(intent2);
						}


					});
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			/**
             * 列表页 js 调用，控制父视图是否拦截触摸事件
             */
            @android.webkit.JavascriptInterface
            public void requestEvent(boolean ev){
                DebugLog.logMessage("列表页 requestDisallowInterceptTouchEvent "+ev);
                // true asks the WebView's parents not to intercept the current touch stream, so
                // the page keeps the gesture; false lets them intercept again. No ownPage check
                // applies.
                webView.requestDisallowInterceptTouchEvent(ev);
            }
		},"_CPLUSB");

		// Pass-through client until reloadList swaps it.
		webView.setWebChromeClient(new ChromeClientWrapper(null));

	}

}
