/*
 * Lets the user pick one of four quote-content options for a chart page, keeps the choice in
 * runtime configuration under "tubiaobaojia", and posts an event on the default EventBus after
 * each tab click. onWellebexInitPage binds the four tab texts and their indicator images, reads
 * the stored choice and paints it; the click listener writes a new choice back and repaints.
 * Painting resets every tab first, so at most one tab is highlighted at a time. The theme style is
 * read once, at construction, and only decides which highlight color is used.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;

import org.greenrobot.eventbus.EventBus;

public class TuBiaoBaoJiaActivity extends AbstractBaseActivity {
    private TextView highLowText;
    private TextView buySellText;
    private TextView neiwaipanText;
    private TextView goneText;
    private ImageView highLowImage;
    private ImageView buySellImage;
    private ImageView neiwaipanImage;
    private ImageView goneImage;
    /**
     * Read from param config in the constructor; only the value "1" selects the alternate
     * highlight color, and any other value, including null, keeps the default.
     */
    private String themeStyle;
    /**
     * Stored choice: 0 is the gone tab, 1 buy_sell, 2 high_low and 3 neiwaipan; a value outside
     * 0–3 leaves every tab unhighlighted after the reset.
     */
    private int selectedType;

    public TuBiaoBaoJiaActivity() {
        themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
    }

    @Override
    protected CharSequence getCustomeTitle() {
        return "图表页面报价内容";
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        // Inflates into the base class's main layout rather than the container that is passed in.
        View.inflate(this, R.layout.tubiaobaojia, this.getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true,this);
        this.highLowText = (TextView) this.findViewById(R.id.high_low);
        this.highLowText.setOnClickListener(this.tabClickListener);
        this.buySellText = (TextView) this.findViewById(R.id.buy_sell);
        this.buySellText.setOnClickListener(this.tabClickListener);
        this.neiwaipanText = (TextView) this.findViewById(R.id.neiwaipan);
        this.neiwaipanText.setOnClickListener(this.tabClickListener);
        this.goneText = (TextView) this.findViewById(R.id.gone);
        this.goneText.setOnClickListener(this.tabClickListener);

        this.highLowImage = (ImageView) this.findViewById(R.id.high_low_image);
        this.buySellImage = (ImageView) this.findViewById(R.id.buy_sell_image);
        this.neiwaipanImage = (ImageView) this.findViewById(R.id.neiwaipan_image);
        this.goneImage = (ImageView) this.findViewById(R.id.gone_image);
        // Must come after all eight views are bound, because updateTabSelection touches every text
        // and image field.
        this.selectedType = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia");
        this.updateTabSelection();
    }

    /**
     * Resets all tabs, then colors the chosen tab's text and shows its image; for example
     * selectedType 1 gives buy_sell in _EB3349 (or _3491f6 when themeStyle is "1") with only
     * buy_sell_image visible.
     */
    private void updateTabSelection() {
        this.resetTabStyles();
        switch (this.selectedType) {
            case 2:
                this.highLowText.setTextColor(getResources().getColor(R.color._EB3349));
                // The default color is set first and then overwritten for theme "1", so exactly
                // one of the two colors remains on the chosen tab.
                if ("1".equals(this.themeStyle)) {
                    this.highLowText.setTextColor(getResources().getColor(R.color._3491f6));
                }
                this.highLowImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.buySellText.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(this.themeStyle)) {
                    this.buySellText.setTextColor(getResources().getColor(R.color._3491f6));
                }
                this.buySellImage.setVisibility(View.VISIBLE);
                break;
            case 0:
                this.goneText.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(this.themeStyle)) {
                    this.goneText.setTextColor(getResources().getColor(R.color._3491f6));
                }
                this.goneImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.neiwaipanText.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(this.themeStyle)) {
                    this.neiwaipanText.setTextColor(getResources().getColor(R.color._3491f6));
                }
                this.neiwaipanImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts every tab back to _333333 and hides every indicator image, the base state that
     * updateTabSelection builds on.
     */
    private void resetTabStyles() {
        this.highLowText.setTextColor(getResources().getColor(R.color._333333));
        this.buySellText.setTextColor(getResources().getColor(R.color._333333));
        this.goneText.setTextColor(getResources().getColor(R.color._333333));
        this.neiwaipanText.setTextColor(getResources().getColor(R.color._333333));
        this.highLowImage.setVisibility(View.GONE);
        this.buySellImage.setVisibility(View.GONE);
        this.neiwaipanImage.setVisibility(View.GONE);
        this.goneImage.setVisibility(View.GONE);
    }

    /**
     * Each branch stores the number as a string, which onWellebexInitPage later reads back as an
     * int, so the choice survives leaving and reopening the page.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.high_low) {
                selectedType = 2;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", selectedType + "");
                updateTabSelection();
            } else if (id == R.id.gone) {
                selectedType = 0;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", selectedType + "");
                updateTabSelection();
            } else if (id == R.id.buy_sell) {
                selectedType = 1;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", selectedType + "");
                updateTabSelection();
            } else if (id == R.id.neiwaipan) {
                selectedType = 3;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", selectedType + "");
                updateTabSelection();
            }
            // Posted on every click, even when the tapped tab was already selected, so subscribers
            // are notified whether or not the choice changed.
            EventAction eventAction = new EventAction();
            eventAction.setAction("char_show_content");
            EventBus.getDefault().post(eventAction);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

}
