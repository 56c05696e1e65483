// Stand-in for the live-video SDK's live page (page "polyvlive", opened from the home page's live
// widget; the SDK is not available): a plain screen with the page's title and a notice that no
// live video plays here.
package com.polyv.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PolyvLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(getIntent().getStringExtra("title_name"));
        root.addView(title);
        TextView notice = new TextView(this);
        notice.setText("直播视频暂不可用");
        root.addView(notice);
        setContentView(root);
    }
}
