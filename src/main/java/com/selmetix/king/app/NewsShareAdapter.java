package com.selmetix.king.app;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.MenuAdapter;

/**
 * The app's share handler for the news SDK's pages: the article's or ad's title and link go to
 * the system share sheet.
 */
public class NewsShareAdapter implements MenuAdapter {

    @Override
    public void share(String json, Activity activity) {
        try {
            JSONObject item = new JSONObject(json);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, item.optString("title"));
            send.putExtra(Intent.EXTRA_TEXT, item.optString("title") + " " + item.optString("url"));
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
