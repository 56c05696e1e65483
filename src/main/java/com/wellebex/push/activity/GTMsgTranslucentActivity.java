/*
 * Forwards the "message" bundle from its launching intent to HsPushListenerProxy as an opened
 * message, then finishes at once; GTPushMsgService points its notifications at this activity.
 */
package com.wellebex.push.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellebex.push.HsPushListenerProxy;
import com.wellebex.push.R;

/**
 * 处理个推push透传消息
 */

public class GTMsgTranslucentActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gt_msg);

        //直接回调消息接受
        HsPushListenerProxy.dispatchMessageOpened(GTMsgTranslucentActivity.this, getIntent().getBundleExtra("message"));
        finish();
    }
}
