/*
 * Tests the screen that opens the investor site in a WebView by posting the account keys to it. A
 * custom WebView shadow captures the posted URL and body. Opened through its activity_id, the
 * screen asks the counter with 1532 and posts the keys from the reply; opened from the login flag,
 * it posts keys kept from login without a new request.
 */
package com.wellebex.trade.bill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** CFMMC monitoring centre (2-47): the investor site is posted the keys of 1532. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillInquiryActivityTest.PostingWebView.class)
public class BillInquiryActivityTest {

    /** A WebView that keeps what it was asked to post (the stock shadow loads nothing for a post). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last URL and body passed to postUrl; null until a post happens, which is what the
         * first test waits on.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            // The body bytes are read back as UTF-8 so the form string can be compared as text.
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        trade.login();
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    @Test
    public void theSiteIsPostedTheKeysOfTheCounter() throws Exception {
        // Login may already have sent 1532, so the count is taken first and the test checks for
        // exactly one more.
        int asked = trade.standIns.requests(111, 1532).size();
        BillInquiryActivity activity = trade.open(BillInquiryActivity.class, new Intent().putExtra("activity_id", "2-47"));
        PostingWebView web = Shadow.extract(activity.findViewById(R.id.bill_inquirl));
        TradeStandIns.await(() -> web.postedUrl != null);

        assertEquals(asked + 1, trade.standIns.requests(111, 1532).size());
        assertEquals("https://investorservice.beldavia.com/loginByKey.do", web.postedUrl);
        assertEquals("companyID=0001&userid=" + TradeSessions.ACCOUNT + "&keyid=1&passwd="
                + Integer.toHexString(TradeSessions.ACCOUNT.hashCode()), web.postedData);
    }

    @Test
    public void fromTheLoginTheKeysItKeptArePostedWithoutAsking() throws Exception {
        int asked = trade.standIns.requests(111, 1532).size();
        // No wait is used here: the post is expected to have happened while the activity was
        // opened.
        BillInquiryActivity activity = trade.open(BillInquiryActivity.class, new Intent().putExtra("from_flag", "trade_login"));
        PostingWebView web = Shadow.extract(activity.findViewById(R.id.bill_inquirl));

        assertEquals("companyID=0001&userid=" + TradeSessions.ACCOUNT + "&keyid=1&passwd="
                + Integer.toHexString(TradeSessions.ACCOUNT.hashCode()), web.postedData);
        // An unchanged count shows the keys were reused from login instead of being requested
        // again.
        assertEquals(asked, trade.standIns.requests(111, 1532).size());
    }
}
