/*
 * Hosts the news SDK's recommended feed in one container. onCreate only sets the layout and posts
 * setupNewsFragment to run shortly afterwards on the main thread. That method gives SdkHub the
 * app's login state, login screen and share adapter, sets up the feed and detail pages, places the
 * feed fragment, and then passes user info.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belratix.newssdk.fragment.NewsAFragment;
import com.selmetix.king.R;
import com.selmetix.king.app.NewsShareAdapter;

import org.json.JSONObject;

import unnamed.SdkHub;
import unnamed.UserManager;

public class NewsActivity extends FragmentActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The 1 ms post lets onCreate return before the SDK is set up and the fragment transaction
        // is committed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupNewsFragment();
            }
        },1);
    }

    private void setupNewsFragment() {
        // The news SDK's login state and login screen are the app's.
        boolean loggedIn = UserManager.isLoggedIn();
        SdkHub.getSettings().set(loggedIn, loggedIn ? UserManager.getInstance().getId() : null);
        SdkHub.setLoginClass(InputPhoneActivity.class);
        //创建详情页
        SdkHub.createContentView( "详情页面");
        SdkHub.getMenuAdapters().put(SdkHub.sdkChannel, new NewsShareAdapter());

        // The list name given here is the one later passed to getNewsFragment, and the detail name
        // is the one passed to createContentView.
        SdkHub.initNewsFragment(this,
                "推荐列表",
                "SPOTS-822583",//推荐列表的key
                "详情页面");//详情页key

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NewsAFragment newsFragment=SdkHub.getNewsFragment("推荐列表");
        Log.e("TAG","fragments1="+newsFragment);
        // The fragment goes into R.id.belratix, which must exist in activity_news, in place of
        // any feed restored there from saved state.
        fragmentTransaction.replace(R.id.belratix,newsFragment).commit();


        // Two tag entries go with the user info; put can throw only a checked JSONException, which
        // is caught and printed so that setup still continues.
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("key1", "旅游");
            userInfo.put("key2", "健康");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkHub.setUserInfo("19890118", "women",userInfo, this);
    }
}
