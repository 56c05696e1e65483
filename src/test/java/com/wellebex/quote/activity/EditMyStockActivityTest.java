/*
 * Robolectric tests of the watchlist edit page: setUp stores four contracts in the default group
 * through MyStockTool, and each test opens EditMyStockActivity, acts on its rows, then compares
 * the shown rows with the codes read back from storage. open() lays the list out until every
 * adapter item has a view, drag() sends a down, move and up gesture from a row's handle, and the
 * listener keeps the data of each update_my_stock_date post. The first test then destroys the page
 * and builds a new one, showing that the stored order is what a fresh page shows.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Editing the watchlist (1-7-1): drag to reorder, move to top, delete the ticked rows; kept in storage. */
@RunWith(RobolectricTestRunner.class)
public class EditMyStockActivityTest {

    /**
     * Data of each update_my_stock_date post, in post order; the first test checks that the last
     * one names the default group.
     */
    private final List<Object> groupsPosted = new ArrayList<>();

    @Subscribe
    public void onEvent(EventAction event) {
        if ("update_my_stock_date".equals(event.getAction())) {
            // Events with any other action are ignored.
            groupsPosted.add(event.getData());
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.app(app);
        List<StockInfoNew> stocks = new ArrayList<>();
        // Each entry is market_code_name; the stored order rb2910, cu2908, IF2909, m2909 is the
        // starting order every test checks against.
        for (String entry : new String[]{"XSGE_rb2910_螺纹钢2910", "XSGE_cu2908_沪铜2908", "CCFX_IF2909_沪深300指数2909",
                "XDCE_m2909_豆粕2909"}) {
            stocks.add(Tool.parseStockInfo(entry));
        }
        // Saved before any page is built, so each test's page starts from these four contracts.
        MyStockTool.saveMyStocks(MyStockTool.DEFAULT_GROUP, stocks);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike open(), this does no layout and reads only the rows already laid out, so it follows
     * an open() call.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stock_name)).getText().toString());
        }
        return names;
    }

    /**
     * The default group's codes as MyStockTool returns them now, independent of what the list
     * shows.
     */
    private static List<String> stored() {
        List<String> codes = new ArrayList<>();
        for (StockInfoNew stock : MyStockTool.getMyStocks(MyStockTool.DEFAULT_GROUP)) {
            codes.add(stock.getCode());
        }
        return codes;
    }

    private static ListView open(ActivityController<EditMyStockActivity> controller) throws Exception {
        EditMyStockActivity activity = controller.setup().get();
        ListView list = activity.findViewById(R.id.edit_mystock_list);
        // Measure and layout repeat until every adapter item has a row view and there is at least
        // one, because the rows need not exist right after setup; the four rows fit within 800
        // pixels.
        QuoteStandIn.await("the rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == list.getAdapter().getCount() && list.getChildCount() > 0;
        });
        return list;
    }

    /** A finger on the drag handle of row from, moved onto row to and lifted. */
    private static void drag(ListView list, int from, int to) {
        // The down event lands at the centre of the dragId handle, whose drawing rect is mapped
        // into the list's coordinates.
        View handle = list.getChildAt(from).findViewById(R.id.dragId);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(handle, rect);
        View target = list.getChildAt(to);
        // The move and the lift happen at the vertical middle of the target row, so the dragged
        // row is dropped onto it.
        float y = target.getTop() + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time; the move comes 50 ms and the lift 100 ms
        // later, and x stays on the handle's centre throughout.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, rect.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, rect.centerX(), y, 0));
        QuoteStandIn.idle();
    }

    @Test
    public void reorderMoveToTopAndDeleteAreStoredAndShownAfterARestart() throws Exception {
        ActivityController<EditMyStockActivity> first = Robolectric.buildActivity(EditMyStockActivity.class);
        ListView list = open(first);
        // The rows show display names in the stored order.
        assertEquals(Arrays.asList("螺纹钢2910", "沪铜2908", "沪深300指数2909", "豆粕2909"), rows(list));

        // Dragging the first row onto the third takes it out of position 0 and puts it at 2, so
        // rb2910, cu2908, IF2909, m2909 becomes cu2908, IF2909, rb2910, m2909, and storage already
        // holds the new order.
        drag(list, 0, 2);
        assertEquals(Arrays.asList("cu2908", "IF2909", "rb2910", "m2909"), stored());

        // setTop on the fourth row, m2909, moves it to the front and shifts the others down by
        // one.
        list.getChildAt(3).findViewById(R.id.setTop).performClick();
        QuoteStandIn.idle();
        assertEquals(Arrays.asList("m2909", "cu2908", "IF2909", "rb2910"), stored());

        // tick two rows, delete them after the confirmation
        list.getChildAt(1).findViewById(R.id.delete_stock).performClick();
        // After the move to top, rows 1 and 3 are cu2908 and rb2910; with both ticked the counter
        // reads (2), and deleting them leaves m2909 and IF2909.
        list.getChildAt(3).findViewById(R.id.delete_stock).performClick();
        TextView count = first.get().findViewById(R.id.quote_mystock_delete_num);
        assertEquals("(2)", count.getText().toString());
        first.get().findViewById(R.id.delete_btn_layout).performClick();
        assertEquals("是否删除选中自选合约？", Shown.message());
        Shown.confirm();
        QuoteStandIn.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("m2909", "IF2909"), stored());
        // The last update_my_stock_date post carries the name of the group just edited.
        assertEquals(MyStockTool.DEFAULT_GROUP, groupsPosted.get(groupsPosted.size() - 1));
        // The first page is destroyed before the second is built, so the second can only show what
        // was stored.
        first.pause().stop().destroy();

        // a new start of the page shows the stored order
        ListView again = open(Robolectric.buildActivity(EditMyStockActivity.class));
        // The new page shows the two remaining contracts in the stored order.
        assertEquals(Arrays.asList("豆粕2909", "沪深300指数2909"), rows(again));
    }

    @Test
    public void deletingWithNothingTickedOnlySaysSo() throws Exception {
        ActivityController<EditMyStockActivity> controller = Robolectric.buildActivity(EditMyStockActivity.class);
        open(controller);
        // With nothing ticked, the delete button only shows a toast, and storage still holds all
        // four contracts.
        controller.get().findViewById(R.id.delete_btn_layout).performClick();
        assertEquals("没有选中任何合约", ShadowToast.getTextOfLatestToast());
        assertEquals(4, stored().size());
    }
}
