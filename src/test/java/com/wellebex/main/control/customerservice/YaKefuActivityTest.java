package com.wellebex.main.control.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YaKefuActivityTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void withoutAClientIdTheChatPageAsksToBindAnAccount() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id", "");
        YaKefuActivity activity = Robolectric.setupActivity(YaKefuActivity.class);

        assertTrue(FutureTradeDialog.getInstance().isShowing());
        String text = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(com.wellebex.business.R.id.trade_dialog_content);
            if (content != null && dialog.isShowing()) {
                text = content.getText().toString();
            }
        }
        assertTrue(text, text.contains("尚未绑定账户"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webviewtext).getVisibility());
    }
}
