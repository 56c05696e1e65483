/*
 * Seeds the warning service with three triggered records for USER, one day apart, plus one record
 * for another id. It stores USER under "regId" in the preferences named by the push id, then
 * drives the list page. rows renders each adapter row as "date contract" text, and lastSort reads
 * the sort fields of the last list query the service received. Together they check the order after
 * each header click, the direction sent, and the deletion of one record and then all records. The
 * other id's record must survive throughout.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.utils.JPushUtils;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.standin.http.WarningFamily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The triggered warnings (2-8-20): listed newest first, sorted by time or contract, deleted one by one and all. */
@RunWith(RobolectricTestRunner.class)
public class TriggeredWarningActivityTest {

    private static final String USER = "reg-7002";
    private static final long DAY = 86_400_000L;
    private WarningFamily warnings;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        warnings = Start.app(app).family(WarningFamily.class);
        // commit writes synchronously, so the id is stored before the activity is built. Only
        // USER's three records are expected in the list.
        app.getSharedPreferences(JPushUtils.getInstance().getPushId(), 0).edit().putString("regId", USER).commit();
        // Parsed in the default time zone, which is also the zone the rows are read back in. That
        // is why the first row later shows the parsed clock time.
        long base = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2029-08-01 09:30:00").getTime();
        warnings.addTriggered(USER, "rb2910", "螺纹钢2910", "XSGE", "最新价3301.00高于价格上限3300", base);
        // Each DAY offset gives a record its own day, so newest-first order is the reverse of
        // insertion order: IF2909, then cu2908, then rb2910.
        warnings.addTriggered(USER, "cu2908", "沪铜2908", "XSGE", "最新价78800.00低于价格下限78900", base + DAY);
        warnings.addTriggered(USER, "IF2909", "沪深300指数2909", "CCFX", "涨幅2.10%高于涨幅上限2%", base + 2 * DAY);
        // Same time as rb2910 but under another id. It must never be listed and must still exist
        // after delete-all.
        warnings.addTriggered("reg-other", "m2909", "豆粕2909", "XDCE", "最新价3100高于价格上限3090", base);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass because it can be null before the first answer;
        // rows then returns an empty list and the awaits keep polling. getView with a null convert
        // view builds a fresh row each time, so no recycled view is read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.trig_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.trig_stock)).getText());
        }
        return rows;
    }

    private String lastSort() {
        Map<String, String> last = null;
        // Keeps the last matching call, so after several header clicks it reflects the most recent
        // query. If no pushInfoListQuery was received, last stays null and the get call throws.
        for (Map<String, String> call : warnings.received) {
            if ("pushInfoListQuery".equals(call.get("path"))) {
                last = call;
            }
        }
        // Gives, for example, "contract_code 0". In this test 0 pairs with the descending arrow
        // label and 1 with ascending.
        return last.get("sorkField") + " " + last.get("sorkDirection");
    }

    @Test
    public void theUsersTriggeredWarningsAreListedSortedAndDeleted() throws Exception {
        TriggeredWarningActivity page = Robolectric.buildActivity(TriggeredWarningActivity.class).setup().get();
        ListView list = page.findViewById(R.id.triggered_list);
        // The list fills asynchronously, so the test waits until all three rows are present.
        QuoteStandIn.await("the list", () -> rows(list).size() == 3);
        assertEquals(Arrays.asList("2029-08-03 沪深300指数2909", "2029-08-02 沪铜2908", "2029-08-01 螺纹钢2910"), rows(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("09:30:00", ((TextView) first.findViewById(R.id.trig_time)).getText().toString());
        assertEquals("涨幅2.10%高于涨幅上限2%", ((TextView) first.findViewById(R.id.trig_reason)).getText().toString());

        // by contract: first descending, then ascending; by time again: ascending
        TextView byContract = page.findViewById(R.id.trig_stock);
        byContract.performClick();
        // A descending contract sort puts "rb2910" first: codes compare with uppercase before
        // lowercase, so the order is rb2910, cu2908, IF2909.
        QuoteStandIn.await("by contract", () -> rows(list).get(0).endsWith("螺纹钢2910"));
        assertEquals("contract_code 0", lastSort());
        assertEquals("合约名称↓", byContract.getText().toString());
        byContract.performClick();
        // The ascending sort reverses that to IF2909, cu2908, rb2910, which happens to match the
        // first newest-first listing.
        QuoteStandIn.await("by contract, rising", () -> rows(list).get(0).endsWith("沪深300指数2909"));
        assertEquals(Arrays.asList("2029-08-03 沪深300指数2909", "2029-08-02 沪铜2908", "2029-08-01 螺纹钢2910"), rows(list));
        assertEquals("contract_code 1", lastSort());
        page.findViewById(R.id.trig_time).performClick();
        // Both parts of this condition are needed. Under the previous ascending contract sort, the
        // first row already carries the newest day, so the row check alone would pass before the
        // new query arrives.
        QuoteStandIn.await("by time", () -> "yj_trigger_date 0".equals(lastSort()) && rows(list).get(0).startsWith("2029-08-03"));
        page.findViewById(R.id.trig_time).performClick();
        QuoteStandIn.await("by time, rising", () -> rows(list).get(0).startsWith("2029-08-01"));
        assertEquals("yj_trigger_date 1", lastSort());

        // a row opens its buttons; its delete deletes that record
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Rendered again after the click so the row shows its opened state, with the buttons area
        // visible.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.trig_gone).getVisibility());
        row.findViewById(R.id.btn_delete).performClick();
        assertEquals("确认要删除此条预警日志吗？", Shown.message());
        Shown.confirm();
        QuoteStandIn.await("one deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("2029-08-01 螺纹钢2910", "2029-08-03 沪深300指数2909"), rows(list));
        // The service side must also hold only two of USER's records.
        assertEquals(2, warnings.triggered(USER).size());

        page.findViewById(R.id.delete_all_layout).performClick();
        assertEquals("是否删除全部已触发预警日志？", Shown.message());
        Shown.confirm();
        // The single delete already left an identical toast. Resetting stops the await from
        // passing before the delete-all answer arrives.
        ShadowToast.reset();
        QuoteStandIn.await("all deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(list).isEmpty());
        assertTrue(warnings.triggered(USER).isEmpty());
        assertEquals(1, warnings.triggered("reg-other").size());
        // With nothing left, delete_all shows the empty-list toast instead of a confirmation
        // alert.
        page.findViewById(R.id.delete_all).performClick();
        assertEquals("已触发列表为空", ShadowToast.getTextOfLatestToast());
    }
}
