/*
 * Draws the trade home header with a refresh button and a more entry, and sets its background from
 * configuration. A tap on refresh logs the event, sets the shared TradeRunTimeValue flag, asks the
 * listener to reload, and spins the button while it is disabled. stopRefreshAnimation must be
 * called afterwards to stop the spin and make the button clickable again.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.business.home.base.HomeHeadBaseView;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;

/**
 * 交易首页标题View
 */
public class TradeHeaderView extends HomeHeadBaseView implements View.OnClickListener {

    /**
     * 根布局
     */
    private LinearLayout rootView;
    /**
     * 刷新按钮
     */
    private ImageView refreshButton;
    /**
     * 刷新 动画
     */
    private RotateAnimation refreshAnimation;


    /**
     * 刷新监听
     */
    private FutureTradeMiddleListener listener;

    public TradeHeaderView(Context context) {
        super(context);
    }

    public TradeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // 给控件设置布局
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.trade_header_layout, this);
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh_button);
        // Both buttons share this view as listener and are told apart by id in onClick.
        refreshButton.setOnClickListener(this);

        rootView.findViewById(R.id.trade_more).setOnClickListener(this);

    }

    public void applyTheme(){
        // Style "1" always uses the theme header resource. Otherwise the configured color is used,
        // unless it is empty or skinType is 2.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            rootView.setBackgroundResource(ColorUtils.getThemeHeaderBackgroundRes());
        } else {
            String infoHeaderBg = HsConfiguration.getInstance().getParamConfig().getConfig("info_header_bg");
            if (TextUtils.isEmpty(infoHeaderBg) || ColorUtils.skinType == 2) {
                rootView.setBackgroundResource(ColorUtils.getHeaderBackgroundRes());
            } else {
                // The configured value must be a string that Color.parseColor accepts, such as
                // #RRGGBB, or this call throws.
                rootView.setBackgroundColor(Color.parseColor(infoHeaderBg));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_button) {
            UserLogUtils.getInstance().logEvent("交易刷新");
            refresh();
        } else if (id == R.id.trade_more) {
            ForwardUtils.forward(context, "trademore");
        }
    }

    public void setListener(FutureTradeMiddleListener listener) {
        this.listener = listener;
    }


    /**
     * 刷新
     */
    public void refresh() {
        SchemeUtils.getInstance().setFromScheme(false);
        SchemeUtils.getInstance().setSchemeUrl("");

        TradeRunTimeValue.needRefresh = true;
        MobclickAgentUtils.onEvent(context, "trade_refresh");
        if (listener != null) {
            listener.onRefresh();
        }
        // Clearing first restarts the spin when a refresh comes in while one is already running.
        refreshButton.clearAnimation();
        // The button stays unclickable until stopRefreshAnimation runs, which blocks repeated
        // taps; calls to refresh() from code still go through.
        refreshButton.setClickable(false);
        // Loaded on the first refresh and reused after that.
        if (refreshAnimation == null) {
            refreshAnimation = (RotateAnimation) AnimationUtils.loadAnimation(refreshButton.getContext(), R.anim.refresh_rotating);
        }
        refreshButton.startAnimation(refreshAnimation);
    }

    /**
     * 结束刷新动画
     */
    public void stopRefreshAnimation() {
        refreshButton.clearAnimation();
        refreshButton.setClickable(true);
    }

}
