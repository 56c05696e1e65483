/*
 * Shows the current futures account's equity, available funds and margin usage rate in a clickable
 * title strip. loadTradeQuery fetches the session account's asset record into the shared
 * tradeQuery field and draws its raw values. setMoneyChange later redraws the figures on the UI
 * thread with a new floating profit folded in, and it does nothing until a record has been loaded.
 * Both drawing paths read from the record's first row, treat missing or unparsable numbers as 0,
 * and touch a TextView only when its whole-number text changes. Tapping the strip opens the funds
 * page with the last value given to setDingShiFuYing.
 */
package com.wellebex.trade.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;

public class FutureTradeTitleView extends LinearLayout {
    private final Context context;
    private View rootView;
    //权益
    private AutofitTextView quanyiText;
    //可用
    private AutofitTextView keyongText;
    //使用率
    private TextView shiyonglvText;
    //资金信息
    private TradeQuery tradeQuery;

    /**
     * 定时浮盈， 有 定时浮盈的浮盈值，没有 定时浮盈的 0
     */
    private String dingShiFuYing = "0";
    //当盈利时是否加到可用中
    private boolean isAddProfit = false;

    public FutureTradeTitleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FutureTradeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Because the parent passed is this view, inflate attaches the layout and returns this
        // same view, so rootView is the view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.future_trade_title_view_new, this);
        // Read once at construction, so a later config change only affects views created after it.
        isAddProfit = HsConfiguration.getInstance().getParamConfig().getBoolean("is_add_profit");
        keyongText = (AutofitTextView) findViewById(R.id.tv_keyong);
        quanyiText = (AutofitTextView) findViewById(R.id.tv_quanyi);
        shiyonglvText = (TextView) findViewById(R.id.tv_shiyonglv);
        // Converts 12dp to pixels so the auto-fitted numbers shrink no further than that size on
        // any screen density.
        keyongText.setMinTextSize(Tool.dpToPx(12.0F));
        quanyiText.setMinTextSize(Tool.dpToPx(12.0F));
        findViewById(R.id.title_view).setOnClickListener(view -> onTitleClick(view));
    }

    private void onTitleClick(View view) {
        MobclickAgentUtils.onEvent(context, "trade_money_inquiry");

        Intent intent = new Intent();
            // Passes the last string set by setDingShiFuYing to the target page, or "0" if it was
            // never set.
            intent.putExtra("dingshifuying", dingShiFuYing);
            ForwardUtils.forward(getContext(), "1-21-32", intent);
            // Resets the shared scheme flag and URL after forwarding.
            SchemeUtils.getInstance().setFromScheme(false);
            SchemeUtils.getInstance().setSchemeUrl("");

    }

    /**
     * 换肤
     */
    public void applyTheme() {
        // Every color is read from ColorUtils at call time, so calling this again after a skin
        // change repaints the whole strip.
        rootView.setBackgroundColor(ColorUtils.getTradeTitleBackgroundColor());
        keyongText.setTextColor(ColorUtils.getTradeTitleTextColor());
        quanyiText.setTextColor(ColorUtils.getTradeTitleTextColor());
        shiyonglvText.setTextColor(ColorUtils.getTradeTitleTextColor());

        ((TextView) rootView.findViewById(R.id.quanyi_label)).setTextColor(ColorUtils.getTradeTitleTextColor());
        ((TextView) rootView.findViewById(R.id.keyong_label)).setTextColor(ColorUtils.getTradeTitleTextColor());
        ((TextView) rootView.findViewById(R.id.shiyonglv_label)).setTextColor(ColorUtils.getTradeTitleTextColor());

        rootView.findViewById(R.id.divider1).setBackgroundColor(ColorUtils.getDividerColor());
        rootView.findViewById(R.id.divider2).setBackgroundColor(ColorUtils.getDividerColor());

        rootView.findViewById(R.id.quanyi_label).setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());
        rootView.findViewById(R.id.keyong_label).setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());
        rootView.findViewById(R.id.shiyonglv_label).setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());

        keyongText.setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());
        quanyiText.setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());
        shiyonglvText.setBackgroundColor(ColorUtils.getTradeTitleItemBackgroundColor());
    }

    /**
     * 浮动盈亏变化
     */
    public void setMoneyChange(double profit) {
        ((Activity) context).runOnUiThread(() -> updateMoney(profit));
    }

    /**
     * Runs on the UI thread via setMoneyChange, whose cast requires the view to have been created
     * with an Activity context. Profit updates that arrive before loadTradeQuery has stored a
     * record are dropped.
     */
    private void updateMoney(double profit) {
        if (tradeQuery == null) {
            return;
        }
        updateAssetViewWithProfit(profit);
    }

    /**
     * 读取当前账户的资金信息并刷新显示
     */
    public void loadTradeQuery() {
        // Returns without change when there is no current session or no asset record, so the
        // figures drawn before stay on screen.
        final Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        // Asset records are keyed by the fund account concatenated with the account type.
        TradeQuery tradeQuery = session.getAssetQuery(session.getFundAccount() + session.getAccountType());
        if (tradeQuery == null) {
            return;
        }
        // Kept so that later profit updates from setMoneyChange can recompute from this record.
        this.tradeQuery = tradeQuery;
        updateAssetView();
    }

    /**
     * 更新定时浮盈
     */
    public void setDingShiFuYing(String profit) {
        // Only stored here; it is read when the strip is tapped and does not redraw anything.
        dingShiFuYing = profit;
    }

    /**
     * synchronized on the view so the two drawing methods never interleave their writes to the
     * same TextViews.
     */
    private synchronized void updateAssetViewWithProfit(double profit) {
        try {
            if (tradeQuery == null) {
                return;
            }
            //定位到第一条记录
            tradeQuery.setIndex(0);
            // Each field read falls back to 0 when it is absent or not numeric, because the parse
            // exception is swallowed.
            double rights_balance = 0;
            try {
                rights_balance = Double.parseDouble(tradeQuery.getInfoByParam("rights_balance"));
            } catch (Exception e) {
            }

            double hold_profit = 0;
            try {
                hold_profit = Double.parseDouble(tradeQuery.getInfoByParam("hold_profit"));
            } catch (Exception e) {
            }
            //新的浮盈 - 老的浮盈
            double diffProfit = (profit - hold_profit);
            //profit是最新的浮盈
            rights_balance += diffProfit;
            //权益
            try {
                // Example: rights 10000, hold_profit 200 and profit 350 give diffProfit 150, so
                // equity shows 10150. The int cast truncates toward zero, so 10150.9 shows 10150
                // and -3.7 shows -3.
                int wholeRights = (int) Tool.toDouble(rights_balance + "");
                if (!String.valueOf(wholeRights).equals(quanyiText.getText().toString())) {
                    quanyiText.setText(wholeRights + "");
                }
            } catch (Exception e) {
                HsLog.error(e);
                // A failure here also skips the available and usage figures, which keep their last
                // drawn text.
                return;
            }
            double enable = 0;
            try {
                enable = Double.parseDouble(tradeQuery.getInfoByParam("enable_balance"));
            } catch (Exception e) {
            }

            //按原持仓盈亏调整计入可用的浮盈
            if (hold_profit > 0) {
                // With a positive old profit, a new gain adds nothing to available (profit becomes
                // 0), while a new loss is added as is, e.g. hold 200 and profit -50 adds -50.
                if (profit > 0) {
                    profit = 0;
                }
            } else {
                // With an old loss or zero, a new gain only cancels the old loss (hold -100 and
                // profit 50 give 100), and a new loss adds the change (hold -100 and profit -300
                // give -200).
                if (profit > 0) {
                    profit = -hold_profit;
                } else {
                    profit = diffProfit;
                }
            }
            try {
                int wholeAvailable;
                // When the config flag is set, the full diffProfit goes into available and the
                // adjustment above is ignored; with enable 5000 and the first example this shows
                // 5150 instead of 5000.
                if (isAddProfit) {
                    wholeAvailable = (int) Tool.toDouble((enable + diffProfit) + "");
                } else {
                    wholeAvailable = (int) Tool.toDouble((enable + profit) + "");
                }
                if (!String.valueOf(wholeAvailable).equals(keyongText.getText().toString())) {
                    keyongText.setText(wholeAvailable + "");
                }

            } catch (Exception e) {
                HsLog.error(e);
                return;
            }
            double bailBalance = 0;
            try {
                bailBalance = Double.parseDouble(tradeQuery.getInfoByParam("bail_balance"));
            } catch (Exception e) {
            }
            double entrustMargin = 0;
            try {
                entrustMargin = Double.parseDouble(tradeQuery.getInfoByParam("entrust_margin"));
            } catch (Exception e) {
            }
            //使用率：（交易保证金+保证金）/权益
            String usageRate;
            // Uses the profit-adjusted equity, and zero equity gives the formatted zero rate
            // instead of a division by zero. Example: margins 3000 + 2000 over 10150 give 49.26%.
            if (rights_balance == 0) {
                usageRate = (Tool.formatDecimal(0.0, 2) + "%");
            } else {
                usageRate = (Tool.formatDecimal((entrustMargin + bailBalance) / rights_balance * 100, 2) + "%");
            }
            if (!Tool.isEmpty(usageRate)) {
                shiyonglvText.setText(usageRate);
            }
        } catch (Exception ex) {
            HsLog.error(ex);
        }
    }

    /**
     * Draws the stored values unchanged with no floating profit applied, so it replaces any
     * profit-adjusted figures drawn before.
     */
    private synchronized void updateAssetView() {
        try {

            if (tradeQuery == null)
                return;
            //定位到第一条记录
            tradeQuery.setIndex(0);

            double rights_balance = 0;
            try {
                rights_balance = Double.parseDouble(tradeQuery.getInfoByParam("rights_balance"));
            } catch (Exception e) {
            }
            try {
                int wholeRights = (int) Tool.toDouble(rights_balance + "");
                if (!String.valueOf(wholeRights).equals(quanyiText.getText().toString())) {
                    quanyiText.setText(wholeRights + "");
                }
            } catch (Exception e) {
                HsLog.error(e);
                return;
            }
            double enable = 0;
            try {
                enable = Double.parseDouble(tradeQuery.getInfoByParam("enable_balance"));
            } catch (Exception e) {
            }
            try {
                int wholeAvailable = (int) Tool.toDouble(enable + "");
                if (!String.valueOf(wholeAvailable).equals(keyongText.getText().toString())) {
                    keyongText.setText(wholeAvailable + "");
                }
            } catch (Exception e) {
                HsLog.error(e);
                // As with equity, a failure here leaves the usage rate as last drawn.
                return;
            }
            double bailBalance = 0;
            try {
                bailBalance = Double.parseDouble(tradeQuery.getInfoByParam("bail_balance"));
            } catch (Exception e) {
            }
            double entrustMargin = 0;
            try {
                entrustMargin = Double.parseDouble(tradeQuery.getInfoByParam("entrust_margin"));
            } catch (Exception e) {
            }

            //使用率：（交易保证金+保证金）/权益
            String usageRate;
            // Here the rate divides by the stored equity, since no profit is folded in.
            if (rights_balance == 0) {
                usageRate = (Tool.formatDecimal(0.0, 2) + "%");
            } else {
                usageRate = (Tool.formatDecimal((entrustMargin + bailBalance) / rights_balance * 100, 2) + "%");
            }

            if (!Tool.isEmpty(usageRate)) {
                shiyonglvText.setText(usageRate);
            }
        } catch (Exception ex) {
            HsLog.error(ex);
        }
    }
}
