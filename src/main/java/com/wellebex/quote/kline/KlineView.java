/*
 * Keeps fetched bars in rawItems and derives the drawn bars from them, merging periodMultiple at a
 * time; a window of visibleCount bars starting at firstIndex is drawn. setKlineData replaces the
 * data and puts the window on the newest bars, directly or through a given Handler, while
 * setAdd53UpdateData prepends older bars and shifts firstIndex so the view does not jump.
 * onTouchEvent turns drags into whole-bar scrolls and long presses into a cursor. onDraw rescales
 * to the visible high and low on every frame and computes moving averages and MACD from bars on
 * the fly.
 */
package com.wellebex.quote.kline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockKline;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.interfaces.KlineHistroyListener;
import com.wellebex.quote.trend.FenshiView.HoldLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The k-line chart: candles with moving averages, and below them volume or MACD (a tap on the
 * lower chart switches). Dragging shows older bars; at the oldest bar held, earlier ones are
 * asked for through the history listener. A long press shows the crosshair. Position lines
 * (多/空 N手 at the average price with the profit) are drawn over the candles.
 */
public class KlineView extends View {
    /** Bars fetched per bar shown (3-hour bars from 1-hour data: 3). Shared by every chart. */
    public static int periodMultiple = 1;
    /** Bars shown at first. */
    static final int DEFAULT_VISIBLE = 60;
    /**
     * Floor for visibleCount in updateRange, so a bar is never wider than a twentieth of the
     * width.
     */
    static final int MIN_VISIBLE = 20;

    /** 0 without crosshair, 1 while it is shown. */
    public int crossLineMode = 0;

    /**
     * Bars as fetched, oldest first; history is prepended here, and the first item dates the next
     * history request.
     */
    private final List<StockKline.Item> rawItems = new ArrayList<>();
    /**
     * The bars drawn: rawItems' own objects when periodMultiple is 1, otherwise merged bars
     * rebuilt from rawItems.
     */
    private final List<StockKline.Item> bars = new ArrayList<>();
    /**
     * Set through showCrosshairInfo and drawn only when inside the visible price range.
     */
    private final List<HoldLine> holdLines = new ArrayList<>();
    private final List<KlineBSModel.Point> bsPoints = new ArrayList<>();
    private Stock stock;
    /**
     * In this class only setPeriod compares it, to let history be asked for again; getPeriod hands
     * it out.
     */
    private short period = 6;
    /**
     * Index in bars of the leftmost bar drawn.
     */
    private int firstIndex;
    private int visibleCount = DEFAULT_VISIBLE;
    /**
     * -1 means no cursor, and the MA text then shows the last visible bar.
     */
    private int cursorIndex = -1;
    private boolean drawLock;
    /**
     * Set while a history request is out, so repeated drags at the left edge ask only once; each
     * of the two data setters clears it.
     */
    private boolean historyPending;
    /**
     * Set when a history reply brought nothing older, which stops further requests until new data,
     * another period or another stock.
     */
    private boolean historyExhausted;
    private boolean showMacd;
    /**
     * Defaults, each replaced by resetIndicators when its setting is positive; both arrays hold
     * three entries.
     */
    private int[] maDays = {5, 10, 20};
    private int[] macdParams = {12, 26, 9};
    private KlineHistroyListener histroyListener;
    private Handler handler;
    private float lastX;
    /**
     * Drag distance in pixels not yet turned into whole bars, carried across move events.
     */
    private float dragRemainder;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public KlineView(Context context) {
        this(context, null);
    }

    public KlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(Tool.dpToPx(10));
        paint.setStrokeWidth(Tool.dpToPx(1));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(Tool.dpToPx(1));
        // 10 px dashes with 6 px gaps, used for the position lines.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        // Reads the settings before the first draw; a null runtime config keeps the defaults.
        resetIndicators();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report long presses and
                // taps for this gesture.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Once this is set, moves go to the cursor instead of scrolling until a tap clears
                // it.
                crossLineMode = 1;
                moveCursor(e.getX());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap first dismisses the crosshair; only without one does a tap below the main
                // chart switch between volume and MACD.
                if (crossLineMode != 0) {
                    crossLineMode = 0;
                    cursorIndex = -1;
                } else if (e.getY() > mainBottom()) {
                    showMacd = !showMacd;
                }
                invalidate();
                return true;
            }
        });
    }

    public void setStock(Stock stock) {
        // A null on either side counts as another contract; equal codes keep everything loaded.
        boolean other = this.stock == null || stock == null || !stock.getCode().equals(this.stock.getCode());
        this.stock = stock;
        // The period, the window and the indicator settings are kept; only data tied to the
        // contract is dropped.
        if (other) {
            rawItems.clear();
            bars.clear();
            holdLines.clear();
            bsPoints.clear();
            cursorIndex = -1;
            crossLineMode = 0;
            historyExhausted = false;
        }
    }

    public void setHistroyListener(KlineHistroyListener histroyListener) {
        this.histroyListener = histroyListener;
    }

    public void setPeriod(short period) {
        // Only a change of period lets history be asked for again.
        if (this.period != period) {
            historyExhausted = false;
        }
        this.period = period;
    }

    public short getPeriod() {
        return period;
    }

    /** While locked the chart is not drawn (data is being replaced). */
    public void setDrawLock(boolean drawLock) {
        this.drawLock = drawLock;
        if (!drawLock) {
            // Unlocking redraws; locking does not, and until then draws show only the frame lines.
            postInvalidate();
        }
    }

    /** The newest bars of the period (oldest first); the last visibleCount are shown. */
    public void setKlineData(List<StockKline.Item> items, Handler handler) {
        this.handler = handler;
        rawItems.clear();
        if (items != null) {
            rawItems.addAll(items);
        }
        // New data lets history be requested again.
        historyPending = false;
        historyExhausted = false;
        cursorIndex = -1;
        rebuildBars();
        // At most 60 bars and at least 1: 150 bars give first index 90 and count 60, and 0 bars
        // give first index 0 and count 1.
        int count = Math.min(DEFAULT_VISIBLE, Math.max(bars.size(), 1));
        if (handler != null) {
            // With a handler, the window is left to the handler's target, which gets message 9995
            // with the first index as arg1 and the count as arg2; otherwise it is set here at
            // once.
            handler.obtainMessage(9995, Math.max(0, bars.size() - count), count).sendToTarget();
        } else {
            updateRange(Math.max(0, bars.size() - count), count);
        }
    }

    /** Older bars (oldest first) put in front of those held; the bars on screen stay where they are. */
    public void setAdd53UpdateData(List<StockKline.Item> items) {
        historyPending = false;
        List<StockKline.Item> older = new ArrayList<>();
        // Only items strictly older than the held first item are kept, so overlap with held bars
        // is dropped; with nothing held, the whole reply is ignored.
        if (items != null && !rawItems.isEmpty()) {
            StockKline.Item first = rawItems.get(0);
            for (StockKline.Item item : items) {
                if (isBefore(item, first)) {
                    older.add(item);
                }
            }
        }
        if (older.isEmpty()) {
            // An empty or fully overlapping reply marks the history as exhausted.
            historyExhausted = true;
            return;
        }
        int before = bars.size();
        rawItems.addAll(0, older);
        rebuildBars();
        // For example, 40 older bars with periodMultiple 1 raise firstIndex by 40, so the same
        // bars stay on screen; when merging, the growth is the change in the merged bar count.
        firstIndex += bars.size() - before;
        postInvalidate();
    }

    private static boolean isBefore(StockKline.Item a, StockKline.Item b) {
        return a.getDate() < b.getDate() || (a.getDate() == b.getDate() && a.getTime() < b.getTime());
    }

    /** Merges periodMultiple fetched bars into each bar shown, counted from the newest. */
    private void rebuildBars() {
        // bars is rebuilt from scratch. With multiple 1 it shares rawItems' objects, so realtime
        // changes stay; merged bars are new objects made from rawItems on every rebuild.
        bars.clear();
        int multiple = Math.max(1, periodMultiple);
        if (multiple == 1) {
            bars.addAll(rawItems);
            return;
        }
        List<StockKline.Item> merged = new ArrayList<>();
        // Groups are counted back from the newest, so only the oldest group can be short: 7 items
        // with multiple 3 give [4,7), [1,4) and [0,1).
        for (int end = rawItems.size(); end > 0; end -= multiple) {
            int start = Math.max(0, end - multiple);
            StockKline.Item bar = new StockKline.Item();
            StockKline.Item open = rawItems.get(start);
            StockKline.Item close = rawItems.get(end - 1);
            // A merged bar takes date, time and open from its oldest item, close and open interest
            // from its newest, and high, low, volume and money from all of them.
            bar.setDate(open.getDate());
            bar.setTime(open.getTime());
            bar.setOpenPrice(open.getOpenPrice());
            bar.setClosePrice(close.getClosePrice());
            bar.setOpenInterest(close.getOpenInterest());
            double high = open.getHighPrice();
            double low = open.getLowPrice();
            long volume = 0;
            double money = 0;
            for (int i = start; i < end; i++) {
                high = Math.max(high, rawItems.get(i).getHighPrice());
                low = Math.min(low, rawItems.get(i).getLowPrice());
                volume += rawItems.get(i).getVolume();
                money += rawItems.get(i).getMoney();
            }
            bar.setHighPrice(high);
            bar.setLowPrice(low);
            bar.setVolume(volume);
            bar.setMoney(money);
            merged.add(bar);
        }
        // Built newest first, then reversed to keep oldest-first order.
        Collections.reverse(merged);
        bars.addAll(merged);
    }

    /** Shows count bars from the first index. */
    public void updateRange(int first, int count) {
        // A count below 20 is raised to 20; first is clamped to a valid index but not to a full
        // window, so the last bars may fill only part of the width.
        visibleCount = Math.max(MIN_VISIBLE, count);
        firstIndex = Math.max(0, Math.min(first, Math.max(0, bars.size() - 1)));
        postInvalidate();
    }

    public List<StockKline.Item> getBars() {
        return bars;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    /** A live quote moves the newest bar. */
    public void updateRealtime(Realtime realtime) {
        // A zero price is taken as no price and ignored.
        if (realtime == null || realtime.getNewPrice() == 0 || bars.isEmpty()) {
            return;
        }
        // Only the newest bar drawn moves; its volume is not touched.
        StockKline.Item last = bars.get(bars.size() - 1);
        double price = realtime.getNewPrice();
        last.setClosePrice(price);
        last.setHighPrice(Math.max(last.getHighPrice(), price));
        last.setLowPrice(Math.min(last.getLowPrice(), price));
        postInvalidate();
    }

    /** Sets (replaces) the position line of the direction its label starts with (多 or 空). */
    public void showCrosshairInfo(double price, String label, String profit) {
        HoldLine.put(holdLines, price, label, profit);
    }

    public List<HoldLine> getHoldLines() {
        return holdLines;
    }

    /** The buy/sell points of the buy/sell point model. */
    public void setBSPoints(List<KlineBSModel.Point> points) {
        bsPoints.clear();
        if (points != null) {
            bsPoints.addAll(points);
        }
        postInvalidate();
    }

    /** Reads the moving-average and MACD parameters from the settings again. */
    public void resetIndicators() {
        RuntimeConfig config = HsConfiguration.getInstance().getRuntimeConfig();
        if (config == null) {
            return;
        }
        String[] maKeys = {"kline_set_ma1", "kline_set_ma2", "kline_set_ma3"};
        for (int i = 0; i < maKeys.length; i++) {
            // A missing or zero setting keeps the value held before.
            int days = config.getConfigInt(maKeys[i]);
            if (days > 0) {
                maDays[i] = days;
            }
        }
        String[] macdKeys = {"kline_index_macd1", "kline_index_macd2", "kline_index_macd3"};
        for (int i = 0; i < macdKeys.length; i++) {
            int value = config.getConfigInt(macdKeys[i]);
            if (value > 0) {
                macdParams[i] = value;
            }
        }
    }

    public void refreshChart() {
        postInvalidate();
    }

    public void redraw() {
        postInvalidate();
    }

    /** Average of the closes of the days bars up to index, 0 before there are enough. */
    double movingAverage(int index, int days) {
        // Days 5 at index 3 gives 0, so each MA line starts at its fifth bar and onDraw skips the
        // zeros.
        if (days <= 0 || index + 1 < days) {
            return 0;
        }
        double sum = 0;
        for (int i = index - days + 1; i <= index; i++) {
            sum += bars.get(i).getClosePrice();
        }
        return sum / days;
    }

    /** DIF, DEA and MACD bar of every bar held. */
    double[][] macd() {
        // Computed over all held bars, not just the window, so the values on screen depend on how
        // much history is loaded.
        double[][] result = new double[bars.size()][3];
        double shortEma = 0, longEma = 0, dea = 0;
        for (int i = 0; i < bars.size(); i++) {
            double close = bars.get(i).getClosePrice();
            // Both averages start at the first close, so DIF and DEA both start at 0.
            if (i == 0) {
                shortEma = close;
                longEma = close;
            } else {
                // EMA with weight 2/(n+1): with n = 12 the new close counts 2/13 and the previous
                // average 11/13.
                shortEma = (2 * close + (macdParams[0] - 1) * shortEma) / (macdParams[0] + 1);
                longEma = (2 * close + (macdParams[1] - 1) * longEma) / (macdParams[1] + 1);
            }
            double dif = shortEma - longEma;
            dea = i == 0 ? dif : (2 * dif + (macdParams[2] - 1) * dea) / (macdParams[2] + 1);
            result[i][0] = dif;
            result[i][1] = dea;
            // The MACD bar is twice DIF minus DEA.
            result[i][2] = 2 * (dif - dea);
        }
        return result;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragRemainder = 0;
                // Keeps parents such as a ViewPager from taking the gesture while the finger is
                // down; released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (crossLineMode != 0) {
                    moveCursor(event.getX());
                } else {
                    // With 10 px bars, a 25 px move right gives moved 2 and 5 px carried over, and
                    // the window goes 2 bars older.
                    dragRemainder += event.getX() - lastX;
                    int moved = (int) (dragRemainder / barWidth());
                    if (moved != 0) {
                        dragRemainder -= moved * barWidth();
                        // Dragging right shows older bars, hence the negated count.
                        scrollBars(-moved);
                    }
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Every event also reaches the gesture detector, so a touch can end as a tap or long
        // press.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Moves the window by delta bars (negative: older); at the oldest bar, earlier ones are asked for. */
    private void scrollBars(int delta) {
        // firstIndex stays within 0 and bars.size() - visibleCount, or 0 when fewer bars are held.
        int maxFirst = Math.max(0, bars.size() - visibleCount);
        firstIndex = Math.max(0, Math.min(maxFirst, firstIndex + delta));
        // History is asked for only on a move toward older bars that ends at index 0, a drag
        // already at 0 included.
        if (firstIndex == 0 && delta < 0) {
            requestHistory();
        }
        invalidate();
    }

    private void requestHistory() {
        // Nothing is asked while a request is out, after an empty reply, with no data or with no
        // listener.
        if (historyPending || historyExhausted || rawItems.isEmpty() || histroyListener == null) {
            return;
        }
        historyPending = true;
        StockKline.Item first = rawItems.get(0);
        // The oldest fetched item, not a merged bar, gives the date and time the listener is asked
        // to fetch before.
        histroyListener.onRequestHistory(first.getDate(), first.getTime());
    }

    private void moveCursor(float x) {
        if (bars.isEmpty()) {
            return;
        }
        // With 10 px bars, no padding and x = 45, the cursor lands 4 bars right of firstIndex.
        int index = firstIndex + (int) ((x - getPaddingLeft()) / barWidth());
        // Clamped to the window and to the last bar held.
        cursorIndex = Math.max(firstIndex, Math.min(Math.min(bars.size(), firstIndex + visibleCount) - 1, index));
        invalidate();
    }

    // ------------------------------------------------------------------ draw

    private float barWidth() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The window size, not the number of bars drawn, sets the width; it is never below 1 px.
        return Math.max(1f, width / visibleCount);
    }

    private float mainTop() {
        // Leaves a line of text above the main chart for the MA values.
        return getPaddingTop() + textPaint.getTextSize() + 2;
    }

    private float mainBottom() {
        // The main chart ends at 70 percent of the height less the bottom padding; the lower chart
        // sits below it.
        return (getHeight() - getPaddingBottom()) * 0.7f;
    }

    private String formatPrice(double price) {
        // Without a stock, prices use 2 digits.
        int digits = stock == null ? 2 : H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        return Tool.formatDecimal(price, digits);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = mainTop();
        float bottom = mainBottom();
        // The lower chart starts one text line plus 4 px below the main chart, leaving room for
        // its label.
        float subTop = bottom + textPaint.getTextSize() + 4;
        float subBottom = getHeight() - getPaddingBottom() - 1;
        paint.setColor(ColorUtils.getDividerColor());
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, subTop, right, subTop, paint);
        canvas.drawLine(left, subBottom, right, subBottom, paint);
        // The frame lines are drawn even while locked or with no bars.
        if (drawLock || bars.isEmpty()) {
            return;
        }
        int end = Math.min(bars.size(), firstIndex + visibleCount);
        double high = Double.MIN_VALUE, low = Double.MAX_VALUE;
        // Starts at 1, so the volume scale never divides by zero.
        long maxVolume = 1;
        for (int i = firstIndex; i < end; i++) {
            high = Math.max(high, bars.get(i).getHighPrice());
            low = Math.min(low, bars.get(i).getLowPrice());
            maxVolume = Math.max(maxVolume, bars.get(i).getVolume());
        }
        // A flat window gets a range of 1, so y() does not divide by zero.
        if (high <= low) {
            high = low + 1;
        }
        float width = barWidth();
        float body = Math.max(1f, width * 0.7f);
        for (int i = firstIndex; i < end; i++) {
            StockKline.Item bar = bars.get(i);
            float x = left + (i - firstIndex) * width + width / 2;
            // A bar closing at its open counts as up.
            boolean up = bar.getClosePrice() >= bar.getOpenPrice();
            paint.setColor(up ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
            canvas.drawLine(x, y(bar.getHighPrice(), high, low, top, bottom), x, y(bar.getLowPrice(), high, low, top, bottom), paint);
            float open = y(bar.getOpenPrice(), high, low, top, bottom);
            float close = y(bar.getClosePrice(), high, low, top, bottom);
            // The +1 keeps a bar whose open equals its close visible as a 1 px line.
            canvas.drawRect(x - body / 2, Math.min(open, close), x + body / 2, Math.max(open, close) + 1, paint);
            if (!showMacd) {
                // Volume bars scale to the largest visible volume and take the candle's color.
                float volumeTop = subBottom - (subBottom - subTop) * bar.getVolume() / maxVolume;
                canvas.drawRect(x - body / 2, volumeTop, x + body / 2, subBottom, paint);
            }
        }
        int[] maColors = {0xFFE5A00D, 0xFFD33CC8, 0xFF2F8FE0};
        paint.setStyle(Paint.Style.STROKE);
        StringBuilder maText = new StringBuilder();
        // The MA text shows the cursor bar's values, or the last visible bar's without a cursor.
        int shown = cursorIndex >= 0 ? cursorIndex : end - 1;
        for (int m = 0; m < maDays.length; m++) {
            Path path = new Path();
            boolean started = false;
            for (int i = firstIndex; i < end; i++) {
                // Zero averages from too few bars are skipped, so each line begins at its first
                // full period.
                double ma = movingAverage(i, maDays[m]);
                if (ma == 0) {
                    continue;
                }
                float x = left + (i - firstIndex) * width + width / 2;
                float y = y(ma, high, low, top, bottom);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            paint.setColor(maColors[m]);
            canvas.drawPath(path, paint);
            maText.append("MA").append(maDays[m]).append(':').append(formatPrice(movingAverage(shown, maDays[m]))).append(' ');
        }
        if (showMacd) {
            drawMacd(canvas, left, width, subTop, subBottom, end);
        }
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ColorUtils.getTextColor());
        canvas.drawText(maText.toString(), left + 2, top - 4, textPaint);
        canvas.drawText(formatPrice(high), left + 2, top + textPaint.getTextSize(), textPaint);
        canvas.drawText(formatPrice(low), left + 2, bottom - 2, textPaint);
        canvas.drawText(showMacd ? "MACD(" + macdParams[0] + "," + macdParams[1] + "," + macdParams[2] + ")" : "VOL",
                left + 2, subTop - 2, textPaint);

        // A point matches a visible bar by date, and also by time unless the point's time is 0; a
        // buy letter goes under the bar's low and a sell letter over its high.
        for (KlineBSModel.Point point : bsPoints) {
            for (int i = firstIndex; i < end; i++) {
                if (bars.get(i).getDate() == point.date && (point.time == 0 || bars.get(i).getTime() == point.time)) {
                    float x = left + (i - firstIndex) * width + width / 2;
                    boolean buy = "B".equalsIgnoreCase(point.bs);
                    textPaint.setColor(buy ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
                    float y = buy ? y(bars.get(i).getLowPrice(), high, low, top, bottom) + textPaint.getTextSize()
                            : y(bars.get(i).getHighPrice(), high, low, top, bottom) - 2;
                    canvas.drawText(buy ? "B" : "S", x - textPaint.measureText("B") / 2, y, textPaint);
                }
            }
        }
        for (HoldLine hold : holdLines) {
            // Position lines outside the visible price range are not drawn.
            if (hold.price < low || hold.price > high) {
                continue;
            }
            float y = y(hold.price, high, low, top, bottom);
            // A label starting with 多 takes the up color; any other takes the down color.
            dashPaint.setColor(hold.label.startsWith("多") ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
            canvas.drawLine(left, y, right, y, dashPaint);
            textPaint.setColor(dashPaint.getColor());
            canvas.drawText(hold.label + " " + hold.profit, left + 4, y - 4, textPaint);
        }
        if (crossLineMode != 0 && cursorIndex >= firstIndex && cursorIndex < end) {
            StockKline.Item bar = bars.get(cursorIndex);
            float x = left + (cursorIndex - firstIndex) * width + width / 2;
            float y = y(bar.getClosePrice(), high, low, top, bottom);
            paint.setColor(ColorUtils.getTextColor());
            canvas.drawLine(x, top, x, subBottom, paint);
            canvas.drawLine(left, y, right, y, paint);
            // A time of 930 prints as "09:30"; a time of 0 prints nothing.
            String text = String.format(Locale.ROOT, "%d %s 开%s 高%s 低%s 收%s", bar.getDate(),
                    bar.getTime() == 0 ? "" : String.format(Locale.ROOT, "%02d:%02d", bar.getTime() / 100, bar.getTime() % 100),
                    formatPrice(bar.getOpenPrice()), formatPrice(bar.getHighPrice()), formatPrice(bar.getLowPrice()),
                    formatPrice(bar.getClosePrice()));
            textPaint.setColor(ColorUtils.getTextColor());
            // The cursor details are written just above the lower chart's label.
            canvas.drawText(text, left + 2, subTop - textPaint.getTextSize() - 4, textPaint);
        }
    }

    private void drawMacd(Canvas canvas, float left, float width, float top, float bottom, int end) {
        double[][] values = macd();
        // Starts just above zero, so a flat MACD does not divide by zero.
        double max = 1e-9;
        for (int i = firstIndex; i < end; i++) {
            for (double v : values[i]) {
                max = Math.max(max, Math.abs(v));
            }
        }
        // Zero is the middle of the lower chart, and the largest absolute value in view reaches
        // its top or bottom.
        float zero = (top + bottom) / 2;
        Path dif = new Path();
        Path dea = new Path();
        for (int i = firstIndex; i < end; i++) {
            float x = left + (i - firstIndex) * width + width / 2;
            float scale = (float) ((bottom - top) / 2 / max);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(values[i][2] >= 0 ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
            canvas.drawLine(x, zero, x, zero - (float) values[i][2] * scale, paint);
            float difY = zero - (float) values[i][0] * scale;
            float deaY = zero - (float) values[i][1] * scale;
            // Both paths start at the first visible bar.
            if (i == firstIndex) {
                dif.moveTo(x, difY);
                dea.moveTo(x, deaY);
            } else {
                dif.lineTo(x, difY);
                dea.lineTo(x, deaY);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFE5A00D);
        canvas.drawPath(dif, paint);
        paint.setColor(0xFF2F8FE0);
        canvas.drawPath(dea, paint);
    }

    private static float y(double price, double high, double low, float top, float bottom) {
        // Maps high to top and low to bottom linearly: with high 110, low 100, top 0 and bottom
        // 200, price 105 maps to 100.
        return (float) (top + (high - price) / (high - low) * (bottom - top));
    }
}
