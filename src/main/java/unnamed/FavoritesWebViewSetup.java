/*
 * Lets a favorites web page talk to the app through a JavaScript object registered as _CPLUSB on
 * the given WebView. The page calls _getAppInfo to get identity, key, environment and ad-spot
 * values as a JSON string. It calls openItem with an item's JSON to open that item in
 * activityClass, after which the hosting activity finishes. Both bridge methods use the
 * constructor's captured arguments and answer "{}" when CommentWebBridge.ownPage is false for the
 * view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.belratix.android.MAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与收藏页 js 交互，注册 _CPLUSB 接口
 */
public class FavoritesWebViewSetup {

	@SuppressLint("SetJavaScriptEnabled")
	public FavoritesWebViewSetup(final Activity activity, final WebView webView,
	        final Class activityClass, final String adspot) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// WebView calls these methods on its own background thread, not the UI thread, so anything
		// that starts activities or touches views is posted back with webView.post.
		webView.addJavascriptInterface(new Object() {
			
			/**
			 *  列表页 _getAppInfo() 参数：返回广告位和userid
			 */
			@JavascriptInterface
			public String _getAppInfo() {
				// When the guard fails, the page gets an empty object and no identifiers are read.
				if (!CommentWebBridge.ownPage(webView)) return "{}";
				DebugLog.logMessage("ttt 列表页_getAppInfo..");
				String spot = adspot;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uuid", MAgent.getUuid());
					jsonObject.put("ak", SdkHub.getAppKey());
					jsonObject.put("s", "");
					jsonObject.put("q", "");
					jsonObject.put("env", NewsSdkInfo.getEnv());
					// org.json drops a key whose value is null, so this check keeps il present: a
					// null adspot yields "il":"".
					jsonObject.put("il", spot != null ? spot : "");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugLog.logMessage("收藏页面 _getAppInfo..="+jsonObject.toString());
				return jsonObject.toString();
			}

			 
			// Expects JSON with itemid, url and tt; the return value is always an empty JSON
			// object, whether or not an item was opened.
			@JavascriptInterface
			public String openItem(String json) {
				if (!CommentWebBridge.ownPage(webView)) return "{}";
				DebugLog.logMessage("ttt openItem a=============="+json);
					try {
						final JSONObject jsonObject = new JSONObject(json);
						// sdkv is added to the parsed copy only, so it reaches the MAgent event
						// payload but not the json extra, which carries the page's original
						// string.
						jsonObject.put("sdkv", NewsSdkInfo.getSdkVersion());
						String itemid = jsonObject.getString("itemid");
						final String uri= jsonObject.getString("url");
						// The tt value is read and dropped; getString throws on a missing key, so
						// input without itemid, url or tt lands in the catch and opens nothing.
						jsonObject.getString("tt");
						
						System.out.println("ttt itemid="+itemid+", uri="+uri);
							// Posted to the UI thread, so the launch runs later, possibly after
							// the event below has already been sent from the bridge thread.
							webView.post(new Runnable() { // UI线程
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setClass(activity.getApplicationContext(),
											activityClass);
									intent.putExtra("url", uri);
									intent.putExtra("spot", "");
									intent.putExtra("set","");
									intent.putExtra("json",json);
									// Starting an activity from the application context rather
									// than an Activity requires FLAG_ACTIVITY_NEW_TASK.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.getApplicationContext()
											.startActivity(intent);
									activity.finish();
								}
							});
							// An empty itemid skips the event but not the launch, which is already
							// posted.
							if (itemid != null && !"".equals(itemid)) {
								MAgent.onEvent(activity, "clk", "Recomm_cli", jsonObject.toString());
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return new JSONObject().toString();
			}
			
		}, "_CPLUSB");
		webView.setWebChromeClient(new WebChromeClientDelegate(null));
	}


	/**
	 * Forwards each overridden WebChromeClient callback to the wrapped client and returns its
	 * result; callbacks not overridden here fall to WebChromeClient's own defaults, not to the
	 * delegate. A null argument is replaced with a plain WebChromeClient, so forwarding never hits
	 * null.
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
