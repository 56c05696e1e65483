/*
 * Robolectric tests that drive the group editing page and the contract detail page against the
 * group store in MyStockTool, checking list rows, stored group names, toasts, dialogs and EventBus
 * posts after each step. The test instance registers on the default EventBus in setUp and records
 * each EventAction as action or action:data in events, which the tests search for posts such as
 * update_my_stock_group. The first test runs create, rename and delete in that order on one page,
 * each step starting from the state the previous one left. The second seeds a group, adds a
 * contract to it through the detail page's chooser, then picks that group in the group popup.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.dialog.MyStockGroupListPopWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watchlist groups (1-7-2): new, rename and delete with the page's checks; a contract added to a group. */
@RunWith(RobolectricTestRunner.class)
public class EditMyGroupctivityTest {

    /**
     * Set in setUp; the second test uses it as the context of the detail page's Intent.
     */
    private Application app;
    /**
     * Each EventAction the bus delivers while this instance is registered, in delivery order;
     * every test instance starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventAction event) {
        // An event with action update_current_stock_group and data 有色 is kept as
        // update_current_stock_group:有色, the form the second test looks for, while null data
        // leaves the bare action.
        events.add(event.getAction() + (event.getData() == null ? "" : ":" + event.getData()));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registration comes after Start.app, so any event posted while the application is
        // prepared is not recorded.
        Start.app(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this the instance would stay on the shared default bus and keep collecting
        // events from later tests.
        EventBus.getDefault().unregister(this);
    }

    private static List<String> rows(ListView list) {
        // A ListView creates its row views only on layout, so it is measured and laid out at a
        // fixed 480 by 800 first; rows that would fall below that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast expects every row layout to hold a TextView with id stock_name.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stock_name)).getText().toString());
        }
        return names;
    }

    /** Types the name into the shared name dialog and confirms. */
    private static void enter(String name) {
        // The dialog is one shared instance, so this checks that the last click opened it, or that
        // a refused name left it open.
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        FutureTradeDialog.getInstance().getInputEditText().setText(name);
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        QuoteStandIn.idle();
    }

    @Test
    public void aGroupIsMadeRenamedAndDeletedWithinThePagesRules() {
        // setup() takes the page through create, start and resume, so the list is filled before
        // the first rows() call.
        EditMyGroupctivity page = Robolectric.buildActivity(EditMyGroupctivity.class).setup().get();
        ListView list = page.findViewById(R.id.edit_mystock_list);
        // With no groups added, the list holds only MyStockTool.DEFAULT_GROUP.
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP), rows(list));
        // The add button is looked up by its tag across the whole window, not by id.
        View add = page.getWindow().getDecorView().findViewWithTag("edit_group_add");

        add.performClick();
        // Opening the dialog for a new group prefills 自选1 as the suggested name.
        assertEquals("自选1", FutureTradeDialog.getInstance().getInputEditText().getText().toString());
        // A ten-character name fails the eight-character limit; the refusal is read through
        // Shown.message() rather than as a toast, and the next try opens the dialog again through
        // add.
        enter("能源化工期货品种组合");
        assertEquals("分组名称长度需控制在8个字符内", Shown.message());
        add.performClick();
        // The default group's name counts as a duplicate; this refusal is a toast and leaves the
        // dialog open, so the next enter needs no new click.
        enter(MyStockTool.DEFAULT_GROUP);
        assertEquals("分组已经存在，请重新编辑", ShadowToast.getTextOfLatestToast());
        // A four-character name passes both checks, closes the dialog and is stored after the
        // default group.
        enter("能源化工");
        assertFalse(FutureTradeDialog.getInstance().isShowing());
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP, "能源化工"), MyStockTool.getGroupNames());
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP, "能源化工"), rows(list));
        // contains matches the exact string, so only a post of this action without data counts
        // here.
        assertTrue(events.contains("update_my_stock_group"));

        // The second row is the new group; its eidtId view opens the same dialog for a rename,
        // prefilled with the current name.
        list.getChildAt(1).findViewById(R.id.eidtId).performClick();
        assertEquals("能源化工", FutureTradeDialog.getInstance().getInputEditText().getText().toString());
        // Renaming to the default group's name is refused by a separate rule, again as a toast
        // with the dialog left open.
        enter(MyStockTool.DEFAULT_GROUP);
        assertEquals("当前分组暂不支持命名为我的自选", ShadowToast.getTextOfLatestToast());
        enter("黑色系");
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP, "黑色系"), MyStockTool.getGroupNames());
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP, "黑色系"), rows(list));

        // Ticking a row's delete_stock marks it for deletion; the counter shows how many are
        // ticked in brackets, here (1).
        list.getChildAt(1).findViewById(R.id.delete_stock).performClick();
        assertEquals("(1)", ((TextView) page.findViewById(R.id.quote_mystock_delete_num)).getText().toString());
        // The group is checked as gone only after the question is confirmed through
        // Shown.confirm().
        page.findViewById(R.id.delete_btn_layout).performClick();
        assertEquals("是否删除选中分组？", Shown.message());
        Shown.confirm();
        QuoteStandIn.idle();
        // Deleting the one ticked group leaves only the default group, both in storage and on the
        // list.
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP), MyStockTool.getGroupNames());
        assertEquals(Arrays.asList(MyStockTool.DEFAULT_GROUP), rows(list));
    }

    @Test
    public void aContractIsAddedToAGroupFromItsDetailPageAndTheGroupListSwitchesToIt() throws Exception {
        // The group is stored before the detail page opens, and the chooser lists it first.
        MyStockTool.addGroup("有色");
        // parseStockInfo takes the market_code_name form; the Stock built from it is given a
        // CodeInfo with the same code and the parsed code type.
        Stock stock = new Stock(Tool.parseStockInfo("XSGE_cu2908_沪铜2908"));
        stock.setCodeInfo(new com.wellebex.armo.quote.CodeInfo("cu2908", stock.getmCodeInfoNew().getCodeType()));
        // The contract is passed to the page in the Intent under stock_key.
        MyStockDetail53Activity detail = Robolectric.buildActivity(MyStockDetail53Activity.class,
                new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", stock)).setup().get();

        // addToGroup is called directly rather than through a button, and it leaves a list dialog
        // of groups as the latest AlertDialog.
        detail.addToGroup();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("有色", choose.getListView().getAdapter().getItem(0));
        shadowOf(choose).clickOnItem(0);
        QuoteStandIn.idle();
        // The toast begins with the contract's display name, 沪铜2908.
        assertEquals("沪铜2908添加成功", ShadowToast.getTextOfLatestToast());
        List<StockInfoNew> inGroup = MyStockTool.getMyStocks("有色");
        // Exactly one entry with code cu2908, so the contract was stored once in the chosen group.
        assertEquals(1, inGroup.size());
        assertEquals("cu2908", inGroup.get(0).getCode());

        // the group list of the watchlist offers it and switches to it
        MyStockGroupListPopWindow groups = new MyStockGroupListPopWindow(detail);
        // Showing the popup on the detail page's window gives it a content view that can be laid
        // out.
        groups.showAtLocation(detail.getWindow().getDecorView(), 0, 0, 0);
        androidx.recyclerview.widget.RecyclerView recycler = groups.getContentView().findViewById(R.id.mystock_recyclerview);
        // AT_MOST lets the recycler take only the height its rows need, up to 800, and layout then
        // creates the row views clicked below.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 480, 800);
        // Two entries for the two groups now stored; the second row is the one that selects 有色.
        assertEquals(2, recycler.getAdapter().getItemCount());
        recycler.getChildAt(1).performClick();
        QuoteStandIn.idle();
        // The choice is kept in the static field currentGroupName and also posted with the group
        // name as the event's data.
        assertEquals("有色", MyStockGroupListPopWindow.currentGroupName);
        assertTrue(events.contains("update_current_stock_group:有色"));
        // Picking a group closes the popup.
        assertFalse(groups.isShowing());
    }
}
