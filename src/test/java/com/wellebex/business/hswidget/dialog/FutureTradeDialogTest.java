/*
 * Drives the FutureTradeDialog from getInstance through the order, message, timed and input forms
 * it builds for the type number given to createDialog or showDialog. Each test sets content first
 * (setOrderInfo, or the text argument), then calls createDialog, then sets any confirm listener,
 * then calls show. The shown window is read back through ShadowDialog.getLatestDialog. Every test
 * uses the one object from getInstance, so tearDown dismisses whatever is still open.
 */
package com.wellebex.business.hswidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FutureTradeDialogTest {

    private Activity activity;
    private final FutureTradeDialog dialog = FutureTradeDialog.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The dialog is shared by the whole app: none is left open for the next test's pages. */
    @After
    public void tearDown() {
        dialog.dismiss();
    }

    /**
     * Order fields keyed by the names the dialog reads. Type 2 lists eight rows from them, and
     * type 19 lists at least ten, with the stop-loss price at index 9.
     */
    private static Map<String, String> order() {
        Map<String, String> order = new HashMap<>();
        order.put("stockname", "螺纹钢2910");
        order.put("stockcode", "rb2910");
        order.put("entrustPrice", "对手价");
        order.put("amount", "2");
        order.put("buyorsell", "买入");
        order.put("openorclose", "开仓");
        order.put("istbtj", "投机");
        order.put("tradedate", "当前交易日有效");
        order.put("triggerprice", "3150");
        order.put("stoplossprice", "3140");
        return order;
    }

    /**
     * Turns each child of trade_dialog_order into "label=value" so a row can be checked with one
     * string compare; every child must hold both the label and the value TextView.
     */
    private static List<String> rows(Dialog shown) {
        LinearLayout rows = shown.findViewById(R.id.trade_dialog_order);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            lines.add(((TextView) row.findViewById(R.id.trade_dialog_row_label)).getText() + "="
                    + ((TextView) row.findViewById(R.id.trade_dialog_row_value)).getText());
        }
        return lines;
    }

    @Test
    public void anOrderIsConfirmedFromItsRowsAndOnlyTheConfirmButtonSendsIt() {
        // A one-element array lets the click lambdas count sends, because a captured local must be
        // effectively final.
        final int[] sent = {0};
        // setOrderInfo comes before createDialog, which builds the rows from the map it holds.
        dialog.setOrderInfo(order());
        dialog.createDialog(activity, 2, "");
        // Set after createDialog and before show, so the listener is on the button of the dialog
        // just built; it counts a send and closes the dialog.
        dialog.getConfirmButton().setOnClickListener(v -> {
            sent[0]++;
            dialog.dismiss();
        });
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();

        assertEquals("委托确认", ((TextView) shown.findViewById(R.id.trade_dialog_title)).getText().toString());
        assertEquals(8, rows(shown).size());
        assertEquals("合约名称=螺纹钢2910", rows(shown).get(0));
        assertEquals("委托数量=2", rows(shown).get(5));
        assertEquals(View.VISIBLE, dialog.getCancelButton().getVisibility());

        // Cancel closes the dialog without reaching the confirm listener, so the count stays at 0.
        dialog.getCancelButton().performClick();
        assertEquals(0, sent[0]);
        assertFalse(dialog.isShowing());

        // setOrderInfo is not called again, so the type 19 dialog is built from the order set
        // above.
        dialog.createDialog(activity, 19, "");
        dialog.getConfirmButton().setOnClickListener(v -> sent[0]++);
        dialog.show();
        assertEquals("止损价格=3140", rows(ShadowDialog.getLatestDialog()).get(9));
        // This listener does not dismiss, so only the count changes, going from 0 to 1.
        dialog.getConfirmButton().performClick();
        assertEquals(1, sent[0]);
    }

    @Test
    public void aMessageHasOnlyTheConfirmButtonWhichClosesIt() {
        // With type 8 the text argument becomes the content line, and only the confirm button is
        // visible; with no listener set, the button still closes the dialog.
        dialog.createDialog(activity, 8, "手数不能为空！");
        dialog.show();

        assertEquals("手数不能为空！", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.trade_dialog_content)).getText().toString());
        assertEquals(View.GONE, dialog.getCancelButton().getVisibility());
        dialog.getConfirmButton().performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTimedMessageCountsDownAndClosesItself() {
        // showDialog builds and shows in one call. startTiming then counts three seconds on the
        // confirm label: "3s" at the start, "1s" after two seconds, and the dialog closes once the
        // third second passes.
        dialog.showDialog(activity, 8, "委托成功");
        dialog.startTiming();

        assertEquals("确定(3s)", dialog.getConfirmButton().getText().toString());
        // idleFor moves the main looper's clock forward and runs the delayed ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("确定(1s)", dialog.getConfirmButton().getText().toString());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theInputTypeAsksForATextUnderItsTitle() {
        // For type 5 the text argument is the title, and an input field replaces the content line;
        // text typed before show is kept.
        dialog.createDialog(activity, 5, "新建分组");
        dialog.getInputEditText().setText("能化");
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();

        assertEquals("新建分组", ((TextView) shown.findViewById(R.id.trade_dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.trade_dialog_input).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.trade_dialog_content).getVisibility());
        assertEquals("能化", dialog.getInputEditText().getText().toString());
    }

    @Test
    public void aDialogMadeNotCancelableIgnoresBackButTheNextOneDoesNot() {
        dialog.showDialog(activity, 8, "撤销成功！");
        // setNotCancelable acts on the dialog now shown. The next showDialog builds one that back
        // closes again, so the setting does not carry over on the shared object.
        dialog.setNotCancelable();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.showDialog(activity, 8, "撤销失败");
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
