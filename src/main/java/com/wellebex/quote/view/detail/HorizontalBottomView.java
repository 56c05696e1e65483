/*
 * Builds a horizontally scrolling strip of K-line period radio buttons, flanked by left and right
 * arrow buttons that nudge the scroll position. The four-argument constructor inflates the layout,
 * applies the current skin, reads the default period from runtime config and wires the arrows;
 * only it sets the context and child views, so setStock relies on it having run. setStock then
 * reloads the period labels, turns Chinese minute/hour units into "m"/"h", appends a "+" entry and
 * rebuilds every button. Each button shares the caller's checked-change listener, and one default
 * button is checked once the strip is built.
 */
package com.wellebex.quote.view.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBottomView extends LinearLayout {

    /**
     * Kept from the constructor and passed to normalizeTimeLabels, which does not read it.
     */
    private String klinePeriod;

    private Context context;
    private View rootView;
    // 左移按钮
    private ImageButton leftButton;
    // 右移按钮
    private ImageButton rightButton;
    // 页面最下方的滑动条
    private HorizontalScrollView scrollView;
    // 滑动条的偏移量
    private float scrollOffset = 0f;
    /**
     * Reassigned for each button in rebuildButtons, so after a rebuild it holds the last button,
     * the "+" entry.
     */
    private RadioButton currentRadioButton;
    private List<String> timeOptions = new ArrayList<String>();
    /**
     * Fixed once in the constructor from the skin name, so a later skin switch does not change the
     * backgrounds or divider colours of rebuilt buttons.
     */
    private boolean isDayTheme = true;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // radio 之间的分割线
    private View dividerView;
    private String defaultKlineDate;
    // stock对象
    Stock stock;

    private void loadTimeOptions() {
        //更新数据前 先清空数据
        timeOptions = new ArrayList<String>();
        timeOptions.clear();
        // The list comes straight from the runtime config, so the earlier fresh list is replaced
        // here.
        timeOptions = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
        // A "+" label is always appended, so it becomes the last button in the strip.
        timeOptions.add("+");
        for (int i = 0; i < timeOptions.size(); i++) {
            // For example, "5分钟" becomes "5m" and "1小时" becomes "1h"; labels with neither unit
            // stay unchanged.
            if (timeOptions.get(i).contains("分钟")) {
                timeOptions.set(i, timeOptions.get(i).replace("分钟", "m"));
            } else if (timeOptions.get(i).contains("小时")) {
                timeOptions.set(i, timeOptions.get(i).replace("小时", "h"));
            }
        }
    }

    public HorizontalBottomView(Context context) {
        super(context);
    }

    public HorizontalBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBottomView(Context context, String klinePeriod, CompoundButton.OnCheckedChangeListener listener, Stock stock) {
        super(context);
        this.context = context;
        checkedChangeListener = listener;
        isDayTheme = SkinManager.getInstance().getCurrentSkinName().equals("day");
        defaultKlineDate = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
        rootView = LayoutInflater.from(context).inflate(
                R.layout.qihuolist_downlayout, this);
        SkinManager.getInstance().applySkin(rootView);

        leftButton = (ImageButton) rootView.findViewById(R.id.leftbutton);
        rightButton = (ImageButton) rootView.findViewById(R.id.rightbutton);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hslayout);
        this.klinePeriod = klinePeriod;
        this.stock = stock;
        // 点击左移按钮
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // scrollOffset only changes through these two buttons, so a finger swipe on the
                // strip does not move it; each click shifts the target by 60 px.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else {
                    scrollOffset -= 60;
                }
                scrollView.smoothScrollTo((int) scrollOffset, 0);
            }
        });

        // 点击右移按钮
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamping uses the visible width of the scroll view, not the width of its
                // content.
                if (scrollOffset > scrollView.getWidth()) {
                    scrollOffset = scrollView.getWidth();
                } else {
                    scrollOffset += 60;
                }
                scrollView.smoothScrollTo((int) scrollOffset, 0);
            }
        });

    }

    /**
     * 处理时间单位
     *
     * @param times 时间周期列表
     * @param type  K线周期
     */
    private void normalizeTimeLabels(List<String> times, String type) {

        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).contains("分钟")) {
                times.get(i).replace("分钟", "m");
            } else if (times.get(i).contains("小时")) {
                times.get(i).replace("小时", "h");
            }
        }
    }


    public void setStock(Stock stock) {
        this.stock = stock;
        loadTimeOptions();
        normalizeTimeLabels(timeOptions, klinePeriod);
        rebuildButtons();
    }

    /**
     * 横向滑动View布局
     */
    private void rebuildButtons() {
        // A HorizontalScrollView takes only one direct child, so the old RadioGroup must be
        // removed before the new one is added.
        scrollView.removeAllViews();
        RadioGroup lay_layout = new RadioGroup(context);
        // 需要选中的按钮
        RadioButton defaultButton = null;
        for (int i = 0; i < timeOptions.size(); i++) {
            currentRadioButton = new RadioButton(context);

            // Fallback default: the eleventh button, taken only if no earlier label matched the
            // configured default period.
            if (defaultButton == null && i == 10) {
                defaultButton = currentRadioButton;
            }

            currentRadioButton.setButtonDrawable(null);
            currentRadioButton.setText(timeOptions.get(i));
            // The tag is the label's index in timeOptions, including the trailing "+", so the
            // listener can tell which period was picked.
            currentRadioButton.setTag(i);
            if (isDayTheme) {
                currentRadioButton.setTextColor(context.getResources().getColor(
                        R.color.choutitextcolor));
                currentRadioButton.setClickable(true);
                currentRadioButton.setBackgroundResource(R.drawable.bg_quote_bottom_kline_time_day);
            } else {
                currentRadioButton
                        .setTextColor(context.getResources().getColor(
                                R.color.choutitextcolor));
                currentRadioButton.setClickable(true);
                currentRadioButton.setBackgroundResource(R.drawable.bg_quote_bottom_kline_time_night);
            }
            int screenWidth = Tool.getScreenWidth();
            int buttonWidth;
            // With six or more labels each button gets a sixth of the screen and the strip
            // scrolls. For example, 1080 px and 8 labels give 180 px each; 4 labels give 270 px
            // each and fill the screen exactly.
            if (timeOptions.size() >= 6) {
                buttonWidth = screenWidth / 6;
            } else {
                buttonWidth = screenWidth / timeOptions.size();
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    buttonWidth, LayoutParams.MATCH_PARENT);
            currentRadioButton.setLayoutParams(lp);
            // Compared against the converted label; a match overrides the index-10 fallback, even
            // when it comes later in the list.
            if (defaultKlineDate.equals(timeOptions.get(i))) {
                defaultButton = currentRadioButton;
            }
            currentRadioButton.setGravity(Gravity.CENTER);
            lay_layout.addView(currentRadioButton);

            dividerView = new View(context);
            if (isDayTheme) {
                dividerView.setBackgroundColor(0xffebebeb);
            } else {
                dividerView.setBackgroundColor(0xff0d0f14);

            }
            LinearLayout.LayoutParams viewlp = new LayoutParams(Tool.dpToPx(0.5f), LayoutParams.MATCH_PARENT);
            dividerView.setLayoutParams(viewlp);
            // Dividers sit only between buttons, never after the last one.
            if (i < timeOptions.size() - 1) {
                lay_layout.addView(dividerView);
            }

            // The listener is attached before the default is checked below, so checking the
            // default also fires the caller's listener.
            currentRadioButton.setOnCheckedChangeListener(checkedChangeListener);

        }
        // clearCheck runs first, so the default is the only checked button afterwards.
        lay_layout.clearCheck();
        if (defaultButton != null)
            defaultButton.setChecked(true);

        lay_layout.setOrientation(LinearLayout.HORIZONTAL);

        scrollView.addView(lay_layout);
    }

}
