package com.lantevel.connector;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one page (lead details, bank link, training video) in a WebView. Callers pass the URL as
 * "url" or "target_url" and the title as "title" or "action_title". With "portal_auth", the page is
 * the portal's own and gets the stored api_token as an Authorization header, never in its URL.
 */
public class WebActionActivity extends AppCompatActivity {

    private WebView webViewAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_action);

        ImageView btnWebBack = findViewById(R.id.btnWebBack);
        TextView tvWebTitle = findViewById(R.id.tvWebTitle);
        ProgressBar pbWebLoading = findViewById(R.id.pbWebLoading);
        webViewAction = findViewById(R.id.webViewAction);

        // Takes "url", or "target_url" when "url" is absent. The same rule applies to the title.
        String url = extra("url", "target_url");
        tvWebTitle.setText(extra("title", "action_title"));
        btnWebBack.setOnClickListener(v -> onBackPressed());

        webViewAction.getSettings().setJavaScriptEnabled(true);
        webViewAction.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Hides the spinner that was shown just before loadUrl, once the page has loaded.
                pbWebLoading.setVisibility(View.GONE);
            }
        });
        pbWebLoading.setVisibility(View.VISIBLE);
        Map<String, String> headers = new HashMap<>();
        // The header goes only to this first request. Pages opened from links inside the WebView
        // are requested without it.
        if (getIntent().getBooleanExtra("portal_auth", false)) {
            // With no stored token, the header is sent as "Bearer " with nothing after it.
            headers.put("Authorization", "Bearer " + getSharedPreferences("LantevelPrefs", MODE_PRIVATE).getString("api_token", ""));
        }
        webViewAction.loadUrl(url, headers);
    }

    private String extra(String name, String otherName) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : getIntent().getStringExtra(otherName);
    }

    /**
     * Back steps through the WebView's own history first and leaves the screen only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        if (webViewAction.canGoBack()) {
            webViewAction.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
