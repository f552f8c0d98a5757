/*
 * Registers one of two _CPLUSB bridges on a WebView, chosen by constructor: the Activity overload
 * serves a detail page and the String overload a list page. The detail bridge can reload the page,
 * report that it runs in the app, open a linked item and close its activity. The list bridge
 * answers identity and ad-spot queries, opens items with the extra spot as mid, and reloads.
 * Bridge methods run on WebView's background thread, so each launch, reload or finish is posted to
 * the UI thread. Each constructor ends by installing the pass-through WebChromeClientDelegate.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.belratix.android.MAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与推荐 js 交互，注册 _CPLUSB 接口
 * 第一个构造用于详情页，第二个用于列表页
 */
public class RecommWebViewSetup {

	/**
	 * Detail-page constructor; the last argument is the activity that pageBack finishes.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public RecommWebViewSetup(final String url, final Context context,
			final WebView webView, final String adspot, final Class activityClass,
			final Activity activity) {
	    
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
			public String reloadList() {
				DebugLog.logMessage("reloadList2222222222222222222..");
				// Probes the same url it later loads; the body is ignored, and any HTTP reply,
				// error statuses included, counts as success.
				Request.Builder builder = new Request.Builder().url(url);
				Request request = builder.build();
				new OkHttpClient()
				.newCall(request).enqueue(
						new Callback() {
							
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						DebugLog.logMessage("CPlusBJsInterface response="+response);
						webView.post(new Runnable() {
							@Override
							public void run() {
								// Swaps out the delegate client for one that only reveals the view
								// when progress reaches 100, and does so before the reload starts
								// so this load is observed.
								webView.setWebChromeClient(new WebChromeClient(){
									@Override
									public void onProgressChanged(
											WebView view, int newProgress) {
										super.onProgressChanged(view, newProgress);
										if (newProgress>=100) {
											webView.setVisibility(View.VISIBLE);
										}
									}
								});
								webView.loadUrl(url);
							}
						});
					}
					@Override    
					public void onFailure(Call call, IOException e) {
						DebugLog.logMessage("CPlusBJsInterface onFailure=");
						webView.post(new Runnable() {
							@Override
							public void run() {
								// A transport failure shows the failure page bundled in the app's
								// assets.
								webView.loadUrl("file:///android_asset/headnews_netfail.html");
							}
						});
					}
				});
				// Returns "no" at once, before the request completes; the list overload returns ""
				// instead.
				return"no";
			}
			
			@JavascriptInterface
			public String isInSDK(String params) {
				// Answers "yes" for any argument.
				return "yes";
			}

			/**
			 * 响应Js上报的事件
			 */
			@JavascriptInterface
			public void sendEvent(String json) {
				// Only logs; nothing is reported or forwarded.
				DebugLog.logMessage("ttt xiangqing sendEvent...");
			}

			@JavascriptInterface
			public String getItemInfo(final String json) {
				// Expects itemid and uri; getString throws when either is missing, so nothing is
				// launched or reported.
				DebugLog.logMessage("ttt getItemInfo a===="+json);
					try {
						final JSONObject jsonObject = new JSONObject(json);
						String itemid = jsonObject.getString("itemid");
						final String uri= jsonObject.getString("uri");
						System.out.println("ttt itemId="+itemid+",uri="+uri);
						webView.post(new Runnable() { // UI线程
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setClass(context.getApplicationContext(),
										activityClass);
								intent.putExtra("url", uri);
								intent.putExtra("spot", "");
								// The detail page passes empty spot and mid, while the page's
								// original JSON string goes along as json.
								intent.putExtra("mid", "");
								intent.putExtra("set","");
								intent.putExtra("json",json);
								
								// Required because the activity is started from the application
								// context rather than an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.getApplicationContext()
										.startActivity(intent);
							}
						});
						// Reported as "clk" with the parsed JSON; an empty itemid skips only the
						// event.
						if (itemid != null && !"".equals(itemid)) {
							MAgent.onEvent(context, "clk", "Recomm_cli", jsonObject.toString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return new JSONObject().toString();
			}

			 
			// 关闭页面
			@JavascriptInterface
			public String pageBack() {
				// finish is posted because bridge calls arrive off the UI thread; the page gets
				// null back immediately.
				webView.post(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
				return null;
			}
		}, "_CPLUSB");
		// Installs the pass-through client that reloadList may later replace.
		webView.setWebChromeClient(new WebChromeClientDelegate(null));

	}
	
	/**
	 * 列表页使用的接口
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public RecommWebViewSetup(final String url, final Context context,
			final WebView webView, final String adspot, final Class activityClass,
			final String spot) {
		// List-page constructor; spot supplies the ad-spot values and mid. Only the last
		// parameter's type separates the two overloads, so passing a bare null there does not
		// compile without a cast.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
			public String _getCurrentList(String json) {
				System.out.println("ttt tuijian _getCurrentList json ="+json);
				// Both list queries return null for any input.
				return null;
			}
			
			@JavascriptInterface
			public String _getSubscribeList(String json) {
				System.out.println("ttt tuijian _getCurrentList json ="+json);
				return null;
			}
			@JavascriptInterface
			public String reloadList() {
				DebugLog.logMessage("reloadList1111111111111111..");
				// Same probe-then-reload flow as the detail bridge, but it replies "" rather than
				// "no".
				Request.Builder builder = new Request.Builder().url(url);
				Request request = builder.build();
				new OkHttpClient()
				.newCall(request).enqueue(
						new Callback() {
							
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						DebugLog.logMessage("CPlusBJsInterface response="+response);
						webView.post(new Runnable() {
							@Override
							public void run() {
								// Replaces the constructor's delegate client, so later callbacks
								// go only to this progress hook.
								webView.setWebChromeClient(new WebChromeClient(){
									@Override
									public void onProgressChanged(
											WebView view, int newProgress) {
										super.onProgressChanged(view, newProgress);
										if (newProgress>=100) {
											webView.setVisibility(View.VISIBLE);
										}
									}
								});
								webView.loadUrl(url);
							}
						});
					}
					@Override    
					public void onFailure(Call call, IOException e) {
						DebugLog.logMessage("CPlusBJsInterface onFailure=");
						webView.post(new Runnable() {
							@Override
							public void run() {
								// Bundled asset page shown when the request cannot reach the
								// server.
								webView.loadUrl("file:///android_asset/headnews_netfail.html");
							}
						});
					}
				});
				return "";
			}

			/**
			 * 响应Js上报的事件
			 */
			@JavascriptInterface
			public void sendEvent(String json) {
				// Only logs the call.
				DebugLog.logMessage("ttt liebiao sendEvent...");
			}

			@JavascriptInterface
			public String _getAppInfo() {
				// When ownPage is false, the reply is "{}" and no identifiers are read.
				if (!CommentWebBridge.ownPage(webView)) return "{}";
				DebugLog.logMessage("ttt 列表_getAppInfo ...");
				JSONObject jsonObject = new JSONObject();
				try {
					// Keys at and ma hold the app key and the MAgent uuid. recomm_adspot and
					// sub_adspot both carry spot, and a null spot drops both keys, since org.json
					// removes null puts.
					jsonObject.put("at", SdkHub.getAppKey());
					jsonObject.put("ma", MAgent.getUuid());
						// 广告参数
						jsonObject.put("recomm_adspot", spot);
						jsonObject.put("sub_adspot", spot);
						jsonObject.put("mobType", 1);
				} catch (Exception e) {
					// Any exception ends the filling early; the keys already added are still
					// returned.
					e.printStackTrace();
				}
				DebugLog.logMessage("ttt 列表2_getAppInfo a="+jsonObject.toString());
				return jsonObject.toString();
			}

			 
			@JavascriptInterface
			public String getItemInfo(final String json) {
					if (!CommentWebBridge.ownPage(webView)) return "{}";
					DebugLog.logMessage("ttt getItemInfo a="+json);
					Log.e("TAG", "getItemInfo");
					try {
						final JSONObject jsonObject = new JSONObject(json);
						// sdkv goes only into the parsed copy used for the event; the json extra
						// keeps the page's original string.
						jsonObject.put("sdkv", NewsSdkInfo.getSdkVersion());
						String itemid = jsonObject.getString("itemid");
						final String uri= jsonObject.getString("uri");
						
						System.out.println("ttt itemId="+itemid+",uri="+uri);
							webView.post(new Runnable() { // UI线程
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setClass(context.getApplicationContext(),
											activityClass);
									intent.putExtra("url", uri);
									intent.putExtra("spot", "");
									// Unlike the detail page, the list passes spot as mid.
									intent.putExtra("mid", spot);
									intent.putExtra("set","");
									intent.putExtra("json",json);
									
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.getApplicationContext()
											.startActivity(intent);
								}
							});
							if (itemid != null && !"".equals(itemid)) {
								// Reported as "clk"; an empty itemid skips the event, but the
								// launch is already posted.
								MAgent.onEvent(context, "clk", "Recomm_cli", jsonObject.toString());
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return new JSONObject().toString();
			}

			@JavascriptInterface
			public String _getIntegratedInfo() {
				// Same reply shape as the news list bridge, but adspot here is filled from spot;
				// for example, spot "A1" yields "adspot":"A1" with locations 0 and mobType 1.
				if (!CommentWebBridge.ownPage(webView)) return "{}";
				DebugLog.logMessage("ttt _getIntegratedInfo ");
				System.out.println("lbm _getIntegratedInfo=");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uuid", MAgent.getUuid());
					jsonObject.put("appkey", SdkHub.getAppKey());
					jsonObject.put("locations", 0);
					jsonObject.put("appid",SdkHub.getAppId() );
					
					// 广告参数
					jsonObject.put("adspot", spot);
					jsonObject.put("mobType", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("_getIntegratedINfo re json="+jsonObject.toString());
				return jsonObject.toString();

			}
		}, "_CPLUSB");

		webView.setWebChromeClient(new WebChromeClientDelegate(null));

	}

	/**
	 * Forwards each overridden callback to the wrapped client and returns its result; callbacks
	 * not overridden fall to WebChromeClient's own defaults.
	 */
	final class WebChromeClientDelegate extends WebChromeClient {

		WebChromeClient delegate = null;

		public WebChromeClientDelegate(WebChromeClient delegate) {
			// A null argument, as both constructors pass, becomes a plain WebChromeClient, so
			// forwarding never hits null.
			if (delegate == null) {
				this.delegate = new WebChromeClient();
			} else {
				this.delegate = delegate;
			}

		}

		@Override
		public void onCloseWindow(WebView window) {
			delegate.onCloseWindow(window);

		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
				Message resultMsg) {

			return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);

		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			delegate.onGeolocationPermissionsHidePrompt();

		}

		@Override
		public void onHideCustomView() {
			delegate.onHideCustomView();

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return delegate.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message,
				JsResult result) {

			return delegate.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {

			return delegate.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout() {

			return delegate.onJsTimeout();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			delegate.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			delegate.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);

		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			delegate.onReceivedIcon(view, icon);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			delegate.onReceivedTitle(view, title);

		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			delegate.onReceivedTouchIconUrl(view, url, precomposed);

		}

		@Override
		public void onRequestFocus(WebView view) {
			delegate.onRequestFocus(view);

		}

	}

}
