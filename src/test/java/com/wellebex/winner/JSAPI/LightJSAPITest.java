/*
 * Calls LightJSAPI methods by reflection the way the hybrid framework does, through the static
 * call helper that LightJSAPIDialogTest also uses. Page records each success or failure as a
 * string in a list written under its lock. The helper counts answers before the call and steps the
 * app until the count grows, then requires exactly one new answer. The single test walks one
 * watchlist through add, contains, list, detail page and delete, so each step depends on the state
 * the earlier ones left. It then checks user info, key-value storage and an add with options
 * turned on.
 */
package com.wellebex.winner.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.plugin.ClassManager;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's JS API as the hybrid framework calls it from a page of the started app: the class is
 * looked up by name, the page's callback handed over, the method called with the page's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class LightJSAPITest {

    /** The page's JS callback: each answer as "ok {json}" or "fail code info". */
    static class Page implements IPluginCallback {
        /**
         * Only the two synchronized methods add to this list, and count reads its size under the
         * same lock.
         */
        final List<String> answers = new ArrayList<>();

        /**
         * This and the JSONObject failure overload are the only ones that record anything. The
         * JSONArray and String overloads drop their input, so an answer sent through them would
         * look like no answer and fail the "answered once" check.
         */
        public synchronized void sendSuccessInfoJavascript(JSONObject data) {
            answers.add("ok " + data);
        }

        public void sendSuccessInfoJavascript(JSONArray data) {
        }

        /**
         * The complete flag is ignored here, so each answer counts once whether or not it is the
         * final one.
         */
        public void sendSuccessInfoJavascript(JSONObject data, boolean complete) {
            sendSuccessInfoJavascript(data);
        }

        public void sendSuccessInfoJavascript(JSONArray data, boolean complete) {
        }

        public synchronized void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo) {
            answers.add("fail " + errorCode + " " + errorExtInfo);
        }

        public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean complete) {
            sendFailInfoJavascript(data, errorCode, errorExtInfo);
        }

        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo) {
        }

        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo, boolean complete) {
        }

        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo) {
        }

        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo, boolean complete) {
        }

        public String getBundleUrl() {
            return null;
        }

        synchronized int count() {
            return answers.size();
        }
    }

    private Application app;
    private StandInServers servers;
    private final Page page = new Page();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The next screen the app started with this page id. */
    static Intent started(Application app, String pageId) {
        // Started activities are drained in order, and any with a different activity_id are
        // discarded. A later lookup therefore sees only screens started after the match.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (pageId.equals(next.getStringExtra("activity_id"))) {
                return next;
            }
        }
        throw new AssertionError(pageId + " was not opened");
    }

    /** Dispatches the call as the framework does and waits for its answer. */
    private String call(String method, String json) throws Exception {
        return call(page, method, json);
    }

    static String call(Page page, String method, String json) throws Exception {
        // The class is resolved by name through ClassManager, as the framework does, rather than
        // by a direct class reference.
        Class<?> api = ClassManager.getClass("com.wellebex.winner.JSAPI.LightJSAPI");
        // setPluginCallback is static, so it is invoked with a null receiver. The callback stays
        // set for every later call.
        api.getMethod("setPluginCallback", IPluginCallback.class).invoke(null, page);
        // Counting before the call lets the loop notice the new answer whichever thread sends it.
        int before = page.count();
        // Each call gets a new instance. A null json is passed on as a null JSONObject.
        api.getMethod(method, JSONObject.class).invoke(api.getConstructor().newInstance(),
                json == null ? null : new JSONObject(json));
        // The loop stops at the first new answer or after 500 steps. The check below fails if none
        // came, or if a second answer arrived within the same step.
        for (int i = 0; i < 500 && page.count() == before; i++) {
            AppLauncher.step();
        }
        assertEquals(method + " answered once", before + 1, page.count());
        // Returns the first answer after the call, for example "ok {\"isContain\":\"0\"}" for a
        // code not yet in the list.
        return page.answers.get(before);
    }

    @Test
    public void watchlistUserAndStorageCallsAnswerThroughThePagesCallback() throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);

        // sr909 is added in lower case, and the query with SR909 then finds it. This shows the
        // lookup does not depend on letter case.
        assertEquals("ok {\"isContain\":\"0\"}", call("isContainInSelfStockList", "{\"stockCode\":\"sr909\"}"));
        assertEquals("ok {\"detail\":\"添加成功\",\"result\":\"success\"}", call("addSelfStock", "{\"stockCode\":\"sr909\"}"));
        assertEquals("ok {\"isContain\":\"1\"}", call("isContainInSelfStockList", "{\"stockCode\":\"SR909\"}"));
        // Adding the same contract again fails with 107.
        assertEquals("fail 107 合约已存在", call("addSelfStock", "{\"stockCode\":\"SR909\"}"));
        String list = call("getSelfStockList", "{}");
        // The listed entry carries the upper-cased code and the XZCE code type.
        assertTrue(list, list.startsWith("ok {\"selfStocklist\":[") && list.contains("{\"stockCode\":\"SR909\",\"stockCodeType\":\"XZCE\"}"));
        assertEquals("ok {\"detail\":\"删除成功\",\"result\":\"success\"}", call("delSelfStock", "{\"stockCode\":\"SR909\"}"));
        // A second delete of the same contract fails with 108.
        assertEquals("fail 108 合约不存在", call("delSelfStock", "{\"stockCode\":\"SR909\"}"));
        // A missing stockCode fails with -1. An unknown code such as ZZ999 also fails with -1, but
        // with a different message.
        assertEquals("fail -1 未输入有效参数", call("addSelfStock", "{}"));
        assertEquals("fail -1 未获取到自选股列表", call("addSelfStock", "{\"stockCode\":\"ZZ999\"}"));
        // a SHFE contract, lower case on the quote server: found although the API upper-cases it
        assertEquals("ok {\"detail\":\"添加成功\",\"result\":\"success\"}", call("addSelfStock", "{\"stockCode\":\"cu2908\"}"));
        assertEquals("ok {\"isContain\":\"1\"}", call("isContainInSelfStockList", "{\"stockCode\":\"cu2908\"}"));
        // Page 1-6 is started with a Stock whose code keeps the quote server's lower case, cu2908,
        // and not the upper-cased input.
        assertEquals("ok {}", call("toStockDetailPage", "{\"stockCode\":\"cu2908\"}"));
        assertEquals("cu2908", ((Stock) started(app, "1-6").getSerializableExtra("stock_key")).getCode());
        assertEquals("ok {\"detail\":\"删除成功\",\"result\":\"success\"}", call("delSelfStock", "{\"stockCode\":\"cu2908\"}"));
        assertEquals("ok {\"isContain\":\"0\"}", call("isContainInSelfStockList", "{\"stockCode\":\"cu2908\"}"));

        // In this fresh start, getUserInfo fails with 101.
        assertEquals("fail 101 未获取到手机号码", call("getUserInfo", "{}"));

        // A value written under last_tab is read back unchanged.
        assertEquals("ok {}", call("writeData", "{\"key\":\"last_tab\",\"value\":\"news\"}"));
        assertEquals("ok {\"value\":\"news\"}", call("readData", "{\"key\":\"last_tab\"}"));

        // with options listed, the search for m2909 also returns its options: one answer, the success
        HsConfiguration.getInstance().getParamConfig().setValue("is_need_optional", "true");
        // call's count check proves that only one answer, the success, comes back for this add.
        assertEquals("ok {\"detail\":\"添加成功\",\"result\":\"success\"}", call("addSelfStock", "{\"stockCode\":\"m2909\"}"));
    }
}
