package com.wellebex.main.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen's bottom bar. Its tabs are the views named by the parameter bottom_menu_function
 * (view keys, comma separated; the usual five when empty) that are registered in ViewMapping. A
 * tap shows the tab's view (the trade tab through the trade login when no account is logged in);
 * as an observer of UiManager it highlights the tab of the view shown.
 */
public final class BottomManager implements Observer {
    private static final BottomManager INSTANCE = new BottomManager();
    private static final String DEFAULT_TABS = "1-4,1-21-31,trade,1-18,2-30-1";
    private static final String TRADE = "trade";

    /** The tab of the view shown, null while the view shown has no tab. */
    public View currentTab;

    private Activity activity;
    private LinearLayout bottomLayout;
    private final List<View> tabs = new ArrayList<>();

    private BottomManager() {
    }

    public static BottomManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.bottomLayout = (LinearLayout) activity.findViewById(R.id.main_bottom_layout);
        this.currentTab = null;
    }

    /** Builds the tabs again; when no view is shown yet, opens the start tab. */
    public void refresh() {
        if (bottomLayout == null) {
            return;
        }
        bottomLayout.removeAllViews();
        tabs.clear();
        String config = HsConfiguration.getInstance().getParamConfig().getConfig("bottom_menu_function");
        if (TextUtils.isEmpty(config)) {
            config = DEFAULT_TABS;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String key : config.split(",")) {
            final String tabKey = key.trim();
            ViewMapping.ViewItem item = ViewMapping.getMapping().get(tabKey);
            if (item == null) {
                continue;
            }
            TextView tab = (TextView) inflater.inflate(R.layout.main_bottom_tab, bottomLayout, false);
            tab.setText(item.getTitle());
            tab.setTag(tabKey);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(tabKey);
                }
            });
            bottomLayout.addView(tab);
            tabs.add(tab);
        }
        SkinManager.getInstance().applySkin(bottomLayout);
        if (UiManager.getInstance().getCurrentView() == null) {
            String start = "trade".equals(HsConfiguration.getInstance().getRequirementConfig().getStartModule())
                    ? TRADE : null;
            if (start != null && findTab(start) != null) {
                openTab(start);
            } else {
                switchToDefaultTab();
            }
        } else {
            highlight(UiManager.getInstance().getCurrentView().getPageName());
        }
    }

    /** Shows the first tab's view. */
    public void switchToDefaultTab() {
        if (!tabs.isEmpty()) {
            openTab((String) tabs.get(0).getTag());
        }
    }

    /** Height of the bottom bar in pixels (0 before the main screen is laid out). */
    public int getBottomHeight() {
        return bottomLayout == null ? 0 : bottomLayout.getHeight();
    }

    private void openTab(String key) {
        if (TRADE.equals(key) && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
            Intent intent = new Intent();
            intent.putExtra("click_bottom_position", TRADE);
            ForwardUtils.forwardTrade(activity, TRADE, intent);
            return;
        }
        UiManager.getInstance().openPage(key, null);
    }

    @Override
    public void update(Observable observable, Object key) {
        highlight(key == null ? null : key.toString());
    }

    private void highlight(String key) {
        currentTab = findTab(key);
        for (View tab : tabs) {
            tab.setSelected(tab == currentTab);
        }
    }

    private View findTab(String key) {
        for (View tab : tabs) {
            if (tab.getTag().equals(key)) {
                return tab;
            }
        }
        return null;
    }
}
