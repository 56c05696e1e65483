/*
 * A ListView that wraps the supplied adapter in MenuAdapter, so every row becomes a MenuLayout
 * holding the adapter's view over a strip of buttons built from a SwipeMenu. onDown finds the
 * touched row and closes any other open row. startSwipe then picks a horizontal swipe or a
 * vertical scroll; during a swipe onTouchEvent moves the row's offset and, on lift, opens or
 * closes it by a half-width rule. touchLayout and openLayout are the state shared between the list
 * and its rows.
 */
package com.wellebex.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left to uncover a menu of buttons. The menu of each row is built by
 * the SwipeMenuCreator for the row's view type; a button click reports the row position and the
 * button index, then closes the menu. Touching another row closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    /**
     * onSwipeStart fires when a horizontal drag is recognised, onSwipeEnd after the lift or cancel
     * that ends it, whether the row then opens or closes.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        /** An open menu was closed because another row was touched. */
        void onSwipeReset();

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Reset on each touch-down; once swipe or scroll is chosen it holds for the rest of the
     * gesture.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnSwipeListener swipeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    /**
     * Row offset when the swipe began, so dragging an already open row continues from where it is.
     */
    private float startOffset;
    private int touchState = STATE_NONE;
    /**
     * touchLayout is null when the touch is not on a menu row; openLayout is the row left open by
     * the last swipe.
     */
    private MenuLayout touchLayout;
    private MenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list itself holds only the wrapper; the caller's adapter stays reachable through
        // getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The touch-down is recorded here so row lookup and closing the open menu happen even
            // when a child consumes the touch.
            onDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && touchState == STATE_NONE && startSwipe(ev)) {
            // Taking the gesture cancels the child and routes later moves to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_NONE) {
                    startSwipe(ev);
                }
                if (touchState == STATE_SWIPE) {
                    // Moving left raises the offset: from 0 with touch-down at x 500, a move to x
                    // 380 gives 120, which setOffset clamps to between 0 and the menu width.
                    touchLayout.setOffset(startOffset + downX - ev.getX());
                    // Consumed without calling ListView, so the list does not scroll during a
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == STATE_SWIPE) {
                    touchState = STATE_NONE;
                    // Opens past half the menu, e.g. over 150 px of a 300 px menu; otherwise the
                    // row slides back.
                    if (touchLayout.offset > touchLayout.menuWidth / 2f) {
                        touchLayout.open();
                        openLayout = touchLayout;
                    } else {
                        touchLayout.close();
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchLayout.position);
                    }
                    return true;
                }
                // Gestures that were not swipes fall through to ListView for clicks and flings.
                touchState = STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = STATE_NONE;
        // pointToPosition gives an adapter position while getChildAt counts only visible children,
        // hence the first visible position is subtracted.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchLayout = child instanceof MenuLayout ? (MenuLayout) child : null;
        // A touch anywhere off the open row, empty space included, closes it; a touch on the open
        // row keeps it so it can be dragged shut.
        if (openLayout != null && openLayout != touchLayout) {
            openLayout.close();
            if (swipeListener != null) {
                swipeListener.onSwipeReset();
            }
        }
    }

    /** Decides between a horizontal swipe of the touched row and a vertical scroll. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical wins ties, and once a gesture is marked as scroll no swipe is tried until the
        // next touch-down.
        if (dy > touchSlop && dy >= dx) {
            touchState = STATE_SCROLL;
        } else if (dx > touchSlop && touchLayout != null && touchLayout.menuWidth > 0) {
            touchState = STATE_SWIPE;
            startOffset = touchLayout.offset;
            if (getParent() != null) {
                // Keeps scrolling parents from taking the gesture mid-swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A copy turned into a cancel makes ListView drop its pressed state and any pending
            // click or long press; the copy is recycled because obtain takes it from a pool.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (swipeListener != null) {
                swipeListener.onSwipeStart(touchLayout.position);
            }
        }
        return touchState == STATE_SWIPE;
    }

    /** A row: the adapter's view over its menu buttons, which sit past the right edge until swiped. */
    private class MenuLayout extends FrameLayout {
        private final View content;
        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private int menuWidth;
        /**
         * Rewritten by MenuAdapter each time the row is bound, so callbacks report the current
         * position of a recycled row.
         */
        private int position;
        private float offset;
        private ValueAnimator animator;

        MenuLayout(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                // Sizes of 0 or less keep the default; positive ones are in sp, the unit
                // setTextSize(float) uses.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(item.getTitleSize());
                }
                if (item.getBackground() != 0) {
                    button.setBackgroundResource(item.getBackground());
                }
                final int index = i;
                button.setOnClickListener(v -> onMenuClick(index));
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // The menu goes in first at the right and the content after it, so the content draws
            // on top; the content keeps its own height, or wraps when it has no layout params.
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            setOffset(0);
        }

        void setOffset(float value) {
            // With a 300 px menu and offset 120, the content moves 120 px left and the menu sits
            // 180 px right of its place, so 120 px of buttons show beside the content.
            offset = Math.max(0, Math.min(menuWidth, value));
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
        }

        void open() {
            animateTo(menuWidth);
        }

        void close() {
            // Clears openLayout only when it points at this row, so closing one row never drops
            // another row's record.
            if (openLayout == this) {
                openLayout = null;
            }
            animateTo(0);
        }

        /**
         * Closes without animation, for recycled rows, so a new position never shows a previous
         * row's open menu.
         */
        void closeNow() {
            if (animator != null) {
                animator.cancel();
            }
            if (openLayout == this) {
                openLayout = null;
            }
            setOffset(0);
        }

        private void animateTo(float target) {
            // Cancels a running animation so two never fight over the offset; the new one runs 200
            // ms from the current offset.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
            animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
            animator.start();
        }

        private void onMenuClick(int index) {
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClick(position, menu, index);
            }
            close();
        }
    }

    /** Wraps each row of the given adapter in a MenuLayout with the menu for its view type. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            // The recycled row is closed first, and its inner content goes to the wrapped adapter
            // as the convert view.
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                layout.closeNow();
                View content = adapter.getView(position, layout.content, parent);
                // A new view from the adapter gets a new row and menu; a reused view keeps the old
                // row and menu, which fit because ListView recycles views only within one view
                // type.
                if (content != layout.content) {
                    SwipeMenu menu = buildMenu(position);
                    layout = new MenuLayout(content, menu);
                }
            } else {
                layout = new MenuLayout(adapter.getView(position, null, parent), buildMenu(position));
            }
            layout.position = position;
            return layout;
        }

        private SwipeMenu buildMenu(int position) {
            // Tagged with the view type so the creator can build different buttons per type; with
            // no creator the menu stays empty and the row cannot be swiped.
            SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            return menu;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, which keeps recycling, and so each reused menu,
            // within one type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
