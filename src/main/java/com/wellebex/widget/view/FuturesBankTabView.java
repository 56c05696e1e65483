/*
 * Draws a row of equal-width text tabs with a coloured underline under the selected tab and a thin
 * divider along the bottom. setTitles, and optionally setLicaiFlag and setSelectColor, are called
 * before buildTabs, which creates one TextView per title. onDraw reads selectedView and linePaint,
 * so buildTabs must run before the first draw. A tab click reports its index to the title
 * listener, and updateIndicator slides the underline by a fractional tab position.
 */
package com.wellebex.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.widget.R;

import java.util.List;

/**
 * tab 页按钮切换-三方银行
 */
public class FuturesBankTabView extends LinearLayout {
    private List<String> titles;
    private Paint linePaint;
    /**
     * Horizontal pixel distance from the first tab to the underlined tab; when resting on a tab it
     * equals the index times the tab width.
     */
    private int scrollOffset = 0;
    private LinearLayout tabContainer;
    private TextView selectedView, lastSelectedView;
    private int selectedIndex = 0;
    /**
     * Lets onDraw compute the starting offset for a non-zero initial index only once, because tab
     * widths are known only after layout.
     */
    private boolean firstDraw = true;
    /**
     * Switches to taller tabs, larger text and other colours. buildTabs reads it, so it must be
     * set before buildTabs runs.
     */
    private boolean licaiFlag = false;
    private onTitleClickListener titleClickListener;
    /**
     * Colour of the selected tab and its line when set; the theme colour and licaiFlag still win.
     */
    private Integer selectColor;
    /**
     * Read once at construction; a value of "1" makes onDraw use the theme colour for the
     * selection.
     */
    private String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig(
            "app_theme_style");

    public FuturesBankTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FuturesBankTabView(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidate();
    }

    public void setLicaiFlag(boolean licaiFlag) {
        this.licaiFlag = licaiFlag;
    }

    /**
     * Height is 30 dp, or 40 dp with licaiFlag. The same LayoutParams object is applied to both
     * this view and the inner tab container.
     */
    public void buildTabs(int currentIndex) {
        this.selectedIndex = currentIndex;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Tool.dpToPx(30));
        if (licaiFlag)
            layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Tool.dpToPx(40));
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.color_f6f6f8));
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        tabContainer.setLayoutParams(layoutParams);
        tabContainer.setGravity(Gravity.CENTER);

        linePaint = new Paint();
        // onDraw replaces this width with 2 dp on every draw.
        linePaint.setStrokeWidth(Tool.dpToPx(4));
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLUE);
        for (int i = 0; i < titles.size(); i++) {
            TextView tabText = new TextView(context);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 makes every tab equally wide, which the offset arithmetic
            // in onDraw and updateIndicator relies on.
            LayoutParams tabParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            tabParams.weight = 1;
            tabParams.gravity = Gravity.CENTER_VERTICAL;
            tabText.setLayoutParams(tabParams);
            tabText.setGravity(Gravity.CENTER);
            tabText.setText(titles.get(i));
            // The index is stored as a String tag and parsed back in tabClickListener.
            tabText.setTag(i + "");
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
            tabText.setTextColor(context.getResources().getColor(R.color._454545));
            if (licaiFlag) {
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                tabText.setTextColor(context.getResources().getColor(R.color.text_self_information));
            }
            tabText.setOnClickListener(tabClickListener);
            tabContainer.addView(tabText);
        }
        // currentIndex must lie within titles, since onDraw uses this view.
        selectedView = (TextView) tabContainer.getChildAt(currentIndex);
        addView(tabContainer);
        setMinimumHeight((int) getResources().getDimension(R.dimen.product_detail_button));
        // A LinearLayout skips onDraw by default; this turns drawing on so the underline is
        // painted.
        setWillNotDraw(false);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String text = "" + selectedView.getText();
        // Restores the default text colour of the previously drawn selection before the new one is
        // coloured.
        if (lastSelectedView != null) {
            lastSelectedView.setTextColor(context.getResources().getColor(R.color._454545));
            if (licaiFlag) {
                lastSelectedView.setTextColor(context.getResources().getColor(R.color.text_self_information));
            }
        }
        // Colour precedence, where the last write wins: red first, then selectColor, then theme
        // style "1", then licaiFlag.
        selectedView.setTextColor(context.getResources().getColor(R.color.future_red));
        linePaint.setColor(context.getResources().getColor(R.color.future_red));
        if (selectColor != null) {
            selectedView.setTextColor(selectColor);
            linePaint.setColor(selectColor);
        }

        if ("1".equals(themeStyle)) {
            selectedView.setTextColor(ColorUtils.getThemeColor());
            linePaint.setColor(ColorUtils.getThemeColor());
        }
        if (licaiFlag) {
            selectedView.setTextColor(context.getResources().getColor(R.color.bottom_press));
            linePaint.setColor(context.getResources().getColor(R.color.bottom_press));
        }

        // Measured with a fresh Paint at its default text size rather than the tab's own size. The
        // result is then converted from dp and used as the underline's half-length on each side of
        // the tab centre.
        float linewidth = paint.measureText(text);
        linePaint.setStrokeWidth(Tool.dpToPx(2));

        // Example: three 300 px tabs with selectedIndex 2 give a scrollOffset of 600, so the
        // underline centres at 150 + 600 = 750.
        if (selectedIndex != 0 && firstDraw) {
            scrollOffset = (selectedIndex) * selectedView.getWidth();
            firstDraw = false;
        }
        canvas.drawLine((selectedView.getWidth() / 2 + scrollOffset)
                        - Tool.dpToPx(linewidth), getHeight() - Tool.dpToPx(1),
                (selectedView.getWidth() / 2 + scrollOffset)
                        + Tool.dpToPx(linewidth), getHeight() - Tool.dpToPx(1), linePaint);
        // After the underline, the same Paint draws a 1 px divider across the screen width at the
        // bottom edge.
        linePaint.setColor(ColorUtils.getColor(R.color._d6d6d9));
        linePaint.setStrokeWidth(1);
        canvas.drawLine(0, getHeight(), Tool.getScreenWidth(), getHeight(), linePaint);
        super.onDraw(canvas);
        // Remembered so the next draw can reset this tab's colour.
        lastSelectedView = selectedView;
    }

    /**
     * The offset is (position + positionOffset) times the width of the current tab. With 300 px
     * tabs, position 1 and offset 0.5 give 450, which centres the underline at 600, halfway
     * between tabs 1 and 2. selectedView then becomes the tab at position.
     */
    public void updateIndicator(int position, float positionOffset) {
        scrollOffset = (int) ((position + positionOffset) * selectedView
                .getMeasuredWidth());
        selectedView = (TextView) tabContainer.getChildAt(position);
        invalidate();
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // titleClickListener must be set before any tab is clicked.
            titleClickListener.onTitleClick(Integer.parseInt(v.getTag().toString()));
        }
    };

    public interface onTitleClickListener {
        void onTitleClick(int position);
    }

    public onTitleClickListener getTitleClickListener() {
        return titleClickListener;
    }

    public void setTitleClickListener(onTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }
}
