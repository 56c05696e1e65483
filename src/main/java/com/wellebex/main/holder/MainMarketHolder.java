package com.wellebex.main.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.MoreItem;
import com.wellebex.main.R;
import com.wellebex.widget.adapter.RLayout;
import com.wellebex.widget.view.RViewHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * A market of the main screen's drawer: shows its name; a tap shows the market page ("1-21-31")
 * on that market and closes the drawer (main_drawer_click_event with the market's page id).
 */
@RLayout(layoutName = "main_market_item")
public class MainMarketHolder extends RViewHolder<MoreItem> {
    private final TextView nameText;

    public MainMarketHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.main_market_name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("quote_page_id", data.getId());
                UiManager.getInstance().openPage("1-21-31", bundle);
                EventAction action = new EventAction("main_drawer_click_event");
                action.setData(data.getId());
                EventBus.getDefault().post(action);
            }
        });
    }

    @Override
    public void bindAppItem() {
        nameText.setText(data.getName());
    }
}
