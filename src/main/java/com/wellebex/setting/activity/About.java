package com.wellebex.setting.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.macs.MacsSiteInfoePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.setting.BuildConfig;
import com.wellebex.setting.R;

/**
 * 关于页面
 *
 */
public class About extends AbstractBaseActivity {
    private TextView productVersionText, tradeSiteText, quoteSiteText, clientVersionText, copyrightText, aboutTextView;
    private String productVersion, clientVersion, copyright, aboutContent;
    /**
     * -1 marks a request that has no reply pending. finishQuery treats both ids at -1 as the end
     * of the query.
     */
    private int tradeRequestId = -1;
    private int quoteRequestId = -1;

    //是否需要查询
    private static boolean needQuery = true;

    /**
     * Static, so the site text outlives this screen. showSiteInfo prints it as it stands, which is
     * an empty string until a 232 reply has been stored.
     */
    private static String quoteSiteInfo = "";
    private static String tradeSiteInfo = "";

    /**
     * The network layer delivers each reply as an INetworkEvent in msg.obj.
     */
    HsHandler requestHandler = new HsHandler() {
        @Override
        public void handleResponse(Message msg) {
            INetworkEvent event = (INetworkEvent) msg.obj;
            if (204 == event.getFunctionId()) {
                // Function 204 replies are passed to the parameter configuration, which is the
                // source of the config values read in loadInfo.
                HsConfiguration.getInstance().getParamConfig().handleNetworkEvent(event);
            } else if (232 == event.getFunctionId()) {
                // Function 232 replies are decoded as a site-info packet. The event id decides
                // whether the result goes to the trade row or the quote row.
                String result = new MacsSiteInfoePacket(event.getMessageBody()).getSiteInfo();
                if (event.getEventId() == tradeRequestId) {
                    // Resetting the id to -1 records the trade reply as handled, so finishQuery
                    // can see it.
                    tradeRequestId = -1;
                    tradeSiteInfo = result;
                    // The text is posted through runOnUiThread so the view is changed on the UI
                    // thread.
                    runOnUiThread(() -> tradeSiteText.setText("当前交易站点信息：" + tradeSiteInfo));
                } else if (event.getEventId() == quoteRequestId) {
                    quoteRequestId = -1;
                    quoteSiteInfo = result;
                    runOnUiThread(() -> quoteSiteText.setText("当前行情站点信息：" + quoteSiteInfo));
                }
            }
            // Runs after every reply, including 204 replies, so needQuery is rechecked each time.
            finishQuery();
        }


        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onWellebexInitPage() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //产品版本号
        productVersionText = (TextView) findViewById(R.id.help_product_version_tx);

        //显示后台站点版本号
        tradeSiteText = (TextView) findViewById(R.id.help_server_app_version_tx);
        quoteSiteText = (TextView) findViewById(R.id.help_server_version_tx);

        // 默认关闭主站点地址的显示
        tradeSiteText.setVisibility(View.GONE);
        // These rows stay hidden even after showSiteInfo or a reply sets their text.
        quoteSiteText.setVisibility(View.GONE);
        productVersionText.setVisibility(View.GONE);

        //客户端版本号
        clientVersionText = (TextView) findViewById(R.id.help_client_version_tx);
        //获取客户端版权信息
        copyrightText = (TextView) findViewById(R.id.help_all_rights_reserved_tx);
        //获取关于信息
        aboutTextView = (TextView) findViewById(R.id.help_about_tx);
        // loadInfo must run first because it fills the fields that showSiteInfo prints.
        loadInfo();
        showSiteInfo();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup frameLayout) {
        View.inflate(context, R.layout.about, getMainLayout());
    }

    /**
     * 显示版本、站点及版权信息
     */
    private void showSiteInfo() {
        productVersionText.setText("产品版本号：" + productVersion);
        quoteSiteText.setText("当前行情站点信息：" + quoteSiteInfo);
        tradeSiteText.setText("当前交易站点信息：" + tradeSiteInfo);
        clientVersionText.setText("客户端版本号: " + clientVersion);
        copyrightText.setText("版权所有: " + copyright);
        aboutTextView.setText(aboutContent);
    }

    /**
     * 加载版本信息
     */
    private void loadInfo() {
        clientVersion = BuildConfig.VERSION_NAME;
        productVersion = HsConfiguration.getInstance().getParamConfig().getConfig("version_client");
        copyright = HsConfiguration.getInstance().getParamConfig().getConfig("copyright_possess_company");
        aboutContent = HsConfiguration.getInstance().getParamConfig().getConfig("about");
        // The request is sent only while the static flag is true. After it is cleared, new About
        // screens print the cached site strings without querying.
        if (needQuery)
            RequestAPI.requestSiteInfo(requestHandler, true);
    }

    private void finishQuery() {
        // Both ids must be -1 before the static needQuery flag is turned off.
        if (tradeRequestId == -1
                && quoteRequestId == -1)
            needQuery = false;
    }

    @Override
    public CharSequence getCustomeTitle(){
        return "版权所有";
    }
}
