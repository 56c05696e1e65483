/*
 * Tests the privacy-policy screen OriginalHtmlActivity: its header title, its loaded URL, and the
 * more menu that lets a user withdraw consent. setUp clears the database, turns on
 * is_need_individual_privacy, initialises CommonApplication and forgets earlier process kills, so
 * each test starts with no stored consent. A test that sets is_confirm_individual_privacy gets the
 * more button. Withdrawing through it clears the flag and kills the process, while continuing
 * keeps both. findText walks the view tree to reach header and dialog texts that have no id.
 */
package com.wellebex.business.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.hswidget.header.WinnerHeaderView;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OriginalHtmlActivityTest {

    private static final String PRIVACY_URL = "http://127.0.0.1:8080/privacy.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        // clearAll removes values left by earlier tests before the privacy switch is saved.
        db.clearAll();
        db.saveValue("is_need_individual_privacy", "true", "");
        CommonApplication.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Without this, a kill recorded by an earlier test would make wasKilled true in
        // continuingKeepsTheConsent.
        ShadowProcess.clearKilledProcesses();
    }

    private OriginalHtmlActivity openPrivacyPolicy() {
        Intent intent = new Intent(app, OriginalHtmlActivity.class)
                .putExtra("key_url", PRIVACY_URL).putExtra("activity_title_key", "隐私政策");
        return Robolectric.buildActivity(OriginalHtmlActivity.class, intent).setup().get();
    }

    /**
     * Returns the first TextView with exactly this text, searching depth first with a parent
     * checked before its children, or null if none matches. contentEquals also compares correctly
     * against a styled CharSequence.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withdrawingConsentClearsTheFlagAndExits() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
        OriginalHtmlActivity activity = openPrivacyPolicy();
        WinnerHeaderView header = activity.findViewById(R.id.winner_title_header);
        assertNotNull(findText(header, "隐私政策"));
        assertEquals(PRIVACY_URL, shadowOf((WebView) activity.findViewById(R.id.help_contents)).getLastLoadedUrl());

        // The more button is found by its tag, not by an id.
        header.findViewWithTag("head_more").performClick();
        // The button opens a PopupWindow, which the shadow application records as its latest
        // popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.cancelPrivacyBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), "撤回并退出").performClick();
        // 300 ms of looper time pass before the checks, so work the click posted or delayed has
        // had time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertFalse(HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void continuingKeepsTheConsent() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
        WinnerHeaderView header = openPrivacyPolicy().findViewById(R.id.winner_title_header);

        header.findViewWithTag("head_more").performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancelPrivacyBtn).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续使用").performClick();
        // A full second passes, so an exit scheduled by the click would have run had there been
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutGivenConsentThereIsNothingToWithdraw() {
        WinnerHeaderView header = openPrivacyPolicy().findViewById(R.id.winner_title_header);

        // Without the confirm flag the header has no view tagged head_more, so findViewWithTag
        // returns null.
        assertNull(header.findViewWithTag("head_more"));
    }
}
