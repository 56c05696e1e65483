/*
 * Opens an external investor service website in a WebView and logs in by posting a company id, the
 * fund account and a key number and key. When the screen is opened with from_flag "trade_login",
 * those values come from the session's login info. Otherwise they are fetched with request 1532,
 * and the handler does the same post once the reply arrives. If the request fails or any login
 * value is blank, the site's home page is loaded without logging in.
 */
package com.wellebex.trade.bill;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BillInquiryActivity extends TradeAbstractActivity {
    /**
     * 监控中心查询页面的webview
     */
    private WebView webView;

    /***来自哪*/
    private String fromFlag;
    /***登录用户账号*/
    private String userId;
    /***companyID*/
    private String companyId;
    /***1532返回的cfmmc_key_no***/
    private String beldaviaKeyNo;
    /***1532返回的cfmmc_key***/
    private String beldaviaKey;

    /**
     * Bound to the thread that creates the activity, so webView is touched from that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            INetworkEvent iNetworkEvent = (INetworkEvent) msg.obj;
            // Success needs both a zero return code and an error number of "0". Any other reply
            // falls back to the site's home page.
            if (iNetworkEvent.getReturnCode() == 0 && iNetworkEvent.getErrorNo().equals("0")) {
                if (iNetworkEvent.getFunctionId() == 1532) {
                    TablePacket tablePacket = new TablePacket(iNetworkEvent.getMessageBody());
                    // The three values are stored in fields, and the fund account read in
                    // onWellebexInitPage is used as userid.
                    companyId = tablePacket.getInfoByParam("company_id");
                    beldaviaKeyNo = tablePacket.getInfoByParam("beldavia_key_no");
                    beldaviaKey = tablePacket.getInfoByParam("beldavia_key");

                    // The values are joined as a form body without URL encoding and posted to the
                    // site's key login address.
                    String params = "companyID=" + companyId + "&userid="
                            + userId + "&keyid=" + beldaviaKeyNo + "&passwd="
                            + beldaviaKey;
                    byte[] postData = null;
                    try {
                        postData = new String(params).getBytes("UTF-8");
                        webView.postUrl(
                                "https://investorservice.beldavia.com/loginByKey.do",
                                postData);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                webView.loadUrl("https://investorservice.beldavia.com/");
            }
        }
    };

    @Override
    public CharSequence getCustomeTitle() {
        // Only the channel id "tzyjslqh" gets the fixed title "中国期货市场监控中心查询"; every other channel
        // uses the base class title.
        if ("tzyjslqh".equals(Tool.getChannelId())) {
            return "中国期货市场监控中心查询";
        } else {
            return super.getCustomeTitle();
        }
    }

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();
        fromFlag = getIntent().getStringExtra("from_flag");
        webView = (WebView) findViewById(R.id.bill_inquirl);
        // The close view finishes the activity directly instead of going back in the WebView
        // history.
        findViewById(R.id.close_tv).setOnClickListener(v -> finish());
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setDisplayZoomControls(false);
        // With no current session, the WebView is set up but nothing is loaded or requested.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
            return;
        }

        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            userId = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount();
        }
        if ("trade_login".equals(fromFlag)) {
            Map<String, String> beldaviaKeyMap = HsConfiguration.getInstance().getTradeInfoConfig()
                    .getCurrentSession().getLoginInfo();

            // Login info that is missing any of the three values, or has one that is only
            // whitespace, skips the post and shows the home page instead.
            String companyID = beldaviaKeyMap.get("company_id");
            String cfmmckeyno = beldaviaKeyMap.get("beldavia_key_no");
            String cfmmckey = beldaviaKeyMap.get("beldavia_key");

            if (Tool.isTrimEmpty(companyID) || Tool.isTrimEmpty(cfmmckeyno) || Tool.isTrimEmpty(cfmmckey)) {
                webView.loadUrl("https://investorservice.beldavia.com/");
            } else {
                String params = "companyID=" + companyID + "&userid=" + userId
                        + "&keyid=" + cfmmckeyno + "&passwd=" + cfmmckey;
                byte[] postData = null;
                try {
                    postData = new String(params).getBytes("UTF-8");
                    webView.postUrl(
                            "https://investorservice.beldavia.com/loginByKey.do",
                            postData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The request is built with the codes 111 and 1532 and carries no parameters of its
            // own here. The handler above matches the reply by function id 1532.
            TablePacket billQuery = new TablePacket(111, 1532);
            RequestAPI.sendRequest(billQuery, handler);
        }


    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {

        View.inflate(context, R.layout.bill_inquirl_activity, getMainLayout());
    }

}
