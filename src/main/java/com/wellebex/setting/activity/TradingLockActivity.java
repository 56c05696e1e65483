/*
 * Lets the user pick a trading lock interval of 1, 5, 15, 30, 60 or 120 minutes and saves it as
 * seconds in the runtime config key "trade_timeinterval". On opening, the stored value is
 * converted back to minutes and the matching row gets its check image and a highlight color, red
 * by default or blue when the theme style is "1". Tapping any row saves that interval, closes the
 * page with a slide animation, shows a restart hint and writes the "flag" entry to the "loginUser"
 * preferences.
 */
package com.wellebex.setting.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.setting.R;
import com.wellebex.widget.toast.HsToast;

/**
 * 交易锁定时间设置界面
 */
public class TradingLockActivity extends AbstractBaseActivity {

    public static SharedPreferences sharedPreferences;
    public static int readingTime = 10;

    private LinearLayout reading1Layout;
    private LinearLayout reading5Layout;
    private LinearLayout reading15Layout;
    private LinearLayout reading30Layout;
    private LinearLayout reading60Layout;
    private LinearLayout reading120Layout;

    private ImageView imageOneMin;
    private ImageView imageFiveMin;
    private ImageView imageFifteenMin;
    private ImageView imageThirtyMin;
    private ImageView imageSixtyMin;
    private ImageView imageTwoHourMin;

    private TextView reading1Text;
    private TextView reading5Text;
    private TextView reading15Text;
    private TextView reading30Text;
    private TextView reading60Text;
    private TextView reading120Text;

    /**
     * The default of 10 matches none of the six options, so no row is highlighted when nothing is
     * stored.
     */
    private int intervalMinutes = 10;

    /**
     * Read once when the activity is constructed; a theme change takes effect only on a new
     * instance.
     */
    private String themeStyle = HsConfiguration.getInstance().getParamConfig().
            getConfig("app_theme_style");

    @Override
    protected void onSetContentView(Context context, ViewGroup group) {
        View.inflate(context, R.layout.activity_trading_lock, getMainLayout());
    }

    /**
     * 初始化界面
     */
    protected void onWellebexInitPage() {

        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Each interval has a row, a label and a check image, found by matching ids.
        reading1Layout = (LinearLayout) findViewById(R.id.reading_1);
        reading5Layout = (LinearLayout) findViewById(R.id.reading_5);
        reading15Layout = (LinearLayout) findViewById(R.id.reading_15);
        reading30Layout = (LinearLayout) findViewById(R.id.reading_30);
        reading60Layout = (LinearLayout) findViewById(R.id.reading_60);
        reading120Layout = (LinearLayout) findViewById(R.id.reading_120);

        reading1Text = (TextView) findViewById(R.id.reading_1_tv);
        reading5Text = (TextView) findViewById(R.id.reading_5_tv);
        reading15Text = (TextView) findViewById(R.id.reading_15_tv);
        reading30Text = (TextView) findViewById(R.id.reading_30_tv);
        reading60Text = (TextView) findViewById(R.id.reading_60_tv);
        reading120Text = (TextView) findViewById(R.id.reading_120_tv);

        imageOneMin = (ImageView) findViewById(R.id.image1);
        imageFiveMin = (ImageView) findViewById(R.id.image5);
        imageFifteenMin = (ImageView) findViewById(R.id.image15);
        imageThirtyMin = (ImageView) findViewById(R.id.image30);
        imageSixtyMin = (ImageView) findViewById(R.id.image60);
        imageTwoHourMin = (ImageView) findViewById(R.id.image120);

        // Runs before the click listeners are attached, using the value saved by an earlier visit.
        highlightSelectedInterval();

        reading1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row passes its own minutes to setSharedPreference, which stores them as
                // seconds; here 1 becomes "60".
                setSharedPreference(1);
                finishAndNotify();
            }
        });

        reading5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharedPreference(5);
                finishAndNotify();
            }
        });

        reading15Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharedPreference(15);
                finishAndNotify();
            }
        });

        reading30Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharedPreference(30);
                finishAndNotify();
            }
        });

        reading60Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharedPreference(60);
                finishAndNotify();
            }
        });

        reading120Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharedPreference(120);
                finishAndNotify();
            }
        });
    }

    /**
     * 高亮显示已选择的锁定间隔时间
     */
    private void highlightSelectedInterval() {
        // The stored value is in seconds, so 900 gives 15. A missing value keeps the default; a
        // non-integer value makes parseInt throw NumberFormatException. Integer division drops any
        // leftover seconds, so 930 also gives 15.
        String interval = HsConfiguration.getInstance().getRuntimeConfig().getConfig("trade_timeinterval");
        if (interval != null)
            intervalMinutes = Integer.parseInt(interval) / 60;
        // Any value other than the six listed ones falls through and leaves every row in its
        // default look.
        switch (intervalMinutes) {
            case 1:
                imageOneMin.setVisibility(View.VISIBLE);
                reading1Text.setTextColor(getResources().getColor(R.color._EB3349));
                // Theme style "1" replaces the red color just set with blue.
                if ("1".equals(themeStyle))
                    reading1Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
            case 5:
                imageFiveMin.setVisibility(View.VISIBLE);
                reading5Text.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle))
                    reading5Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
            case 15:
                imageFifteenMin.setVisibility(View.VISIBLE);
                reading15Text.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle))
                    reading15Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
            case 30:
                imageThirtyMin.setVisibility(View.VISIBLE);
                reading30Text.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle))
                    reading30Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
            case 60:
                imageSixtyMin.setVisibility(View.VISIBLE);
                reading60Text.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle))
                    reading60Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
            case 120:
                imageTwoHourMin.setVisibility(View.VISIBLE);
                reading120Text.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle))
                    reading120Text.setTextColor(getResources().getColor(R.color._3491f6));
                break;
        }
    }

    /**
     * 保存选择的锁定时间（分钟），以秒为单位写入配置
     */
    public void setSharedPreference(int i) {
        // Multiplies by 60 before saving, so choosing 120 stores "7200".
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_timeinterval",
                String.valueOf(i * 60));
    }

    /**
     * 点击修改后的提示
     */
    private void finishAndNotify() {
        finish();
        // Called right after finish so the slide animation is used for the exit.
        overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
        HsToast.makeText(getApplicationContext(), "修改成功,重启程序后生效", 0).show();

        // 在SharedPreference中写入修改标记
        SharedPreferences sharedPreferences = getSharedPreferences("loginUser",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("flag", "true");
        // commit writes synchronously before the method returns.
        editor.commit();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and is consumed; every other key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public String getCustomeTitle() {
        // Title text for the page header.
        return "锁定时间设置";
    }
}
