/*
 * Checks that each quote display setting page stores its choice in RuntimeConfig, and that the
 * views reading the setting follow it. The settings covered are the list page's columns, the chart
 * header content, the compare price behind the list's change column, the reverse-order price type
 * and the period picker style. Around each test the object subscribes to the default EventBus and
 * records every EventAction name, so a test can check that a change was announced. Each test
 * builds its page with Robolectric, clicks its views and reads the stored value or the resulting
 * view text.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.holder.QuoteListViewHolder;
import com.wellebex.quote.model.QuoteListModel;
import com.wellebex.quote.view.QuoteListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote display settings: list columns (1-20-8), chart header content (1-20-7), compare price
 * (1-80-4), reverse-order price type (1-80-6) and the period picker style (1-80-3): stored, and read
 * by the list, the chart header and the order screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private Application app;
    private RuntimeConfig runtime;
    /**
     * Names of every EventAction posted while this test is registered, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventAction event) {
        events.add(event.getAction());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.app(app);
        runtime = HsConfiguration.getInstance().getRuntimeConfig();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test instance from collecting events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theListShowsOnlyTheChosenColumnsAndOneAlwaysStays() {
        ListPageBaoJiaActivity page = Robolectric.buildActivity(ListPageBaoJiaActivity.class).setup().get();
        // set_chicang_iv is the check mark of the set_chicang column, visible before any click.
        assertEquals(View.VISIBLE, page.findViewById(R.id.set_chicang_iv).getVisibility());
        // Three clicks turn three columns off. A column that is off is stored as "0", as
        // list_page_set_cangcha shows.
        page.findViewById(R.id.set_chicang_tv).performClick();
        page.findViewById(R.id.set_cangcha_tv).performClick();
        page.findViewById(R.id.set_deal_tv).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.set_chicang_iv).getVisibility());
        assertEquals("0", runtime.getConfig("list_page_set_cangcha"));
        assertTrue(events.contains("update_quote_title"));
        // the last column shown cannot be turned off
        page.findViewById(R.id.set_rizeng_tv).performClick();
        // The refusal is shown as a toast, and the column's mark stays visible.
        assertEquals("至少选择一个指标", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.set_rizeng_iv).getVisibility());
        // Turning set_deal back on leaves two columns shown.
        page.findViewById(R.id.set_deal_tv).performClick();

        // the list's column header offers 成交量 and 日增仓 only
        QuoteListView list = new QuoteListView(page);
        TextView column = list.findViewById(R.id.chage_amount_value);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(column.getText().toString());
            column.performClick();
            // The idle lets the click's update run before the next read.
            QuoteStandIn.idle();
        }
        assertEquals(List.of("成交量", "日增仓", "成交量"), shown);
    }

    @Test
    public void theChartHeaderShowsTheChosenContent() {
        TuBiaoBaoJiaActivity page = Robolectric.buildActivity(TuBiaoBaoJiaActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.gone_image).getVisibility());
        page.findViewById(R.id.high_low).performClick();
        // tubiaobaojia holds the choice as an int, and the high_low option writes 2.
        assertEquals(2, runtime.getConfigInt("tubiaobaojia"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.high_low_image).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.gone_image).getVisibility());
        assertTrue(events.contains("char_show_content"));

        // A freshly inflated header, added to the page, reads the stored choice. Passing the texts
        // as the assertion message shows what was found if the check fails.
        View header = LayoutInflater.from(page).inflate(R.layout.quote_colligate_head, null);
        page.addContentView(header, new android.view.ViewGroup.LayoutParams(-1, -2));
        QuoteStandIn.idle();
        List<String> texts = QuoteStandIn.texts(header);
        assertTrue(texts.toString(), texts.containsAll(List.of("最低", "最高", "成交量")));
    }

    @Test
    public void theListMeasuresChangesFromTheChosenComparePrice() {
        View row = LayoutInflater.from(app).inflate(R.layout.quote_list_item, null);
        QuoteListViewHolder holder = new QuoteListViewHolder(row);
        QuoteListModel model = new QuoteListModel();
        // The newest price is 3200, the previous close 3186 and the previous settlement 3190. The
        // default change is 3200 - 3190 = 10, so by default the list compares with the settlement.
        model.stock = new Stock(Tool.parseStockInfo("XSGE_rb2910_螺纹钢2910"));
        model.stock.setNewPrice(3200);
        model.stock.setPrevClosePrice(3186);
        model.stock.setPrevSettlementPrice(3190);
        holder.setData(model, 0);
        holder.bindAppItem();
        TextView change = row.findViewById(R.id.quote_item_risk);
        // The expected text uses the market's price precision, so it matches however many digits
        // XSGE is given.
        int digits = com.wellebex.common.network.H5DataCenter.getInstance().getPricePrecision("XSGE");
        assertEquals(Tool.formatDecimal(10.0, digits), change.getText().toString());

        FunckPriceSet page = Robolectric.buildActivity(FunckPriceSet.class).setup().get();
        CheckBox box = page.findViewById(R.id.pre_set);
        assertFalse(box.isChecked());
        // Checking pre_set stores 昨收. Rebinding the same holder then gives 3200 - 3186 = 14.
        box.performClick();
        assertEquals("昨收", runtime.getConfig("funck_price_compare"));
        holder.bindAppItem();
        assertEquals(Tool.formatDecimal(14.0, digits), change.getText().toString());
        // A new page reads the stored value and shows its box already checked.
        assertTrue(((CheckBox) Robolectric.buildActivity(FunckPriceSet.class).setup().get()
                .findViewById(R.id.pre_set)).isChecked());
    }

    @Test
    public void theReverseOrderPriceTypeIsChosenAndMarked() {
        // isdrawprice false opens the page's reverse-order variant.
        Intent reverse = new Intent(app, PriceSetActivity.class).putExtra("isdrawprice", false);
        PriceSetActivity page = Robolectric.buildActivity(PriceSetActivity.class, reverse).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.duishoujia_image).getVisibility());
        page.findViewById(R.id.paiduijia).performClick();
        assertEquals("排队价", runtime.getConfig("fanshou_price"));
        // Only fanshou_price changes. drawline_price keeps 对手价, so the two variants store separate
        // choices.
        assertEquals("对手价", runtime.getConfig("drawline_price"));
        // A second page marks the stored choice and carries the reverse-order title.
        PriceSetActivity again = Robolectric.buildActivity(PriceSetActivity.class, reverse).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.paiduijia_image).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.duishoujia_image).getVisibility());
        assertEquals("反手默认下单方式", again.getCustomeTitle().toString());
    }

    @Test
    public void thePeriodPickerStyleIsToggledAndTheCommonPeriodsPageOpens() {
        SetKlineDateActivity page = Robolectric.buildActivity(SetKlineDateActivity.class).setup().get();
        CheckBoxPreference popup = (CheckBoxPreference) page.findPreference("kline_time_set_show");
        assertFalse(popup.isChecked());
        // The click listener is called directly. It turns kline_time_set_show off and stores it as
        // the text false.
        popup.getOnPreferenceClickListener().onPreferenceClick(popup);
        assertEquals("false", runtime.getConfig("kline_time_set_show"));

        page.findPreference("kline_date_set").getOnPreferenceClickListener().onPreferenceClick(page.findPreference("kline_date_set"));
        // getNextStartedActivity returns the intent the page started, which must target
        // KlineDateSetActivity.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(KlineDateSetActivity.class.getName(), opened.getComponent().getClassName());
    }
}
