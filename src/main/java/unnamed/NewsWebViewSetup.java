/*
 * Serves the news list page through a JavaScript object registered as _CPLUSB on the given
 * WebView. The page pulls identity and ad-spot data with _getIntegratedInfo, reports events with
 * sendEvent, and opens an item in activityClass with getItemInfo. It asks reloadList to probe the
 * list URL and then reload the constructor's url, or show a bundled failure page. Bridge methods
 * run on WebView's background thread, so view changes and activity launches are posted to the UI
 * thread. _getIntegratedInfo and getItemInfo answer "{}" when CommentWebBridge.ownPage is false
 * for the view.
 */
package unnamed;

import android.annotation.SuppressLint;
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
import com.belratix.newssdk.activity.ContentViewActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与新闻sdk js通信，为列表 WebView 注册 _CPLUSB 接口
 */
public class NewsWebViewSetup {

	@SuppressLint("SetJavaScriptEnabled") 
		public NewsWebViewSetup(final String url, final Context context, final WebView webView,
				final Class activityClass, final String adspot, final ContentViewActivity contentActivity ) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new Object() {
				/**
				 *  返回userid 与 appid
				 */
				@JavascriptInterface
				public String _getIntegratedInfo() {
					if (!CommentWebBridge.ownPage(webView)) return "{}";
					DebugLog.logMessage("ttt _getIntegratedInfo ");
					System.out.println("lbm _getIntegratedInfo=");
					// The adspot key gets the captured adspot; org.json removes a key put with
					// null, so a null adspot leaves it out of the reply.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("uuid", MAgent.getUuid());
						jsonObject.put("appkey", SdkHub.getAppKey());
						// locations is fixed at 0 and mobType at 1; neither depends on device
						// state.
						jsonObject.put("locations", 0);
						jsonObject.put("appid",SdkHub.getAppId() );
						
						// 广告参数
						jsonObject.put("adspot", adspot);
						jsonObject.put("mobType", 1);
					} catch (Exception e) {
						// Catches every exception, so a failure in any lookup still returns
						// whatever keys were added before it.
						e.printStackTrace();
					}
					System.out.println("_getIntegratedINfo re json="+jsonObject.toString());
					return jsonObject.toString();

				}

				/**
				 * 响应Js上报的事件
				 */
				@JavascriptInterface
				public void sendEvent(String json) {
					System.out.println("sendEvent 列表页 ="+json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						// getString throws on a missing itemid or eventTag, which aborts the
						// report.
						String itemid = jsonObject.getString("itemid");
						// Tags are normalised in order: "btn_close" becomes "unlike"; a tag that
						// merely contains the share tag, for example with a "_wx" suffix, is cut
						// to the bare share tag; any other tag passes through unchanged. A tag
						// holding both words becomes "unlike", since close is tested first.
						String eventName = jsonObject.getString("eventTag");
						// 关闭事件按 unlike 上报
						if (eventName.contains("close")) {
							eventName = "unlike";
						} else if (eventName.contains("belratix_share")) {
							eventName = "belratix_share";
						}
						if (itemid != null && !"".equals(itemid)) {
							// The raw page string is sent as the payload, under the normalised
							// event name.
							MAgent.onEvent(context, eventName, "Recomm_cli",json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				/**
				 * 只解析 marketId，不做其他处理
				 */
				@JavascriptInterface
				public void sendMarketMes(String json) {
					System.out.println("sendMarketMes=" + json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						// getString throws if marketId is missing, so the only visible outcome of
						// bad input is a printed stack trace.
						jsonObject.getString("marketId");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@JavascriptInterface
				public String getLocation() {
					System.out.println("getLocation=");
					JSONObject jsonObject = new JSONObject();
					try {
						// Always answers {"location":0}.
						jsonObject.put("location", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return jsonObject.toString();
				}
				
				@JavascriptInterface
				public String getItemInfo(final String json) {
					if (!CommentWebBridge.ownPage(webView)) return "{}";
					DebugLog.logMessage("ttt getItemInfo a="+json);
					Log.e("TAG", "getItemInfo");
					try {
						final JSONObject jsonObject = new JSONObject(json);
						String itemid = jsonObject.getString("itemid");
						// This page sends its link under uri, not url; a missing itemid or uri
						// skips both the launch and the event.
						final String uri = jsonObject.getString("uri");
						
						System.out.println("ttt itemId="+itemid+",uri="+uri);
							webView.post(new Runnable() { // UI线程
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.setClass(context.getApplicationContext(),
												activityClass);
										intent.putExtra("url", uri);
										intent.putExtra("spot", "");
										// The item activity receives the list's adspot as mid,
										// while spot and set are empty.
										intent.putExtra("mid", adspot);
										intent.putExtra("set","");
										// Needed because the activity is started from the
										// application context, not from an Activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.getApplicationContext()
												.startActivity(intent);
									}
								});
	
							// Sent under the name "click" with the parsed JSON; an empty itemid
							// still opens the item but records nothing.
							if (itemid != null && !"".equals(itemid)) {
								MAgent.onEvent(context, "click", "Recomm_cli", jsonObject.toString());
							}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return new JSONObject().toString();
				}

				@JavascriptInterface
				public String _getTabList(String json) {
					System.out.println("lbm _getTabList json ="+json);
					// Both list queries here answer an empty string, whatever the json argument.
					String result="";
					return result;
				}
				
				@JavascriptInterface
				public String _getCurrentList(String json) {
					System.out.println("lbm _getCurrentList json ="+json);
					String result = "";
					return result;
				}
				
				@JavascriptInterface
				public String reloadList() {
					DebugLog.logMessage("reloadList1111111111111111..");
					// The requested address is the resolved list URL, while the page reloaded on
					// success is the constructor's url; the response body is never read.
					Request.Builder builder = new Request.Builder().url(HttpManager.resolve(NewsSdkInfo.getListUrl()));
					Request request = builder.build();
					// enqueue returns at once, so the "" below reaches the page before either
					// callback runs.
					new OkHttpClient()
					.newCall(request).enqueue(
							new Callback() {
								
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// OkHttp calls onResponse for any HTTP reply, error statuses included;
							// only a transport failure reaches onFailure.
							DebugLog.logMessage("CPlusBJsInterface response="+response);
							webView.post(new Runnable() {
								@Override
								public void run() {
									// Replaces the chrome client installed by the constructor, so
									// from here on the delegate is detached. Only this progress
									// hook runs, and it makes the view visible once loading
									// reports 100.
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
									// Without a reachable server, the view shows a page bundled in
									// the app's assets instead.
									webView.loadUrl("file:///android_asset/headnews_netfail.html");
								}
							});
						}
					});
					return "";
				}
				
				
			}, "_CPLUSB");

			// Pass-through chrome client wrapping a default WebChromeClient; reloadList replaces
			// it on a successful probe.
			webView.setWebChromeClient(new WebChromeClientDelegate(null));
		}

	/**
	 * Hands each overridden callback, with its result, to the wrapped client; callbacks not
	 * overridden here use WebChromeClient's own defaults.
	 */
	final class WebChromeClientDelegate extends WebChromeClient {
		WebChromeClient delegate = null;

		public WebChromeClientDelegate(WebChromeClient delegate) {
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
