/*
 * Loads the URL from the EXTRA_WEB_VIEW_URL intent extra into a WebView with JavaScript and DOM
 * storage on, keeps navigation inside the view, and closes on the close icon. A missing extra
 * becomes the text "null" through String.valueOf.
 */
package com.welrovan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.rockstargames.sampnew.R;

public final class WebViewActivity extends AppCompatActivity {

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebSettings webSettings = ((WebView) findViewById(R.id.webview)).getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        ((WebView) findViewById(R.id.webview)).setWebViewClient(new UrlClient());
        ((WebView) findViewById(R.id.webview)).loadUrl(String.valueOf(getIntent().getStringExtra("EXTRA_WEB_VIEW_URL")));
        ((ImageView) findViewById(R.id.close)).setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * Returns true to consume the back key while there is history; after that, the default
     * handling runs. Exceptions are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back key navigates back inside the web view when possible
            if (keyCode == KeyEvent.KEYCODE_BACK && ((WebView) findViewById(R.id.webview)).canGoBack()) {
                ((WebView) findViewById(R.id.webview)).goBack();
                return true;
            }
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false lets the WebView load each requested URL itself instead of passing it to
     * another app.
     */
    public final class UrlClient extends WebViewClient {
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }
}
