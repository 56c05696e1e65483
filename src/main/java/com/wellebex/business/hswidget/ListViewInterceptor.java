/*
 * A drag starts in onInterceptTouchEvent when ACTION_DOWN lands on a row's dragId view; returning
 * true routes the rest of the gesture to onTouchEvent. There dragPosition follows the row under
 * the finger, onDrag reports each change of row, and release or cancel ends the drag and reports
 * onDrop from the start row to the last row reached. startDrag snapshots the row into a bitmap
 * that dispatchDraw paints at the finger height minus the grab offset.
 */
package com.wellebex.business.hswidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.wellebex.business.R;

/**
 * ListView whose rows are reordered by dragging their handle (the view with id dragId). Each
 * time the finger enters another row onDrag(from, to) tells the adapter to move the row; on
 * release onDrop(first, last) ends the drag. The dragged row is drawn under the finger.
 */
public class ListViewInterceptor extends ListView {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    public interface OnDragListener {
        void onDrag(int from, int to);
    }

    private DropListener dropListener;
    private OnDragListener dragListener;
    /**
     * INVALID_POSITION means no drag is in progress, and onTouchEvent then defers to ListView.
     */
    private int startPosition = INVALID_POSITION;
    /**
     * Last row the finger was over; onDrag pairs it with the new row, so moving from row 2 across
     * 3 to 4 reports (2,3) then (3,4).
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int dragY;
    /**
     * Distance from the row's top to the touch point, so the snapshot does not jump when the drag
     * starts.
     */
    private int touchOffset;
    private final Paint dragPaint = new Paint();

    public ListViewInterceptor(Context context) {
        super(context);
    }

    public ListViewInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                int position = pointToPosition((int) ev.getX(), dragY);
                // Gaps between rows or points outside the list give INVALID_POSITION and keep the
                // previous row.
                if (position != INVALID_POSITION && position != dragPosition) {
                    if (dragListener != null) {
                        dragListener.onDrag(dragPosition, position);
                    }
                    dragPosition = position;
                }
                // Redraws on every move so dispatchDraw moves the snapshot with the finger.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = startPosition;
                // Drag state is cleared before the listener runs, so the view is already out of
                // drag mode whatever onDrop does.
                startPosition = INVALID_POSITION;
                dragBitmap = null;
                invalidate();
                if (dropListener != null) {
                    // A cancelled gesture also reports a drop, with the last row reached as the
                    // target.
                    dropListener.onDrop(from, dragPosition);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag when the touch is on the handle of a row. */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.dragId);
        if (handle == null) {
            return false;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // getDrawingRect is in the handle's own coordinates; this shifts it into the list's, where
        // the touch point is measured.
        offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains(x, y)) {
            return false;
        }
        startPosition = position;
        dragPosition = position;
        dragY = y;
        touchOffset = y - row.getTop();
        // A row not yet laid out has no size and createBitmap rejects zero dimensions; the drag
        // then starts without a snapshot.
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(dragBitmap));
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot sits on top of them.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - touchOffset, dragPaint);
        }
    }
}
