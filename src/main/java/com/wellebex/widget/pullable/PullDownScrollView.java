/*
 * A LinearLayout that adds a pull-to-refresh header as its first child and watches vertical drags.
 * onInterceptTouchEvent records the touch-down and, through startDrag, claims the gesture once it
 * passes the touch slop in a direction the content cannot scroll. From then on onTouchEvent moves
 * the header and walks state from idle through pull and release to refreshing. setHeaderShown
 * moves the header through its negative top margin, and showState keeps the label and spinner in
 * step with state.
 */
package com.wellebex.widget.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.widget.R;

/**
 * Vertical container for scrolling content. Pulling down while the content is at its top
 * uncovers a header; releasing it once fully shown starts a refresh (RefreshListener.onRefresh)
 * that lasts until finishRefresh. Pulling up at the bottom asks for more (onLoadMore) unless
 * that is switched off.
 */
public class PullDownScrollView extends LinearLayout {

    /**
     * onRefresh comes once per released pull, and the view stays in the refreshing state until
     * finishRefresh is called.
     */
    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);

        void onLoadMore(PullDownScrollView view);
    }

    /**
     * Idle and pull collapse the header when let go; release starts a refresh on lift; refreshing
     * blocks new pull-downs.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Direction the current gesture was claimed for; DRAG_NONE until startDrag decides, and reset
     * on each touch-down and at the end of each gesture.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final int touchSlop;
    private RefreshListener refreshListener;
    private boolean loadMoreEnabled = true;
    private View header;
    private TextView stateText;
    private TextView timeText;
    private ProgressBar progressBar;
    /**
     * Natural header height, measured once; stays zero until setPullDownElastic runs.
     */
    private int headerHeight;
    private int state = STATE_IDLE;
    private int drag = DRAG_NONE;
    /**
     * Shared by both touch methods, since the touch-down usually arrives through
     * onInterceptTouchEvent before onTouchEvent sees any move.
     */
    private float downY;

    public PullDownScrollView(Context context) {
        this(context, null);
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /** Adds the pull-down header, inflated with the given context; pulling does nothing before. */
    public void setPullDownElastic(Context context) {
        // A second call keeps the first header, so the header views are never replaced.
        if (header != null) {
            return;
        }
        header = LayoutInflater.from(context).inflate(R.layout.pull_down_header, this, false);
        stateText = header.findViewById(R.id.pull_down_state);
        timeText = header.findViewById(R.id.pull_down_time);
        progressBar = header.findViewById(R.id.pull_down_progress);
        // Unspecified specs give the header's natural height before any layout pass; a top margin
        // of minus that height hides it just above the content, and index 0 keeps it ahead of the
        // content child.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        addView(header, 0, lp);
    }

    /** Ends the refresh, hides the header and shows when the content was last updated. */
    public void finishRefresh(String updateTime) {
        if (header == null) {
            return;
        }
        // State is reset before showState so the spinner hides and the label returns to the pull
        // prompt.
        state = STATE_IDLE;
        timeText.setText(getContext().getString(R.string.pull_down_last_update, updateTime));
        showState();
        setHeaderShown(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returns false so the child still gets the touch-down and can handle taps; only a
                // move can take the gesture.
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY() - downY);
                // Returning true makes the framework cancel the child and send the rest of the
                // gesture to onTouchEvent.
                return drag != DRAG_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            // Reached when no child took the touch-down; returning true keeps the rest of the
            // gesture coming here, where startDrag then classifies it.
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    startDrag(dy);
                }
                if (drag == DRAG_DOWN) {
                    // The header follows at half the finger distance, never below zero; with a 100
                    // px header a 150 px drag shows 75 px (pull) and a 240 px drag shows 120 px,
                    // which switches to release.
                    int shown = (int) Math.max(0, dy / 2);
                    setHeaderShown(shown);
                    state = shown >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    showState();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag == DRAG_DOWN) {
                    // A refresh starts only on a real lift; a cancel, or letting go before the
                    // header is fully out, collapses it.
                    if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        state = STATE_REFRESHING;
                        showState();
                        setHeaderShown(headerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        state = STATE_IDLE;
                        setHeaderShown(0);
                    }
                } else if (drag == DRAG_UP && -dy > touchSlop * 3 && refreshListener != null) {
                    refreshListener.onLoadMore(this);
                }
                drag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float dy) {
        // The content is the child after the header, or the first child when there is no header.
        View content = getChildAt(header == null ? 0 : 1);
        // canScrollVertically(-1) false means the content is at its top; a missing content child
        // counts as being at the top.
        if (dy > touchSlop && header != null && state != STATE_REFRESHING
                && (content == null || !content.canScrollVertically(-1))) {
            drag = DRAG_DOWN;
        } else if (dy < -touchSlop && loadMoreEnabled
                && (content == null || !content.canScrollVertically(1))) {
            drag = DRAG_UP;
        }
    }

    private void setHeaderShown(int shown) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Shown 0 gives -headerHeight (hidden) and headerHeight gives 0; anything past twice the
        // height is capped, so at most one header height of extra space opens above it.
        lp.topMargin = Math.min(shown, headerHeight * 2) - headerHeight;
        header.setLayoutParams(lp);
    }

    private void showState() {
        // The spinner shows only while refreshing; idle and pull share the pull prompt.
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_RELEASE) {
            stateText.setText(R.string.pull_down_release);
        } else if (state == STATE_REFRESHING) {
            stateText.setText(R.string.pull_down_refreshing);
        } else {
            stateText.setText(R.string.pull_down_to_refresh);
        }
    }
}
