/*
 * Shows an item page through the ContentViewActivity base and adds comment, share and favorite
 * controls around its web view. onCreate picks one of two layouts, and initAll binds the views,
 * installs the click listeners, starts the comment-count poll and loads the content. When the item
 * JSON arrives, onItemLoaded stores the item id and share data, refreshes the favorite icon and
 * reinstalls the listeners so that later clicks use that id. The handler repeats message 0 each
 * second to fetch the comment count until a parsed reply clears its queue. Comments, favorite sync
 * and the count are sent as OkHttp GET requests whose callbacks return to the UI thread through
 * runOnUiThread.
 */
package com.belratix.newssdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.android.MAgent;
import com.belratix.newssdk.custom.DetailListviews;
import com.belratix.newssdk.custom.ReplyDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NewsSdkInfo;
import unnamed.SdkHub;
import com.selmetix.king.R;
import unnamed.MenuAdapter;
import unnamed.DebugLog;
import unnamed.FileCache;
import unnamed.HttpManager;
import unnamed.ResourceLookup;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareContentViewActivity extends
        ContentViewActivity {

    /**
     * Taken from super.getUrl() in onCreate and sent percent-encoded as the url parameter when a
     * comment is submitted.
     */
    private String pageUrl;
    /**
     * Null until onItemLoaded reads item_id, and read by the favorite toggle, the comment-count
     * query, comment submission and reportComment.
     */
    private String itemId;
    private LinearLayout webViewContainer;

    private long topicId;
    private TextView titleView;

    /**
     * Holds _IMAGES from the item JSON only when that key is present; otherwise it keeps its
     * previous value.
     */
    String imagesUrl = "";
    private TextView writeCommentLayout; // 写评论layout
    private TextView contentAfterView;
    private TextView commentCountView; // 评论数
    private ImageView repostButton; // 转发，分享
    private ImageView favorButton; // 收藏
    private ImageView viewCommentButton; // 查看评论按钮
    private ImageView searchBackView; // 返回箭头
    private SharedPreferences sharedPrefs;
    /**
     * Serialized and handed to the menu adapter's share call; replaced by the item JSON in
     * onItemLoaded.
     */
    private JSONObject shareJson;
    /**
     * A new dialog is built on each write-comment click, and the delayed reply runnable reads this
     * field, so it acts on the most recently created dialog.
     */
    public ReplyDialog commentDialog;
    private Context appContext;
    /**
     * Written on the OkHttp callback thread and read inside the runOnUiThread runnable that
     * renders the count.
     */
    long commentCount;
    /**
     * Read from the item JSON's title key; a missing key aborts onItemLoaded through its
     * JSONException catch.
     */
    private String title;
    private DetailListviews commentListView;

    /**
     * Android creates activities through a public no-argument constructor, so this one passes an
     * empty name to the base class.
     */
    public ShareContentViewActivity() {
        super("");
    }

    public ShareContentViewActivity(String name) {
        super(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logMessage("onCreate................");
        /*获取登录时SharedPreferences*/
        sharedPrefs = getSharedPreferences("data", MODE_PRIVATE);
        /*文件名、操作模式，就可以对数据进行操作*/

        SdkHub.setHasComment("hc");
        DebugLog.logMessage("ttt ShareCommentViewActivity has_comment=" + SdkHub.getHasComment());
        appContext = getApplicationContext();

        DebugLog.logMessage("ttt ShareCommentViewActivity onCreate=");
        DebugLog.logMessage("ttt ShareCommentViewActivity url=" + super.getUrl());
        // Starts empty so that the first initListeners pass, which runs before any item JSON
        // exists, has an object to put the url, spot, set and mid fields into.
        shareJson = new JSONObject();

        pageUrl = super.getUrl();
        // setWebContentsDebuggingEnabled exists only from API 19.
        // It is only turned on for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The two branches use different layouts: belratix_customcomment_content through the
        // compiled ids and belratix_sharecomment_content by name. initViews and updateFavorIcon
        // branch on the same test.
        setContentView(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.layout.belratix_customcomment_content
                : ResourceLookup.getIdentifier(this, "layout", "belratix_sharecomment_content"));
        // Must follow setContentView, because initViews looks every id up in the layout just
        // inflated.
        initAll();
    }


    /**
     * Each message 0 fetches the count once and schedules another message 0 one second later, so
     * every message sent from outside starts its own one-second chain. Only
     * removeCallbacksAndMessages(null), called after a parsed count reply and in onDestroy, clears
     * all chains at once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadCommentCount();
                // 每隔1000ms轮询一次评论数
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logMessage("ShareCommentViewActivity     onDestroy");
        // Drops the pending poll messages; without this, each chain would keep firing network
        // requests and keep this activity referenced after it is destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    private void initViews() {
        // When fallbackTag equals defaultTag, the compiled R ids are used; otherwise each id
        // is looked up by name at runtime. Both layouts must define every id below, since each
        // view is used without a null check.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            favorButton = (ImageView) findViewById(R.id.action_favor); // 收藏
            searchBackView = (ImageView) findViewById(R.id.iv_searchcontent_back);
            contentAfterView = (TextView) findViewById(R.id.tv_content_after);
            webViewContainer = (LinearLayout) findViewById(R.id.ll_webview_content);
            titleView = (TextView) findViewById(R.id.tv_content_title);
        } else {
            favorButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_favor"));
            searchBackView = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "iv_searchcontent_back"));
            contentAfterView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "tv_content_after"));
            webViewContainer = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "ll_webview_content"));
            titleView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "tv_content_title"));
        }

        initCommentViews();
    }

    /**
     * Uses the same compiled-id versus lookup-by-name test as initViews, here for the controls in
     * the comment bar.
     */
    private void initCommentViews() {
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            writeCommentLayout = (TextView) findViewById(R.id.write_comment_layout);
            commentCountView = (TextView) findViewById(R.id.action_comment_count);
            repostButton = (ImageView) findViewById(R.id.action_repost);
            commentListView = (DetailListviews) findViewById(R.id.lv_listview);
            viewCommentButton = (ImageView) findViewById(R.id.action_view_comment);
        } else {
            writeCommentLayout = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "write_comment_layout"));
            commentCountView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_comment_count"));
            repostButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_repost"));
            commentListView = (DetailListviews) findViewById(ResourceLookup.getIdentifier(this, "id", "lv_listview"));
            viewCommentButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_view_comment"));
        }
    }

    /**
     * Caches the last value read from FileCache; both updateFavorIcon and the favorite click
     * handler overwrite it before use.
     */
    boolean isCollected;


    /**
     * 更新图标
     */
    private void updateFavorIcon() {
        DebugLog.logMessage("itemId=============================" + itemId);
        // Before onItemLoaded sets an id there is nothing to look up, so the icon stays as the
        // layout draws it.
        if (itemId == null) return;
        isCollected = FileCache.isCollected(this, itemId);
        DebugLog.logMessage("isCollect========" + isCollected);
        // Posts the icon change to the UI thread; runOnUiThread runs it at once when already
        // there, so the method works from any calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
                    favorButton.setImageResource(isCollected ? R.drawable.belratix_shoucang_true
                            : R.drawable.belratix_shoucang_false);
                } else {
                    favorButton.setImageResource(isCollected ? ResourceLookup.getIdentifier(ShareContentViewActivity.this, "drawable", "belratix_shoucang_true")
                            : ResourceLookup.getIdentifier(ShareContentViewActivity.this, "drawable", "belratix_shoucang_false"));
                }
            }
        });
    }


    private void initListeners() {
        // 初始化评论监听事件
        DebugLog.logMessage("初始化评论监听事件..................................................initCommentListener...................");
        // Jumps the page to its comment area through the page's doAnchor script and records a
        // comment-click event with empty text, id and status.
        viewCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击评论图标首先执行doAnchor锚点
                getWebView().loadUrl("javascript:doAnchor()");
                // 评论按钮点击量
                reportComment("", "", "");
            }
        });
        //写评论按钮点击事件监听
        writeCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onReply waits 1000 ms, hides the dialog's progress, then checks the login state
                // before anything is sent.
                commentDialog = new ReplyDialog("我来说两句：",
                        new ReplyDialog.ReplyListener() {
                            @Override
                            public void onReply(final String content) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 隐藏进度条
                                        commentDialog.hideProgress();

                                        DebugLog.logMessage("登录对象是否为空userInfo=======");
                                        DebugLog.logMessage("登录状态=======" + SdkHub.getSettings().isSuccess());
                                        // The login test is SdkHub's settings isSuccess flag, and
                                        // the same settings object's getMessage value is used as
                                        // the uid.
                                        if (SdkHub.getSettings().isSuccess()) {
                                            // 隐藏对话框
                                            commentDialog.dismiss();
                                            DebugLog.logMessage("已经登录  提交评论");
                                            String appkey = SdkHub.getAppKey();
                                            String uid = SdkHub.getSettings().getMessage();
                                            String encodedContent = content;
                                            String itemId = ShareContentViewActivity.this.itemId;
                                            String encodedUrl = null;
                                            try {
                                                // URLEncoder uses form encoding, so a space becomes
                                                // a plus sign: a comment of "a b" is sent as
                                                // content=a+b.
                                                encodedUrl = URLEncoder.encode(pageUrl,"UTF-8");
                                                // A null content is left unencoded and reaches the
                                                // URL as the text null. Java always supports UTF-8,
                                                // so the catch cannot normally leave encodedUrl
                                                // null.
                                                if (content != null) {
                                                    encodedContent = URLEncoder.encode(content, "UTF-8");
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            // appkey, uid and itemId are concatenated as they are,
                                            // while content and url are percent-encoded; the
                                            // request is sent as a GET, so the comment text
                                            // travels in the query string.
                                            String CommentUrl = "https://feed.example/api/item/comment?appkey=" + appkey + "&uid=" + uid + "&content=" + encodedContent
                                                    + "&itemId=" + itemId + "&url=" + encodedUrl + "&do=submit";

                                            DebugLog.logMessage("提交评论CommentUrl=======" + CommentUrl);

                                            // enqueue returns at once, and OkHttp runs the
                                            // callbacks on a background thread, which is why the
                                            // toasts and the web view call are wrapped in
                                            // runOnUiThread.
                                            OkHttpClient client2 = new OkHttpClient();
                                            Request request = new Request.Builder().url(HttpManager.resolve(CommentUrl)).build();
                                            Call call = client2.newCall(request);
                                            call.enqueue(new Callback() {
                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    DebugLog.logMessage("评论提交Comment onResponse .........");
                                                    // OkHttp calls onResponse for any HTTP reply
                                                    // whatever its status code; this path restarts the
                                                    // count poll and asks the page to reload its comment
                                                    // list through loadComments('init').
                                                    handler.sendEmptyMessageDelayed(0, 1000);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            getWebView().loadUrl("javascript:loadComments('init')");
                                                            Toast.makeText(ShareContentViewActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    DebugLog.logMessage("评论提交Comment onFailure .........");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ShareContentViewActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });

                                        } else {
                                            // Without a login, the dialog stays open, the text is
                                            // not submitted, and the activity from
                                            // SdkHub.getLoginClass() is started.
                                            DebugLog.logMessage("没有登录");
                                            // 启动登录界面
                                            Class<?> loginClass = SdkHub.getLoginClass();
                                            DebugLog.logMessage("Class=======================" + loginClass);
                                            // Launches the activity class configured in SdkHub as
                                            // the login screen; the reply text is not kept for a
                                            // later submit.
                                            Intent resultIntent = new Intent(ShareContentViewActivity.this, loginClass);
                                            ShareContentViewActivity.this.startActivity(resultIntent);
                                        }
                                    }
                                }, 1000L);
                            }
                        });
                commentDialog.show(getSupportFragmentManager(), "dialog");
            }
        });



        // 分享，转发,shareData 设置分享信息
        String shareUrl = super.getUrl();
        // shareJson is the empty object from onCreate on the first pass and the item JSON after
        // onItemLoaded. put overwrites any url, spot, set or mid it already holds.
        try {
            shareJson.put("url", shareUrl);
            shareJson.put("spot", super.getSpot());
            shareJson.put("set", super.getSet());
            shareJson.put("mid", super.getMid());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is picked from SdkHub's adapter map by the current sdkChannel and
                // receives the share JSON as a string together with this activity.
                MenuAdapter menuAdapter = (MenuAdapter) SdkHub.getMenuAdapters().get(SdkHub.sdkChannel);
                menuAdapter.share(shareJson.toString(), ShareContentViewActivity.this);
            }
        });

        // 收藏监听
        favorButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // 判断是否收藏 type: add delete
                isCollected = FileCache.isCollected(ShareContentViewActivity.this, itemId);
                DebugLog.logMessage("action_favor===========" + isCollected);
                DebugLog.logMessage("item.......==" + itemId);
                // Toggles the stored state: a collected item is removed with "delete", any other
                // is stored with "add", and the icon is swapped to match directly, since click
                // handlers run on the UI thread.
                if (isCollected) {
                    // 已收藏,点击取消收藏
                    FileCache.updateCollect(ShareContentViewActivity.this, itemId, "delete");
                    Toast.makeText(getApplication(), "取消收藏!", Toast.LENGTH_SHORT).show();
                    // 取消收藏变图标
                    favorButton.setImageResource(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.drawable.belratix_shoucang_false
                            : ResourceLookup.getIdentifier(ShareContentViewActivity.this, "drawable", "belratix_shoucang_false"));

                } else {
                    FileCache.updateCollect(ShareContentViewActivity.this, itemId, "add");

                    Toast.makeText(getApplication(), "收藏成功!", Toast.LENGTH_SHORT).show();
                    // 改变为已收藏图标
                    favorButton.setImageResource(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.drawable.belratix_shoucang_true
                            : ResourceLookup.getIdentifier(ShareContentViewActivity.this, "drawable", "belratix_shoucang_true"));
                }


                // 收藏同步

                if (SdkHub.getSettings().getMessage() != null) {
                    //0.itemidList
                    String item = FileCache
                            .access(ShareContentViewActivity.this, "", "get", "itemIdListStr",
                                    "collect.properties");

                    // The uid comes from the same getMessage value tested above; the item
                    // parameter carries the whole itemIdListStr read from collect.properties, not
                    // just the item clicked.
                    String uid = SdkHub.getSettings().getMessage();
                    //1.拼Url
                    String usl = "https://feed.example/api/item/collectReset?appkey=" + SdkHub.getAppKey() + "&uid=" + uid + "&item=";
                    String collectUrl = usl + item;
                    //2.发送httpClient
                    collect(collectUrl);

                }
            }
        });

    }

    /**
     * Re-checks that a uid exists, then sends the GET and toasts success on any HTTP reply or
     * failure on a network error.
     */
    private void collect(final String collectUrl) {
        DebugLog.logMessage("收藏collectUrl========" + collectUrl);
        if (SdkHub.getSettings().getMessage() != null) {
            OkHttpClient client2 = new OkHttpClient();
            Request request = new Request.Builder().url(HttpManager.resolve(collectUrl)).build();

            Call call = client2.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    DebugLog.logMessage("收藏重置 onResponse ........." + response.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareContentViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logMessage("收藏重置 onFailure .........");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareContentViewActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


    // 获取评论数量
    private void loadCommentCount() {
        // 获取评论数量地址
        String CommentUrl = "https://feed.example/api/item/commentCount?appkey=" + SdkHub.getAppKey() + "&itemId=" + itemId;

        // Before onItemLoaded sets itemId, string concatenation puts the text null into this
        // query.
        DebugLog.logMessage("评论页面CommentsNumUrl====" + CommentUrl);

        // Each poll builds a new client and request; a missing itemId is sent as the text null.
        OkHttpClient client2 = new OkHttpClient();
        Request request = new Request.Builder().url(HttpManager.resolve(CommentUrl)).build();
        Call call = client2.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.logMessage("评论数量Comment onResponse .........");
                try {
                    // Reads the whole body as one string; a body that is not JSON, or that lacks a
                    // numeric cmtSum, throws JSONException, which skips both the display update
                    // and the poll stop, so polling goes on.
                    String responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    DebugLog.logMessage("评论数量Comment onResponse ........." + jsonObject.toString());
                    // Example: a body of {"cmtSum":12} stores 12, the runnable shows "12", and
                    // polling stops.
                    commentCount = jsonObject.getLong("cmtSum");
                    DebugLog.logMessage("cmtSum===================" + commentCount);
                    // 更新评论数
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (commentCount > 0) {
                                commentCountView.setVisibility(View.VISIBLE);
                                DebugLog.logMessage("commentCount===================" + commentCount);
                            } else {
                                commentCountView.setVisibility(View.VISIBLE);
                                DebugLog.logMessage("commentCount===================" + commentCount);
                            }
                            // Both branches above make the view visible, so the count is shown
                            // whether it is zero or more.
                            commentCountView.setText(String.valueOf(commentCount));
                        }
                    });
                    // 取到评论数后停止轮询
                    handler.removeCallbacksAndMessages(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logs; the next message 0 was already scheduled by handleMessage, so a
                // failed request is retried after one second.
                DebugLog.logMessage("评论数量Comment onFailure .........");
            }
        });
        DebugLog.logMessage("topic_id===================" + topicId);
    }


    /**
     * Reports a comment event; replyId is always "0".
     */
    public void reportComment(String commentText, String commentId, String status) {
        // Built fresh for each call; org.json's put removes the key when given null, so before
        // onItemLoaded sets itemId the event carries no item field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("spot", super.getSpot());
            jsonObject.put("set", super.getSet());
            jsonObject.put("item", itemId);
            jsonObject.put("mid", super.getMid());
            jsonObject.put("replyId", "0");
            jsonObject.put("commentId", commentId);
            jsonObject.put("commentText", commentText);
            jsonObject.put("event", "comment");
            jsonObject.put("stype", "submit");
            jsonObject.put("status", status);
            // The version string is prefixed with android_ to mark the platform in the event.
            jsonObject.put("sdkv", "android_" +
                    NewsSdkInfo.getSdkVersion());
            // 标示FunctionName/PageName/Label
            MAgent.onEvent(ShareContentViewActivity.this, "comment", "Recomm_comment",
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLoaded(JSONObject json) {
        // Replaced before the null check, so a null argument also clears the share data.
        shareJson = json;
        DebugLog.logMessage("json====================================" + json);
        String source = "NEWSSDK";
        // source is always NEWSSDK, so the condition reduces to json being non-null; the inner
        // null check repeats the same test.
        if (json != null && source.equals("NEWSSDK")) {
            try {
                if (json != null) {
                    if (json.has("_IMAGES")) {
                        imagesUrl = json.getString("_IMAGES");
                    }
                    // fmedia字段必须存在
                    json.getString("fmedia");
                    // getString throws when a key is absent, so a missing fmedia, title or item_id
                    // jumps to the catch and skips the icon update and the listener reinstall.
                    title = json.getString("title");
                    // From here on, the favorite, count, comment and event calls use this id
                    // instead of null.
                    itemId = json.getString("item_id");
                }

                DebugLog.logMessage("url==============================================" + pageUrl);

                // 判断显示状态，显示收藏
                updateFavorIcon();

                // 初始化评论监听并开始轮询
                initCommentFeature();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageLoaded() {
        DebugLog.logMessage("ShareCommentViewActivity......");
        // Starts one more poll chain one second after the base class reports the page loaded.
        handler.sendEmptyMessageDelayed(0, 1000);

    }

    public void initAll() {
        // Views come first because initListeners inside initCommentFeature dereferences them.
        // Content loads last, and onItemLoaded calls initCommentFeature again. setOnClickListener
        // replaces the earlier listeners, but each call queues one more poll.
        initViews();
        initCommentFeature();
        super.loadContent();
    }

    /**
     * Reinstalling replaces the earlier click listeners, so later clicks see the current itemId
     * and shareJson; the poll start adds one more chain each time.
     */
    public void initCommentFeature() {
        // 初始化监听器
        initListeners();
        // 开始轮询评论数
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        DebugLog.logMessage("onNewIntent=======");
        super.onNewIntent(intent);

        // A new intent reaching this existing instance rebinds the views and reloads content;
        // listeners are not reinstalled here but in onItemLoaded once the new item arrives.
        appContext = getApplicationContext();

        DebugLog.logMessage("ttt APP onCreate=");
        DebugLog.logMessage("ttt APP url=" + super.getUrl());

        initViews();
        super.loadContent();
        // Starts another poll chain for the reloaded item.
        handler.sendEmptyMessageDelayed(0, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logMessage("onResume................");
        // Every return to the foreground starts one more poll chain.
        handler.sendEmptyMessageDelayed(0, 1000);
        sharedPrefs = getSharedPreferences("data", MODE_PRIVATE);
        DebugLog.logMessage("onResume..sp.............." + sharedPrefs);

        // 存在mainReplyId时，把评论状态传给页面刷新
        if(sharedPrefs.contains("mainReplyId")){
            String cmtSum = sharedPrefs.getString("cmtSum", "");
            String supportCount = sharedPrefs.getString("supportCount", "");
            String opposeCount = sharedPrefs.getString("opposeCount", "");
            String mainReplyId = sharedPrefs.getString("mainReplyId", "");
            String isSupport = sharedPrefs.getString("isSupport", "");
            String isDelete = sharedPrefs.getString("isDelete", "");
            DebugLog.logMessage("cmtSum=======" + cmtSum + "," +"mainReplyId="+ mainReplyId);
            JSONObject jsonObject = new JSONObject();
            //放在json里给js，data
            try {
                jsonObject.put("cmtSum", cmtSum);
                jsonObject.put("supportCount", supportCount);
                jsonObject.put("opposeCount", opposeCount);
                jsonObject.put("commentId", mainReplyId);
                jsonObject.put("isSupport", isSupport);
                jsonObject.put("isDelete", isDelete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is placed inside single quotes in a javascript: URL, so the call
            // becomes refreshCommentNo('{"cmtSum":...}') with every value as a string.
            final String json = jsonObject.toString();
            DebugLog.logMessage("json======="+ json);
            // onResume already runs on the UI thread, so runOnUiThread runs this at once, after
            // the poll has been scheduled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWebView().
                            loadUrl("javascript:refreshCommentNo('"+ json +"')");// 刷新页面中的评论数据
                }
            });


        }
    }
}
