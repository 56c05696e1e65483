/*
 * Settings screen with four toggleable quote columns, each backed by an int counter read from the
 * runtime config whose parity means shown (odd) or hidden (even). A tap increments the counter,
 * writes counter % 2 back, and calls count(), which re-reads all four config values. If none is
 * shown, the tap is undone with a toast. Every tap then saves the config and posts an
 * "update_quote_title" EventAction on the default EventBus so other screens can refresh.
 * refreshTabs repaints all four text/mark pairs from the counters.
 */
package com.wellebex.quote.activity;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 列表页报价列设置
 */
public class ListPageBaoJiaActivity extends AbstractBaseActivity{

    private TextView chicangTv;   //持仓量 tab
    private TextView dealTv;      //成交量
    private TextView rizengTv;    //日增仓
    private TextView cangchaTv;   //仓差幅
    private ImageView chicangIv;   //持仓量 选中标记
    private ImageView dealIv;      //成交量
    private ImageView rizengIv;    //日增仓
    private ImageView cangchaIv;   //仓差幅
    /**
     * Only the parity of these counters is read. In memory they keep growing with each tap, while
     * the stored value is always 0 or 1 after a tap.
     */
    int chicangState;//持仓量
    int dealState;//成交量

	int rizengState;//日增仓
    int cangchaState;//仓差
    /**
     * Read once when the activity is constructed. A value of "1" swaps the highlight color used in
     * refreshTabs.
     */
    private String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(this, R.layout.list_page_baojia_set, getMainLayout());

    }
    protected boolean isNeedTopJiange(){
        return true;
    }
    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true,this);
        chicangTv = (TextView) findViewById(R.id.set_chicang_tv);
        chicangTv.setOnClickListener(clickListener);
        dealTv = (TextView) findViewById(R.id.set_deal_tv);
        dealTv.setOnClickListener(clickListener);
        rizengTv = (TextView) findViewById(R.id.set_rizeng_tv);
        rizengTv.setOnClickListener(clickListener);
        cangchaTv = (TextView) findViewById(R.id.set_cangcha_tv);
        cangchaTv.setOnClickListener(clickListener);

        chicangIv = (ImageView) findViewById(R.id.set_chicang_iv);
        dealIv = (ImageView) findViewById(R.id.set_deal_iv);
        rizengIv = (ImageView) findViewById(R.id.set_rizeng_iv);
        cangchaIv = (ImageView) findViewById(R.id.set_cangcha_iv);

        // The counters start from the stored values, so the first tap flips whatever state was
        // saved.
        chicangState = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_chicang");
        dealState = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_deal");
	    rizengState = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_rizang");
        cangchaState = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_cangcha");
        refreshTabs();
    }

    /**
     * Each column is painted independently: odd counters get the _EB3349 color (or _3491f6 when
     * themeStyle is "1") with the mark shown, and all others get _333333 with the mark gone.
     */
    private void refreshTabs() {
        resetTabs();
        // In Java a negative odd counter gives -1 here, so it would count as hidden.
        if (chicangState % 2 == 1) {
            chicangTv.setTextColor(getResources().getColor(R.color._EB3349));
            if ("1".equals(themeStyle)){
                chicangTv.setTextColor(getResources().getColor(R.color._3491f6));
            }
            chicangIv.setVisibility(View.VISIBLE);
        } else {
            chicangTv.setTextColor(getResources().getColor(R.color._333333));
            chicangIv.setVisibility(View.GONE);
        }

        if (dealState % 2 == 1) {
            dealTv.setTextColor(getResources().getColor(R.color._EB3349));
            if ("1".equals(themeStyle)){
                dealTv.setTextColor(getResources().getColor(R.color._3491f6));
            }
            dealIv.setVisibility(View.VISIBLE);
        } else {
            dealTv.setTextColor(getResources().getColor(R.color._333333));
            dealIv.setVisibility(View.GONE);
        }

		if (rizengState % 2 == 1) {
            rizengTv.setTextColor(getResources().getColor(R.color._EB3349));
            if ("1".equals(themeStyle)){
                rizengTv.setTextColor(getResources().getColor(R.color._3491f6));
            }
            rizengIv.setVisibility(View.VISIBLE);
        } else {
            rizengTv.setTextColor(getResources().getColor(R.color._333333));
            rizengIv.setVisibility(View.GONE);
        }

        if (cangchaState % 2 == 1) {
            cangchaTv.setTextColor(getResources().getColor(R.color._EB3349));
            if ("1".equals(themeStyle)){
                cangchaTv.setTextColor(getResources().getColor(R.color._3491f6));
            }
            cangchaIv.setVisibility(View.VISIBLE);
        } else {
            cangchaTv.setTextColor(getResources().getColor(R.color._333333));
            cangchaIv.setVisibility(View.GONE);
        }

    }

    private void resetTabs() {
        chicangTv.setTextColor(getResources().getColor(R.color._333333));
        dealTv.setTextColor(getResources().getColor(R.color._333333));
        rizengTv.setTextColor(getResources().getColor(R.color._333333));
        cangchaTv.setTextColor(getResources().getColor(R.color._333333));

        chicangIv.setVisibility(View.GONE);
        dealIv.setVisibility(View.GONE);
        rizengIv.setVisibility(View.GONE);
        cangchaIv.setVisibility(View.GONE);
    }

    View.OnClickListener clickListener =  new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // For example, if only this column is on (state 1), a tap makes it 2 and stores "0".
            // count() then returns 0, so a toast appears, the state becomes 3, and "1" is stored
            // again. refreshTabs is skipped because the screen already shows the column as on.
            if (viewId == R.id.set_chicang_tv) {
                    chicangState++;
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_chicang",""+chicangState%2);
                    int sum=count();
                    if (sum >= 1) {
                        refreshTabs();
                    } else {
                        Tool.showToast("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6307\u6807");
                        chicangState++;
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_chicang", "" + chicangState % 2);
                    }
            } else if (viewId == R.id.set_deal_tv) {
                    dealState++;
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_deal", "" + dealState % 2);
                    int count=count();
                    if (count >= 1) {
                        refreshTabs();
                    } else {
                        Tool.showToast("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6307\u6807");
                        dealState++;
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_deal", "" + dealState % 2);
                    }
            } else if (viewId == R.id.set_rizeng_tv) {
                    rizengState++;
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_rizang", "" + rizengState % 2);
                    int rizengcount=count();
                    if (rizengcount >= 1) {
                        refreshTabs();
                    } else {
                        Tool.showToast("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6307\u6807");
                        rizengState++;
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_rizang", "" + rizengState % 2);
                    }
            } else if (viewId == R.id.set_cangcha_tv) {
                    cangchaState++;
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_cangcha", "" + cangchaState % 2);
                    int cangchacount=count();
                    if (cangchacount >= 1) {
                        refreshTabs();
                    } else {
                        Tool.showToast("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6307\u6807");
                        cangchaState++;
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("list_page_set_cangcha", "" + cangchaState % 2);
                    }
            }
            // Runs for every click, including undone taps, so listeners are notified even when
            // nothing changed.
            HsConfiguration.getInstance().getRuntimeConfig().saveConfig();
            EventAction eventAction = new EventAction();
            eventAction.setAction("update_quote_title");
            EventBus.getDefault().post(eventAction);
        }
    };

    /**
     * Counts shown columns from the config rather than the fields, so it sees the value the click
     * handler just wrote. The label list is only used for its size.
     */
    public int count() {
        int sum = 0;
        ArrayList<String> exitList = new ArrayList<String>();
        int chicang = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_chicang");
        if (chicang % 2 == 1) {
            exitList.add("\u6301\u4ed3\u91cf");
        }
        int deal = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_deal");
        if (deal % 2 == 1) {
            exitList.add("\u6210\u4ea4\u91cf");
        }
        int rizeng = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_rizang");
        if (rizeng % 2 == 1) {
            exitList.add("\u65e5\u589e\u4ed3");
        }
        int cangcha = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_cangcha");
        if (cangcha % 2 == 1) {
            exitList.add("\u4ed3\u5dee\u5e45(%)");
        }
        sum = exitList.size();
        return sum;
    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {

    }
}
