/*
 * A horizontal strip of futures index names with left and right scroll buttons. The three-argument
 * constructor inflates the layout and calls getIndexData, which fills a RadioGroup with one button
 * per name from QuoteTools. It hides the strip when there are none. The buttons scroll by
 * scrollStep, which starts at 100 px and is reset after layout to five button widths.
 */
package com.wellebex.quote.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.common.model.MoreItem;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.utils.QuoteTools;

import java.util.List;

/**
 * 指数横向滑动View
 */
public class HorizontalTitleView extends LinearLayout {

	private View contentView;
	/**
	 * Only the three-argument constructor sets this and the views, so getIndexData needs that
	 * constructor.
	 */
	private Context context;
	private int scrollStep = 100;

	public HorizontalTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private HorizontalScrollView scrollView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private MoreItem moreItem;
	private OnClickListener clickListener;

	public HorizontalTitleView(Context context) {
		super(context);
	}

	public HorizontalTitleView(Context context, MoreItem item, OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.moreItem = item;
		this.clickListener = clickListener;
		setBackgroundColor(ColorUtils.getBackgroundColor());
		contentView = LayoutInflater.from(context).inflate(R.layout.qihuolist_downlayout, this);

		leftButton = (ImageButton) contentView.findViewById(R.id.leftbutton);
		rightButton = (ImageButton) contentView.findViewById(R.id.rightbutton);
		scrollView = (HorizontalScrollView) contentView.findViewById(R.id.hslayout);
		getIndexData();

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, from scrollX 80 with a step of 100 the target is clamped to 0.
				float newScrollX = scrollView.getScrollX() - scrollStep;
				if (newScrollX < 0) {
					newScrollX = 0;
				}
				scrollView.smoothScrollTo((int) newScrollX, 0);
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float newScrollX = scrollView.getScrollX() + scrollStep;
				// The upper clamp uses the full content width; HorizontalScrollView limits the
				// actual scroll to its own maximum.
				if (newScrollX > scrollView.getChildAt(0).getWidth()) {
					newScrollX = scrollView.getChildAt(0).getWidth();
				}
				scrollView.smoothScrollTo((int) newScrollX, 0);

			}
		});

	}

	public void getIndexData() {
		// Clearing first lets repeated calls rebuild the buttons instead of stacking groups.
		scrollView.removeAllViews();
		List<String> indexList = QuoteTools.getFutureMarketIndexes(moreItem.getName());
		if (indexList.isEmpty()) {
			// Nothing in this class makes the strip visible again after this.
			setVisibility(View.GONE);
		} else {
			RadioGroup radioGroup = new RadioGroup(context);
			for (int i = 0; indexList.size() > i; i++) {
				RadioButton rb = new RadioButton(context);

				// A transparent button drawable hides the radio circle, so only the text shows.
				Drawable normalDrawable = getResources().getDrawable(android.R.color.transparent);

				rb.setButtonDrawable(normalDrawable);

				rb.setText(indexList.get(i));
				rb.setTextSize(18);
				// The tag tells the skin module which text-colour and background resources to
				// apply to this button.
				rb.setTag(R.id.skin_tag_id, "skin:tc_quote_bottom_index:textColor|skin:bg_quote_bottom_index:background");
				rb.setPadding(Tool.dpToPx(13), 0, Tool.dpToPx(13), 0);
				rb.setGravity(Gravity.CENTER);
				if (clickListener != null) {
					rb.setOnClickListener(clickListener);
				}

				radioGroup.addView(rb, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			radioGroup.setOrientation(LinearLayout.HORIZONTAL);
			scrollView.addView(radioGroup);

			// The listener removes itself on its first call, so the step is set once after layout;
			// for example, a first button 120 px wide gives a step of 600.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					ViewGroup itemGroup = (ViewGroup) scrollView.getChildAt(0);
					if (itemGroup.getChildCount() > 0) {
						View v = itemGroup.getChildAt(0);

						scrollStep = v.getWidth() * 5;
					}
				}
			});

		}
	}

}
