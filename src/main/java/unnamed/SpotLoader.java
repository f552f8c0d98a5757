/*
 * Fetches spot tags, per-tag menus and ad spots over HTTP, caches the raw responses through
 * FileCache, and parses them into MenuInfo lists on the shared menuManager. Progress is published
 * through three static status strings, tagStatus, menuStatus and lbmStatus, which the HTTP
 * callbacks write and SdkHub polls from its own thread. fetchSpotTags makes the first tag the
 * default spot tag and calls fetchMenuIds for each tag, and each menu response is saved and then
 * parsed by loadMenuCache. When a request fails, the last cached file is parsed instead.
 * menuManager must be assigned, as SdkHub.initNewsFragment does, before any response is parsed.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotLoader {
    /**
     * The status codes are instance fields, so callers reach them through getInstance() and
     * compare them with equals. TIMEOUT is never stored in a status field here; only
     * SdkHub.waitForMenuStatus returns it.
     */
    public final String STATUS_WAITING = "0";

    public final String STATUS_LOADING = "1";

    public final String STATUS_SUCCESS = "2";

    public final String STATUS_FAIL = "3";

    public final String STATUS_TIMEOUT = "4";

    /**
     * Set to LOADING by requestSpotList, and then to SUCCESS or FAIL by the spot list callbacks or
     * by loadSpotCache.
     */
    private static String tagStatus = "0";  // 获取的状态,0未获取,1正在获取,2成功,3失败

    /**
     * LOADING from the start of a menu fetch until its answer sets FAIL or SUCCESS.
     */
    private static String menuStatus = "0"; // 获取的状态,0未获取,2成功,3失败

    /**
     * Set to LOADING by fetchAdspots and to SUCCESS or FAIL by its callbacks; loadLbmFragment
     * polls it.
     */
    private static String lbmStatus = "0";

    /**
     * Assigned by SdkHub.initNewsFragment; every parse path here writes to it.
     */
    public static SdkConfigHandle menuManager;

    /**
     * Created when the class loads; it only gives callers access to the status codes and getters.
     */
    private static SpotLoader instance = new SpotLoader();

    private SpotLoader() {
    }

    public static SpotLoader getInstance() {
        return instance;
    }


    /**
     * Marks the tag status LOADING synchronously, before the fetch thread starts, so a poller
     * never sees WAITING twice for one request.
     */
    public static void requestSpotList(Context context) {
        tagStatus = SpotLoader.getInstance().STATUS_LOADING;
        DebugLog.logMessage("doNewsSdkAsynchronousHttp.....");
        SpotLoader.fetchSpotTags(context);
    }


    /**
     * Fetches one tag's menu. The response is saved to menuInfo/<tag>.properties, the file SdkHub
     * reads back once menuStatus shows SUCCESS, then parsed. Without a network connection nothing
     * is sent and menuStatus keeps its value.
     */
    public static void fetchMenuIds(final Context context, final String newsSpotTag) {

        // Uses the timestamp and app key current at call time, so initNewsFragment must have run
        // first.
        String url = "https://recom.example/recom/menu?t=" + SdkHub.getTimeStamp() + "&ak=" + SdkHub.getAppKey()
                + "&spot=" + newsSpotTag;

        DebugLog.logMessage("getMenuIdsBySpotTag0.......url==" + url);
        if (HttpManager.isNetworkConnected(context)) {
            // LOADING is set only when the request is actually queued.
            menuStatus = SpotLoader.getInstance().STATUS_LOADING;
            HttpManager.getInstance().enqueueGet(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String jsonData = response.body().string();
                    DebugLog.logMessage("getMenuIdsBySpotTag0 response json=" + jsonData);
                    // An empty body sets FAIL and writes nothing to the cache.
                    if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
                        DebugLog.logMessage("onResponse jsonData is null.");
                        menuStatus = SpotLoader.getInstance().STATUS_FAIL;
                    } else {
                        FileCache.access(context, jsonData, "set", "menuInfo", newsSpotTag + ".properties");
                        loadMenuCache(context, newsSpotTag, jsonData);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logErrorWithMessage("getNewsSpotTags onFailure", e);
                    // A transport failure falls back to the previously cached file for this tag;
                    // with no cached file, loadMenuCache sets FAIL.
                    loadMenuCache(context, newsSpotTag, "");
                }
            });
        }
    }


    /**
     * Both writes are conditional: an empty list skips putMenuInfoList, and a null AppInfo skips
     * setAppInfo.
     */
    public static void applyMenuConfig(String newsSpotTag , List<MenuInfo> menuInfoList, AppInfo info) {
        DebugLog.logMessage("setSDKConfigMenus...................===setSDKConfigMenus" );
        if (menuInfoList.size() > 0) {
            DebugLog.logMessage("config...................==" + menuManager + "    spottag.................==" + newsSpotTag + "     menuInfoList................==" + menuInfoList);

            menuManager.putMenuInfoList( newsSpotTag, menuInfoList);
        }
        if (info != null) {
            menuManager.setAppInfo(info);
        }
    }

    // 获取广告位.
    public static void fetchAdspots(final Context context) {
        // Set before the network check, so with no connection no request is sent and the status
        // stays LOADING.
        lbmStatus = SpotLoader.getInstance().STATUS_LOADING;
        String url = "http://ads.example/api/SDK/getAdspot?appid=" + SdkHub.getAppId();
        DebugLog.logMessage("doLbmAsynchronousHttp=" + url);
        if (HttpManager.isNetworkConnected(context)) {
            HttpManager.getInstance().enqueueGet(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // SUCCESS is set as soon as any response arrives, before the body is read or
                    // its status field is checked.
                    lbmStatus = SpotLoader.getInstance().STATUS_SUCCESS;
                    String jsonData = response.body().string();
                    DebugLog.logMessage("setLBMTabAndAdspotToSdk response json=" + jsonData);
                    try {
                        if (jsonData != null) {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            DebugLog.logMessage("ttt jsonObject = " + jsonObject);
                            String status = jsonObject.getString("status");
                            // Only a status of "1" caches the data array and parses it; any other
                            // status applies nothing.
                            if ("1".equals(status)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                FileCache.access(context, jsonArray.toString(), "set", "key", "adspots.properties");

                                parseAdspots(context, jsonArray);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Sets FAIL, then parses the cached array from the last successful response.
                    // An empty cache makes the JSONArray constructor throw, and that exception is
                    // only printed.
                    lbmStatus = SpotLoader.getInstance().STATUS_FAIL;
                    DebugLog.logMessage("setLBMTabAndAdspotToSdk onFailure=" + e);
                    final String jsonData = FileCache.access(context, "", "get", "key", "adspots.properties");
                    if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
                        DebugLog.logMessage("onFailure jsonData is null.....");
                    }
                    try {
                        parseAdspots(context,new JSONArray(jsonData));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each ad spot becomes a MenuInfo: adname goes to title, adspot to menuId, and the channel to url.
     * All of them go under the fixed tag "LBM" with an empty AppInfo. A missing key aborts the
     * whole list, because applyMenuConfig runs after the loop.
     */
    private static void parseAdspots(Context context, JSONArray jsonArray) {

        try {
            List<MenuInfo> menuInfoList = new ArrayList();

            for (int i = 0; i < jsonArray.length(); i++) {
                MenuInfo menuInfo = new MenuInfo();
                JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                menuInfo.setTitle(innerJsonObject.getString("adname"));
                menuInfo.setMenuId(innerJsonObject.getString("adspot"));
                menuInfo.setUrl(AppConfig.getChannel());
                menuInfoList.add(menuInfo);

                if (i == 0) {
                    String tag = innerJsonObject.getString("adspot");
                }

            }
            AppInfo appInfo = new AppInfo();
            applyMenuConfig( "LBM", menuInfoList, appInfo);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The request is queued from a new thread. The callbacks set tagStatus, which
     * waitForMenuStatus polls.
     */
    public static void fetchSpotTags(final Context context) {
        new Thread() {
            public void run() {
                String url = "https://recom.example/recom/spot_list?t=" + SdkHub.getTimeStamp() + "&ak=" + SdkHub.getAppKey();
                DebugLog.logMessage("ttt url =" + url);
                if (HttpManager.isNetworkConnected(context)) {
                    HttpManager.getInstance().enqueueGet(url, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String jsonData = response.body().string();
                            DebugLog.logMessage("getNewsSpotTags0 response json=" + jsonData);
                            // An empty body sets FAIL, with no fallback to the spot cache.
                            if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
                                DebugLog.logMessage("processTagData jsonData is null.....");
                                tagStatus = SpotLoader.getInstance().STATUS_FAIL;
                            } else {
                                try {
                                    JSONObject json = new JSONObject(jsonData);
                                    // A missing spots_list key throws and is caught below, which
                                    // sets FAIL.
                                    JSONArray array = json.getJSONArray("spots_list");
                                    DebugLog.logMessage("array====" + array.toString());
                                    // 判断spots_list是否为空?
                                    if (array.length() <= 0) {
                                        DebugLog.logMessage("array.length()====" + array.length());
                                        tagStatus = SpotLoader.getInstance().STATUS_FAIL;

                                    } else {
                                        int i = 0;
                                        for (i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            String tag = object.getString("spots_tag");
                                            DebugLog.logMessage("spotTag = " + tag);
                                            // The first listed tag becomes the default spot tag,
                                            // which loadLbmFragment and SdkHub consult.
                                            if (i == 0) {
                                                menuManager.setDefaultSpotTag(tag);
                                            }
                                            //获取列表
                                            fetchMenuIds(context, tag);
                                        }
                                        // Set after all menu requests are queued but while their
                                        // answers may still be pending; SdkHub therefore also
                                        // waits while menuStatus is LOADING.
                                        tagStatus = SpotLoader.getInstance().STATUS_SUCCESS;
                                    }

                                    // The raw response is cached even when spots_list is empty and
                                    // the status is FAIL.
                                    FileCache.access(context, jsonData, "set", "spotInfo", SdkHub.getAppKey() + ".properties");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    tagStatus = SpotLoader.getInstance().STATUS_FAIL;
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            DebugLog.logErrorWithMessage("getNewsSpotTags0 onFailure", e);
                            // Passes an empty type, so each cached tag is fetched online again
                            // rather than read from its menu cache.
                            loadSpotCache(context, "", "");
                        }
                    });
                }
            }
        }.start();

    }


    /**
     * With empty input it parses the cached spot list, and a null cache sets FAIL. The type
     * "offline" parses each tag's cached menu; any other type fetches each menu.
     */
    private static void loadSpotCache(Context context, String jsonData, String type) {
        DebugLog.logMessage("getSpotCaCheFile.....");
        if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
            DebugLog.logMessage("getSpotCaCheFile...jsonData is null..");
            //如果jsonData为空.就加载本地缓存
             jsonData = FileCache.access(context, "", "get", "spotInfo", SdkHub.getAppKey() + ".properties");
        }

        try {

            if (jsonData == null) {
                DebugLog.logMessage("没有网络 = ");
                tagStatus = SpotLoader.getInstance().STATUS_FAIL;
            } else {
                // Unparsable JSON, such as an empty string, throws and is only printed, leaving
                // tagStatus as it was.
                JSONObject json = new JSONObject(jsonData);

                JSONArray array = json.getJSONArray("spots_list");
                DebugLog.logMessage("getSpotCaCheFile array = " + array);
                int i = 0;
                for (i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String tag = object.getString("spots_tag");
                    DebugLog.logMessage("getSpotCaCheFile spotTag = " + tag);
                    // SUCCESS is set only when a first tag exists, so an empty cached list leaves
                    // tagStatus unchanged.
                    if (i == 0) {
                        menuManager.setDefaultSpotTag(tag);
                        tagStatus = SpotLoader.getInstance().STATUS_SUCCESS;
                    }
                    if ("offline".equals(type)){
                        loadMenuCache(context, tag, "");
                    }else {
                        //获取列表
                        fetchMenuIds(context, tag);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*解析菜单数据,为空时读取本地缓存*/
    private static void loadMenuCache(Context context, String newsSpotTag, String jsonData) {
        DebugLog.logMessage("setMenuCaCheFile json=" + jsonData);
        if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
            jsonData = FileCache.access(context, "", "get", "menuInfo", newsSpotTag + ".properties");
        }
        // Still empty after the cache read means neither the response nor the cache had data, so
        // the menu is marked FAIL.
        if (TextUtils.isEmpty(jsonData) || jsonData.length() <= 0) {
            menuStatus = SpotLoader.getInstance().STATUS_FAIL;
            DebugLog.logMessage("setSDKConfigMenus json is null !");
            return;
        }
        try {
            List<MenuInfo> menuInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonData);
            //把json对象的display值存起来
            String display = jsonObject.getString("display");
            // The display value is stored before the entries are parsed, so a later missing key
            // leaves it stored while the status becomes FAIL.
            menuManager.putConfig(newsSpotTag, display);
            JSONArray jsonArray = jsonObject.getJSONArray("menu");

            DebugLog.logMessage("jsonArray.length()====" + jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                MenuInfo menuInfo = new MenuInfo();
                JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                menuInfo.setMenuId(innerJsonObject.getString("menu_id"));
                menuInfo.setTemplateId(innerJsonObject.getString("template_id"));
                menuInfo.setTitle(innerJsonObject.getString("title"));
                menuInfo.setUrl(innerJsonObject.getString("url"));
                DebugLog.logMessage("url =====" + innerJsonObject.getString("url"));
                menuInfoList.add(menuInfo);

            }

            AppInfo appInfo = new AppInfo();

            JSONObject style = jsonObject.getJSONObject("style");

            // Same style-to-AppInfo mapping as SdkHub.parseMenuJson: background-color to
            // setAppKey, font-color to setAppSecret, font-size to setAppId, select-font-color to
            // setChannelId and select-line-color to setVersion.
            appInfo.setAppKey(style.getString("background-color"));
            DebugLog.logMessage("tab背景颜色......====" + style.getString("background-color"));

            appInfo.setAppSecret(style.getString("font-color"));
            appInfo.setAppId(style.getString("font-size"));
            appInfo.setChannelId(style.getString("select-font-color"));
            appInfo.setVersion(style.getString("select-line-color"));

            applyMenuConfig(newsSpotTag, menuInfoList, appInfo);
            // menuStatus is set once the entries and style are applied, so a poller that sees
            // SUCCESS finds the menu. An empty array sets FAIL, yet its style is still applied.
            if (jsonArray.length() <= 0) {
                menuStatus = SpotLoader.getInstance().STATUS_FAIL;
            }else {
                menuStatus = SpotLoader.getInstance().STATUS_SUCCESS;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key or malformed JSON marks the menu FAIL, so a poller stops waiting.
            menuStatus = SpotLoader.getInstance().STATUS_FAIL;
        }
    }

    /**
     * Instance getters over static fields, so every caller sees the same value through
     * getInstance().
     */
    public String getTagStatus() {
        return tagStatus;
    }

    public String getMenuStatus() {
        return menuStatus;
    }

    public String getLbmStatus() {
        return lbmStatus;
    }
}
