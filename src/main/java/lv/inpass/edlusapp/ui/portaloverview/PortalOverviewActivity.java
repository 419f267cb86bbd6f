package lv.inpass.edlusapp.ui.portaloverview;

import app.ui.common.ClickDispatcher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lv.inpass.edlusapp.R;

/**
 * Shows one portal page (extra "url") under the title in extra "title", signed in with the
 * portal session in extra "session-id".
 */
public class PortalOverviewActivity extends AppCompatActivity {

    /**
     * JavaScript is turned on for the portal pages below. The lint warning about it is silenced.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_overview);
        // Either extra may be missing. Without a session id no cookie is set and the page loads
        // signed out.
        final String sessionId = getIntent().getStringExtra("session-id");
        final String url = getIntent().getStringExtra("url");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new ClickDispatcher(3, this));

        final WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser without the session.
        webView.setWebViewClient(new WebViewClient());
        // The session travels as a cookie on the portal's host, so every page loaded from it,
        // not only the first request, carries it.
        if (sessionId != null) {
            final CookieManager cookies = CookieManager.getInstance();
            // Set before loadUrl below so the very first request already carries the session.
            cookies.setAcceptCookie(true);
            cookies.setCookie(url, "session-id=" + sessionId);
        }
        webView.loadUrl(url);
    }
}
