/*
 * Draws a vertical list of text rows moved by one pixel offset, `scrollOffset`, where an offset of
 * k × `rowHeight` puts row k at the vertical center. While the finger drags, touch events change
 * the offset directly. A fling is handed to an `OverScroller`, and `computeScroll` copies the
 * scroller's position back each frame. `settleAt` animates the offset to an exact row multiple,
 * which is how every tap, drag end and fling end snaps. The selected index is always derived from
 * the offset, or from the scroller's final position while it runs, so `setItems` and
 * `setSelectedIndex` only set the offset and redraw.
 */
package com.wellebex.widget.view.wheel.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text rows: drag or fling to turn it, tap a row to bring it to the middle; it
 * always comes to rest with a row in the middle band, which is the selected one.
 */
public class WheelView extends View {
    /**
     * Default height in rows: `onMeasure` asks for `rowHeight` × 5, e.g. 5 × 44dp = 220dp.
     */
    private static final int VISIBLE_ROWS = 5;

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int rowHeight;
    private final int touchSlop;
    private final int minFling;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragged;
    /**
     * Pixels scrolled past the first row: 0 centers row 0 and `maxOffset()` centers the last;
     * `moveBy` and the fling bounds keep it within 0..`maxOffset()`.
     */
    private int scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Row height is fixed in dp here, while the text size below uses `scaledDensity`, so text
        // follows the user's font scale but rows do not.
        rowHeight = (int) (44 * density);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, density));
        rectPaint.setColor(0x0F000000);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
    }

    public void setItems(List<? extends WheelItem> newItems) {
        items.clear();
        items.addAll(newItems);
        // Resetting to row 0 also stops any running fling, whose target could lie past the end of
        // the new list.
        setSelectedIndex(0);
    }

    public WheelItem getSelectedItem() {
        int index = getSelectedIndex();
        return index < 0 ? null : items.get(index);
    }

    public int getSelectedIndex() {
        if (items.isEmpty()) {
            return -1;
        }
        // While a fling or snap is running, the final Y is used, so the answer is the row the
        // wheel will stop on, not the one passing the middle.
        int offset = scroller.isFinished() ? scrollOffset : scroller.getFinalY();
        // Rounds to the nearest row: with `rowHeight` 132 and an offset of 200, 200 / 132 ≈ 1.52
        // gives row 2.
        int index = Math.round(offset / (float) rowHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    public void setSelectedIndex(int index) {
        scroller.forceFinished(true);
        // Clamps the index to the list; on an empty list `size()` − 1 is −1, `min` gives −1 and
        // `max` gives 0, so the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(items.size() - 1, index)) * rowHeight;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setMaskLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setMaskRectColor(int color) {
        rectPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `resolveSize` honors an exact or at-most height from the parent and otherwise asks for
        // five rows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The middle band is one row tall and centered on the view; the row drawn inside it is the
        // selected one.
        float top = centerY - rowHeight / 2f;
        canvas.drawRect(0, top, getWidth(), top + rowHeight, rectPaint);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shift from a row's center to its text baseline: ascent is negative and descent positive,
        // so half their negated sum centers the glyphs on y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Each row is faded from this value, and it is restored after the loop, so the next frame
        // and `setTextColor` start from the full alpha.
        int alpha = textPaint.getAlpha();
        for (int i = 0; i < items.size(); i++) {
            // Center of row i: i rows below the middle, moved up by the scroll offset.
            float y = centerY + i * rowHeight - scrollOffset;
            // Rows lying more than one row outside the view are not drawn.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            // Runs from 0 at the center to 1 at the top or bottom edge, so alpha falls from 100%
            // to 30%; a row halfway to the edge gets 1 − 0.35 = 65%.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            textPaint.setAlpha((int) (alpha * (1f - 0.7f * distance)));
            canvas.drawText(items.get(i).getText(), getWidth() / 2f, y + baseline, textPaint);
        }
        textPaint.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker serves one gesture: it is created on the first event and recycled on up or
        // cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a running fling, so the finger catches the wheel where it is.
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragged = false;
                // Keeps a scrolling parent from taking over the vertical gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture counts as a drag only once it leaves the slop around the down point;
                // smaller moves still scroll, but the release is treated as a tap.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                // A finger moving up lowers y, giving a positive delta that raises the offset and
                // brings later rows up.
                moveBy((int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                if (!dragged) {
                    // A tap counts rows from the center to the touch point: a tap 1.2 rows below
                    // the center rounds to 1 and selects the next row.
                    int row = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                    settleAt(getSelectedIndex() + row);
                } else if (Math.abs(velocity) > minFling) {
                    // Negated because a downward finger velocity is positive but must lower the
                    // offset; the snap to a row happens in `computeScroll` once the fling ends.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    invalidate();
                } else {
                    settleAt(getSelectedIndex());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settleAt(getSelectedIndex());
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void moveBy(int y) {
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + y));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Returns false once no animation is running, which ends the redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                // When a fling ends off a row boundary this starts the snap; on a boundary
                // `settleAt` starts nothing and the loop stops.
                settleAt(getSelectedIndex());
            }
            invalidate();
        }
    }

    private void settleAt(int index) {
        int target = Math.max(0, Math.min(items.size() - 1, index)) * rowHeight;
        // No scroll is started when already aligned, so `computeScroll` stops cycling.
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
        }
        invalidate();
    }

    private int maxOffset() {
        // `max` with 0 keeps an empty list at 0 instead of −`rowHeight`.
        return Math.max(0, (items.size() - 1) * rowHeight);
    }
}
