/*
 * Draws a day's minute points around a reference price (previous settlement, else previous close).
 * setStock, setData and updateRealtime feed the points and post redraws. zoomIn and zoomOut change
 * how many trailing minutes are shown. firstVisible, step, yOf and priceAt turn indices and prices
 * into pixels and back, so onDraw and touch handling share one mapping. A long press places the
 * crosshair, moves drag it and a tap clears it; in draw-line mode drags set linePrice instead,
 * until setIshxOk fixes the line.
 */
package com.wellebex.quote.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.wellebex.common.model.Market;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockTrend53;
import com.wellebex.common.model.TradeTime;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.dialog.HuaXianBottomLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The intraday chart: price and average-price lines over the trading minutes of the day, the
 * volume of each minute below, a crosshair on long press, the position lines (多/空 N手 at the
 * average position price with the profit) and, in draw-line mode, the order line dragged to a price.
 */
public class FenshiView extends View {
    /** Minutes shown when zooming in as far as it goes. */
    static final int MIN_VISIBLE = 30;

    /** A position line: price, label ("多2手") and profit text ("150元"). */
    public static final class HoldLine {
        public final double price;
        public final String label;
        public final String profit;

        HoldLine(double price, String label, String profit) {
            this.price = price;
            this.label = label;
            this.profit = profit;
        }

        /** Sets (replaces) the line of the direction its label starts with (多 or 空). */
        public static void put(List<HoldLine> lines, double price, String label, String profit) {
            // The side is the label's first character. A null or empty label gives "", which every
            // label starts with, so it clears all lines. For example, with "多2手" and "空1手" stored,
            // putting "多3手" removes only the 多 line.
            String side = label == null || label.isEmpty() ? "" : label.substring(0, 1);
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).label.startsWith(side)) {
                    lines.remove(i);
                }
            }
            // A null label is stored as "", so onDraw's startsWith check never meets null.
            lines.add(new HoldLine(price, label == null ? "" : label, profit));
        }
    }

    /** Index of the point under the crosshair, -1 without one. */
    public int cursorIndex = -1;
    /** The draw-line price as typed into the order (text). */
    public String linePrice = "";
    /** The action the draw line stands for (买, 卖, 平多 ...). */
    public String tradeLabel = "";

    private final List<StockTrend53.Item> items = new ArrayList<>();
    private final List<HoldLine> holdLines = new ArrayList<>();
    private Stock stock;
    /**
     * Stays 240 until setStock computes the market's real trading minutes.
     */
    private int tradeMinutes = 240;
    /**
     * 0 means the whole day; getVisibleMinutes maps 0 to tradeMinutes.
     */
    private int visibleMinutes;
    private boolean ishx;
    /**
     * Once set, drags no longer move the draw line (see onTouchEvent).
     */
    private boolean ishxOk;
    private boolean showHXLine = true;
    private String drawLineHand = "";
    /**
     * onDraw colours the draw line by directionFirst: 2 gives the down colour, any other value the
     * up colour.
     */
    private int directionFirst = 1, directionSecond = 1;
    private EditText hxEdittext;
    private HuaXianBottomLayout huaxian;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public FenshiView(Context context) {
        this(context, null);
    }

    public FenshiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(Tool.dpToPx(10));
        linePaint.setStrokeWidth(Tool.dpToPx(1));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(Tool.dpToPx(1));
        // Dashes of 10 pixels drawn and 6 skipped, used for the position lines and the draw line.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep following the gesture, so it can
                // report the long press and tap up.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No crosshair in draw-line mode, where moves set the line price instead.
                if (!ishx) {
                    moveCursor(e.getX());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap clears a shown crosshair and redraws; without one it only consumes the
                // tap.
                if (cursorIndex >= 0) {
                    cursorIndex = -1;
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setStock(Stock stock) {
        // A change is decided by contract code, and null on either side counts as a change. Only
        // then are the old points, position lines and crosshair dropped, so they are never drawn
        // on the new contract's scale.
        boolean other = this.stock == null || stock == null || !stock.getCode().equals(this.stock.getCode());
        this.stock = stock;
        if (other) {
            items.clear();
            holdLines.clear();
            cursorIndex = -1;
        }
        // Recomputed even for the same code; a null stock gives 240.
        tradeMinutes = tradeMinutes(stock);
        postInvalidate();
    }

    /** Minutes the market of the stock trades in a day (from its trading times), 240 when unknown. */
    static int tradeMinutes(Stock stock) {
        if (stock == null) {
            return 240;
        }
        Market.TypeItem type = H5DataCenter.getInstance().getMarketType(stock.getStockTypeCode());
        if (type == null || type.getTradeTimes() == null || type.getTradeTimes().isEmpty()) {
            return 240;
        }
        int minutes = 0;
        for (TradeTime time : type.getTradeTimes()) {
            // Times are HHMM: 930 becomes 9*60+30 = 570 and 1130 becomes 690, a session of 120
            // minutes.
            int open = time.getOpenTime() / 100 * 60 + time.getOpenTime() % 100;
            int close = time.getCloseTime() / 100 * 60 + time.getCloseTime() % 100;
            // A close not after the open wraps past midnight. For example, 2100 to 230 gives
            // 150+1440-1260 = 330 minutes, and equal times count as a full 1440.
            minutes += close > open ? close - open : close + 24 * 60 - open;
        }
        // Floors the sum at 1, so the visible-minute count derived from it is never 0.
        return Math.max(1, minutes);
    }

    /** The points of the day (6001). */
    public void setData(StockTrend53.Data data) {
        // addAll copies the item references, so updateRealtime later edits the same objects the
        // data holds.
        items.clear();
        if (data != null && data.getItems() != null) {
            items.addAll(data.getItems());
        }
        // A crosshair beyond the new, shorter list is dropped rather than left pointing past the
        // end.
        if (cursorIndex >= items.size()) {
            cursorIndex = -1;
        }
        postInvalidate();
    }

    /** A live quote moves the latest point to its price. */
    public void updateRealtime(Realtime realtime) {
        // A zero price is treated as no quote, and with no points there is nothing to move.
        if (realtime == null || realtime.getNewPrice() == 0 || items.isEmpty()) {
            return;
        }
        // Only the last point changes; no point is ever appended here, so new minutes arrive only
        // through setData.
        StockTrend53.Item last = items.get(items.size() - 1);
        last.setPrice(realtime.getNewPrice());
        // A zero average keeps the point's previous average.
        if (realtime.getAveragePrice() != 0) {
            last.setAveragePrice(realtime.getAveragePrice());
        }
        postInvalidate();
    }

    public List<StockTrend53.Item> getItems() {
        return items;
    }

    /** The latest price of the chart (the last point), else the stock's. */
    public double getNewPrice() {
        // Skips trailing zero-price points; without any priced point it falls back to the stock's
        // price, or 0 with no stock.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getPrice() != 0) {
                return items.get(i).getPrice();
            }
        }
        return stock == null ? 0 : stock.getNewPrice();
    }

    private double reference() {
        if (stock == null) {
            return 0;
        }
        // A zero previous settlement counts as missing, so the previous close is used.
        return stock.getPrevSettlementPrice() != 0 ? stock.getPrevSettlementPrice() : stock.getPrevClosePrice();
    }

    /** Sets (replaces) the position line of the direction its label starts with (多 or 空). */
    public void setHoldLine(double price, String label, String profit) {
        HoldLine.put(holdLines, price, label, profit);
    }

    public List<HoldLine> getHoldLines() {
        return holdLines;
    }

    public void zoomIn() {
        int shown = visibleMinutes == 0 ? tradeMinutes : visibleMinutes;
        // Halves the span down to MIN_VISIBLE: 240, 120, 60, 30, then 30 again.
        visibleMinutes = Math.max(MIN_VISIBLE, shown / 2);
        invalidate();
    }

    public void zoomOut() {
        int shown = visibleMinutes == 0 ? tradeMinutes : visibleMinutes;
        // Doubles the span, and once the double reaches the whole day it stores 0 (whole day). For
        // a 240-minute day: 30, 60, 120, then 0.
        visibleMinutes = shown * 2 >= tradeMinutes ? 0 : shown * 2;
        invalidate();
    }

    /** Minutes across the chart now. */
    public int getVisibleMinutes() {
        return visibleMinutes == 0 ? tradeMinutes : visibleMinutes;
    }

    public void redraw() {
        postInvalidate();
    }

    // ------------------------------------------------------------------ draw line (画线下单)

    public void setIshx(boolean ishx) {
        this.ishx = ishx;
        // Entering draw-line mode seeds the line at the latest price, formatted at the market's
        // precision, when no price was typed.
        if (ishx && Tool.isEmpty(linePrice) && getNewPrice() != 0) {
            linePrice = formatPrice(getNewPrice());
        }
    }

    public boolean isIshx() {
        return ishx;
    }

    /** The order of the draw line was placed: the line stays, fixed. */
    public void setIshxOk(boolean ishxOk) {
        this.ishxOk = ishxOk;
    }

    public void setShowHXLine(boolean showHXLine) {
        this.showHXLine = showHXLine;
        postInvalidate();
    }

    public void setDrawLineHand(String hand) {
        drawLineHand = hand == null ? "" : hand;
        postInvalidate();
    }

    /** Lots of the draw-line order: the order form's field, else the ones set. */
    public String getDrawLineHand() {
        // A non-empty order-form field wins over the lots set through setDrawLineHand.
        if (hxEdittext != null && !Tool.isEmpty(hxEdittext.getText().toString())) {
            return hxEdittext.getText().toString();
        }
        return drawLineHand;
    }

    public void setDrawLinePrice(double price) {
        linePrice = formatPrice(price);
        postInvalidate();
    }

    public void setDrawLineDirection(int first, int second) {
        directionFirst = first;
        directionSecond = second;
        postInvalidate();
    }

    public void setHXEdittext(EditText editText) {
        hxEdittext = editText;
    }

    public void setHuaxian(HuaXianBottomLayout huaxian) {
        this.huaxian = huaxian;
    }

    /** The order form changed: the line is drawn again with its lots. */
    public void refreshDrawLine() {
        if (hxEdittext != null) {
            // Copies the field even when it is empty, so the set lots are overwritten.
            drawLineHand = hxEdittext.getText().toString();
        }
        postInvalidate();
    }

    private String formatPrice(double price) {
        // Without a stock, prices show two decimals.
        int digits = stock == null ? 2 : H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        return Tool.formatDecimal(price, digits);
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While a crosshair is shown or draw-line mode is on, the parent is asked not to
                // intercept, so drags reach this view instead of scrolling the parent.
                getParent().requestDisallowInterceptTouchEvent(cursorIndex >= 0 || ishx);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ishx && !ishxOk) {
                    // The price comes from the finger's y, clamped to the price area; the bottom
                    // layout is notified through its refreshHandler on each move.
                    setDrawLinePrice(priceAt(event.getY()));
                    if (huaxian != null) {
                        huaxian.refreshHandler.sendEmptyMessage(1);
                    }
                } else if (cursorIndex >= 0) {
                    moveCursor(event.getX());
                }
                break;
            default:
                break;
        }
        // The detector sees every event after the handling above; returning true keeps the whole
        // gesture here.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void moveCursor(float x) {
        if (items.isEmpty()) {
            return;
        }
        int first = firstVisible();
        // Maps x to the nearest point, then clamps it into the visible window. For example, left
        // 2, step 1.5 and x 152 give first+100.
        int index = first + Math.round((x - left()) / step());
        cursorIndex = Math.max(first, Math.min(items.size() - 1, index));
        invalidate();
    }

    // ------------------------------------------------------------------ geometry

    private int firstVisible() {
        int shown = getVisibleMinutes();
        // Shows only the newest points: 300 points with 120 minutes visible start at index 180.
        return items.size() > shown ? items.size() - shown : 0;
    }

    private float left() {
        return getPaddingLeft() + 2;
    }

    private float step() {
        float width = getWidth() - getPaddingRight() - left() - 2;
        // Dividing by visible-1 places the first and last visible minutes on the two edges; the
        // max avoids division by zero at one minute.
        return width / Math.max(1, getVisibleMinutes() - 1);
    }

    private float priceBottom() {
        // The price area ends at 70% of the height without bottom padding; the volume bars use the
        // rest.
        return (getHeight() - getPaddingBottom()) * 0.7f;
    }

    private float priceTop() {
        // Leaves one text line above the price area for the upper price and percent labels.
        return getPaddingTop() + textPaint.getTextSize();
    }

    private double halfRange() {
        double reference = reference();
        // The half range is at least 0.2% of the reference (10 for 5000), so a flat day is not
        // stretched across the whole area. It then grows to the largest visible price or average
        // deviation.
        double range = reference * 0.002;
        for (int i = firstVisible(); i < items.size(); i++) {
            if (items.get(i).getPrice() != 0) {
                range = Math.max(range, Math.abs(items.get(i).getPrice() - reference));
                range = Math.max(range, Math.abs(items.get(i).getAveragePrice() - reference));
            }
        }
        // A zero range, as with no reference, becomes 1, so yOf and priceAt never divide by zero.
        return range == 0 ? 1 : range;
    }

    private float yOf(double price) {
        double reference = reference();
        double range = halfRange();
        float top = priceTop();
        float bottom = priceBottom();
        // Linear scale: reference+range at the top, reference at the middle, reference-range at
        // the bottom. With reference 5000, range 10, top 20 and bottom 220, the price 5005 gives
        // 20+5/20*200 = 70.
        return (float) (top + (reference + range - price) / (2 * range) * (bottom - top));
    }

    private double priceAt(float y) {
        double reference = reference();
        double range = halfRange();
        float top = priceTop();
        float bottom = priceBottom();
        // The inverse of yOf, with y clamped to the price area, so dragging past an edge gives
        // that edge's price. With the numbers above, y 70 gives 5005.
        return reference + range - (Math.max(top, Math.min(bottom, y)) - top) / (bottom - top) * 2 * range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float top = priceTop();
        float bottom = priceBottom();
        // Leaves one text line plus 4 pixels under the price area for the lower price label.
        float volumeTop = bottom + textPaint.getTextSize() + 4;
        float volumeBottom = getHeight() - getPaddingBottom();
        linePaint.setColor(ColorUtils.getDividerColor());
        canvas.drawLine(left(), top, width, top, linePaint);
        canvas.drawLine(left(), (top + bottom) / 2, width, (top + bottom) / 2, linePaint);
        canvas.drawLine(left(), bottom, width, bottom, linePaint);
        canvas.drawLine(left(), volumeBottom - 1, width, volumeBottom - 1, linePaint);
        double reference = reference();
        // The grid is drawn even without data, but nothing past this point runs without points or
        // a reference.
        if (items.isEmpty() || reference == 0) {
            return;
        }
        double range = halfRange();
        textPaint.setColor(ColorUtils.getUpColor());
        canvas.drawText(formatPrice(reference + range), left(), top - 2, textPaint);
        textPaint.setColor(ColorUtils.getDownColor());
        canvas.drawText(formatPrice(reference - range), left(), bottom + textPaint.getTextSize(), textPaint);
        // The half range as a percentage of the reference: 10 over 5000 prints "0.20%".
        String percent = String.format(Locale.ROOT, "%.2f%%", range / reference * 100);
        canvas.drawText(percent, width - textPaint.measureText(percent) - 2, top - 2, textPaint);

        int first = firstVisible();
        float step = step();
        // Starting at 1 keeps the bar height division valid when all volumes are 0.
        long maxVolume = 1;
        for (int i = first; i < items.size(); i++) {
            maxVolume = Math.max(maxVolume, items.get(i).getVolume());
        }
        Path pricePath = new Path();
        Path averagePath = new Path();
        boolean started = false;
        for (int i = first; i < items.size(); i++) {
            StockTrend53.Item item = items.get(i);
            float x = left() + (i - first) * step;
            // Each bar is coloured against the previous point's price, even when that point lies
            // left of the visible window; the first point of the day is compared with the
            // reference.
            double previous = i > 0 ? items.get(i - 1).getPrice() : reference;
            linePaint.setColor(item.getPrice() >= previous ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
            float barTop = volumeBottom - (volumeBottom - volumeTop) * item.getVolume() / maxVolume;
            canvas.drawLine(x, volumeBottom, x, barTop, linePaint);
            // A zero-price point still gets its volume bar, but the paths skip it and join its
            // neighbours.
            if (item.getPrice() == 0) {
                continue;
            }
            if (!started) {
                pricePath.moveTo(x, yOf(item.getPrice()));
                averagePath.moveTo(x, yOf(item.getAveragePrice()));
                started = true;
            } else {
                pricePath.lineTo(x, yOf(item.getPrice()));
                averagePath.lineTo(x, yOf(item.getAveragePrice()));
            }
        }
        // The paths need stroke style; fill is restored afterwards for the other drawing.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ColorUtils.getThemeColor());
        canvas.drawPath(pricePath, linePaint);
        linePaint.setColor(0xFFE5A00D);
        canvas.drawPath(averagePath, linePaint);
        linePaint.setStyle(Paint.Style.FILL);

        for (HoldLine hold : holdLines) {
            // Position lines at a non-positive price are not drawn.
            if (hold.price <= 0) {
                continue;
            }
            float y = yOf(hold.price);
            // A label starting with 多 takes the up colour, and any other label the down colour.
            boolean isLong = hold.label.startsWith("多");
            dashPaint.setColor(isLong ? ColorUtils.getUpColor() : ColorUtils.getDownColor());
            canvas.drawLine(left(), y, width, y, dashPaint);
            textPaint.setColor(dashPaint.getColor());
            canvas.drawText(hold.label + " " + hold.profit, left() + 4, y - 4, textPaint);
        }

        // The line is drawn only when linePrice is non-empty and passes Tool.isNumber before
        // parseDouble reads it.
        if (ishx && showHXLine && !Tool.isEmpty(linePrice) && Tool.isNumber(linePrice)) {
            float y = yOf(Double.parseDouble(linePrice));
            dashPaint.setColor(directionFirst == 2 ? ColorUtils.getDownColor() : ColorUtils.getUpColor());
            canvas.drawLine(left(), y, width, y, dashPaint);
            textPaint.setColor(dashPaint.getColor());
            // Reads like "买 2手 5005", right-aligned 4 pixels above the line.
            String text = tradeLabel + " " + getDrawLineHand() + "手 " + linePrice;
            canvas.drawText(text, width - textPaint.measureText(text) - 4, y - 4, textPaint);
        }

        // A crosshair that zooming pushed out of the visible window is not drawn.
        if (cursorIndex >= first && cursorIndex < items.size()) {
            StockTrend53.Item item = items.get(cursorIndex);
            float x = left() + (cursorIndex - first) * step;
            float y = yOf(item.getPrice());
            linePaint.setColor(ColorUtils.getTextColor());
            canvas.drawLine(x, top, x, volumeBottom, linePaint);
            canvas.drawLine(left(), y, width, y, linePaint);
            textPaint.setColor(ColorUtils.getTextColor());
            long time = item.getTime();
            // The time is HHMM, so 935 prints as "09:35" before the point's price.
            String text = String.format(Locale.ROOT, "%02d:%02d %s", time / 100, time % 100, formatPrice(item.getPrice()));
            canvas.drawText(text, left() + 4, top + textPaint.getTextSize(), textPaint);
        }
    }
}
