/*
 * A trade-screen header with a title, a refresh button, a "more" button and a back button that
 * starts hidden. Tapping refresh resets the scheme state, sets TradeRunTimeValue.needRefresh, logs
 * the event, asks the FutureTradeMiddleListener to reload and spins the refresh icon. The icon
 * stays unclickable until stopRefreshAnimation re-enables it, so the owner must call that method
 * once loading ends. setListener must be called before any refresh, because refresh calls the
 * listener without a null check.
 */
package com.wellebex.trade.gtja;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.view.TradeHeaderView;

public class GTTradeHeaderView extends TradeHeaderView implements View.OnClickListener {

    private TextView titleView;

    private ImageView refreshButton;

    private Context context;

    private LinearLayout headerLayout;

    private ImageButton backButton;
    private FutureTradeMiddleListener middleListener;
    private ImageView moreButton;

    /**
     * Loaded once on the first refresh and reused after that.
     */
    RotateAnimation rotateAnimation;

    private boolean refreshing = false;

    public GTTradeHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public GTTradeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GTTradeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void initView() {
        headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.gtja_trade_header_layout, this);
        titleView = (TextView) headerLayout.findViewById(R.id.title);
        refreshButton = (ImageView) headerLayout.findViewById(R.id.refresh_button);
        moreButton = (ImageView) headerLayout.findViewById(R.id.trade_more);

        refreshButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        backButton = (ImageButton) headerLayout.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // Hidden here, so the back branch in onClick runs only if other code makes this button
        // visible.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void applyTheme() {
        // Only the exact value "1" selects the themed background; a missing or different value
        // gives the default header.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig(
                "app_theme_style"))) {
            headerLayout.setBackgroundResource(ColorUtils.getThemeHeaderBackgroundRes());
        } else {
            headerLayout.setBackgroundResource(ColorUtils.getHeaderBackgroundRes());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button finishes the screen only when the context is an AbstractBaseActivity;
        // otherwise the tap does nothing.
        if (id == R.id.refresh_button) {
            refresh();
        } else if (id == R.id.trade_more) {
            ForwardUtils.forward(context, "trademore");
        } else if (id == R.id.back_button && context instanceof AbstractBaseActivity) {//返回按钮
            ((AbstractBaseActivity) context).finish();
        }
    }

    @Override
    public void setListener(FutureTradeMiddleListener middleListener) {
        this.middleListener = middleListener;
    }

    @Override
    public void stopRefreshAnimation() {
        refreshButton.clearAnimation();
        refreshButton.setClickable(true);
        this.refreshing = false;
    }

    @Override
    public void refresh() {
        // Clears the from-scheme flag and the scheme URL, so the reload does not carry state from
        // an earlier scheme launch.
        SchemeUtils.getInstance().setFromScheme(false);
        SchemeUtils.getInstance().setSchemeUrl("");
        TradeRunTimeValue.needRefresh = true;
        MobclickAgentUtils.onEvent(this.context, "trade_refresh");
        middleListener.onRefresh();
        // Any running spin is cleared before restarting it, and the button is disabled so repeated
        // taps cannot start overlapping refreshes.
        refreshButton.clearAnimation();
        refreshing = true;
        refreshButton.setClickable(false);
        if (rotateAnimation == null) {
            rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                    refreshButton.getContext(), R.anim.refresh_rotating);
        }
        refreshButton.startAnimation(rotateAnimation);
    }
}
