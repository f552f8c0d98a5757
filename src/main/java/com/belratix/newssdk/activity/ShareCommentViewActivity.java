/*
 * Shows one news item's web page together with a comment bar, a favourite toggle, a share menu, a
 * repost button and a comment counter. onCreate sets the layout, binds views by compiled id or by
 * runtime name lookup, then asks the parent class to load content. The parent's onItemLoaded
 * callback hands over the detail JSON, from which the item id is read, the favourite icon set, all
 * click handlers attached and comment-count polling started. Comments, favourite sync and count
 * lookups go out as asynchronous OkHttp GET requests whose callbacks post toasts and view changes
 * back to the UI thread. The page itself is driven through JavaScript calls to scroll to comments,
 * reload them and refresh counts kept in shared preferences.
 */
package com.belratix.newssdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

/**
 * 带评论的内容页 需要登录
 */
public class ShareCommentViewActivity extends ContentViewActivity {


    private LinearLayout contentLayout;
    private LinearLayout closeLayout;
    private ImageView backButton;
    private ImageView repostButton;
    private ImageView favorButton;
    private ImageView viewCommentButton;
    private LinearLayout shareLayout;
    private TextView titleLabel;
    private TextView titleView;
    private TextView subtitleView;
    private TextView writeCommentView;
    private TextView commentCountView;
    private DetailListviews commentListView;
    /**
     * Replaced on every tap of the write-comment view; the delayed reply runnable reads this field
     * when it fires, so it acts on the dialog made by the latest tap.
     */
    public ReplyDialog commentDialog;
    /**
     * Detail JSON from onItemLoaded; the repost button sends its text form as a whole.
     */
    private JSONObject infoJson;


    //记录是否已收藏
    boolean collected;
    /**
     * Holds _IMAGES from the detail, or keeps its previous value when that key is absent.
     */
    String images = "";
    private Context appContext;
    private SharedPreferences prefs;
    private String url;
    private String title;

    public ShareCommentViewActivity() {
        super("");
    }

    /**
     * Sends the favourites list to the server with an asynchronous GET; without a uid from the
     * settings nothing is sent. OkHttp calls onResponse for any HTTP status it receives and
     * onFailure only when the request itself fails, so the toast shows whether a reply arrived.
     */
    private void sendCollectReset(String collectUrl) {
        DebugLog.logMessage("收藏collectUrl========" + collectUrl);
        String uid = SdkHub.getSettings().getMessage();

        if (uid == null) {
            return;
        }

        Call call = new OkHttpClient().newCall(new Request.Builder().url(HttpManager.resolve(collectUrl)).build());
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.logMessage("收藏重置 onResponse ........." + response.toString());
                // OkHttp runs its callbacks on a background thread, so each toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShareCommentViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logMessage("收藏重置 onFailure .........");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShareCommentViewActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Fills the top-bar fields and then the comment-bar fields; it must run after setContentView,
     * and it runs again from onNewIntent.
     */
    private void bindViews() {
        // When fallbackTag equals defaultTag, compiled R ids are used. Otherwise ids are
        // looked up by name at runtime. Both branches must name the same views, or a field stays
        // null and a later call on it throws.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            //查找左上角布局 收藏按钮
            favorButton = (ImageView) findViewById(R.id.action_favor);
            shareLayout = (LinearLayout) findViewById(R.id.linear_share);
            backButton = (ImageView) findViewById(R.id.iv_searchcontent_back);
            titleView = (TextView) findViewById(R.id.tv_content_title);
            subtitleView = (TextView) findViewById(R.id.tv_content_after);
            closeLayout = (LinearLayout) findViewById(R.id.ll_webview_content);
            contentLayout = (LinearLayout) findViewById(R.id.ll_webview_content);
            titleLabel = (TextView) findViewById(R.id.tv_content_title);
        } else {
            favorButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_favor"));
            shareLayout = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "linear_share"));
            backButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "iv_searchcontent_back"));
            titleView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "tv_content_title"));
            subtitleView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "tv_content_after"));
            closeLayout = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "ll_webview_content"));
            contentLayout = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "ll_webview_content"));
            titleLabel = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "tv_content_title"));
        }

        bindCommentViews();
    }

    /**
     * Binds the lower comment bar by the same compiled-or-lookup rule; the write-comment, count,
     * repost, list and view-comment fields are set only here.
     */
    private void bindCommentViews() {
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            //查找右下角布局
            writeCommentView = (TextView) findViewById(R.id.write_comment_layout);
            commentCountView = (TextView) findViewById(R.id.action_comment_count);
            repostButton = (ImageView) findViewById(R.id.action_repost);
            commentListView = (DetailListviews) findViewById(R.id.lv_listview);
            viewCommentButton = (ImageView) findViewById(R.id.action_view_comment);
        } else {
            writeCommentView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "write_comment_layout"));
            commentCountView = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_comment_count"));
            repostButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_repost"));
            commentListView = (DetailListviews) findViewById(ResourceLookup.getIdentifier(this, "id", "lv_listview"));
            viewCommentButton = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "action_view_comment"));
        }

    }

    private long topicId;

    /**
     * Set from item_id in onItemLoaded and null until then.
     */
    private String itemId;

    /**
     * Shows the saved favourite state for itemId and makes the close area finish the activity;
     * collected is read from FileCache here and read again on every favour tap.
     */
    private void initTopBar() {


        //收藏后的逻辑
        DebugLog.logMessage("itemId=============================" + itemId);
        if (itemId != null) {
            collected = FileCache.isCollected(this, itemId);
            DebugLog.logMessage("isCollect========" + collected);
            // The icon change is posted to the UI thread, as onItemLoaded does for its own view
            // writes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
                        if (collected) {
                            favorButton.setImageResource(R.drawable.belratix_shoucang_true);
                        } else {
                            favorButton.setImageResource(R.drawable.belratix_shoucang_false);
                        }
                    } else {
                        if (collected) {
                            favorButton.setImageResource(ResourceLookup.getIdentifier(ShareCommentViewActivity.this, "drawable", "belratix_shoucang_true"));
                        } else {
                            favorButton.setImageResource(ResourceLookup.getIdentifier(ShareCommentViewActivity.this, "drawable", "belratix_shoucang_false"));
                        }
                    }
                }
            });

        }

        // The close handler is set even when itemId is null, so the page can always be left.
        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Attaches the page's click handlers and copies url, spot, set and mid into infoJson. It runs
     * from startRefresh after each onItemLoaded, and each setOnClickListener call replaces the
     * earlier handler, so repeated calls leave one handler per view.
     */
    private void setupListeners() {
        // Open the comment list.
        viewCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // doAnchor is a function of the loaded page. Tracking gets empty text, id and
                // status here.
                getWebView().loadUrl("javascript:doAnchor()");
                trackComment("", "", "");
            }
        });

        // Each tap creates and shows a new ReplyDialog; its onReply waits one second, then submits
        // when the settings report a login and opens the login screen otherwise.
        writeCommentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String hint = "我来说两句：";
                commentDialog = new ReplyDialog(hint, new ReplyDialog.ReplyListener() {

                    @Override
                    public void onReply(final String comment) {

                        // new Handler() binds to the looper of the thread that calls onReply, and
                        // the login check runs there one second later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                commentDialog.hideProgress();
                                DebugLog.logMessage("登录对象是否为空userInfo=======");
                                DebugLog.logMessage("登录状态=======" + SdkHub.getSettings().isSuccess());
                                if (SdkHub.getSettings().isSuccess()) {
                                    //已登录
                                    commentDialog.dismiss();
                                    DebugLog.logMessage("已经登录  提交评论");
                                    String apiKey = SdkHub.getAppKey();
                                    String uid = SdkHub.getSettings().getMessage();
                                    String content = comment;
                                    // itemId comes from onItemLoaded.
                                    String url = null;
                                    try {

                                        // The page URL and the comment are percent-encoded as
                                        // UTF-8 query values; UTF-8 is a charset every Java
                                        // runtime must support, so the catch is not expected to
                                        // run.
                                        url = URLEncoder.encode(ShareCommentViewActivity.this.url, "UTF-8");
                                        if (content != null) {
                                            content = URLEncoder.encode(content, "UTF-8");
                                        }
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                    // Example: appkey K, uid U, comment "hi there" and itemId 42
                                    // give
                                    // ...comment?appkey=K&uid=U&content=hi+there&itemId=42&url=<encoded
                                    // page url>&do=submit.
                                    String commentUrl = "https://r.portal.example/api/item/comment" + "?appkey=" + apiKey
                                            + "&uid=" + uid + "&content="
                                            + content + "&itemId=" + itemId + "&url="
                                            + url + "&do=" + "submit";

                                    DebugLog.logMessage("提交评论CommentUrl=======" + commentUrl);

                                    Call call = new OkHttpClient().newCall(new Request.Builder().url(HttpManager.resolve(commentUrl)).build());
                                    call.enqueue(new Callback() {

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            DebugLog.logMessage("评论提交Comment onResponse .........");
                                            // Restarts the count poll a second later so the
                                            // counter picks up the new comment, while
                                            // loadComments('init') makes the page reload its own
                                            // list.
                                            refreshHandler.sendEmptyMessageDelayed(0, 1000);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getWebView().loadUrl("javascript:loadComments('init')");
                                                    Toast.makeText(ShareCommentViewActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            DebugLog.logMessage("评论提交Comment onFailure .........");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ShareCommentViewActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // The dialog is only dismissed on the logged-in path. Here it
                                    // stays open while the class from getLoginClass is started,
                                    // and the comment is not sent.
                                    DebugLog.logMessage("没有登录");
                                    Class cls = SdkHub.getLoginClass();
                                    DebugLog.logMessage("Class=======================" + cls);
                                    Intent intent = new Intent(ShareCommentViewActivity.this, cls);
                                    startActivity(intent);
                                }

                            }
                        }, 1000);

                    }

                });

                commentDialog.show(getSupportFragmentManager(), "dialog");

            }
        });
        // These come from the parent class and are read once, when the handlers are set up.
        String url = super.getUrl();
        String spot = super.getSpot();
        String set = super.getSet();
        String mid = super.getMid();

        try {
            // infoJson is the detail object from onItemLoaded, so these keys are added to or
            // overwrite keys in that same object. The repost button sends it as a whole.
            infoJson.put("url", url);
            infoJson.put("spot", spot);
            infoJson.put("set", set);
            infoJson.put("mid", mid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The adapter is picked from the SdkHub map by the current sdkChannel; a
                    // missing adapter or a failing share is caught and only logged.
                    MenuAdapter menuAdapter = (MenuAdapter) SdkHub.getMenuAdapters().get(SdkHub.sdkChannel);
                    menuAdapter.share(infoJson.toString(), ShareCommentViewActivity.this);
                } catch (Exception e) {
                    DebugLog.logMessage("e........==" + e);
                }
            }
        });

        // Set the favor button listener.
        favorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved state is read from FileCache again on each tap and then flipped: a
                // collected item is deleted, any other is added, and the icon follows.
                collected = FileCache.isCollected(ShareCommentViewActivity.this, itemId);
                DebugLog.logMessage("action_favor===========" + collected);
                DebugLog.logMessage("item.......==" + itemId);
                if (collected) {
                    FileCache.updateCollect(ShareCommentViewActivity.this, itemId, "delete");//delete
                    Toast toast = Toast.makeText(getApplication(), "取消收藏!", Toast.LENGTH_SHORT);
                    toast.show();
                    if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
                        favorButton.setImageResource(R.drawable.belratix_shoucang_false);
                    } else {
                        favorButton.setImageResource(ResourceLookup.getIdentifier(ShareCommentViewActivity.this, "drawable", "belratix_shoucang_false"));

                    }


                } else {
                    FileCache.updateCollect(ShareCommentViewActivity.this, itemId, "add");//add
                    Toast toast = Toast.makeText(getApplication(), "收藏成功!", Toast.LENGTH_SHORT);
                    toast.show();
                    if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
                        favorButton.setImageResource(R.drawable.belratix_shoucang_true);
                    } else {
                        favorButton.setImageResource(ResourceLookup.getIdentifier(ShareCommentViewActivity.this, "drawable", "belratix_shoucang_true"));

                    }

                }

                // The local toggle and icon change come first; without a uid the server is never
                // told.
                String uid = SdkHub.getSettings().getMessage();
                if (uid == null) {
                    return;
                }


                String collectUrl = "";
                // The stored id list is read back from collect.properties and sent as the item
                // parameter.
                String itemIdListStr = FileCache.access(ShareCommentViewActivity.this, "", "get", "itemIdListStr", "collect.properties");
                String item = itemIdListStr;


                String apikey = SdkHub.getAppKey();
                String personalize_url = "https://r.portal.example/api/item/collectReset" + "?appkey=" + apikey
                        + "&uid="
                        + uid + "&item=";


                // Example: appkey K, uid U and stored list L give
                // ...collectReset?appkey=K&uid=U&item=L, with the list appended as stored.
                collectUrl = personalize_url + item;

                sendCollectReset(collectUrl);

            }
        });

    }

    /**
     * 显示分享的pop
     */
    private void showShareMenu() {
        //主视图
        View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        //pop视图
        View view;
        RelativeLayout rl_main;
        Button bt1;
        Button bt3;

        // Inflates the popup by the same compiled-or-lookup rule as the activity's views; parent,
        // the first child of the content frame, serves only as the anchor for showAtLocation at
        // the bottom centre.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            //映射 pop视图
            view = View.inflate(ShareCommentViewActivity.this, R.layout.belratix_pop_menu, null);
            //获取主视图
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            bt1 = (Button) view.findViewById(R.id.btn_camera_pop_album);
            bt3 = (Button) view.findViewById(R.id.btn_camera_pop_cancel);
        } else {
            view = View.inflate(ShareCommentViewActivity.this, ResourceLookup.getIdentifier(this, "layout", "belratix_pop_menu"), null);

            rl_main = (RelativeLayout) view.findViewById(ResourceLookup.getIdentifier(this, "id", "rl_main"));
            DebugLog.logMessage("rl_main................==" + rl_main);

            bt1 = (Button) view.findViewById(ResourceLookup.getIdentifier(this, "id", "btn_camera_pop_album"));
            bt3 = (Button) view.findViewById(ResourceLookup.getIdentifier(this, "id", "btn_camera_pop_cancel"));
        }

        // 获取屏幕的高宽
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        //创建一个PopupWindow对象
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Show and hide animation, resolved the same way as the layout.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            pop.setAnimationStyle(R.style.AnimBottom);
        } else {
            pop.setAnimationStyle(ResourceLookup.getIdentifier(this, "style", "AnimBottom"));
        }

        //监听事件
        rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        //事件监听
        bt1.setOnClickListener(new View.OnClickListener() {
            // The first button opens CollectViewActivity and closes the menu; the last button and
            // a tap on the outer rl_main area only close it.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareCommentViewActivity.this, CollectViewActivity.class);
                startActivity(intent);
                pop.dismiss();
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });


        // The popup does not take focus, so key events such as Back go to the activity, while
        // outside touches still close it.
        pop.setFocusable(false);
        //设置可以点击外部
        pop.setOutsideTouchable(true);

        // On older platform versions a PopupWindow closes on outside touches only when it has a
        // background; this one is replaced two lines below.
        pop.setBackgroundDrawable(new BitmapDrawable());

        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable colorDrawable = new ColorDrawable(0x30000000);
        // 0x30000000 is black with alpha 0x30, that is 48 of 255 or about 19% opacity.
        pop.setBackgroundDrawable(colorDrawable);

        //设置popupwindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }

    /**
     * Written on the OkHttp callback thread and read by the runnable posted to the UI thread.
     */
    long commentCount;

    // Polls the comment count every second until a count arrives.
    Handler refreshHandler = new Handler() {

        // Each what-0 message starts one count request and queues the next message a second later.
        // onPageLoaded, onResume, onNewIntent, startRefresh and a sent comment each add a message
        // that re-queues itself, so several chains can run side by side, each firing once a
        // second, until one parsed reply clears them all or onDestroy does.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadCommentCount();
                refreshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Call the comment API to load the comment count of this item.
     */
    private void loadCommentCount() {
        String appKey = SdkHub.getAppKey();

        // Example: appkey K and itemId 42 give ...commentCount?appkey=K&itemId=42.
        String commentsNumUrl = "https://r.portal.example/api/item/commentCount" + "?appkey=" + appKey
                + "&itemId=" + itemId;

        DebugLog.logMessage("评论页面CommentsNumUrl====" + commentsNumUrl);

        Call call = new OkHttpClient().newCall(new Request.Builder().url(HttpManager.resolve(commentsNumUrl)).build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.logMessage("评论数量Comment onResponse .........");
                JSONObject rootJson;
                try {
                    // A body that is not JSON or has no cmtSum throws JSONException, which skips
                    // the clearing below and keeps polling; onFailure keeps it running too.
                    rootJson = new JSONObject(response.body().string());

                    DebugLog.logMessage("评论数量Comment onResponse ........." + rootJson.toString());
                    commentCount = rootJson.getLong("cmtSum");
                    DebugLog.logMessage("cmtSum===================" + commentCount);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Both branches show the view, so the counter is visible with its
                            // number even at 0.
                            if (commentCount > 0) {
                                commentCountView.setVisibility(View.VISIBLE);
                                DebugLog.logMessage("commentCount===================" + commentCount);
                            } else {
                                commentCountView.setVisibility(View.VISIBLE);
                                DebugLog.logMessage("commentCount===================" + commentCount);

                            }
                            commentCountView.setText(String.valueOf(commentCount));
                        }
                    });


                    // Clears every pending message, ending all poll chains once a count has been
                    // shown.
                    refreshHandler.removeCallbacksAndMessages(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logMessage("评论数量Comment onFailure .........");
            }
        });


        DebugLog.logMessage("topic_id===================" + topicId);
    }


    /**
     * 详情页评论点击事件 打点
     */
    public void trackComment(String commentText, String commentId, String status) {

        // Payload: spot, set and mid from the parent class, the item id, replyId fixed at 0, event
        // comment and stype submit, plus the three arguments; sdkv is android_ followed by the SDK
        // version.
        JSONObject json = new JSONObject();

        try {
            json.put("spot", super.getSpot());
            json.put("set", super.getSet());
            json.put("item", itemId);
            json.put("mid", super.getMid());
            json.put("replyId", "0");
            json.put("commentId", commentId);
            json.put("commentText", commentText);
            json.put("event", "comment");
            json.put("stype", "submit");
            json.put("status", status);
            json.put("sdkv", "android_" + NewsSdkInfo.getSdkVersion());
            // Sent as a JSON string under the comment and Recomm_comment names; a JSONException
            // skips sending.
            MAgent.onEvent(this, "comment", "Recomm_comment", json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * @Description 用户接收到新闻详情
     */
    @Override
    public void onItemLoaded(JSONObject json) {
        // infoJson is replaced before the null check, so a null detail leaves infoJson null and
        // attaches no handlers and starts no polling.
        infoJson = json;
        DebugLog.logMessage("json===========" + json);
        if (json == null) {
            return;
        }


        if ("NEWSSDK".equals("NEWSSDK")) {

            if (json != null) {

                String fmedia = null;
                try {
                    if (json.has("_IMAGES")) {
                        images = json.getString("_IMAGES");
                    }
                    // fmedia, title and item_id are required, since getString throws on a missing
                    // key; for example, a detail without item_id still sets fmedia and title but
                    // skips initTopBar and startRefresh.
                    fmedia = json.getString("fmedia");
                    title = json.getString("title");
                    itemId = json.getString("item_id");

                    DebugLog.logMessage("url=================" + url);
                    initTopBar();

                    startRefresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The title bar shows the media source.
                    final String fTitle = fmedia;
                    // Runs in finally, so the title is set even after a parse error, and it is
                    // null when fmedia itself was missing.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            titleView.setText(fTitle);
                        }
                    });
                }
            }
            return;
        }
    }


    @Override
    public void onPageLoaded() {
        DebugLog.logMessage("ShareCommentViewActivity......");
        // Once the page has loaded, one more poll chain starts a second later.
        refreshHandler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Attaches the handlers before polling begins; setupListeners writes into infoJson, which
     * onItemLoaded has already checked for null.
     */
    public void startRefresh() {
        setupListeners();

        refreshHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logMessage("onCreate................");
        // onResume reads saved comment counts from these same private data preferences.
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        SdkHub.setHasComment("hc");
        DebugLog.logMessage("ttt ShareCommentViewActivity has_comment=" + SdkHub.getHasComment());
        appContext = getApplicationContext();
        DebugLog.logMessage("ttt ShareCommentViewActivity onCreate=");
        DebugLog.logMessage("ttt ShareCommentViewActivity url=" + super.getUrl());
        // Empty placeholder until onItemLoaded replaces it with the detail JSON.
        infoJson = new JSONObject();
        // Kept for the comment request, which sends it URL-encoded.
        url = super.getUrl();


        // setWebContentsDebuggingEnabled exists from API 19 on, and it is turned on only for
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            setContentView(R.layout.belratix_sharecomment_content);
        } else {
            setContentView(ResourceLookup.getIdentifier(this, "layout", "belratix_sharecomment_content"));
        }


        bindViews();
        // Loading starts only after the views are bound, because onItemLoaded writes to
        // titleView and favorButton.
        super.loadContent();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logMessage("ShareCommentViewActivity     onDestroy");
        // Stops the count poll so no queued message reaches the destroyed activity; requests
        // already sent still complete.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logMessage("onNewIntent=======");
        super.onNewIntent(intent);
        appContext = getApplicationContext();
        DebugLog.logMessage("ttt APP onCreate=");
        DebugLog.logMessage("ttt APP url=" + super.getUrl());
        // Rebinds the views and reloads content for the new intent, which leads to a fresh
        // onItemLoaded.
        bindViews();
        super.loadContent();
        // Adds one more poll chain next to any that are already queued.
        refreshHandler.sendEmptyMessageDelayed(0, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logMessage("onResume................");
        // Every resume also queues a poll message.
        refreshHandler.sendEmptyMessageDelayed(0, 1000);
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        DebugLog.logMessage("onResume..sp.............." + prefs);
        // Only when mainReplyId is saved are the six values sent to the page, and any missing key
        // becomes an empty string. The keys are not removed here, so every later resume sends them
        // again.
        if (prefs.contains("mainReplyId")) {

            final String cmtSum = prefs.getString("cmtSum", "");
            final String supportCount = prefs.getString("supportCount", "");
            final String opposeCount = prefs.getString("opposeCount", "");
            final String commentId = prefs.getString("mainReplyId", "");
            final String isSupport = prefs.getString("isSupport", "");
            final String isDelete = prefs.getString("isDelete", "");
            DebugLog.logMessage("cmtSum=======" + cmtSum + ",mainReplyId=" + commentId);
            JSONObject o = new JSONObject();
            try {
                o.put("cmtSum", cmtSum);
                o.put("supportCount", supportCount);
                o.put("opposeCount", opposeCount);
                o.put("commentId", commentId);
                o.put("isSupport", isSupport);
                o.put("isDelete", isDelete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String json = o.toString();

            DebugLog.logMessage("json=======" + json);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON text goes inside single quotes as the argument of the page's
                    // refreshCommentNo; onResume runs on the UI thread, so runOnUiThread runs this
                    // at once.
                    getWebView().loadUrl("javascript:refreshCommentNo('" + json + "')");
                }
            });


        }
    }
}
