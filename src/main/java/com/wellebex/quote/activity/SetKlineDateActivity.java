/*
 * Preference screen for K-line settings, built from activity_set_kline_date under a
 * theme-dependent custom title bar. onCreate requests FEATURE_CUSTOM_TITLE before any content
 * exists, then picks the title layout by theme. It hides title_view, fixes title_layout at 47dp
 * high and wires two preferences. kline_date_set forwards to route "1-20-6", and
 * kline_time_set_show toggles a string flag in the runtime configuration. The checkbox shows the
 * inverse of that flag, and onPreferenceClick flips the stored string on each tap so the two stay
 * inverse.
 */
package com.wellebex.quote.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.business.hswidget.DoubleTextViewOnePreference;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;

public class SetKlineDateActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private TextView titleView;
    protected ImageButton homeBtn;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is added, otherwise the custom
        // title layout chosen below cannot be applied. The returned flag is only logged.
        boolean requestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        HsLog.error("HSJSHSHHS", requestWindowFeature + "");
        String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
        if ("1".equals(themeStyle)) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.winner_title_blue);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.winner_title);
        }
        addPreferencesFromResource(R.layout.activity_set_kline_date);
        View title = findViewById(R.id.title_view);
        title.setVisibility(View.GONE);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        // Fixes the title bar at 47dp converted to pixels and stretches it across the full width,
        // whatever the inflated layout specified.
        params.height = Tool.dpToPx(47.0F);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        titleLayout.setLayoutParams(params);

        DoubleTextViewOnePreference klineDatePref = (DoubleTextViewOnePreference) findPreference("kline_date_set");
        if (klineDatePref != null) {
            klineDatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false after the forward leaves any further click handling of the
                    // preference in place.
                    ForwardUtils.forward(SetKlineDateActivity.this, "1-20-6");
                    return false;
                }
            });
        }

        CheckBoxPreference klineTimePref = (CheckBoxPreference) findPreference("kline_time_set_show");
        if ("1".equals(themeStyle)) {
            klineTimePref.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
        }
        // Inverted mapping: a stored "true" gives an unchecked box, while "false", any other text
        // or a missing value (Boolean.valueOf yields false) gives a checked box.
        klineTimePref.setChecked(!Boolean.valueOf(HsConfiguration.getInstance().getRuntimeConfig()
                .getConfig("kline_time_set_show")));
        klineTimePref.setOnPreferenceClickListener(this);
        homeBtn = (ImageButton) findViewById(R.id.left_back_button);
        homeBtn.setOnClickListener(backClickListener);
        if (HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style").equals("1")) {
            homeBtn.setImageResource(R.drawable.gtja_icon_back_day);
        } else {
            homeBtn.setImageResource(R.drawable.home_title_btn_back);
        }
        homeBtn.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getCustomeTitle().toString().trim());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("kline_time_set_show".equals(key)) {
            // Flips the stored string: "true" becomes "false", and anything else, including a
            // missing value, becomes "true". This keeps it the inverse of the checkbox as set at
            // load.
            if (Boolean.valueOf(HsConfiguration.getInstance().getRuntimeConfig().getConfig("kline_time_set_show"))) {
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("kline_time_set_show", "false");
            } else {
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("kline_time_set_show", "true");
            }
        }
        return false;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left back button closes the screen. Other views sharing this listener would
            // do nothing.
            if (v.getId() == R.id.left_back_button) {
                finish();
            }
        }
    };

    /**
     * Fixed title text, trimmed and placed in title_text at the end of onCreate.
     */
    public CharSequence getCustomeTitle() {
        return "K线周期设置";
    }
}
