/*
 * Shows one web page inside the app under a back-arrow action bar. The launching intent carries a
 * url and an optional title, and prepareView loads the url into a WebView with JavaScript enabled.
 */
package com.bratalor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.base.BaseFragmentActivity;

public class WebViewActivity extends BaseFragmentActivity {

    private String _url;
    private String _title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isDirectToTV())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.setContentView(R.layout.webpage_view);

        Bundle b = getIntent().getExtras();
        this._url = b.getString("url");
        // A missing title becomes "", which prepareView treats as no title. The drawer's Client
        // Area entry sends only url, so its page shows without a title row.
        this._title = b.getString("title", "");

        prepareView();
    }

    private void prepareView() {
        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.TitleLayout);
        if ("".equals(_title)) {
            titleLayout.setVisibility(View.GONE);
        }
        else {
            TextView web_title = (TextView)findViewById(R.id.web_title);
            web_title.setText(_title);
        }
        webView = (WebView) findViewById(R.id.mywebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(_url);
    }
}
