/*
 * Inflates the header layout, sets its background from the "app_theme_style" and "info_header_bg"
 * settings, and adds it to this view; both browser views insert it at the top of their layouts.
 */
package com.wellebex.main.baseView.mainInfo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.wellebex.business.home.base.HomeHeadBaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;

public class HybridBrowserTitle extends HomeHeadBaseView {
    public HybridBrowserTitle(Context context) {
        super(context);
    }

    public HybridBrowserTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridBrowserTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // Inflated with no parent, so the layout root's own params are dropped and addView below
        // applies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.hybrid_browser_title_layout, null);
        // 主题样式为1时，背景颜色为3491f6
        String theme=HsConfiguration.getInstance().getParamConfig().getConfig(
                "app_theme_style");
        if("1".equals(theme)) {
            view.setBackgroundResource(R.color._3491f6);
        }

        // Applied after the theme check, so any non-empty value replaces the theme colour;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "3491f6" without a leading #.
        String headColor = HsConfiguration.getInstance().getParamConfig().getConfig("info_header_bg");
        if (!TextUtils.isEmpty(headColor)) {
            view.setBackgroundColor(Color.parseColor(headColor));
        }
        addView(view);
    }
}
