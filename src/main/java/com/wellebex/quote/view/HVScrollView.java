/*
 * A HorizontalScrollView that tracks whether it is idle, being dragged or flinging. It also
 * records itself in OptionMarketPage's static fields on every touch, so the page knows which
 * side's scroller is driving. After the finger lifts, a runnable polls scrollX every 50 ms until
 * it stops changing. Only the active view forwards its scroll changes to the page.
 */
package com.wellebex.quote.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.wellebex.quote.page.OptionMarketPage;

public class HVScrollView extends HorizontalScrollView {

	private Handler handler = new Handler();
	private ScrollType scrollType = ScrollType.IDLE;
	private ScrollViewListener scrollListener;
	/**
	 * The far-off starting value makes the first check after a lift see a change and report FLING
	 * at least once.
	 */
	private int lastScrollX = -9999999;
	/**
	 * The static total is shared by all instances and adds the absolute position l on each change,
	 * not the distance moved.
	 */
	public static int totalScrollX;
	OptionMarketPage optionMarketPage;
	private Runnable flingChecker = new Runnable() {
		@Override
		public void run() {
			// For example, a scrollX of 300 on two checks in a row means scrolling has stopped, so
			// the state becomes IDLE and polling ends; a different value is stored and checked
			// again after 50 ms.
			if (HVScrollView.this.getScrollX() == lastScrollX) {
				scrollType = ScrollType.IDLE;
				if (scrollListener != null) {
					scrollListener.onScrollTypeChanged(scrollType);
				}
				handler.removeCallbacks(this);
			} else {
				scrollType = ScrollType.FLING;
				if (scrollListener != null) {
					scrollListener.onScrollTypeChanged(scrollType);
				}
				lastScrollX = HVScrollView.this.getScrollX();
				handler.postDelayed(this, 50);
			}
		}
	};

	public HVScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HVScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.post(flingChecker);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollType = ScrollType.TOUCH_SCROLL;
			if (scrollListener != null) {
				scrollListener.onScrollTypeChanged(scrollType);
			}
			// Dragging cancels any pending check, so fling polling only runs after ACTION_UP.
			handler.removeCallbacks(flingChecker);
			break;
		}

		// This runs for every touch action. The anchor becomes true for views in the left list and
		// false for views in the right list, and stays unchanged for a view in neither.
		OptionMarketPage.activeScrollView = this;
		for (HVScrollView hv : OptionMarketPage.leftScrollViews) {
			if (this == hv) {
				OptionMarketPage.scrollLeftAnchor = true;
				break;
			}
		}
		for (HVScrollView hv : OptionMarketPage.rightScrollViews) {
			if (this == hv) {
				OptionMarketPage.scrollLeftAnchor = false;
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Scroll changes from a view that is not active, or has no page set, skip the page and get
		// only the default handling.
		if (OptionMarketPage.activeScrollView == this && optionMarketPage != null) {
			optionMarketPage.onScrollChanged(l, t, oldl, oldt);
			totalScrollX += l;

		} else {
			super.onScrollChanged(l, t, oldl, oldt);
			totalScrollX += l;
		}

	}
	public void setOptionMarketPage(OptionMarketPage optionMarketPage){
		this.optionMarketPage=optionMarketPage;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public ScrollType getScrollType() {
		return scrollType;
	}

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollTypeChanged(ScrollType scrollType);
	}

}
