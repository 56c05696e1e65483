/*
 * Builds and draws a row of equal-width tabs with a colored underline, used to switch between
 * bank-to-futures and futures-to-bank transfer. Callers set the titles, and optionally images and
 * text size, then call setupTabs. That method creates one RelativeLayout per title holding a
 * TextView and an optional badge ImageView. A tap reports the tab position to the registered
 * onTitleClickListener, and updateIndicator moves the underline by recording a new selectedTab and
 * invalidating. Each onDraw restores every title's colors, highlights selectedTab according to the
 * theme flag, and draws the underline at indicatorX.
 */
package com.wellebex.trade.bank.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银期转账的TabView，用于银行转期货，期货转银行
 */
public class FuturesBankTradeView extends LinearLayout {

	/** 选项卡标题及标题个数控制 */
	private List<String> titles;
	/** 选项卡提示图标 */
	private List<Integer> images = new ArrayList<Integer>();
	/** 下标线起始位置 */
	private int indicatorX = 0;
	/** 选项卡索引 */
	private int tabIndex = 0;
	/** 文字大小 */
	private float textSize;
	/** 选项卡布局 */
	private LinearLayout tabContainer;
	/** 上次选中的Tabview */
	private RelativeLayout previousTab;
	/** 当前选中的Tabview */
	private RelativeLayout selectedTab;
	/**
	 * Stays true until the first onDraw with a nonzero tabIndex, which turns the starting index
	 * into a pixel offset once tab widths are known; after that only updateIndicator moves the
	 * underline.
	 */
	private boolean needsInitialOffset = true;
	/** TabView点击监听 */
	private onTitleClickListener titleClickListener;
	/**
	 * Created in setupTabs; onDraw sets its color from the theme flag and its stroke width again
	 * on every pass.
	 */
	private Paint indicatorPaint;
	/**
	 * Kept from the constructor so setupTabs and onDraw can create child views and look up colors
	 * and drawables later.
	 */
	private Context context;

	public FuturesBankTradeView(Context context) {
		super(context);
		this.context = context;
		// Default title size in pixels; setTextSize only reaches tabs built by a later setupTabs
		// call, where the size is applied with COMPLEX_UNIT_PX.
		textSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
	}

	public FuturesBankTradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		textSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	/**
	 * 设置TabView文字大小
	 * 
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/** 设置tabView的图标 */
	public void setImages(List<Integer> images) {
		this.images = images;
	}

	/**
	 * Must run after setTitles, because the loop reads titles.size(). The index should be a valid
	 * tab position: getChildAt returns null otherwise, and onDraw then fails when it reads the
	 * selected tab's child.
	 */
	public void setupTabs(int index) {
		this.tabIndex = index;
		// 第二个选项卡显示提示图标
		images.add(0);
		images.add(R.drawable.trade_tips_img);
		images.add(0);
		images.add(0);
		// The view is 1dp taller than the 37dp tab row; onDraw centers the underline 1dp above the
		// view's bottom edge.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				Tool.dpToPx(38.0f)));
		this.setOrientation(VERTICAL);

		this.setBackgroundColor(ColorUtils.getTabBackgroundColor());
		// 选项卡布局参数
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Tool.dpToPx(37.0f));

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(HORIZONTAL);

		tabContainer.setLayoutParams(layoutParams);

		tabContainer.setGravity(Gravity.CENTER);

		// 下标线画笔
		indicatorPaint = new Paint();
		indicatorPaint.setStrokeWidth(Tool.dpToPx(4.0f));
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(Color.BLUE);
		// Each tab gets zero width and weight 1, so all tabs share the row equally; onDraw and
		// updateIndicator rely on this when they multiply a position by one tab's width.
		for (int i = 0; i < titles.size(); i++) {
			RelativeLayout r_layout = new RelativeLayout(context);

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					0, Tool.dpToPx(37.0f));
			layoutParam.weight = 1;
			r_layout.setLayoutParams(layoutParam);

			// 实际的选项卡标题view
			TextView titleTextView = new TextView(context);
			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Tool.dpToPx(37.0f));
			titleTextView.setLayoutParams(params);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setText(titles.get(i));
			// The position is stored as a string tag and parsed back by tabClickListener to report
			// which tab was tapped.
			titleTextView.setTag("" + i);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleTextView
					.setTextColor(context.getResources().getColor(R.color._454545));

			titleTextView.setOnClickListener(tabClickListener);

			r_layout.addView(titleTextView);
			// A zero or missing entry means no badge. When a badge is added it becomes the
			// RelativeLayout's second child, which is where setTabBadgeVisibility looks for it.
			if (i < images.size() && images.get(i) != 0) {
				ImageView tiploImageView = new ImageView(context);
				Drawable imgTips = context.getResources().getDrawable(images.get(i));
				tiploImageView.setImageDrawable(imgTips);
				tiploImageView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								Tool.dpToPx(6.0f), Tool
										.dpToPx(6.0f)));
				r_layout.addView(tiploImageView);

				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tiploImageView
						.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				//设置提示图标的位置
				param.rightMargin = Tool.dpToPx(17.0f);
				param.topMargin = Tool.dpToPx(6.0f);
				tiploImageView.setLayoutParams(param);
			}
			tabContainer.addView(r_layout);
		}

		// Only the reference is recorded here; colors and the underline are applied on the first
		// draw.
		selectedTab = (RelativeLayout) tabContainer.getChildAt(tabIndex);
		addView(tabContainer);
		// LinearLayout skips onDraw by default, so without this neither the underline nor the tab
		// coloring would run.
		setWillNotDraw(false);
	}

	/** 重置选项卡颜色 */
	public void resetTabColors() {
		for (int i = 0; i < titles.size(); i++) {
			// The instanceof check skips positions where getChildAt returns null; child 0 is the
			// title TextView, because setupTabs adds it first.
			if(tabContainer.getChildAt(i) instanceof RelativeLayout){
			// 复原
				((TextView) ((RelativeLayout) (tabContainer.getChildAt(i)))
					.getChildAt(0)).setBackgroundColor(ColorUtils.getTabBackgroundColor());
				((TextView) ((RelativeLayout) (tabContainer.getChildAt(i)))
					.getChildAt(0)).setTextColor(ColorUtils.getTabTextColor());
			}
		}
	}

	/**
	 * 设置选项卡索引
	 * 
	 * @param i
	 */
	public void setTabIndex(int i) {
		// Out-of-range indexes are ignored. A valid index simulates a tap on the title, so the
		// registered listener receives it exactly as it would a user tap.
		if (tabContainer.getChildCount() > i) {
			((RelativeLayout) tabContainer.getChildAt(i)).getChildAt(0).performClick();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// previousTab is the tab highlighted on the last pass; its colors are restored here, and
		// resetTabColors then restores every tab.
		if (previousTab != null) {
			((TextView) previousTab.getChildAt(0))
					.setTextColor(ColorUtils.getTabTextColor());
			((TextView) previousTab.getChildAt(0))
					.setBackgroundColor(ColorUtils.getTabBackgroundColor());
		}
		resetTabColors();
		// A theme setting of "1" gives the selected tab the theme color and the underline the
		// _3491f6 color. Any other value, including a missing one, uses the selected-tab color and
		// _e96300.
		if ("1".equals(
				HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
			((TextView) selectedTab.getChildAt(0))
					.setBackgroundColor(ColorUtils.getThemeColor());
			indicatorPaint.setColor(context.getResources().getColor(R.color._3491f6));
		}else{
			((TextView) selectedTab.getChildAt(0))
				.setBackgroundColor(ColorUtils.getTabSelectedColor());
	
			indicatorPaint.setColor(context.getResources().getColor(R.color._e96300));
		}
		
		indicatorPaint.setStrokeWidth(Tool.dpToPx(4.0f));
		// Example: after setupTabs(1) with tabs 180px wide, the first draw puts the underline at x
		// 180. Clearing the flag keeps later redraws from overwriting positions set by
		// updateIndicator.
		if (tabIndex != 0 && needsInitialOffset) {
			indicatorX = tabIndex * selectedTab.getWidth();
			needsInitialOffset = false;
		}
		//画出下标线
		canvas.drawLine(indicatorX,
				getHeight() - Tool.dpToPx(1.0f),
				indicatorX + selectedTab.getWidth(),
				getHeight() - Tool.dpToPx(1.0f),
				indicatorPaint);
		// The underline is drawn before the superclass draw; child views are drawn after onDraw
		// returns.
		super.onDraw(canvas);

		// Recorded so the next pass can restore this tab's colors once updateIndicator has changed
		// selectedTab.
		previousTab = selectedTab;
	}

	/**
	 * 更新下标线位置
	 * 
	 * @param position
	 * @param offset
	 */
	public void updateIndicator(int position, float offset) {
		// The width comes from the tab selected before this call, which equals every other tab's
		// width because of the equal weights. Example: position 1, offset 0.5 and width 200 give
		// indicatorX 300, halfway between the second and third tabs.
		indicatorX = (int) ((position + offset) * selectedTab.getMeasuredWidth());
		selectedTab = (RelativeLayout) tabContainer.getChildAt(position);
		invalidate();
	}

	/** 选项卡点击事件 */
	OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title listener must be set before any tap, because it is called without a null
			// check.
			titleClickListener.onTitleClick(Integer.parseInt(v.getTag()
					.toString()));
		}
	};

	public onTitleClickListener getTitleClickListener() {
		return titleClickListener;
	}

	public void setTitleClickListener(onTitleClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
	}

	/**
	 * 点击事件监听
	 */
	public interface onTitleClickListener {
		public void onTitleClick(int titlePosition);
	}

	/**
	 * visible takes a View visibility constant. An index without a tab, or a tab without a badge,
	 * leaves everything unchanged.
	 */
	public void setTabBadgeVisibility(int index, int visible) {
		RelativeLayout child = ((RelativeLayout) tabContainer.getChildAt(index));
		if (child != null) {
			ImageView tipImageView = (ImageView) child.getChildAt(1);
			if (tipImageView != null) {
				tipImageView.setVisibility(visible);
			}
		}
	}
}
