/*
 * Opens one comment's thread in the article WebView of ContentViewActivity, titled with the
 * replied-to name. On open and again after a delete it fetches the item's comment count. It then
 * writes mainReplyId, cmtSum and the deleted flag into the "data" preferences for the article
 * screen to read.
 */
package com.belratix.newssdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmetix.king.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.HttpManager;
import unnamed.SdkHub;

/**
 * 评论详情页: one comment's thread page (extras url, item, replyName, commentId) with the article
 * bridge, so replies and deletes go through it. What the article shows of this comment when it
 * resumes (mainReplyId, cmtSum, isDelete) is left in the "data" preferences.
 */
public class CommentReyActivity extends ContentViewActivity {

    private String itemId;
    private String commentId;
    private boolean deleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belratix_activity_comment_rey);
        // These extras are read here, so itemId and commentId are set before saveThreadState
        // builds its request.
        itemId = getIntent().getStringExtra("item");
        commentId = getIntent().getStringExtra("commentId");
        ((TextView) findViewById(R.id.tv_title)).setText("回复 " + getIntent().getStringExtra("replyName"));
        findViewById(R.id.rl_clickback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // loadContent looks up content_web, so it must run after setContentView.
        loadContent();
        // Saving on open gives the article a count even when nothing is deleted; isDelete is then
        // "0".
        saveThreadState();
    }

    @Override
    public void onCommentDeleted() {
        // Unlike the base hook, this saves the thread state again with isDelete "1" instead of
        // calling onPageLoaded.
        deleted = true;
        saveThreadState();
    }

    private void saveThreadState() {
        // A null item extra becomes the literal text "null" in the query.
        String countUrl = "https://comments.example/api/item/commentCount?appkey=" + SdkHub.getAppKey() + "&itemId=" + itemId;
        HttpManager.getInstance().enqueueGet(countUrl, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // This runs on the HTTP client's thread. A body without cmtSum throws
                    // JSONException, so nothing is written and earlier values stay.
                    long cmtSum = new JSONObject(response.body().string()).getLong("cmtSum");
                    getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                            .putString("mainReplyId", commentId)
                            .putString("cmtSum", String.valueOf(cmtSum))
                            .putString("isDelete", deleted ? "1" : "0")
                            .apply();
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The preferences keep whatever was stored before.
                DebugLog.logMessage("CommentReyActivity count onFailure " + e);
            }
        });
    }
}
