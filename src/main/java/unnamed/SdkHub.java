/*
 * Holds the SDK's process-wide static state and builds the news fragment registered for each host
 * screen name. initNewsFragment sets up the config handle and credentials on first use, refreshes
 * the timestamp, then goes through dispatchTag to loadMenuFragments. loadMenuFragments looks for a
 * tag's menu JSON in the file cache, then a bundled asset, and finally the network through
 * waitForMenuStatus, which polls SpotLoader. parseMenuJson turns that JSON into MenuInfo entries
 * and style values on menuManager, and a tab, single or loading fragment is then stored in
 * fragmentsByKey for getNewsFragment to return. menuManager must be set, as initNewsFragment does,
 * before any parsing runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belratix.newssdk.activity.ContentViewActivity;
import com.belratix.newssdk.activity.ShareCommentViewActivity;
import com.belratix.newssdk.activity.ShareContentViewActivity;
import com.belratix.newssdk.fragment.LoadingNewsFragment;
import com.belratix.newssdk.fragment.NewsAFragment;
import com.belratix.newssdk.fragment.SingleNewsFragment;
import com.belratix.newssdk.fragment.TabNewsFragment;
import com.belratix.newssdk.service.LongRunningService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHub {
    private static String appId;
    private static String appKey;
    private static String appSecret;
    private static String timeStamp;
    private static Class loginClass;
    private static boolean adsEnabled;
    private static boolean autoLoad = true;
    private static boolean newsEnabled = true;
    private static boolean debugMode = false;
    private static boolean offline = false;
    public static String sdkChannel;

    /**
     * Shared with SpotLoader.menuManager by initNewsFragment; it holds per-tag menu lists, the
     * per-tag display config and the default spot tag.
     */
    public static SdkConfigHandle menuManager;
    public static String defaultTag = "as";

    /**
     * Maps a host screen name to the fragment built for it; a later build for the same name
     * replaces the earlier entry, because HashMap.put overwrites.
     */
    private static Map<String, NewsAFragment> fragmentsByKey = new HashMap<>();
    /**
     * Filled only by registerFragment and read only by getFragmentByName, so fragments built by
     * loadMenuFragments are not found here.
     */
    private static Map<String, SingleNewsFragment> lbmFragments = new HashMap<>();
    private static Map<String, TabNewsFragment> recomFragments = new HashMap<>();
    /**
     * Filled by createContentView, keyed by the content screen name.
     */
    private static Map<String, ContentViewActivity> contentActivities = new HashMap<>();
    private static Map<String, MenuAdapter> menuAdapters = new HashMap<>();
    private static Map<String, Class> classesByName = new HashMap<>();

    private static String recomTag;
    private static String selectedTag;
    private static String contentTag;
    public static String fallbackTag = "as";

    private static boolean showNews = true;

    /**
     * The last SingleNewsFragment built by registerFragment or by the no-tab-bar path of
     * loadMenuFragments.
     */
    private static SingleNewsFragment currentFragment;
    private static ContentViewActivity contentActivity;
    private static ShareContentViewActivity shareContentActivity;
    private static ShareCommentViewActivity shareCommentActivity;

    private static String defaultMenuId;
    private static String hasComment;
    private static String birthday;
    private static String sex;
    private static JSONObject userInfo;

    private static TabNewsFragment menuFragment;

    /**
     * Created lazily by getSettings on first request.
     */
    private static LoginState settings;

    public static Class getLoginClass() {
        return loginClass;
    }

    /**
     * The app's login screen, opened when a comment is written while the login state is not set.
     */
    public static void setLoginClass(Class loginClass) {
        SdkHub.loginClass = loginClass;
    }

    /**
     * Blocks the calling thread while polling SpotLoader's tag and menu status, and returns
     * SUCCESS, FAIL or TIMEOUT so that loadMenuFragments can choose a fragment. On SUCCESS it also
     * parses the menu file that fetchMenuIds saved for this tag.
     */
    private static String waitForMenuStatus(String newsSpotTag, Context context) {
        String tagStatus;
        String menuStatus;
        int tryCount = 0;
        while (true) {
            menuStatus = SpotLoader.getInstance().getMenuStatus();
            tagStatus = SpotLoader.getInstance().getTagStatus();
            DebugLog.logMessage("defaultMenuStatus=" + menuStatus + ",tagStatus=" + tagStatus);
            DebugLog.logMessage("菜单空 ,tagStatus=" + tagStatus);
            // WAITING means no spot list request has been made yet. requestSpotList marks the tag
            // LOADING before it fetches, so the next pass sleeps instead of sending a second
            // request.
            if (SpotLoader.getInstance().STATUS_WAITING.equals(tagStatus)) {
                DebugLog.logMessage("还没有获取菜单,执行请求菜单方法...");
                SpotLoader.getInstance().requestSpotList(context);
            } else if (SpotLoader.getInstance().STATUS_LOADING.equals(tagStatus)
                    || SpotLoader.getInstance().STATUS_LOADING.equals(menuStatus)) {
                // Either status at LOADING means wait. This test comes before the FAIL test, so a
                // failed tag still waits while a menu fetch is running.
                try {
				    /*等待请求网络*/
                    DebugLog.logMessage("获取菜单等待一秒...");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (SpotLoader.getInstance().STATUS_FAIL.equals(tagStatus)
                    || SpotLoader.getInstance().STATUS_FAIL.equals(menuStatus)) {
                DebugLog.logMessage("获取菜单失败... ");
                return SpotLoader.getInstance().STATUS_FAIL;
            } else if (SpotLoader.getInstance().STATUS_SUCCESS.equals(menuStatus)) {
                DebugLog.logMessage("获取菜单成功... ");
                // Reads back the raw response that fetchMenuIds wrote under
                // menuInfo/<tag>.properties; parseMenuJson then fills menuManager for this tag.
                String menulist = FileCache.access(context, "", "get", "menuInfo", newsSpotTag + ".properties");
                parseMenuJson(newsSpotTag, menulist);
                break;
            }
            // tryCount starts at 0 and is checked before it is incremented, so TIMEOUT is returned
            // on the 31st pass that did not end the loop, which is about 30 seconds of one-second
            // sleeps.
            if (tryCount >= 30) {
                DebugLog.logMessage("等待获取菜单超过30秒... ");
                return SpotLoader.getInstance().STATUS_TIMEOUT;
            }
            tryCount++;
        }
        // A failed tag or menu returned FAIL above; only SUCCESS ends the loop, and this returns
        // the menuStatus read then.
        return menuStatus;
    }

    /**
     * Started again on every call to setUserInfo.
     */
    private static void startLongRunningService(Context context) {
        DebugLog.logMessage("startServiceDay开启一个服务");
        Intent i = new Intent(context, LongRunningService.class);
        context.startService(i);
    }


    /**
     * An empty tag registers a LoadingNewsFragment in mode "2". Any other tag builds a
     * SingleNewsFragment, stores it in both lbmFragments and fragmentsByKey, and keeps it as
     * currentFragment. A null tag throws NullPointerException at isEmpty.
     */
    public static void registerFragment(Context context, String recomVCName, String newsSpotTag, String contentVCName) {

        if (newsSpotTag.isEmpty() && newsSpotTag.length() == 0) {
            LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, newsSpotTag, contentVCName, "2");
            fragmentsByKey.put(recomVCName, loadingNewsFragment);
        } else {
            currentFragment = new SingleNewsFragment(newsSpotTag, contentVCName, menuManager, context);
            lbmFragments.put(recomVCName, currentFragment);
            fragmentsByKey.put(recomVCName, currentFragment);
        }


    }


    public static void setHasComment(String has_comment) {
        hasComment = has_comment;
        DebugLog.logMessage("ttt NewsAgent has_comment=" + getHasComment());

    }


    /**
     * Puts an empty list under the tag before any parsing. Entries are added to that same list,
     * which applyMenuConfig puts again only if it has entries.
     */
    private static void parseMenuJson(String newsSpotTag, String jsonData) {
        DebugLog.logMessage("newsSpotTag...........===" + newsSpotTag + "    JsonData........===" + jsonData);
        List<MenuInfo> menuInfoList = new ArrayList<>();
        menuManager.putMenuInfoList(newsSpotTag, menuInfoList);


        // A missing key (display, menu, any menu field, style or any style field) throws
        // JSONException, which is only printed. Steps already done stay done; for example, the
        // display config is kept even when style is missing, and applyMenuConfig is then never
        // reached. An empty jsonData also throws here.
        try {
            //json字符串转为json对象
            JSONObject jsonObject = new JSONObject(jsonData);

            //把json对象的display值存起来
            String display = jsonObject.getString("display");
            menuManager.putConfig(newsSpotTag, display);

            //获取menu的数据
            JSONArray jsonArray = jsonObject.getJSONArray("menu");

            DebugLog.logMessage("jsonArray.length()====" + jsonArray.length());


            // Each menu element needs menu_id, template_id, title and url; one missing field stops
            // the whole parse.
            for (int i = 0; i < jsonArray.length(); i++) {
                MenuInfo menuInfo = new MenuInfo();
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                menuInfo.setMenuId(jsonObject2.getString("menu_id"));
                menuInfo.setTemplateId(jsonObject2.getString("template_id"));
                menuInfo.setTitle(jsonObject2.getString("title"));
                menuInfo.setUrl(jsonObject2.getString("url"));
                menuInfoList.add(menuInfo);
            }


            AppInfo appInfo = new AppInfo();

            JSONObject style = jsonObject.getJSONObject("style");

            // The style values go into AppInfo setters by position: background-color to setAppKey,
            // font-color to setAppSecret, font-size to setAppId, select-font-color to setChannelId
            // and select-line-color to setVersion.
            appInfo.setAppKey(style.getString("background-color"));
            DebugLog.logMessage("tab背景颜色......====" + style.getString("background-color"));

            appInfo.setAppSecret(style.getString("font-color"));
            appInfo.setAppId(style.getString("font-size"));
            appInfo.setChannelId(style.getString("select-font-color"));
            appInfo.setVersion(style.getString("select-line-color"));

            DebugLog.logMessage("newsSpotTag..................==" + newsSpotTag + "     menuInfoList...................==" + menuInfoList + "   info....................==" + appInfo);
            // applyMenuConfig stores the list only when it is non-empty, and it always sets the
            // AppInfo because this one is non-null.
            SpotLoader.applyMenuConfig(newsSpotTag, menuInfoList, appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the three values as given and starts LongRunningService on every call.
     */
    public static void setUserInfo(String birthday, String sex, JSONObject user_info, Context context) {
        DebugLog.logMessage("获取用户信息setProperty");
        SdkHub.birthday = birthday;
        SdkHub.sex = sex;
        SdkHub.userInfo = user_info;
        DebugLog.logMessage("birthday==" + getBirthday() + "  sex==" + getSex());
        startLongRunningService(context);
    }

    public static SingleNewsFragment getFragmentByName(String name) {
        return lbmFragments.get(name);
    }

    public static String getDefaultMenuId() {
        return defaultMenuId;
    }


    /**
     * Reads the bundled menu.txt asset line by line and appends "\n" after each line, so the lines
     * "a" and "b" give "a\nb\n". If the asset cannot be opened, the result is "", and
     * loadMenuFragments then falls through to the network.
     */
    private static String menulistAsset(Context context) {
        String ss = "";
        try {
            InputStream is = context.getAssets().open("menu.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String tmp = "";
            while ((tmp = br.readLine()) != null) {
                tmp = tmp + "\n";
                ss = ss + tmp;
            }
            br.close();

            DebugLog.logMessage("fff s=" + ss);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ss;
    }


    /**
     * menuManager and the three credentials from the MANA_ meta values are set only on the first
     * call. timeStamp is refreshed on every call and is sent as the t parameter of SpotLoader's
     * requests.
     */
    public static void initNewsFragment(Context context, String recomVCName, String newsSpotTag, String contentVCName) {

        DebugLog.logMessage("chghd=" + menuManager);
        if (menuManager == null) {
            menuManager = SdkConfigHandle.init(context);
            SpotLoader.menuManager = menuManager;
            appKey = menuManager.getMetaValue("MANA_APPKEY");
            appSecret = menuManager.getMetaValue("MANA_AppSecret");
            appId = menuManager.getMetaValue("MANA_APPID");
            DebugLog.logMessage("chghd=" + menuManager);
        }
        timeStamp = String.valueOf(System.currentTimeMillis());


        if ("LBM".equals("NEWSSDK"))
            loadLbmFragment(context, recomVCName, newsSpotTag, contentVCName);
        else if ("UAR".equals("NEWSSDK"))
            registerFragment(context, recomVCName, newsSpotTag, contentVCName);
        else
            dispatchTag(context, recomVCName, newsSpotTag, contentVCName);
    }

    /**
     * Returns null for a name no fragment was built for, for example when dispatchTag got an empty
     * tag.
     */
    public static NewsAFragment getNewsFragment(String recomVCName) {
        return fragmentsByKey.get(recomVCName);
    }

    public static String getSelectedTag() {
        return selectedTag;
    }

    /**
     * A null or empty tag only logs, so no fragment is registered for recomVCName by this call.
     */
    private static void dispatchTag(Context context, String recomVCName, String useTag, String contentVCName) {
        DebugLog.logMessage("useTag== " + useTag);
        if (TextUtils.isEmpty(useTag) || useTag.length() <= 0) {
            DebugLog.logMessage("用户传进来 useTag is null! ");

        } else {
            loadMenuFragments(context, recomVCName, useTag, contentVCName);
        }
    }

    public static String getContentTag() {
        return contentTag;
    }


    /**
     * No pass limit: this loop returns only once the ad spot status reaches SUCCESS or FAIL.
     */
    private static void loadLbmFragment(final Context context, String recomVCName, String useTag, String contentVCName) {
        while (true) {
            String tagStatus = SpotLoader.getInstance().getLbmStatus();
            // fetchAdspots marks lbmStatus LOADING before it makes its network check, so the next
            // pass sleeps.
            if (SpotLoader.getInstance().STATUS_WAITING.equals(tagStatus)) {
                SpotLoader.getInstance().fetchAdspots(context);
            } else if (SpotLoader.getInstance().STATUS_LOADING.equals(tagStatus)) {
                try {
                    DebugLog.logMessage("开始等待一秒```");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (SpotLoader.getInstance().STATUS_SUCCESS.equals(tagStatus)) {
                DebugLog.logMessage("请求完成了，LbmtagStatus = " + tagStatus);
                // On success, a known default spot tag gives a LoadingNewsFragment for useTag in
                // mode "2"; without one, a TabNewsFragment is built for the fixed "LBM" tag.
                if (menuManager.getDefaultSpotTag() != null) {
                    LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, useTag, contentVCName, "2");
                    fragmentsByKey.put(recomVCName, loadingNewsFragment);
                    DebugLog.logMessage("请求完成了，LbmtagStatus ===================== " + tagStatus);
                } else {
                    menuFragment = new TabNewsFragment(menuManager, "LBM", recomVCName, contentVCName);
                    fragmentsByKey.put(recomVCName, menuFragment);
                }
                return;
            } else if (SpotLoader.getInstance().STATUS_FAIL.equals(tagStatus)) {
                // On failure the test is reversed: a null default tag gives the "LBM" tab
                // fragment, and a known one gives a LoadingNewsFragment with an empty tag.
                if (menuManager.getDefaultSpotTag() == null) {
                    menuFragment = new TabNewsFragment(menuManager, "LBM", recomVCName, contentVCName);
                    fragmentsByKey.put(recomVCName, menuFragment);
                } else {
                    LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, "", contentVCName, "2");
                    fragmentsByKey.put(recomVCName, loadingNewsFragment);
                }
                return;
            }
        }
    }


    /**
     * Stores a new ShareCommentViewActivity under the name, replacing any earlier one, and sets
     * sdkChannel to that same name.
     */
    public static void createContentView(String contentVcName) {
        contentActivity = new ShareCommentViewActivity();
        contentActivities.put(contentVcName, contentActivity);
        sdkChannel = contentVcName;
    }

    public static String getRecomTag() {
        return recomTag;
    }

    /**
     * Looks for menu data in the file cache, then in the menu.txt asset, and only then asks the
     * network. It then registers one fragment for recomVCName based on whether the tag ended up
     * with menu entries.
     */
    private static void loadMenuFragments(Context context, String recomVCName, String newsSpotTag, String contentVCName) {
        SingleNewsFragment newsFragment;
        DebugLog.logMessage("fff recomVCName=" + recomVCName + ",newsSpotTag=" + newsSpotTag + ",contentVCName=" + contentVCName);
        // Starts as SUCCESS so that menu data from the cache or asset counts as success. Only the
        // network path overwrites it.
        String defaultMenuStatus = SpotLoader.getInstance().STATUS_SUCCESS;

        String menulist = FileCache.access(context, "", "get", "menuInfo", newsSpotTag + ".properties");

        DebugLog.logMessage("fff 首先读取menu列表存储文件sdkData......==" + menulist);
        if (menulist.isEmpty()) {
            DebugLog.logMessage("fff 将要读取menu.properties文件++" + context.getAssets());
            menulist = menulistAsset(context);
            DebugLog.logMessage("menulist..............==" + menulist);
            if (menulist.isEmpty()) {
                DebugLog.logMessage("首次启动异步请求.........menulist.........");
                // Blocks for up to about 30 seconds. On SUCCESS the menu has already been parsed,
                // and menulist stays empty.
                defaultMenuStatus = waitForMenuStatus(newsSpotTag, context);

            }

        }
        // When the network path succeeds, parseMenuJson has already run inside waitForMenuStatus.
        // menulist is still empty then, so this does not parse a second time.
        if (!menulist.isEmpty()) {
            DebugLog.logMessage("设置到bean中..................................");
            parseMenuJson(newsSpotTag, menulist);
        }


        // Reads back whatever list the parse put for this tag; a menu with zero entries gives an
        // empty list and leads to the loading-fragment branch.
        List<MenuInfo> menulist2 = menuManager.getMenuInfoList(newsSpotTag);
        DebugLog.logMessage("menuList.............==" + menulist);
        if (menulist2 != null && menulist2.size() > 0) {
            DebugLog.logMessage("菜单不为空... ");

            String display = menuManager.getConfig(newsSpotTag);
            // A display value of "1" shows the tab bar; any other value, including null, builds a
            // single-list fragment.
            if ("1".equals(display)) {
                DebugLog.logMessage("display=1 显示导航栏... ");
                menuFragment = new TabNewsFragment(menuManager, newsSpotTag, recomVCName, contentVCName);
                DebugLog.logMessage("ttt fragments" + menuFragment);
                fragmentsByKey.put(recomVCName, menuFragment);
            } else {
                DebugLog.logMessage("display=0 不显示导航栏... ");
                DebugLog.logMessage("ttt defaultMenuId=" + menuManager.getDefaultSpotTag());
                newsFragment = new SingleNewsFragment(newsSpotTag, contentVCName, menuManager, context);
                currentFragment = newsFragment;
                fragmentsByKey.put(recomVCName, newsFragment);
            }
        } else {
            // TIMEOUT and FAIL both give mode "1". Any other status gives mode "2"; for example,
            // cached JSON whose menu array is empty keeps the status at SUCCESS and lands there.
            if (SpotLoader.getInstance().STATUS_TIMEOUT.equals(defaultMenuStatus)) {
                DebugLog.logMessage("等待获取菜单超过30秒... ");
                LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, newsSpotTag, contentVCName, "1");
                fragmentsByKey.put(recomVCName, loadingNewsFragment);
            } else if (SpotLoader.getInstance().STATUS_FAIL.equals(defaultMenuStatus)) {
                LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, newsSpotTag, contentVCName, "1");
                fragmentsByKey.put(recomVCName, loadingNewsFragment);
            } else {
                LoadingNewsFragment loadingNewsFragment = new LoadingNewsFragment(recomVCName, newsSpotTag, contentVCName, "2");
                fragmentsByKey.put(recomVCName, loadingNewsFragment);

            }
        }


    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getTimeStamp() {
        return timeStamp;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getHasComment() {
        return hasComment;
    }

    public static boolean isShowNews() {
        return showNews;
    }


    public static Map<String, ContentViewActivity> getContentActivities() {
        return contentActivities;
    }

    public static String getBirthday() {
        return birthday;
    }

    public static String getSex() {
        return sex;
    }

    public static JSONObject getUserInfo() {
        return userInfo;
    }

    /**
     * Created on first call and then reused by every later call.
     */
    public static LoginState getSettings() {
        if (settings == null)
            settings = new LoginState();
        return settings;
    }

    public static Map<String, MenuAdapter> getMenuAdapters() {
        return menuAdapters;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isOffline() {
        return offline;
    }

    @Override
    public String toString() {

        return super.toString();
    }

    public static boolean isNewsEnabled() {
        return newsEnabled;
    }

}
