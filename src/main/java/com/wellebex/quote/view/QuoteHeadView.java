/*
 * Header bar for the quote home screen, holding a title, a skin-toggle button, an edit button, a
 * search button and a drawer button. initView inflates the layout into this view and, depending on
 * two configuration values, tags the header background with a skin reference. It then routes all
 * four button clicks to onClick. A skin tap switches SkinManager between day and night, updates
 * ColorUtils.skinType and broadcasts a "change_skin" EventAction. The other buttons forward to a
 * route, post a drawer event, or hand the search button to the hosting activity.
 */
package com.wellebex.quote.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.base.HomeHeadBaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.quote.R;
import com.wellebex.winner.skin_module.SkinManager;

import org.greenrobot.eventbus.EventBus;

public class QuoteHeadView extends HomeHeadBaseView implements View.OnClickListener {

    private ImageButton changeSkinButton;
    private TextView titleText;
    private ImageButton editStockButton;
    private ImageButton searchButton;
    private ImageButton drawerMarketButton;

    public QuoteHeadView(Context context) {
        super(context);
    }

    public QuoteHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // The layout is inflated straight into this header, using the context field inherited from
        // HomeHeadBaseView.
        View view = LayoutInflater.from(context).inflate(R.layout.quote_head_view, this);
        // When app_theme_style is "1", the header background is tagged under skin_tag_id with a
        // fixed skin reference string.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            view.findViewById(R.id.quote_head_view).setTag(R.id.skin_tag_id, "skin:bg_home_title_gtja:background");

        }
        // A non-empty quote_header_bg replaces any tag set just above, because it is written
        // afterwards.
        String bgAttr = HsConfiguration.getInstance().getParamConfig().getConfig("quote_header_bg");
        if (!TextUtils.isEmpty(bgAttr)) {
            view.findViewById(R.id.quote_head_view).setTag(R.id.skin_tag_id, bgAttr);
        }
        changeSkinButton = (ImageButton) view.findViewById(R.id.change_skin);
        titleText = (TextView) view.findViewById(R.id.title_text);
        editStockButton = (ImageButton) view.findViewById(R.id.edit_my_stock);
        editStockButton.setOnClickListener(this);
        changeSkinButton.setOnClickListener(this);
        searchButton = (ImageButton) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        changeSkinButton.setOnClickListener(this);
        drawerMarketButton = (ImageButton) view.findViewById(R.id.drawer_market);
        drawerMarketButton.setOnClickListener(this);
    }


    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * VISIBLE and GONE toggle the edit button; GONE also frees its space in the header layout.
     */
    public void showEditButton() {
        editStockButton.setVisibility(VISIBLE);
    }

    public void hideEditButton(){
        editStockButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the name "night" switches to day; any other current skin name, including "day",
        // switches to night.
        if (view.getId() == R.id.change_skin) {
            if (SkinManager.getInstance().getCurrentSkinName().equals("night")) {
                SkinManager.getInstance().changeSkin("day");
                // ColorUtils.skinType is kept in step with the skin: 1 goes with day and 2 goes
                // with night.
                ColorUtils.skinType = 1;
            } else {
                SkinManager.getInstance().changeSkin("night");
                ColorUtils.skinType = 2;
            }
            // The event is posted after both the skin and skinType have changed, so subscribers
            // handling "change_skin" read the new values.
            EventAction eventAction = new EventAction();
            eventAction.setAction("change_skin");
            EventBus.getDefault().post(eventAction);
        } else if (view.getId() == R.id.edit_my_stock) {
            // Opens whatever page ForwardUtils maps to the route string "1-7-1".
            ForwardUtils.forward(context, "1-7-1");
        } else if (view.getId() == R.id.drawer_market) {
            // The drawer is not opened here; the header only posts "main_drawer_event" for
            // subscribers to act on.
            EventAction eventAction = new EventAction();
            eventAction.setAction("main_drawer_event");
            EventBus.getDefault().post(eventAction);
        } else if (view.getId() == R.id.search_button){
            // The search tap is handled only when the header sits in an AbstractBaseActivity; in
            // any other context it does nothing.
            if (context instanceof AbstractBaseActivity) {
                ((AbstractBaseActivity) context).handleSoftKeyBoard(view);
            }
        }
    }
}
