// Stand-in for the account-opening SDK's main screen (com.beldavia.app.cfmmckh, not available): a
// plain screen that names the broker, channel and phone it was opened for and shows the
// account-opening page (extra beldaviaUrl) in a WebView.
package com.beldavia.app.cfmmckh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BeldaviaMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("期货开户 " + getIntent().getStringExtra("brokerId")
                + " / " + getIntent().getStringExtra("channel")
                + " / " + getIntent().getStringExtra("mobile"));
        root.addView(info);
        String url = getIntent().getStringExtra("beldaviaUrl");
        if (!TextUtils.isEmpty(url)) {
            WebView web = new WebView(this);
            web.getSettings().setJavaScriptEnabled(true);
            web.setWebViewClient(new WebViewClient());
            root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            web.loadUrl(url);
        }
        setContentView(root);
    }
}
