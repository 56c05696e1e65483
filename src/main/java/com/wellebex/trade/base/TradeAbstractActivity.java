/*
 * Base activity for trade screens that sets up the status bar, turns on the dark soft keyboard,
 * picks a page title and handles leaving a trade session. logoutTrade ends the session in the
 * shared trade configuration and then sends the user to a login page. Which page it picks depends
 * on whether a session object still exists and, if one does, on what kind of session it is.
 */
package com.wellebex.trade.base;

import android.content.Intent;
import android.text.TextUtils;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.trade.R;

/**
 * 交易Activity的基类,主要是包含处理退出登录的方法.
 */
public abstract class TradeAbstractActivity extends AbstractBaseActivity {

    @Override
    protected void onWellebexInitPage() {
        handStatusBar();
    }

    /**
     * Closes the shared trade dialog before logging out so that it does not stay on top of the
     * page being opened.
     */
    protected void logoutTrade() {
        FutureTradeDialog.getInstance().dismiss();
        HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
        // The session is read after logoutTrade has run, so which branch runs depends on whether
        // the configuration still returns a session at that point.
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session != null) {
            if (session.isFuturesSession()) {
                // The session type decides the page code sent to ForwardUtils. A session of no
                // listed type falls back to "1-21-1".
                ForwardUtils.forward(this, "1-21-4");
            } else if (session.isOptionSession()) {
                ForwardUtils.forward(this, "1-21-9");
            } else if (session.isMoreTradeSession()) {
                ForwardUtils.forward(this, "trademore");
            } else {
                ForwardUtils.forward(this, "1-21-1");
            }
            // All tracked activities are finished along with this one, so the login page is left
            // as the only screen.
            HsActivityManager.getInstance().finishAllActivities();
            finish();
        } else {
            // Without a session, page "1-4" is opened first, and then "1-21-1" is forwarded. Any
            // Stock passed in under stock_key is carried along.
            UiManager.getInstance().openPage("1-4", null);
            Stock stock =(Stock) getIntent().getSerializableExtra("stock_key");
            Intent intent = new Intent();
            if (stock != null) {
                intent.putExtra("stock_key", stock);
            }
            ForwardUtils.forward(this, "1-21-1", intent);
            finish();
        }
    }

    @Override
    protected void setSoftKeyBoardType() {
        // This is a static flag, so the dark theme applies to every soft keyboard created
        // afterwards, not just to this screen.
        MySoftKeyBoard.isDarkTheme = true;
    }

    @Override
    public CharSequence getCustomeTitle() {
        // A title_name passed in the intent wins. Otherwise the configured title for this activity
        // id is used, and the app name covers a missing configuration or an empty title.
        String previousTitle = getIntent().getStringExtra("title_name");
        if (TextUtils.isEmpty(previousTitle) && TextUtils.isEmpty(previousTitle)) {
            if (HsConfiguration.getInstance().getTradeSysConfig() == null) {
                return getResources().getString(R.string.app_name);
            }
            previousTitle = HsConfiguration.getInstance().getTradeSysConfig().getPageTitle(
                    getActivityId());
            if (TextUtils.isEmpty(previousTitle)) {
                previousTitle = getResources().getString(R.string.app_name);
            }
        }
        return previousTitle;
    }
}
