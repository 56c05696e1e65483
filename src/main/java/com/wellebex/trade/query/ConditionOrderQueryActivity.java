/*
 * Shows a web page named by the launching intent in a WebView and, after each load, passes that
 * page a JSON object of session and device data through a JavaScript call. When the intent title
 * is null or contains either of two keywords, a custom client shows a spinner during loads,
 * reports load errors in a dialog and runs fillRequestParams when a page finishes. That method
 * fills the shared params object, gets a time stamp either over the trade network or by HTTP, then
 * calls jsInteractOperation. That call posts to the handler and injects params only while the page
 * keeps the intent URL's scheme, host and port. Network-change events reload the page when
 * connectivity comes back.
 */
package com.wellebex.trade.query;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsGetSysTimePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.event.NetStatusChangeEvent;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.kingstar.info.infomanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConditionOrderQueryActivity extends TradeAbstractActivity {
    private WebView webView;
    private ViewGroup container;
    private ImageView loadingImage;
    /**
     * Start address from the "URL" extra; it is loaded on every resume and is the reference origin
     * for isInitialOrigin.
     */
    private String url;
    private String title;
    /**
     * Snapshot taken in onResume; onNetStateChangeEvent uses it so that only a
     * disconnected-to-connected change triggers a reload.
     */
    private boolean networkConnected = false;
    /**
     * Shared payload handed to the page. It lives as long as the activity, so each page load
     * overwrites keys from the previous load rather than starting empty.
     */
    JSONObject params = new JSONObject();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();

        webView = (WebView) findViewById(R.id.webview);
        container = (ViewGroup) findViewById(R.id.webViewContainer);
        // Removes the named bridge objects that some platform WebView builds expose to page
        // script, since JavaScript is enabled below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        // Passwords are not saved by the WebView, while other form data is.
        settings.setSaveFormData(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        Intent intent = ConditionOrderQueryActivity.this.getIntent();
        url = intent.getStringExtra("URL");
        title = intent.getStringExtra("title");

        // Only titles that are null or contain one of the two keywords get the custom client and
        // the EventBus registration. For other titles the default client is used, no parameters
        // are filled and no callback reaches the page.
        if (title == null || title.contains("条件") || title.contains("止盈")) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps every link inside this WebView instead of handing it to another app;
                    // returning true tells the platform the load was handled.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideLoading();
                    // Runs after each finished page, including reloads, so the page gets a fresh
                    // callback every time.
                    fillRequestParams();
                }


                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // A failed host lookup gets its own message, shown when the device is offline;
                    // every other error code gets the generic one.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        showFutureDialog("网络已断开，请重新连接");
                    } else {
                        showFutureDialog("网络异常 ,请稍后重试");
                    }
                    HsLog.debug("20160612", "errorCode---" + errorCode);
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load, so the page does not continue over
                    // that connection.
                    handler.cancel();
                }

            });
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(context, R.layout.condition_order_query, getMainLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the page restarts from the intent URL rather
        // than keeping its own navigation.
        webView.loadUrl(url);
        networkConnected = NetworkManager.getInstance().isNetworkConnected();
    }

    @Override
    public CharSequence getCustomeTitle() {
        return getIntent().getStringExtra("title");
    }

    private void showLoading() {
        // The spinner view is created and added to the container once; later calls reuse it, and
        // hideLoading only blanks it without removing it.
        if (loadingImage == null) {
            loadingImage = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            container.addView(loadingImage, params);
        }

        loadingImage.setImageResource(R.drawable.condition_query_loading);

        loadingImage.clearAnimation();
        // Clearing first and starting a new animation restarts the rotation even if a previous one
        // is still running.
        RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh_rotating);
        animation.setDuration(1000);
        loadingImage.startAnimation(animation);
    }

    private void hideLoading() {
        if (loadingImage != null) {
            loadingImage.setImageResource(0);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Receives replies to the request sent by fillRequestParams when no time URL is configured.
     * Only a reply whose subsystem and function numbers match that request's packet is used.
     */
    HsHandler handler = new HsHandler() {
        @Override
        public void handleResponse(Message msg) {
            INetworkEvent message = (INetworkEvent) msg.obj;
            if (message.getSubSystemNo() == 104) {
                if (message.getFunctionId() == 203) {
                    MacsGetSysTimePacket packet = new MacsGetSysTimePacket(message.getMessageBody());
                    // Stored as a number here, while the HTTP path stores the time stamp as a
                    // string.
                    Long sysTime = Long.parseLong(packet.getSysTime());
                    try {
                        params.put("timeStamp", sysTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsInteractOperation();
                }
            }
        }

        @Override
        public void onFinish() {

        }
    };

    @JavascriptInterface
    public void jsInteractOperation() {
        // Runs on the handler so the WebView is touched from the handler's thread. The HTTP path
        // calls this from a worker thread after queueing its own put on the same handler, so the
        // time stamp is in params before this runnable reads it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The callback is injected only if the page's origin still matches the intent URL,
                // so a page reached through a link or redirect to another origin never receives
                // the parameters.
                if (isInitialOrigin(webView.getUrl())) {
                    // params is turned into a JSON literal by string concatenation and passed as
                    // the only argument of the page's appCallBack function.
                    webView.loadUrl("javascript:appCallBack(" + params + ")");
                }
            }
        });

    }

    private boolean isInitialOrigin(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(url);
        String baseHost = base.getHost();
        String pageHost = page.getHost();
        // Hosts compare case-insensitively, and a null host matches only a null host.
        boolean sameHost = baseHost == null ? pageHost == null : baseHost.equalsIgnoreCase(pageHost);
        return sameHost
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getPort() == base.getPort();
    }

    private void fillRequestParams() {
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        // Without a session nothing is filled or requested, so the page gets no callback.
        if (session == null)
            return;
        try {
            // The encrypted account and password have newlines removed so each value stays on one
            // line inside the injected script.
            params.put("account_content", Des3Filter.Companion.encrypt(session.getAccountContent()).replace("\n", ""));
            params.put("entrust_way", config.getConfig("entrust_way_secu"));
            params.put("client_ver", "6.3.6.1");
            params.put("password", Des3Filter.Companion.encrypt(session.getPassword()).replace("\n", ""));
            params.put("op_station", getOpStation());
            params.put("mobile_code", session.getAccountContent());
            params.put("entrust_safety", session.getLoginInfo().get("entrust_safety"));
            params.put("input_content", "1");
            params.put("mac_addr", Tool.getMacAddress());
            params.put("branch_no", session.getBranchNo());
            // trade_server is added only when the session's server string is not blank.
            if (!Tool.isTrimEmpty(HsConfiguration.getInstance()
                    .getTradeInfoConfig().getCurrentSession().getTradeServer())) {
                params.put("trade_server", Tool.formatTradeServer(HsConfiguration.getInstance()
                        .getTradeInfoConfig().getCurrentSession().getTradeServer()));
            }
            params.put("cpuid", "");
            String localIp = HsConfiguration.getInstance().getRuntimeConfig().getConfig("out_ip");
            if (TextUtils.isEmpty(localIp)) {
                localIp = Tool.getLocalIpAddress();
            }
            params.put("internal_ip", localIp);

            params.put("disk_serial_id", HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId());
            params.put("safety_info", "");
            String tradeServer = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeServer();
            String penetrating_regulation_message = HsConfiguration.getInstance().getParamConfig().getConfig("penetrating_regulation_message");
            if (!Tool.isEmpty(penetrating_regulation_message)) {
                // entries look like "server:appId:authCode", separated by commas
                String[] tradeServerArray = penetrating_regulation_message.split(",");
                // Every entry is checked, so if several entries name the same server the last one
                // wins. For "s1:a1:c1,s2:a2:c2" with server "s2", app_id becomes "a2" and
                // auth_code "c2".
                for (int i = 0; i < tradeServerArray.length; i++) {
                    String arrayStr = tradeServerArray[i];
                    String[] array = arrayStr.split(":");
                    if (array[0].equals(tradeServer)) {
                        String typeId = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType();
                        params.put("app_id", array[1]);
                        params.put("auth_code", array[2]);
                        // The counter type picks the source of app_sys_info: "1" and "3" each use
                        // their own source; any other type collects through HsSysInfoUtils and
                        // also adds its integrity and abnormal-type values.
                        if ("1".equals(typeId)) {
                            params.put("app_sys_info", infomanager.getSystemInfo(HsConfiguration.getInstance().getContext()));
                        } else if ("3".equals(typeId)) {
                            params.put("app_sys_info", HsConfiguration.getInstance().getRuntimeConfig().getConfig("ctp_app_sys_info"));
                        } else {
                            HsSysInfoUtils.getInstance().collect(HsConfiguration.getInstance().getContext());
                            params.put("app_sys_info", HsSysInfoUtils.getInstance().getSysInfo());
                            params.put("app_sys_info_integrity", HsSysInfoUtils.getInstance().getSysInfoIntegrity());
                            params.put("app_abnormal_type", HsSysInfoUtils.getInstance().getAbnormalType());
                        }
                    }
                }
            }

            final String getCurrentTimeUrl = HsConfiguration.getInstance().getParamConfig().getConfig("get_current_time_url");
            HsLog.debug("20160612", "getCurrentTimeUrl---" + getCurrentTimeUrl);
            // With no time URL configured, the time comes from the trade network and
            // handleResponse triggers the callback. Otherwise a background thread fetches it over
            // HTTP.
            if (getCurrentTimeUrl == null) {
                TablePacket packet = new TablePacket(104, 203);
                RequestAPI.sendRequest(packet, handler);
            } else {
                Thread timeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream in = null;
                        HttpURLConnection conn = null;
                        try {
                            conn = (HttpURLConnection)
                                    new URL(getCurrentTimeUrl).openConnection();
                            conn.setRequestMethod("GET");
                            // Only the connect phase is limited to five seconds; reading the
                            // response has no timeout set here.
                            conn.setConnectTimeout(5000);
                            if (200 == conn.getResponseCode()) {
                                in = conn.getInputStream();
                                String response = dealResponseResult(in);
                                JSONObject object = new JSONObject(response);
                                Iterator<String> keys = object.keys();
                                // The time stamp is the value of whichever key the response
                                // object's iterator returns first; an empty object adds no time
                                // stamp but the callback still follows.
                                if (keys.hasNext()) {
                                    String key = keys.next();
                                    final String timeStamp = object.optString(key);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                params.put("timeStamp", timeStamp);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                HsLog.error("HttpGet方式请求成功，返回数据如下：" + response);
                                // After a non-200 status nothing is called, so the page gets no
                                // callback for that load. After an exception the callback still
                                // runs, with whatever params already holds.
                                jsInteractOperation();
                            } else {

                                HsLog.info("HttpGet方式请求失败");
                            }

                        } catch (Exception e) {
                            HsLog.error("query", e.getMessage());
                            e.printStackTrace();
                            jsInteractOperation();
                        } finally {
                            // Both the stream and the connection are released whether the request
                            // succeeded, failed or threw.
                            if (in != null)
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            if (conn != null)
                                conn.disconnect();
                        }
                    }
                });
                timeThread.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in 30-byte chunks and decodes the bytes with the platform
     * default charset. On an IOException it returns what was read up to that point; it does not
     * close the stream.
     */
    public static String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[30];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(byteArrayOutputStream.toByteArray());
    }

    /**
     * Builds a semicolon-separated station string from IP, MAC, disk serial and CPU id, skipping
     * empty parts and always ending with "MD". For example, with only an IP and a hardware MAC
     * available the result is "IP;MAC;MD".
     */
    private String getOpStation() {
        String opStationStr = "";
        // A configured "out_ip" takes priority, and the device's local address is used only when
        // it is empty.
        String localIp = HsConfiguration.getInstance().getRuntimeConfig().getConfig("out_ip");
        if (TextUtils.isEmpty(localIp)) {
            localIp = Tool.getLocalIpAddress();
        }
        if (!TextUtils.isEmpty(localIp)) {
            opStationStr += localIp + ";";
        }
        // Falls back to the hardware MAC when the regular MAC lookup returns an empty value.
        String macAddrStr = Tool.isEmpty(Tool.getMacAddress()) ? Tool.getHardwareMacAddress() : Tool.getMacAddress();
        if (!TextUtils.isEmpty(macAddrStr)) {
            opStationStr += macAddrStr + ";";
        }
        String diskId = HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId();
        if (!TextUtils.isEmpty(diskId)) {
            opStationStr += diskId + ";";
        }
        String cpuIdStr = HsConfiguration.getInstance().getRuntimeConfig().getCpuId();
        if (!TextUtils.isEmpty(cpuIdStr)) {
            opStationStr += cpuIdStr + ";";
        }
        opStationStr += "MD";
        return opStationStr;
    }

    public void showFutureDialog(String message) {
        FutureTradeDialog.getInstance().createDialog(this, 8, message);
        FutureTradeDialog.getInstance().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStateChangeEvent(final NetStatusChangeEvent netStateChangeEvent) {
        if (netStateChangeEvent != null) {
            if (netStateChangeEvent.isConnected()) {
                // networkConnected is set false only in onResume, so after one reload further
                // connected events do nothing until the activity resumes offline again.
                if (!networkConnected) {
                    webView.reload();
                    networkConnected = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideLoading();
        // Destroying the WebView last, after unregistering and hiding the spinner, keeps bus
        // events from reaching a destroyed view.
        webView.destroy();
    }

}
