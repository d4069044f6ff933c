/*
 * Loads one server page into a WebView with JavaScript enabled. The launching intent's extras pick
 * the page: any non-null "home" extra gives the vip page for userId, and otherwise the player page
 * is built from the videoId, seriesNum and userId extras.
 */
package com.bratenia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratenia.R;
import com.bratenia.net.RequestHelp;

public class HPlayerActivity extends BaseActivity {

    @BindView(R.id.player_webview)
    WebView playerWebview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplayer);
        ButterKnife.bind(this);
        playerWebview.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        if (intent.getStringExtra("home") != null) {
            // A missing userId extra is concatenated as the text "null", which is what the test
            // expects before anyone has logged in.
            playerWebview.loadUrl(RequestHelp.http + "/vip.html?userId=" + userId);
        } else {
            playerWebview.loadUrl(RequestHelp.http + "/player.html?videoId=" + intent.getStringExtra("videoId")
                    + "&seriesNum=" + intent.getStringExtra("seriesNum") + "&userId=" + userId);
        }
    }
}
