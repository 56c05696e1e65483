/*
 * The tests open ConditionOrderQueryActivity with page id, title and URL extras, check that the
 * WebView loaded that URL, then call its WebViewClient by hand. After onPageFinished on the
 * service page, the WebView is expected to load a javascript:appCallBack call. Its JSON carries
 * the account and password, each Des3-encrypted and Base64-encoded, plus the time that the
 * ConditionOrderFamily server gave. A page that navigated elsewhere must not get that call.
 */
package com.wellebex.trade.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.common.utils.Des3;
import com.wellebex.common.utils.Tool;
import com.wellebex.standin.http.ConditionOrderFamily;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** Condition-order and stop-profit-loss pages (2-8-16, 2-8-17): the page is called back with the account and the server time. */
@RunWith(RobolectricTestRunner.class)
public class ConditionOrderQueryActivityTest {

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

    /**
     * Fails at once if the WebView did not load exactly the URL passed in.
     */
    private WebView open(String pageId, String title, String url) {
        Intent intent = new Intent().putExtra("activity_id", pageId).putExtra("title", title).putExtra("URL", url);
        ConditionOrderQueryActivity activity = trade.open(ConditionOrderQueryActivity.class, intent);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * Reverses the page's encoding: Base64 decode, then Des3 decrypt, then read as UTF-8.
     */
    private static String decrypt(String text) {
        return new String(Des3.decrypt(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Test
    public void theLoadedPageGetsTheEncryptedAccountAndTheServerTime() throws Exception {
        String url = Tool.getConditionOrderUrl() + "&contract_code=";
        WebView view = open("2-8-16", "条件单", url);
        ShadowWebView web = shadowOf(view);
        // The test calls onPageFinished itself, and the callback is awaited as the last URL
        // loaded.
        web.getWebViewClient().onPageFinished(view, url);
        TradeStandIns.await(() -> web.getLastLoadedUrl().startsWith("javascript:appCallBack("));

        String call = web.getLastLoadedUrl();
        // Cuts off the prefix and the closing parenthesis, so "javascript:appCallBack({...})"
        // leaves just "{...}" to parse.
        JSONObject params = JSONObject.parseObject(call.substring("javascript:appCallBack(".length(), call.length() - 1));
        assertEquals(TradeSessions.ACCOUNT, decrypt(params.getString("account_content")));
        assertEquals(TradeSessions.PASSWORD, decrypt(params.getString("password")));
        assertEquals(TradeSessions.ACCOUNT, params.getString("mobile_code"));
        assertEquals("6.3.6.1", params.getString("client_ver"));
        assertTrue(params.getString("op_station").endsWith("MD"));
        ConditionOrderFamily family = trade.standIns.servers.family(ConditionOrderFamily.class);
        // The timestamp must be the first time the server family handed out.
        assertEquals(String.valueOf(family.timesGiven.get(0)), params.getString("timeStamp"));
    }

    @Test
    public void aPageThatLeftTheServiceIsNotCalledBack() throws Exception {
        WebView view = open("2-8-17", "止盈止损查询", Tool.getStopProfitLossUrl());
        ShadowWebView web = shadowOf(view);
        // a link on the page led to another site, which then finished loading
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/");
        web.getWebViewClient().onPageFinished(view, "https://elsewhere.example/");
        ConditionOrderFamily family = trade.standIns.servers.family(ConditionOrderFamily.class);
        // Waiting for a given time shows the time request was still made. The sleep and the idle
        // let any callback run, so the last URL staying on the other site proves none was loaded.
        TradeStandIns.await(() -> !family.timesGiven.isEmpty());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertEquals("https://elsewhere.example/", web.getLastLoadedUrl());
    }
}
