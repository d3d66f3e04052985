/*
 * Opens a game's page by loading the CONTENT_URL intent extra into a WebView with JavaScript
 * enabled, and shows the banner only when Utility.isPremium is false.
 */
package com.valledor.gamesbox;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valledor.gamesbox.utils.Utility;

/**
 * Plays a game: its page, from the "CONTENT_URL" extra, in a WebView with JavaScript on.
 */
public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_game);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("CONTENT_URL"));
        if (!Utility.isPremium) {
            AdMob.showAds(this);
        }
    }
}
