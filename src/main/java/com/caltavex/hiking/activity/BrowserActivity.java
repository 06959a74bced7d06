/*
 * Loads the URL passed under the "URL" extra in a WebView with JavaScript and automatic image
 * loading enabled, keeping link navigation inside the view; when there is no connection only a
 * toast appears and nothing loads.
 */
package com.caltavex.hiking.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkUtils;

import com.caltavex.hiking.R;

public class BrowserActivity extends AppCompatActivity {

    public String url;

    /**
     * Loading the link here and returning true keeps navigation inside this WebView rather than
     * handing it to another app.
     */
    public class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Bundle bundle = getIntent().getExtras();
        // The activity must be started with an extras bundle; getExtras returns null otherwise and
        // this line throws.
        url = bundle.getString("URL");

        WebView webView = findViewById(R.id.webView);

        if (NetworkUtils.isConnected(BrowserActivity.this)) {

            webView.setWebViewClient(new UrlOverrideClient());

            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            webView.loadUrl(url);

        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
