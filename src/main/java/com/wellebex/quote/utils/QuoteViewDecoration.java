/*
 * Draws item dividers for a RecyclerView. Every item gets dividerHeight pixels of space below it,
 * and after the children are drawn a 0.5-pixel line is painted just under each visible child, grey
 * by skin. Left and right offsets inset the line from the parent's padding, with -1 meaning no
 * inset. An optional Callback can skip the line for chosen adapter positions.
 */
package com.wellebex.quote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.winner.skin_module.SkinManager;

/**
 * Item的divider类
 */
public class QuoteViewDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight = 1;
    private Paint paint;
    private int leftOffset = -1;
    private int rightOffset = -1;

    /**
     * A height of -1 means the field default of 1 is converted from dp to pixels; any other value
     * is used as raw pixels. The colour set here is replaced on every draw.
     */
    public QuoteViewDecoration(Context context, int dividerHeightPx, int leftOffset, int rightOffset) {
        if (-1 == dividerHeightPx) {
            this.dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, context.getResources().getDisplayMetrics());
        } else {
            this.dividerHeight = dividerHeightPx;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFD1D6DA);
        paint.setStyle(Paint.Style.FILL);
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    public QuoteViewDecoration(Context context, Callback callback) {
        // This resolves to the (Context, int, int) overload, so the -1 values are the left and
        // right offsets and the height also falls back to 1 dp.
        this(context, -1, -1);
        this.callback = callback;
    }


    public QuoteViewDecoration(Context context) {
        this(context, -1, -1);
    }

    public QuoteViewDecoration(Context context, int dividerHeightPx) {
        this(context, dividerHeightPx, -1, -1);
    }

    public QuoteViewDecoration(Context context, int leftOffset, int rightOffset) {
        this(context, -1, leftOffset, rightOffset);
    }

    /**
     * Drawing in onDrawOver puts the line on top of the children rather than behind them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space is reserved for every item, including those whose line the callback skips.
        outRect.set(0, 0, 0, dividerHeight);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {

        // For example, with padding 16 and a leftOffset of 20, the line starts at x = 36.
        final int left = parent.getPaddingLeft() + (leftOffset != -1 ? leftOffset : 0);
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - (rightOffset != -1 ? rightOffset : 0);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The callback gets the adapter position, which RecyclerView reports as NO_POSITION
            // (-1) for a child being removed.
            if (callback != null && !callback.shouldDrawDivider(parent.getChildAdapterPosition(child))) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            // The painted line is always half a pixel tall, whatever dividerHeight is.
            float bottom = top + 0.5f;
            // The skin is looked up on each draw, so a skin change takes effect on the next frame
            // without rebuilding the decoration.
            if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
                paint.setColor(0XFFBEBEBE);

            } else {
                paint.setColor(0XFF454545);

            }
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    private Callback callback;


    public interface Callback {
        /**
         * 判断对应条目是否显示分隔线
         */
        boolean shouldDrawDivider(int position);
    }

}
