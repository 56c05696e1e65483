/*
 * Robolectric tests of the k-line settings pages, which read and write the RuntimeConfig held by
 * HsConfiguration. setUp stores the common periods as the colon-separated kline_date value, and
 * the first test changes that list through AddKlineDateActivity and KlineDateSetActivity, then
 * checks that MyBottomDialog offers what is stored. The second test saves MA and MACD parameters
 * through KlineSetActivity, then draws a KlineView holding sixty built bars onto a bitmap and
 * reads the texts its canvas recorded, to see the saved values in use.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockKline;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.dialog.MyBottomDialog;
import com.wellebex.quote.kline.KlineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K-line settings: common periods added (1-20-6-1), moved up and deleted (1-20-6) with one kept,
 * as the chart's period picker shows them; indicator parameters (1-80-5) saved and drawn by the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class KlineDateSetActivityTest {

    private Application app;
    /**
     * The configuration shared by the pages and the assertions.
     */
    private RuntimeConfig runtime;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.app(app);
        runtime = HsConfiguration.getInstance().getRuntimeConfig();
        // Three periods separated by colons, the starting list for both tests.
        runtime.setConfig("kline_date", "1分钟:1日:1周");
    }

    /**
     * Each row is made by asking the adapter for a fresh view at that position, so the list needs
     * no layout and every item is read, not only those on screen.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.time)).getText().toString());
        }
        return rows;
    }

    /**
     * Clicks the view with the given id inside a row view the adapter makes for that position, not
     * one the list has laid out.
     */
    private static void tap(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        QuoteStandIn.idle();
    }

    @Test
    public void periodsAreAddedMovedAndDeletedWithOneAlwaysKept() {
        AddKlineDateActivity add = Robolectric.buildActivity(AddKlineDateActivity.class).setup().get();
        // A period already in the list shows its iv_ mark: 1日 is marked and 3分钟 is not.
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_one_day).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.iv_three_minutes).getVisibility());
        // Tapping an unmarked period appends it and tapping a marked one removes it, so 1分钟, 1日,
        // 1周 plus 3分钟 minus 1分钟 gives 1日, 1周, 3分钟.
        add.findViewById(R.id.three_minutes).performClick();
        add.findViewById(R.id.one_minutes).performClick();
        assertEquals(Arrays.asList("1日", "1周", "3分钟"), runtime.getKlineDateList());
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_three_minutes).getVisibility());
        // An added period is also drawn in the _EB3349 colour, and a removed one loses its mark.
        assertEquals(app.getResources().getColor(R.color._EB3349),
                ((TextView) add.findViewById(R.id.three_minutes)).getCurrentTextColor());
        assertEquals(View.GONE, add.findViewById(R.id.iv_one_minutes).getVisibility());

        KlineDateSetActivity page = Robolectric.buildActivity(KlineDateSetActivity.class).setup().get();
        ListView list = page.findViewById(R.id.edit_kline_list);
        // The settings list shows the stored order.
        assertEquals(Arrays.asList("1日", "1周", "3分钟"), rows(list));
        // up on the last row, 3分钟, turns 1日, 1周, 3分钟 into 3分钟, 1日, 1周, both in storage and on the
        // list.
        tap(list, 2, R.id.up);
        assertEquals(Arrays.asList("3分钟", "1日", "1周"), runtime.getKlineDateList());
        assertEquals(Arrays.asList("3分钟", "1日", "1周"), rows(list));

        // The third tick would select every period, so it is refused with a toast; the two periods
        // ticked before stay selected.
        tap(list, 0, R.id.select);
        tap(list, 1, R.id.select);
        tap(list, 2, R.id.select);
        assertEquals("请最少保留一个周期！", ShadowToast.getTextOfLatestToast());
        // The delete bar is the latest popup window the application shows; its delete removes the
        // two ticked periods, 3分钟 and 1日, leaving 1周.
        View bar = shadowOf(app).getLatestPopupWindow().getContentView();
        bar.findViewById(R.id.delete).performClick();
        QuoteStandIn.idle();
        assertEquals(Arrays.asList("1周"), runtime.getKlineDateList());
        assertEquals(Arrays.asList("1周"), rows(list));

        // the last period cannot be taken away on the add page either
        AddKlineDateActivity again = Robolectric.buildActivity(AddKlineDateActivity.class).setup().get();
        // Tapping the only remaining marked period is refused with a toast, and the list keeps 1周.
        again.findViewById(R.id.one_week).performClick();
        assertEquals("请至少保留一个常用周期！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1周"), runtime.getKlineDateList());

        // the chart's period picker offers the stored periods and the add button
        MyBottomDialog picker = new MyBottomDialog(page, new TextView(page), new ImageButton(page));
        // The picker is given a contract through updateStock before it is shown.
        picker.updateStock(new Stock(Tool.parseStockInfo("XSGE_rb2910_螺纹钢2910")));
        picker.show();
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.ktime_all);
        // The picker lists each stored period followed by a + entry, here just 1周 and +.
        assertEquals(Arrays.asList("1周", "+"), QuoteStandIn.texts(content));
    }

    /**
     * Sets the field's text directly; no key events are sent.
     */
    private static void type(android.app.Activity page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    /** The texts the chart draws for these bars, after a tap on it when tap is set. */
    private String drawnChart(boolean tap) {
        // Each call uses a new chart, added to a FrameLayout so that it has a parent when it is
        // touched and drawn.
        KlineView chart = new KlineView(app);
        new android.widget.FrameLayout(app).addView(chart);
        List<StockKline.Item> bars = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            StockKline.Item bar = new StockKline.Item();
            // Closes swing by at most 10 around 3100 over a cycle of about 19 bars (2π × 3 ≈
            // 18.85); each open is 2 below its close, and high and low sit 5 above and below it.
            double close = 3100 + 10 * Math.sin(i / 3.0);
            bar.setOpenPrice(close - 2);
            bar.setClosePrice(close);
            bar.setHighPrice(close + 5);
            bar.setLowPrice(close - 5);
            bar.setVolume(1000 + i);
            // Dates run up by one per bar from 20290701.
            bar.setDate(20290701 + i);
            bars.add(bar);
        }
        chart.setKlineData(bars, null);
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 600);
        // A down and an up 30 ms apart, at the chart's horizontal centre and 500 pixels down its
        // 600-pixel height; the MACD caption is only checked on a drawing made after this tap.
        if (tap) {
            long now = SystemClock.uptimeMillis();
            chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 500, 0));
            chart.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 240, 500, 0));
        }
        // Robolectric's shadow canvas records each drawn text, and the texts are joined with | in
        // the order they were drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    @Test
    public void indicatorParametersAreCheckedSavedAndDrawnByTheChart() {
        KlineSetActivity page = Robolectric.buildActivity(KlineSetActivity.class).setup().get();
        // MA periods 7, 14 and 28 are typed in; after saving, the second is stored as
        // kline_set_ma2 and key_quote_zhibiao_change is set.
        type(page, R.id.ma_value1, "7");
        type(page, R.id.ma_value2, "14");
        type(page, R.id.ma_value3, "28");
        page.findViewById(R.id.save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(14, runtime.getConfigInt("kline_set_ma2"));
        assertTrue(runtime.getBoolean("key_quote_zhibiao_change"));

        // set_macd_btn switches the same three fields over to the MACD parameters, which are saved
        // under kline_index_macd keys.
        page.findViewById(R.id.set_macd_btn).performClick();
        type(page, R.id.ma_value1, "10");
        // A second parameter of 0 fails the at-least-1 range, so a message dialog is shown, and
        // kline_index_macd2 reads 0 after the refusal.
        type(page, R.id.ma_value2, "0");
        type(page, R.id.ma_value3, "5");
        page.findViewById(R.id.save_btn).performClick();
        assertEquals("参数L的值:0无效\n 有效范围：大于等于1", Shown.message());
        Shown.confirm();
        assertEquals(0, runtime.getConfigInt("kline_index_macd2"));
        // Only the second field changes; the first and third still hold 10 and 5, which gives
        // MACD(10,20,5) on the chart.
        type(page, R.id.ma_value2, "20");
        page.findViewById(R.id.save_btn).performClick();
        assertEquals(20, runtime.getConfigInt("kline_index_macd2"));

        String chart = drawnChart(false);
        // The chart's captions use the saved periods, MA7, MA14 and MA28, and no MA5 caption is
        // drawn.
        assertTrue(chart, chart.contains("MA7:") && chart.contains("MA14:") && chart.contains("MA28:"));
        assertFalse(chart.contains("MA5:"));
        String macd = drawnChart(true);
        assertTrue(macd, macd.contains("MACD(10,20,5)"));
    }
}
