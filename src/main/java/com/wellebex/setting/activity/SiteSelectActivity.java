/*
 * Builds a list of server sites read from the config keys site_ct, site_un and site_cm, shows one
 * radio row per site, and lets the user measure latency and pick a site whose address is moved to
 * the front of the runtime "site_current" list before a restart hint closes the page.
 * addSitesFromConfig fills siteAddrs through getConfigValue's fallback chain, and refreshSiteList
 * then turns siteAddrs into rows tagged with each address. The speed header starts pingThread,
 * which runs NetworkUtils.measure with pingListener; the listener records results in pingResults
 * and keeps minPing and fastestSite. pingUpdater then copies the results into the rows on the
 * uiHandler thread. pingResults is shared between the measuring and UI threads and is only touched
 * inside synchronized blocks.
 */
package com.wellebex.setting.activity;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.armo.sdk.common.util.NetworkUtils;
import com.wellebex.armo.sdk.interfaces.net.NetworkMeasureListener;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.FileUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.Tool;
import com.wellebex.setting.R;
import com.wellebex.widget.toast.HsToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 站点选择界面
 */
public class SiteSelectActivity extends AbstractBaseActivity {

    /**
     * Static so it outlives this screen. After a site is picked, later openings read the order
     * from "site_current" instead of MacsNetManager.getCurrentAddress().
     */
    private static boolean siteChanged = false;
    /**
     * Cached contents of the config stream, loaded lazily by getConfigValue and cleared at the end
     * of page setup so a later lookup reloads it.
     */
    private Properties properties;
    private ShPrefUtils shPrefUtils;
    private DBUtils dbUtils;
    private LinearLayout siteListLayout;

    /**
     * Address of the checked row; it is compared against getAddress() values and starts as the
     * first entry of the current address list.
     */
    private String selectedSite;
    private String fastestSite;

    /**
     * Kept so startPingTest can tell whether a measurement is still running.
     */
    private Thread pingThread;

    private TextView speedHeaderText;

    /**
     * Filled in the order site_ct, site_un, site_cm, and each row is built from this list in the
     * same order.
     */
    private List<NetworkAddr> siteAddrs = new ArrayList<NetworkAddr>();

    /**
     * Keyed by the same getAddress() value that is set as each row's tag, which lets pingUpdater match
     * results to rows. Values are milliseconds as text, or "--" for an error result.
     */
    private HashMap<String, String> pingResults = new HashMap<>();

    /**
     * -1 means no successful result has arrived yet. The first successful callback seeds it.
     */
    private long minPing = -1;

    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * activity; pingListener uses it to reach the views from the measuring thread.
     */
    private Handler uiHandler = new Handler();

    private String savedConfig = null;

    private NetworkMeasureListener pingListener = new NetworkMeasureListener() {

        @Override
        public void onMeasured(NetworkAddr networkAddr, long ping, boolean error) {

            System.err.println(error);

            // The first successful result seeds minPing and fastestSite so that later results have
            // something to compare against.
            if (!error && minPing == -1) {
                minPing = ping;
                fastestSite = networkAddr.getAddress();
            }

            if (error) {
                synchronized (pingResults) {
                    pingResults.put(networkAddr.getAddress(), "--");
                }
            } else {
                // Only a strictly smaller value replaces the fastest site, so ties keep the
                // earlier one: results 80, 45, 45 leave the second site as fastest.
                if (ping < minPing) {
                    minPing = ping;
                    fastestSite = networkAddr.getAddress();
                    HsLog.debug("SiteSelect", fastestSite);
                }
                synchronized (pingResults) {
                    pingResults.put(networkAddr.getAddress(), String.valueOf(ping));
                }
            }

            // Views are only touched through the posted runnable, never directly from this
            // callback.
            uiHandler.post(pingUpdater);
        }
    };

    Runnable pingUpdater = new Runnable() {

        @Override
        public void run() {

            View item;
            String accessPing;
            for (int i = 0; i < siteListLayout.getChildCount(); i++) {
                item = siteListLayout.getChildAt(i);
                synchronized (pingResults) {
                    accessPing = pingResults.get(item.getTag());
                }
                if (accessPing != null) {
                    TextView pingView = (TextView) item.findViewById(R.id.site_ping);
                    pingView.setText(accessPing + "ms");
                }
            }
        }
    };


    /**
     * 站点切换事件监听
     */
    private View.OnClickListener siteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            RadioButton radioBtn = (RadioButton) v.findViewById(R.id.site_radiobtn);
            RadioButton siteRadio;
            for (int i = 0; i < siteListLayout.getChildCount(); i++) {
                siteRadio = (RadioButton) (siteListLayout.getChildAt(i)).findViewById(R.id.site_radiobtn);
                // Compares the radio views themselves, so exactly the radio inside the tapped row
                // matches.
                if (siteRadio.equals(radioBtn)) {
                    siteRadio.setChecked(true);
                    selectedSite = siteRadio.getTag().toString();
                } else {
                    siteRadio.setChecked(false);
                }
            }

            // When SiteOffer reports an update, the page closes without saving the selection.
            if (SiteOffer.getInstance().isSiteUpdated()) {
                Tool.showToast("站点更新，请重启后修改");
                finish();
                return;
            }
            String checked = HsConfiguration.getInstance().getRuntimeConfig().getConfig("site_current");
            String[] configs = checked.split(",");

            // Example: "site_current" is "b,c,a" and "a" is picked; the loop skips "a" and builds
            // "a,b,c,", and the substring below drops the final comma to store "a,b,c".
            String setUrl = selectedSite + ",";
            for (int i = 0; i < configs.length; i++) {
                if (!selectedSite.equals(configs[i])) {
                    setUrl += configs[i] + ",";
                }
            }

            // Set before saving so the next opening of this page reads the new order instead of
            // MacsNetManager.getCurrentAddress().
            siteChanged = true;
            SiteOffer.getInstance().reset();
            // setUrl always ends with a comma, so cutting one character off the end is the only
            // trimming needed.
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", setUrl.substring(0, setUrl.length() - 1));
            showRestartHint();
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(context, R.layout.siteselect_activity, getMainLayout());
    }

    /**
     * 初始化界面
     */
    protected void onWellebexInitPage() {
        // Lays the content under the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        siteListLayout = (LinearLayout) findViewById(R.id.sites_list);

        // Adds the speed-test header item; its tag "site_speed" is what onHeaderClick switches on.
        mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("site_speed", "测速")});
        speedHeaderText = (TextView) mHeaderView.findViewWithTag("site_speed_button");
        speedHeaderText.setTextColor(getResources().getColor(R.color.red));

        // These three calls must run before refreshSiteList, which only draws what is in
        // siteAddrs.
        addSitesFromConfig("site_ct", R.string.site_ct);
        addSitesFromConfig("site_un", R.string.site_un);
        addSitesFromConfig("site_cm", R.string.site_cm);

        // With no current address the method returns here, so no rows are drawn.
        if (MacsNetManager.getCurrentAddress() == null) {
            return;
        }
        String[] currents = MacsNetManager.getCurrentAddress().split(",");

        // After a pick made earlier in this process, the saved order is used instead of the
        // network manager's current address.
        if (siteChanged) {
            currents = HsConfiguration.getInstance().getRuntimeConfig().getConfig("site_current").split(",");
        }
        if (currents.length > 0) {
            selectedSite = currents[0];
        }

        refreshSiteList();
        // Frees the cached properties; getConfigValue reloads the stream if it needs it again.
        properties = null;
    }

    /**
     * 刷新站点列表
     */
    private void refreshSiteList() {

        // Clears old rows so repeated calls do not duplicate the list.
        if (siteListLayout.getChildCount() > 0) {
            siteListLayout.removeAllViews();
        }

        NetworkAddr address;
        LinearLayout siteLayout;
        TextView siteName;
        TextView sitePing;
        RadioButton radioBtn;
        for (int i = 0; i < siteAddrs.size(); i++) {
            address = siteAddrs.get(i);
            siteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.siteselect_sitelist_item, null);
            // With theme style "1" the blue row layout replaces the one just inflated.
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style")))
                siteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.siteselect_sitelist_item_blue, null);
            radioBtn = (RadioButton) siteLayout.findViewById(R.id.site_radiobtn);
            siteName = (TextView) siteLayout.findViewById(R.id.site_name);
            sitePing = (TextView) siteLayout.findViewById(R.id.site_ping);

            // With no selection yet, the first row is checked and its address becomes the
            // selection.
            if (selectedSite == null && i == 0) {
                selectedSite = address.getAddress();
                radioBtn.setChecked(true);
                siteName.setTextColor(getResources().getColor(R.color._EB3349));
                sitePing.setTextColor(getResources().getColor(R.color._EB3349));
            } else if (selectedSite != null && selectedSite.equals(address.getAddress())) {
                radioBtn.setChecked(true);
                siteName.setTextColor(getResources().getColor(R.color._EB3349));
                sitePing.setTextColor(getResources().getColor(R.color._EB3349));
            } else {
                radioBtn.setChecked(false);
            }
            siteName.setText(address.getName());
            siteLayout.setOnClickListener(siteClickListener);
            // The radio does not take taps itself, so a tap anywhere on the row reaches
            // siteClickListener.
            radioBtn.setClickable(false);
            // Both tags carry getAddress(). pingUpdater matches rows by the row tag, and the click listener
            // reads the radio tag.
            siteLayout.setTag(address.getAddress());
            radioBtn.setTag(address.getAddress());
            siteLayout.setGravity(Gravity.CENTER_VERTICAL);
            siteListLayout.addView(siteLayout);
        }

        // Fills the new rows with any ping results already collected.
        uiHandler.post(pingUpdater);
    }

    /**
     * Ping测试
     */
    private void startPingTest() {

        // At most one measurement thread runs at a time; taps while it is alive are ignored.
        if (pingThread == null || !pingThread.isAlive()) {
            pingThread = new Thread() {

                @Override
                public void run() {

                    NetworkUtils.measure(siteAddrs, pingListener);
                }
            };
            pingThread.start();
        }
    }

    /**
     * 获取本地站点
     */
    private void addSitesFromConfig(String siteType, int defaultSiteResId) {
        // Reads a comma-separated address list, for example "h1,h2" adds two sites; entries whose
        // NetworkAddr constructor throws are skipped.
        String sites = getConfigValue(siteType, null);
        if (sites != null) {
            String[] siteUrls = sites.split(",");
            for (String url : siteUrls) {
                try {
                    NetworkAddr addr = new NetworkAddr(url);
                    siteAddrs.add(addr);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * 切换站点提示
     */
    private void showRestartHint() {

        HsToast.makeText(SiteSelectActivity.this, "重启软件后生效.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Lookup order is HsConfiguration, then shared preferences, then DBUtils, then the properties
     * file from FileUtils.openConfigStream. The first non-null value wins; if all are null, defalut is returned.
     */
    private String getConfigValue(String key, String defalut) {
        String value = HsConfiguration.getInstance().getParamConfig().getConfig(key);
        if (value == null) {
            if (shPrefUtils == null)
                shPrefUtils = ShPrefUtils.getInstance(getApplicationContext());
            value = shPrefUtils.getString(key, null);
        }
        if (value == null) {
            if (dbUtils == null)
                dbUtils = DBUtils.getInstance(getApplicationContext());

            value = dbUtils.getValue(key);
        }

        if (value == null) {
            if (properties == null) {
                properties = new Properties();
                InputStream is = null;
                try {
                    is = FileUtils.openConfigStream(this);
                    properties.load(is);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            value = properties.getProperty(key);
            if (value != null) {
                try {
                    // Properties.load decodes the stream as ISO 8859-1, so the value is turned
                    // back into those bytes and decoded as UTF-8 to recover non-Latin text; if
                    // that fails the loaded value is kept.
                    value = new String(value.getBytes("ISO8859-1"), "UTF-8");
                } catch (Exception e) {
                }
            }
        }
        if (value == null)
            return defalut;
        return value;
    }

    public void setConfig(String key, String value) {
        // Writes to the parameter config and to shared preferences, the first two sources that
        // getConfigValue reads.
        HsConfiguration.getInstance().getParamConfig().setValue(key, value);
        if (shPrefUtils == null) {
            shPrefUtils = ShPrefUtils.getInstance(getApplicationContext());
        }

        shPrefUtils.putString(key, value);
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page; every other key returns false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onHeaderClick(String tag) {
        super.onHeaderClick(tag);
        switch (tag) {
            case "site_speed":
                // The server list text is captured before the measuring thread starts and written
                // back as soon as the thread has been started.
                savedConfig = DtkConfig.getInstance().getServerListText();
                startPingTest();
                DtkConfig.getInstance().setServerListText(savedConfig);
                break;
        }
    }


    @Override
    public String getCustomeTitle() {
        return "站点选择";
    }
}
