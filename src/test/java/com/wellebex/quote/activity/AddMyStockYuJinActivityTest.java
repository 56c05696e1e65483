/*
 * Drives the price-warning screens against the test warning server (WarningFamily). Each test
 * picks a contract with the page's contract keyboard, types limits, and checks both the message
 * the page shows and what the server stored for the user id. Set-up clears that user's warnings
 * and notes the size of the server's call log, so calls() sees only this test's paths. It also
 * stores the user id as the push registration id, which is the id the server files warnings under.
 * The tests add, list, change and delete a warning, delete one by clearing every field, pick a
 * second contract, refuse the token, and save from the detail screen's warning window.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.business.utils.JPushUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.WarningFamily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Price warnings (2-8-18, 2-8-19): one added with upper and lower price and percent, listed, changed
 * in the warning window and deleted; one cleared in every field is deleted; no token, no warning.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMyStockYuJinActivityTest {

    /**
     * The registration id written in set-up. Every read of warnings uses it because the server
     * keeps each user's warnings under it.
     */
    static final String USER = "reg-7001";
    private Application app;
    private StandInServers servers;
    private WarningFamily warnings;
    /**
     * Size of the server's call log before this test. The log is shared and is not cleared, so
     * only entries after this index belong to the test.
     */
    private int callsBefore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = Start.app(app);
        // warnings(USER) returns the list the server keeps, not a snapshot. clear() here, and the
        // reads later on, see the server's current state.
        warnings = servers.family(WarningFamily.class);
        warnings.warnings(USER).clear();
        callsBefore = warnings.received.size();
        // the push registration id, kept where the push listener keeps it
        app.getSharedPreferences(JPushUtils.getInstance().getPushId(), 0).edit().putString("regId", USER).commit();
    }

    /**
     * Returns the path of each call since set-up, in arrival order. The later counts (at least
     * five token calls, exactly two queryRecordsByCode calls) are read from this list.
     */
    private List<String> calls() {
        List<String> paths = new ArrayList<>();
        for (Map<String, String> call : warnings.received.subList(callsBefore, warnings.received.size())) {
            paths.add(call.get("path"));
        }
        return paths;
    }

    /** Picks rb2910 with the page's contract keyboard (SHFE tab, key RB, first result). */
    private void pickRebar(AddMyStockYuJinActivity page) throws Exception {
        // The price pattern accepts four digits starting with 3, optionally followed by a point
        // and zeros. For example, 3186 and 3200.00 match but 3200.5 does not.
        pick(page, "RB", "螺纹钢2910", "3[0-9]{3}(\\.0+)?");
    }

    /** Picks the first result of an SHFE key and waits for its latest price. */
    private void pick(AddMyStockYuJinActivity page, String key, String name, String latestPrice) throws Exception {
        // image_settting0 opens the contract keyboard as a popup window, which Robolectric records
        // as the latest popup.
        page.findViewById(R.id.image_settting0).performClick();
        QuoteStandIn.idle();
        View keyboard = shadowOf(app).getLatestPopupWindow().getContentView();
        // futures_name_sh switches the keyboard to the SHFE tab before its first row of keys is
        // searched for the button whose text equals key.
        keyboard.findViewById(R.id.futures_name_sh).performClick();
        ViewGroup keys = keyboard.findViewById(R.id.linearLayout_futures_sh_first);
        // Every button whose text matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (key.contentEquals(((Button) keys.getChildAt(i)).getText())) {
                keys.getChildAt(i).performClick();
            }
        }
        ListView list = keyboard.findViewById(R.id.stock_list);
        // Search results arrive asynchronously, so the looper runs until the list has an adapter
        // with at least one row.
        QuoteStandIn.await("search results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter results = list.getAdapter();
        // Clicking position 0 picks the first result, and the contract's name should then appear
        // in edit_stock.
        list.performItemClick(results.getView(0, null, list), 0, 0);
        QuoteStandIn.idle();
        assertEquals(name, text(page, R.id.edit_stock));
        // the upper price field offers the latest price once the quote is in
        QuoteStandIn.await("the latest price", () -> {
            page.findViewById(R.id.edit_priceupest).performClick();
            return text(page, R.id.edit_priceupest).matches(latestPrice);
        });
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Arguments are upper price, lower price, upper change percent and lower change percent. An
     * empty string leaves that limit unused, as the later tests show.
     */
    private static void fill(android.app.Activity page, String up, String down, String upRange, String downRange) {
        ((TextView) page.findViewById(R.id.edit_priceupest)).setText(up);
        ((TextView) page.findViewById(R.id.edit_price_lowest)).setText(down);
        ((TextView) page.findViewById(R.id.edit_upest)).setText(upRange);
        ((TextView) page.findViewById(R.id.edit_lowest)).setText(downRange);
    }

    /**
     * Renders each row of the warning list as name|conditions, with line breaks in the condition
     * text turned into commas, e.g. 螺纹钢2910|价格上限 3500,价格下限 2900. Without an adapter it returns an
     * empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.yj_stock)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.yj_condition)).getText().toString().replace('\n', ','));
        }
        return rows;
    }

    @Test
    public void aWarningIsAddedListedChangedAndDeleted() throws Exception {
        AddMyStockYuJinActivity add = Robolectric.buildActivity(AddMyStockYuJinActivity.class).setup().get();
        pickRebar(add);
        // Sets upper 3500, lower 2900, and change limits of +5 and -5 percent. The server stores
        // each of the four with its use flag set to 1.
        fill(add, "3500", "2900", "5", "-5");
        add.findViewById(R.id.add).performClick();
        QuoteStandIn.await("saved", () -> "新增预警成功".equals(Shown.message()));
        JSONObject saved = warnings.warnings(USER).get(0);
        assertEquals("rb2910", saved.getString("contractCode"));
        assertEquals("螺纹钢2910", saved.getString("contractName"));
        assertEquals("XSGE", saved.getString("marketType"));
        // The eight values are joined so that a single assertion checks each limit next to its use
        // flag.
        assertEquals("3500|1|2900|1|5|1|-5|1", saved.getString("upPrice") + "|" + saved.getString("useUpPrice") + "|"
                + saved.getString("downPrice") + "|" + saved.getString("useDownPrice") + "|" + saved.getString("upRange")
                + "|" + saved.getString("useUpRange") + "|" + saved.getString("downRange") + "|" + saved.getString("useDownRange"));
        // Confirming the success message closes the add page.
        Shown.confirm();
        assertTrue(add.isFinishing());

        // the list of untriggered warnings
        ActivityController<YuJingManagerActivity> managerController = Robolectric.buildActivity(YuJingManagerActivity.class).setup();
        YuJingManagerActivity manager = managerController.get();
        ListView list = manager.findViewById(R.id.yujing_list);
        QuoteStandIn.await("the list", () -> rows(list).size() == 1);
        assertEquals("螺纹钢2910|价格上限 3500,价格下限 2900,涨幅上限 5%,涨幅下限 -5%", rows(list).get(0));

        // change it in the warning window: a new upper price, the other limits cleared
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.yj_gone).getVisibility());
        row.findViewById(R.id.change).performClick();
        QuoteStandIn.idle();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        View content = window.getContentView();
        // The change window opens filled with the stored upper price.
        assertEquals("3500", ((TextView) content.findViewById(R.id.edit_priceupest)).getText().toString());
        ((TextView) content.findViewById(R.id.edit_priceupest)).setText("3600");
        // These three toggles clear the other three limits, so after the save only useUpPrice is
        // still 1.
        content.findViewById(R.id.image_settting2).performClick();
        content.findViewById(R.id.image_settting3).performClick();
        content.findViewById(R.id.image_settting4).performClick();
        content.findViewById(R.id.warning_true).performClick();
        QuoteStandIn.await("changed", () -> "修改预警成功".equals(Shown.message()));
        Shown.confirm();
        // saved is the object the server holds, so it shows the update without a new lookup.
        assertEquals("3600|1|0|0|0", saved.getString("upPrice") + "|" + saved.getString("useUpPrice") + "|"
                + saved.getString("useDownPrice") + "|" + saved.getString("useUpRange") + "|" + saved.getString("useDownRange"));

        // back on the list it shows the change; its delete button deletes it
        managerController.pause().resume();
        QuoteStandIn.await("the list again", () -> rows(list).size() == 1 && rows(list).get(0).contains("3600"));
        // Only the upper limit is listed now; the cleared limits no longer appear in the condition
        // text.
        assertEquals("螺纹钢2910|价格上限 3600", rows(list).get(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first. Confirming sends the delete, and the list then
        // empties.
        assertEquals("是否需要删除此条预警？", Shown.message());
        Shown.confirm();
        QuoteStandIn.await("deleted", () -> "删除预警成功！".equals(Shown.message()));
        assertTrue(warnings.warnings(USER).isEmpty());
        assertTrue(rows(list).isEmpty());
        // containsAll ignores order and repeats. It checks only that each path used by the flow
        // was called at least once.
        assertTrue(calls().containsAll(List.of("token", "queryRecordsByCode", "saveRemindInfo", "historyRemindInfo",
                "updateRemindInfo", "deleteRemindInfo")));
    }

    @Test
    public void aWarningShownForItsContractIsDeletedWhenEveryFieldIsCleared() throws Exception {
        // The stored warning has only an upper price of 3400 and a lower change of -3; the other
        // limits are absent.
        warnings.addWarning(USER, Map.of("contractCode", "rb2910", "contractName", "螺纹钢2910", "marketType", "XSGE",
                "upPrice", "3400", "useUpPrice", "1", "downRange", "-3", "useDownRange", "1"));
        AddMyStockYuJinActivity page = Robolectric.buildActivity(AddMyStockYuJinActivity.class).setup().get();
        pickRebar(page);
        // the stored limits are filled in
        QuoteStandIn.await("the stored warning", () -> "-3".equals(text(page, R.id.edit_lowest)));
        assertEquals("", text(page, R.id.edit_price_lowest));

        // Clearing every field and pressing add deletes the stored warning instead of saving an
        // empty one.
        fill(page, "", "", "", "");
        page.findViewById(R.id.add).performClick();
        QuoteStandIn.await("deleted", () -> "删除预警成功！".equals(Shown.message()));
        assertTrue(warnings.warnings(USER).isEmpty());
    }

    @Test
    public void aContractWithoutAWarningPickedAfterOneWithAWarningGetsANewWarning() throws Exception {
        warnings.addWarning(USER, Map.of("contractCode", "rb2910", "contractName", "螺纹钢2910", "marketType", "XSGE",
                "upPrice", "3400", "useUpPrice", "1"));
        AddMyStockYuJinActivity page = Robolectric.buildActivity(AddMyStockYuJinActivity.class).setup().get();
        pickRebar(page);
        // The wait lets the rebar warning fill the form before the contract is switched.
        QuoteStandIn.await("the stored warning", () -> "3400".equals(text(page, R.id.edit_priceupest)));
        // Copper's price pattern allows five digits starting with 7, e.g. 70000.
        pick(page, "CU", "沪铜2908", "7[0-9]{4}(\\.0+)?");
        // Exactly two queryRecordsByCode calls means each contract was looked up once. No copper
        // warning is stored, so the form is used for a new one.
        QuoteStandIn.await("both queries", () -> calls().stream().filter("queryRecordsByCode"::equals).count() == 2);
        fill(page, "90000", "", "", "");
        page.findViewById(R.id.add).performClick();
        QuoteStandIn.await("saved", () -> "新增预警成功".equals(Shown.message()));
        // The rebar warning keeps 3400, and the copper warning is added after it rather than
        // replacing it.
        assertEquals("rb2910|3400", warnings.warnings(USER).get(0).getString("contractCode") + "|"
                + warnings.warnings(USER).get(0).getString("upPrice"));
        assertEquals("cu2908|90000", warnings.warnings(USER).get(1).getString("contractCode") + "|"
                + warnings.warnings(USER).get(1).getString("upPrice"));
    }

    @Test
    public void withoutTheRightMacKeyNoTokenIsGivenAndNothingIsSaved() throws Exception {
        // A warning_mackey that does not match makes the server refuse the token.
        HsConfiguration.getInstance().getParamConfig().setValue("warning_mackey", "not-the-key");
        AddMyStockYuJinActivity page = Robolectric.buildActivity(AddMyStockYuJinActivity.class).setup().get();
        pickRebar(page);
        fill(page, "3500", "", "", "");
        page.findViewById(R.id.add).performClick();
        // the page asks again for a token a few times, then gives up
        QuoteStandIn.await("the token tries", () -> calls().size() >= 5);
        // The sleep and the idle let any late retry or save arrive before the call log is checked.
        Thread.sleep(200);
        QuoteStandIn.idle();
        // Every call since set-up is a token request, so the page never sent a save.
        for (String call : calls()) {
            assertEquals("token", call);
        }
        assertTrue(warnings.warnings(USER).isEmpty());
        // Shown.message() is null: the page showed no message at all.
        assertNull(Shown.message());
    }

    @Test
    public void theDetailScreensWarningIsSavedOnTheFirstValidPressAfterAnEmptyFormIsRefused() throws Exception {
        // An account is added to the server's counter, and the trade session is connected and
        // logged in, before the detail screen is built. The logged-in flag in the configuration is
        // set by hand.
        servers.counter.getCounter().addAccount("10001", "111111", 1_000_000);
        // a trade connection an earlier page opened on its own would not report the new one
        MacsNetManager.closeTradeNetwork();
        CounterLogin.connect(servers.counter.getAddress());
        CounterLogin.login("10001", "111111");
        HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
        // The stock is parsed from its underscore-separated market, code and name text. It is then
        // given a CodeInfo for rb2910 that keeps the parsed code type.
        Stock rebar = new Stock(Tool.parseStockInfo("XSGE_rb2910_螺纹钢2910"));
        rebar.setCodeInfo(new CodeInfo("rb2910", rebar.getmCodeInfoNew().getCodeType()));
        MyStockDetail53Activity detail = Robolectric.buildActivity(MyStockDetail53Activity.class,
                new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", rebar)).setup().get();
        QuoteStandIn.idle();
        // more → 预警: the warning window of the contract
        detail.findViewById(R.id.more_btn).performClick();
        // yujing_button in the more popup opens a second popup, the warning window, which becomes
        // the latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yujing_button).performClick();
        QuoteStandIn.idle();
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        // Saving with every field empty is refused with 至少使用一个预警条件.
        window.findViewById(R.id.warning_true).performClick();
        assertEquals("至少使用一个预警条件", Shown.message());
        Shown.confirm();

        ((TextView) window.findViewById(R.id.edit_priceupest)).setText("9999");
        window.findViewById(R.id.warning_true).performClick();
        QuoteStandIn.await("saved", () -> "新增预警成功".equals(Shown.message()));
        assertEquals("rb2910|9999", warnings.warnings(USER).get(0).getString("contractCode") + "|"
                + warnings.warnings(USER).get(0).getString("upPrice"));
        // Clears the trade session list that this test filled through its login.
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
    }
}
