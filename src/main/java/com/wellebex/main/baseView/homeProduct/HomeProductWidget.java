/*
 * Builds a row of four product icons on the home screen, shows a subset of them chosen by the
 * build's channel id, and routes taps on them to other pages. getView inflates the layout, caches
 * the four icons in fields, sets each icon's visibility for the channel and registers this object
 * as the shared click listener. onClick then dispatches on the tapped view's id. getView must run
 * before any click, because the icon fields are only assigned there. The data and lifecycle
 * callbacks do nothing.
 */
package com.wellebex.main.baseView.homeProduct;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeProductWidget extends DataInterface implements View.OnClickListener {
    /**
     * Holds the activity passed to the constructor; it is used both to inflate the layout and as
     * the starting context for every forward in onClick.
     */
    private Activity hostActivity;

    private ImageView acadayIcon;
    private ImageView oilIcon;
    private ImageView tlbjIcon;
    private ImageView yjbgIcon;

    public HomeProductWidget(Activity activity,Handler handler) {
        super(activity, handler);
        this.hostActivity = activity;
    }

    @Override
    public void getView(ViewGroup container) {
        // With a non-null root and no attach flag, inflate attaches the layout to container and
        // returns container itself. The cast therefore requires container to be a LinearLayout,
        // and the findViewById calls below search the whole container.
        LinearLayout productlayout = (LinearLayout)LayoutInflater.from(hostActivity).inflate(R.layout.home_product_layout,container);

        acadayIcon = (ImageView)productlayout.findViewById(R.id.home_product_acaday);
        oilIcon = (ImageView)productlayout.findViewById(R.id.home_product_oil);
        tlbjIcon = (ImageView)productlayout.findViewById(R.id.home_product_tlbj);
        yjbgIcon = (ImageView)productlayout.findViewById(R.id.home_product_yjbg);

        // Every case shows the first icon plus one other. The three named channels each pick a
        // different second icon. Any other id falls to default, which shows the same pair as the
        // third case. Hidden icons use GONE so they take no space in the row.
        switch (Tool.getChannelId()) {
            case "tzyjhlqh": {
                acadayIcon.setVisibility(View.VISIBLE);
                oilIcon.setVisibility(View.GONE);
                tlbjIcon.setVisibility(View.GONE);
                yjbgIcon.setVisibility(View.VISIBLE);
            }
                break;
            case "tzyjmkqh": {
                acadayIcon.setVisibility(View.VISIBLE);
                oilIcon.setVisibility(View.GONE);
                tlbjIcon.setVisibility(View.VISIBLE);
                yjbgIcon.setVisibility(View.GONE);
            }
                break;
            case "tzyjlzqh": {
                acadayIcon.setVisibility(View.VISIBLE);
                oilIcon.setVisibility(View.VISIBLE);
                tlbjIcon.setVisibility(View.GONE);
                yjbgIcon.setVisibility(View.GONE);
            }
                break;
            default: {
                acadayIcon.setVisibility(View.VISIBLE);
                oilIcon.setVisibility(View.VISIBLE);
                tlbjIcon.setVisibility(View.GONE);
                yjbgIcon.setVisibility(View.GONE);
            }
                break;
        }

        // All four icons get the listener, including hidden ones; GONE views receive no taps, so
        // only the visible icons reach onClick.
        acadayIcon.setOnClickListener(this);
        oilIcon.setOnClickListener(this);
        yjbgIcon.setOnClickListener(this);
        tlbjIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The first icon has two routes, selected by the info_model_type config value. Exactly "1"
        // opens the configured investor-education URL through forward code "1-90" with a fixed
        // title. Any other value, including null, opens the "web" module with a fixed start page
        // instead. Calling equals on the literal makes a null config value safe.
        if (id == R.id.home_product_acaday) {
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("info_model_type"))) {
                Intent intent = new Intent();
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("investor_education_url"));
                intent.putExtra("activity_title_key", "投教学院");
                ForwardUtils.forward(hostActivity, "1-90", intent);
            } else {
                String url = HsConfiguration.getInstance().getParamConfig().getConfig("investor_education_url");
                JSONObject json = new JSONObject();
                try {
                    json.put("title", "投教学院");
                    json.put("startPage", "info.vhost.light.com/model/general_model.html?user_impType=android&levelType=1&title=投教学院&chnl=tzyjcloudqh");
                    json.put("navBarType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GmuManager.getInstance().openGmu(hostActivity, "web", "WebZiXun", json, null);
            }
        } else if (id == R.id.home_product_oil) {
            // This icon forwards with no extras, so the target page gets no URL or title from
            // here.
            ForwardUtils.forward(hostActivity, "2-61-1");
        } else if (id == R.id.home_product_tlbj) {
            // The remaining two icons follow the same pattern as the first branch: a URL read from
            // config at click time, a fixed title, and forward code "1-90".
            Intent intent = new Intent();
            intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("investment_manager_url"));
            intent.putExtra("activity_title_key", "套利比价");
            ForwardUtils.forward(hostActivity, "1-90", intent);
        } else if (id == R.id.home_product_yjbg) {
            Intent intent = new Intent();
            intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("research_report_url"));
            intent.putExtra("activity_title_key", "研究报告");
            ForwardUtils.forward(hostActivity, "1-90", intent);
        }

    }

    /**
     * No network data is used; the widget's only inputs are the channel id and config values read
     * when getView and onClick run.
     */
    @Override
    public void receiveData(INetworkEvent networkEvent) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
