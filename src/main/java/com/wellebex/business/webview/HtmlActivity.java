/*
 * Hosts a WebView that shows remote pages, bundled asset pages or rich-text HTML, and links page
 * scripts to native navigation, account data, sharing, file picking and image saving.
 * onWellebexInitPage configures the view, registers the script objects and the WebViewClient, then
 * decides how to load the key_url extra. createTitleView, getCustomeTitle and onResume shape the
 * header from intent extras and from the parsed prod_name query value. Stock lookups go through
 * H5DataCenter, and their replies arrive on mHandler or quoteHandler. File-chooser callbacks from
 * the page wait in mUploadMessage or mFilePathCallback until onActivityResult delivers the picked
 * or captured image. Long-pressing an image saves it to DCIM after a storage-permission check.
 */
package com.wellebex.business.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.pdf.NewPDFViewActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.IntentTools;
import com.wellebex.common.json.JSONUtils;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.permission.IPermissionsCallback;
import com.wellebex.permission.PermissionUtils;
import com.wellebex.social.JTSocialShareProxy;
import com.wellebex.social.model.JTSocialShareImageBO;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;
import com.wellebex.widget.dialog.HsAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 加载html(支持加载url、assets下本地html页面以及加载本地Rtf页面亦支持加载网络html页面)
 */
@SuppressLint("NewApi")
public class HtmlActivity extends AbstractBaseActivity {
    private static final String TAG = "HtmlActivity";
    /**
     * Bound from R.id.help_contents in onWellebexInitPage. onResume, onHeaderClick, onKeyDown and
     * startShareAction all dereference it, so they rely on that setup having run first.
     */
    public WebView webView;
    /**
     * Value of the activity_title_key extra. When it is null the header gets no title and the page
     * background turns transparent. Many branches below compare it with fixed titles to change
     * back-key, link and load behaviour.
     */
    private String titleStr = null;
    /**
     * Holds the URL-decoded prod_name query value, or the key_url_title extra when that value is
     * blank. When non-null it comes first in getCustomeTitle and makes createTitleView derive
     * mUrlCode.
     */
    private String enUftName;
    private String mUrlName;
    /**
     * Text between the first '=' and the first '&' of the url field, set in createTitleView. The
     * part before its first '.' is what onWellebexInitPage sends to queryStockList.
     */
    private String mUrlCode;
    /**
     * Separate from the local url in onWellebexInitPage. shouldOverrideUrlLoading refills it from
     * the key_url extra, and createTitleView slices it.
     */
    String url;
    /**
     * The download listener sets this to true after the first download of any kind. As a result,
     * only a first non-PDF download triggers a page reload.
     */
    private boolean isStart = false;
    private StockInfoNew stockInfoNew;
    private List<Stock> codelist;
    /**
     * Receives replies to queryStockList. what 0 shows the progress dialog. what 3002 carries a
     * DataCenterMessage, and each stock in it becomes a StockInfoNew that is set as the runtime
     * current stock and saved through MyStockTool. With several stocks, the last one processed is
     * the one left current.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求数据开始
                case 0:
                    showProgressDialog();
                    break;

                case 3002:
                    if (msg.obj != null) {
                        DataCenterMessage dcMsg = (DataCenterMessage) msg.obj;
                        codelist = dcMsg.getData(
                                codelist);
                        // An empty or null list returns at once, which also skips
                        // super.handleMessage.
                        if (null == codelist || 0 == codelist.size()) {
                            return;
                        } else {
                            for (int i = 0; i < codelist.size(); i++) {
                                String stockTypeCode = codelist.get(i).getStockTypeCode();
                                // The regex escapes the dot, so the split is on a literal '.'. A
                                // value with no dot gives a one-element array holding the whole
                                // string. Only the first segment is used: as the CodeInfo market
                                // and as the stored stock type code.
                                String[] split = stockTypeCode.split("\\.");
                                // Stays 0 when the first segment is not numeric, so such stocks
                                // are still saved with exchange 0. Only numeric markets that
                                // Tool.isUnsupportedCode rejects are skipped through continue.
                                short exchange = 0;
                                if (split.length > 0 && Tool.isNumber(split[0])) {
                                    long market = Long.parseLong(Tool.getNumericPart(split[0]));
                                    CodeInfo codeInfo = new CodeInfo(
                                            codelist.get(i).getCode(),
                                            (short) market);
                                    boolean unsupported = Tool.isUnsupportedCode(codeInfo);

                                    if (unsupported) {
                                        continue;
                                    } else {
                                        exchange = (short) market;
                                    }
                                }
                                // This local shadows the stockInfoNew field. The statements below
                                // copy it into the field so that MyStockTool.saveStockInfo stores
                                // this entry.
                                StockInfoNew stockInfoNew = new StockInfoNew(codelist.get(i).getCode(), exchange);
                                stockInfoNew.setStockName(codelist.get(i).getStockName());
                                stockInfoNew.setStockTypeCode(split[0]);
                                HtmlActivity.this.stockInfoNew = stockInfoNew;

                                Stock stock = new Stock();
                                stock.setmCodeInfoNew(stockInfoNew);
                                stock.setStockName(stockInfoNew.getStockName());
                                // The CodeInfo on the Stock always uses market 0, while the
                                // StockInfoNew keeps the parsed exchange.
                                stock.setCodeInfo(new CodeInfo(stockInfoNew.getCode(), 0));
                                HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
                                MyStockTool.saveStockInfo(HtmlActivity.this.stockInfoNew);
                            }
                        }
                    }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 行情查询结果返回后跳转到个股界面
     */
    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, which pairs with the showProgressDialog call in
            // JsInterface2.forward. For what 3002, the request tag is the code the page asked for.
            // The first returned stock whose code equals it goes under stock_key to route "1-6",
            // and the loop then stops.
            dismissProgressDialog();
            switch (msg.what) {
                case 3002:
                    if (msg.obj != null) {
                        DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                        String data = (String) dataCenterMessage.getRequestTag();
                        List<Stock> stocks = dataCenterMessage.getData(new ArrayList<>());
                        if (data != null && stocks != null && !(stocks.size() == 0)) {
                            for (int i = 0; i < stocks.size(); i++) {
                                if (data.equals(stocks.get(i).getCode())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("stock_key", (Serializable) stocks.get(i));
                                    ForwardUtils.forward(HtmlActivity.this,
                                            "1-6", intent);
                                    break;
                                }
                            }
                        }
                    }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    @SuppressLint({"NewApi", "JavascriptInterface"})
    protected void onWellebexInitPage() {
        webView = (WebView) findViewById(R.id.help_contents);
        WebSettings webSettings = webView.getSettings();

        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // A fixed 100 percent text zoom keeps page font sizes apart from the system font scale.
        // Wide viewport plus overview mode fit wide pages to the screen width, and pinch zoom
        // stays available without on-screen zoom buttons.
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // Passwords are not saved but form data is. Scripts may open windows without a user
        // gesture.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Long-pressing an image starts the save flow. The hit-test extra is the image source:
        // either an http(s) url or a data URI, which webData2bitmap handles. Returning false keeps
        // the default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null != result) {
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        checkExternalPermission(result.getExtra());
                    }
                }
                return false;
            }
        });

        // Subclass hook that runs before the chrome client and script objects are set.
        handleWebSetting();
        webView.setWebChromeClient(new MyWebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so https pages may load http
            // subresources. The setting exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(0);
        }

        // Read into a local that shadows the url field, so the field stays untouched here.
        String url = getIntent().getStringExtra("key_url");
        String htmlRichText = null;
        // The share item is hidden when there is no url or when it starts with "file".
        if (null == url || url.startsWith("file")) {
            mHeaderView.setItemVisibility("head_share", View.GONE);
        }
        htmlRichText = getIntent().getStringExtra("key_url_title");
        // Defaults to true, so richtext urls are fetched from the server unless the caller passes
        // false.
        boolean isNeedRequestRichTxt = getIntent().getBooleanExtra("key_need_request_richtext", true);
        titleStr = getIntent().getStringExtra("activity_title_key");
        if (null == titleStr) {
            webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            mHeaderView.setTitle(titleStr);
        }
        // A url equal to the winnner_list_url config, or an hyt_product extra of "product", gives
        // the WebView a full-size layout with a 20 dp top margin.
        if ((HsConfiguration.getInstance().getParamConfig().getConfig("winnner_list_url")).equals(url) || "product".equals(getIntent().getStringExtra("hyt_product"))) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            lp.topMargin = Tool.dpToPx(20.0F);
            webView.setLayoutParams(lp);
        }

        // A second MyWebChromeClient instance is exposed to scripts as PhoneNum, offering
        // getPhone, getNewsid and Reback. It is not the instance set as the chrome client above,
        // but both act on this activity's fields.
        webView.addJavascriptInterface(new MyWebChromeClient(), "PhoneNum");
        // Each object becomes visible to page scripts under the given global name. Only methods
        // marked @JavascriptInterface are callable, and those calls arrive on a WebView background
        // thread, not the UI thread.
        webView.addJavascriptInterface(new JsInterface(), "external");

        webView.addJavascriptInterface(new JsInterface4(), "back");
        webView.addJavascriptInterface(new JsInterface2(), "WebViewJavascriptBridge");
        webView.addJavascriptInterface(new JsInterface3(), "action");//跳转到开户
        webView.addJavascriptInterface(new JsInterfaceBop(), "WinnerJavascriptBridge");

        // Removes these names from the page's script scope in case the platform registered objects
        // under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // HelpClient handles page-finish and link routing, and this anonymous subclass adds
        // certificate handling. For the five listed error kinds, it proceeds only when
        // chkMySSLCNCert matches the server certificate's digest. Any other error kind, or a
        // digest mismatch, goes to the default handling.
        webView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error.getPrimaryError() == SslError.SSL_IDMISMATCH || error.getPrimaryError() == SslError.SSL_UNTRUSTED
                        || error.getPrimaryError() == SslError.SSL_INVALID || error.getPrimaryError() == SslError.SSL_DATE_INVALID
                        || error.getPrimaryError() == SslError.SSL_EXPIRED) {
                    // 只放行指纹匹配的证书
                    if (chkMySSLCNCert(error.getCertificate())) {
                        handler.proceed();
                    } else {
                        super.onReceivedSslError(view, handler, error);
                    }
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        // With no url nothing is loaded, though all the setup above has already run.
        if (null == url) {
            return;
        }

        // Ad pages load the url unchanged, bypassing the richtext and fund-mall cases. The
        // exception is one fixed title, which falls through to the normal routing.
        if (getIntent().getBooleanExtra("isAd", false) && !"源点资讯".equals(titleStr)) {
            webView.loadUrl(url);
        } else {
            if (url.startsWith("richtext://")) {
                if (!isNeedRequestRichTxt) {
                    final String html = String.format("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">" +
                            "<style>p{font-size: 16px;}</style></head><body>%s</body></html>", url.substring(11));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                        }
                    });
                } else {
                    String url_postTest = ServerAddr.RICH_TEXT_URL;
                    Map<String, String> params = new HashMap<>(30);
                    try {
                        params.put("content_id", url.substring(11).replace("?", "&"));
                    } catch (Exception ignored) {
                    }
                    String channel = ControlToolUtils.getChannel();
                    params.put("channel", channel);
                    OkHttpUtils.post(url_postTest, params, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp callbacks run off the UI thread, so both outcomes post their
                            // WebView load through runOnUiThread. A network failure shows the
                            // bundled 404 asset page.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("file:///android_asset/web_error/404x.html");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only the content field of the JSON reply is wrapped in a bare html
                            // body. Any HTTP response, whatever its status code, reaches this
                            // method and is parsed the same way.
                            final String responseText = String.format("<html><body>%s</body></html>",
                                    JSONUtils.getString(JSONUtils.parse(response.body().string()), "content"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadDataWithBaseURL("", responseText, "text/html", "utf-8", "");
                                }
                            });
                        }
                    });
                }
            } else if (!Tool.isEmpty((CharSequence) HsConfiguration.getInstance().getParamConfig().getConfig("new_fundmall_release")) && url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("new_fundmall_release"))) {
                // 新基金商城url
                Intent intent = new Intent();
                // Urls under the configured new_fundmall_release prefix open on route "2-57" with
                // the url extra, and this activity closes. An empty prefix disables this case.
                intent.putExtra("url", url);
                ForwardUtils.forward(this, "2-57", intent);
                finish();
            } else {
                // Any download url whose lowercase form contains "pdf" opens NewPDFViewActivity
                // under the current title. The first other download reloads the page once. isStart
                // then blocks further reloads, including after a PDF has been opened.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        if (url.toLowerCase().contains("pdf")) {
                            Intent intent = new Intent(HtmlActivity.this, NewPDFViewActivity.class);
                            intent.putExtra("name", titleStr);
                            intent.putExtra("link", url);
                            startActivity(intent);
                        } else {
                            if (!HtmlActivity.this.isStart) {
                                webView.reload();
                            }
                        }
                        HtmlActivity.this.isStart = true;
                    }
                });
                // The bare host string gets an http scheme so that loadUrl receives a full url.
                if ("www.vendor.example".equals(url)) {
                    url = "http://www.vendor.example";
                }
                // 从url中取出prod_name参数
                String[] split = url.split("&");
                // Scans the '&'-separated parts for prod_name=, and the last match wins. For
                // "...&prod_name=ABC%20D", indexOf gives 0 and the key length is 10, so mUrlName
                // is "ABC%20D" and the decoded title is "ABC D". A match inside a first part like
                // "x?prod_name=A" still yields just "A".
                for (int i = 0; i < split.length; i++) {
                    if (split[i].contains("prod_name=")) {
                        int i1 = split[i].indexOf("prod_name=");
                        int length = "prod_name=".length();
                        mUrlName = split[i].substring(length + i1);
                    }
                }
                // A decoding error is only printed, which leaves enUftName null.
                try {
                    if (mUrlName != null)
                        enUftName = URLDecoder.decode(mUrlName, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blank or missing prod_name falls back to the key_url_title extra, which may
                // itself be null.
                if (Tool.isTrimEmpty(enUftName)) {
                    enUftName = htmlRichText;
                }
                webView.loadUrl(url);
                // mUrlCode comes from createTitleView. When it is set, only the text before its
                // first '.' is queried (for "A.B", that is "A"), and the reply lands in mHandler
                // case 3002.
                if (mUrlCode != null) {
                    H5DataCenter.getInstance().queryStockList(
                            mUrlCode.substring(0, mUrlCode.indexOf(".")), 0, mHandler, null);
                }
            }
        }
    }

    /**
     * Only when enUftName is set does the header subtitle become the url field's text between its
     * first '=' and first '&'; "x?code=A.B&n=1" gives "A.B". Specific titles then restyle the
     * header or add either a re-test text item or a share item. The share item appears only when
     * isneed_infomation_share is "true" and the share proxy reports support.
     */
    @Override
    protected void createTitleView() {
        super.createTitleView();
        if (enUftName != null) {
            mUrlCode = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
            mHeaderView.setChildTitle(mUrlCode);
        }
        // This title switches the header to the myinfo background with white title text.
        if (getCustomeTitle().equals("交易分析")) {
            mHeaderView.setBackgroundResource(R.drawable.myinfo_title_bg);
            mHeaderView.getTitleView().setTextColor(Color.WHITE);
        }
        if (getCustomeTitle().equals("适当性评测")) {
            // Under this title, a key_url on the risk_result page gets the head_text item instead
            // of share. HelpClient.onPageFinished toggles its visibility, and onHeaderClick maps
            // it to chongpin.
            if (getIntent().getStringExtra("key_url") != null && getIntent().getStringExtra("key_url").contains("/h5_proper_new/oldmodel/risk_result")) {
                mHeaderView.addHeaderItems(1, new HeaderTypeName("head_text", "风险重评"));
            } else {
                if ("true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("isneed_infomation_share"))
                        && JTSocialShareProxy.isShareSupported()) {
                    mHeaderView.addHeaderItems(1, new HeaderTypeName("head_share", null));
                }
            }
        } else {// 正常显示分享
            if ("true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("isneed_infomation_share"))
                    && JTSocialShareProxy.isShareSupported()) {
                mHeaderView.addHeaderItems(1, new HeaderTypeName("head_share", null));
            }
        }

    }

    /**
     * Serves two roles. As the chrome client, it routes page file pickers through a permission
     * request into a camera-or-gallery chooser. A separate instance is the PhoneNum script object.
     * Both share the activity's mUploadMessage, mFilePathCallback and mCameraPhotoPath fields,
     * which onActivityResult consumes.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @JavascriptInterface
        public String getPhone() {
            // Returns the runtime user_telephone value, possibly null. Unlike
            // JsInterface.getTelephone, it does not check is_registed.
            String phone_num = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_telephone");
            return phone_num;
        }

        @JavascriptInterface
        public String getNewsid() {

            // Always returns an empty string, whatever the page.
            return "";
        }

        @JavascriptInterface
        public void Reback() {
            HtmlActivity.this.finish();
        }

        /**
         * The openFileChooser overloads receive a single-Uri callback, and all three funnel into
         * startUploadChooser regardless of accept type or capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            HsLog.debug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
            startUploadChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            HsLog.debug(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
            startUploadChooser(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            HsLog.debug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            startUploadChooser(uploadMsg);
        }


        private void startUploadChooser(ValueCallback<Uri> uploadMsg) {
            // An earlier callback still pending is answered with null before being replaced, since
            // the page waits for each callback to be answered.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            requestChooserPermissions();
        }

        /**
         * Returning true tells the WebView that this activity will answer filePathCallback. It is
         * answered in onActivityResult, or with null if permission is denied or another chooser
         * request replaces it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)");
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            requestChooserPermissions();
            return true;
        }

        private void requestChooserPermissions() {
            // Camera and both storage permissions are requested together, and the chooser opens
            // only from the granted callback.
            String[] chooserPermission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionUtils.requestPermissions(HtmlActivity.this, chooserPermission, new IPermissionsCallback() {
                @Override
                public void granted() {
                    launchChooserIntent();
                }

                @Override
                public void denied(String[] permissions) {
                    // Denial answers the multi-Uri callback with null so the page's file input is
                    // released. A dialog then offers to open the app settings.
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                    new HsAlertDialog.Builder(HtmlActivity.this).setMessage(String.format("%s需要您授权访问相机、存储的权限，这些可在“设置”中配置。", getString(R.string.app_name))).setNegativeButton("取消").setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IntentTools.openAppSettings(HtmlActivity.this);
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }

        private void launchChooserIntent() {
            // Camera capture is offered only if some app resolves ACTION_IMAGE_CAPTURE and a
            // target file could be created. Otherwise the chooser lists just the gallery picker.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity((getPackageManager())) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a file: prefix so that onActivityResult can Uri.parse it
                    // directly when the camera returns no data intent.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(HtmlActivity.this, getPackageName() + ".fileprovider", photoFile)
                                    : Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent contentSelectionChooser;
            // From API 19 the gallery opens with ACTION_PICK on external images; earlier versions
            // use an openable image GET_CONTENT.
            if (Build.VERSION.SDK_INT >= 19) {
                contentSelectionChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                contentSelectionChooser.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            } else {
                contentSelectionChooser = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionChooser.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionChooser.setType("image/*");
            }

            // The camera intent, when available, appears as an extra chooser entry beside the
            // gallery picker.
            Intent[] intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionChooser);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 equals INPUT_FILE_REQUEST_CODE, which onActivityResult requires
            // before it touches the callbacks.
            startActivityForResult(chooserIntent, 1);
        }

    }

    /**
     * Exposed to scripts as WinnerJavascriptBridge. The two getters return the current trade
     * session's account and password after AES128CBCNoPaddingCrptUtil.encrypt, and any exception
     * yields an empty string. backhome closes the activity.
     */
    private class JsInterfaceBop {

        @JavascriptInterface
        public String getFundAccount() {

            try {
                return AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getAccountContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public String getFundPassword() {
            try {
                return AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public void backhome() {
            HtmlActivity.this.finish();
        }
    }

    /**
     * Exposed to scripts as back. backhome closes the activity.
     */
    private class JsInterface4 {
        @JavascriptInterface
        public void backhome() {
            HtmlActivity.this.finish();
        }
    }

    /**
     * Exposed to scripts as action. forward parses a JSON string and compares its action field
     * with two fixed values, each mapped to its own route. Any other value does nothing.
     */
    private class JsInterface3 {
        @JavascriptInterface
        public void forward(String params) {
            JSONObject object = JSON.parseObject(params);
            if (object.getString("action").equals("navigationToBindPage")) {
                //跳转到交易绑定界面
                ForwardUtils.forward(HtmlActivity.this, "1-50-1-1-1");
            }
            if (object.getString("action").equals("navigationToOpenAccount")) {
                //跳转到开户界面
                ForwardUtils.forward(HtmlActivity.this, "2-16");
            }
        }


    }


    /**
     * Exposed to scripts as WebViewJavascriptBridge. It opens urls in a new page through route
     * "1-18-1-1", opens documents, and on one channel looks up a stock code before jumping to its
     * detail page.
     */
    private class JsInterface2 {
        @JavascriptInterface
        public void viewgone(String str, String str_title) {
            Intent intent = new Intent();
            // Uses the passed title, or a fixed default when str_title is blank.
            if (Tool.isTrimEmpty(str_title)) {
                intent.putExtra("title", "期货资讯");
            } else {
                intent.putExtra("title", str_title);
            }
            intent.putExtra("URL", str);
            ForwardUtils.forward(HtmlActivity.this, "1-18-1-1", intent);
        }

        /**
         * Links containing "pdf" anywhere, in any case, go to NewPDFViewActivity; all others go to
         * FileDisplayActivity, titled with titleStr. The two-argument overload works the same way
         * with an explicit name.
         */
        @JavascriptInterface
        public void ShowPdf(String link) {
            if (link.toLowerCase().contains("pdf")) {
                Intent intent = new Intent(HtmlActivity.this, NewPDFViewActivity.class);
                intent.putExtra("name", titleStr);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HtmlActivity.this, FileDisplayActivity.class);
                intent.putExtra("name", titleStr);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void ShowPdf(String link, String name) {
            if (link.toLowerCase().contains("pdf")) {
                Intent intent = new Intent(HtmlActivity.this, NewPDFViewActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HtmlActivity.this, FileDisplayActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void viewvisible(String str) {
            Intent intent = new Intent();
            // Same as viewgone, but always titled with titleStr, which may be null.
            intent.putExtra("title", titleStr);
            intent.putExtra("URL", str);
            ForwardUtils.forward(HtmlActivity.this, "1-18-1-1", intent);
        }

        @JavascriptInterface
        public void forward(String str) {
            // Runs only on channel "tzyjpaqh". The JSON code is both the query and the request
            // tag, so quoteHandler can pick the exact match out of the filtered results. Parse and
            // query exceptions are ignored.
            if ("tzyjpaqh".equals(Tool.getChannelId())) {
                try {
                    showProgressDialog();
                    com.wellebex.common.json.JSONObject json = new com.wellebex.common.json.JSONObject(str);
                    String code = json.getString("code");
                    H5DataCenter.getInstance()
                            .queryStockListFiltered(code,
                                    false,
                                    0,
                                    quoteHandler,
                                    code);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Exposed to scripts as external. jstonative closes the activity on action "back", and
     * nativePage does so on pageID "quit". Malformed JSON is only printed.
     */
    private class JsInterface {
        @JavascriptInterface
        public void jstonative(String data) {
            try {
                JSONObject obj = JSONObject.parseObject(data);
                String act = obj.getString("action");
                if ("back".equals(act)) {
                    HtmlActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void nativePage(String data) {
            // Logs the raw payload at error level before parsing it.
            HsLog.error(data);
            try {
                JSONObject obj = JSONObject.parseObject(data);
                String act = obj.getString("pageID");
                if ("quit".equals(act)) {
                    HtmlActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getTelephone() {
            String tel = "";
            // Returns the stored phone number only when is_registed is "true"; otherwise it
            // returns an empty string.
            if ("true".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("is_registed"))) {
                tel = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_telephone");
            }
            return tel;
        }

        @JavascriptInterface
        public void jumpLogin() {
            Intent intent = new Intent();
            // Forwards to route "1-50-4" with next_activity_id set to "1-4".
            intent.putExtra("next_activity_id", "1-4");
            ForwardUtils.forward(HtmlActivity.this, "1-50-4", intent);
        }

        @JavascriptInterface
        public void urlShare(String imageUrl, String digest, String title, String shareUrl) {
            // Shares the page-supplied title, digest, url and image url. Each toast names the
            // platform on success or failure, and is skipped when that name is null.
            JTSocialShareProxy.startShare(HtmlActivity.this, new JTSocialShareInfoBO()
                            .setTitle(title)
                            .setDesc(digest)
                            .setUrl(shareUrl)
                            .setImage(new JTSocialShareImageBO(imageUrl)),
                    new SocialShareService.ISocialShareCallBack() {
                        @Override
                        public void onSuccess(String platform, String platformName) {
                            if (platformName != null) {
                                Tool.showToast(String.format("%s分享成功了", platformName));
                            }
                        }

                        @Override
                        public void onFail(String platform, String platformName, Throwable throwable) {
                            if (platformName != null) {
                                Tool.showToast(String.format("%s分享失败了", platformName));
                            }
                        }
                    });
        }
    }

    /**
     * Hides the progress dialog on every finished page and routes link clicks. Only http and https
     * links are considered. Any other scheme returns true, so the WebView neither loads it nor
     * passes it on.
     */
    private class HelpClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            // head_text stays visible only while this title shows a page whose url contains the
            // risk_result path.
            if (getCustomeTitle().equals("适当性评测") && url.contains("/h5_proper_new/oldmodel/risk_result")) {
                //重评按钮
                mHeaderView.setItemVisibility("head_text", View.VISIBLE);
            } else {
                mHeaderView.setItemVisibility("head_text", View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // tzyjmkqh渠道，链接点击后要打开新界面
                if ("tzyjmkqh".equals(Tool.getChannelId())) {
                    if (!Tool.isTrimEmpty(titleStr)) {
                        if (titleStr.equals("迈·电台") || titleStr.equals("适当性评估")) {
                            if (!getIntent().getBooleanExtra("isAd", false)) {
                                view.loadUrl(url);
                            }
                        } else {
                            if (!getIntent().getBooleanExtra("isAd", false) && !"资讯订阅".equals(titleStr)) {
                                Intent intent = new Intent();
                                intent.putExtra("title", titleStr);
                                intent.putExtra("URL", url);
                                ForwardUtils.forward(HtmlActivity.this, "1-18-1-1", intent);
                            }
                        }
                    } else {
                        if (!getIntent().getBooleanExtra("isAd", false)) {
                            Intent intent = new Intent();
                            intent.putExtra("title", titleStr);
                            intent.putExtra("URL", url);
                            ForwardUtils.forward(HtmlActivity.this, "1-18-1-1", intent);
                        }
                    }
                    return true;
                }

                // Outside the three titles, non-ad pages whose key_url is on either content host
                // open links in a new page. A path ending in .pdf goes to the PDF viewer and
                // anything else to route "1-18-1-1". An unparsable url skips the PDF check. Non-ad
                // pages on other hosts return false, so the link loads here.
                if (!getCustomeTitle().equals("交易分析") && !getCustomeTitle().equals("官网") && !getCustomeTitle().equals("源点资讯")) {
                    if (!getIntent().getBooleanExtra("isAd", false)) {
                        HtmlActivity.this.url = getIntent().getStringExtra("key_url");
                        // The host test is made on the key_url extra, not on the clicked url.
                        if (HtmlActivity.this.url.contains("content.market.example") || HtmlActivity.this.url.contains("contentuat.market.example")) {
                            try {
                                URI uri = URI.create(url);
                                String path = uri.getRawPath();
                                if (path.toLowerCase().endsWith(".pdf")) {
                                    Intent intent = new Intent(HtmlActivity.this, NewPDFViewActivity.class);
                                    intent.putExtra("name", titleStr);
                                    intent.putExtra("link", url);
                                    startActivity(intent);
                                    return true;
                                }
                            } catch (Exception ignored) {
                            }
                            Intent intent = new Intent();
                            intent.putExtra("URL", url);
                            intent.putExtra("title", titleStr);
                            ForwardUtils.forward(HtmlActivity.this, "1-18-1-1", intent);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // For ad pages, a non-blank key_url defers to the default client;
                        // otherwise the link is swallowed.
                        HtmlActivity.this.url = getIntent().getStringExtra("key_url");
                        if (!Tool.isTrimEmpty(HtmlActivity.this.url)) {
                            return super.shouldOverrideUrlLoading(webView, url);
                        } else {
                            return true;
                        }
                    }
                } else {
                    // The three titles get the default client behaviour.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        // Inflates the page layout into the base class's main layout rather than into the passed
        // viewGroup.
        View.inflate(context, R.layout.html_activity, getMainLayout());
    }

    /**
     * Check external permission before saving the image
     */
    final void checkExternalPermission(String imageUrl) {
        // Both storage permissions are requested. On grant, saveImage runs on a new thread,
        // because webData2bitmap may download over the network, which Android forbids on the UI
        // thread. On denial, a dialog offers the app settings.
        String[] permission = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionUtils.requestPermissions(this, permission, new IPermissionsCallback() {
            @Override
            public void granted() {
                new Thread() {
                    @Override
                    public void run() {
                        saveImage(imageUrl);
                    }
                }.start();
            }

            @Override
            public void denied(String[] permissions) {
                new HsAlertDialog.Builder(HtmlActivity.this)
                        .setMessage(
                                String.format("%s需要您授权访问存储的权限，这些可在“设置”中配置。", getString(R.string.app_name)))
                        .setNegativeButton("取消")
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentTools.openAppSettings(HtmlActivity.this);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Runs off the UI thread, so every toast is posted with runOnUiThread. A null bitmap or any
     * exception, such as a data string with no comma, shows the failure toast. Otherwise the image
     * is named from the current time plus .jpg and saved.
     */
    public void saveImage(String base64ImageUrl) {
        try {
            Bitmap bitmap = webData2bitmap(base64ImageUrl);
            if (bitmap != null) {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("SXS_yyyyMMddHHmmss", Locale.getDefault());
                final String filename = simpleDateFormat.format(new Date()) + ".jpg";
                save2Album(bitmap, filename);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHSToast("保存失败");
                    }
                });
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHSToast("保存失败");
                }
            });
        }
    }

    public Bitmap webData2bitmap(String data) {
        // 将网页的base64格式数据转成Bitmap对象
        if (data.startsWith("http://") || data.startsWith("https://")) {
            // http and https sources are downloaded and decoded. An IOException returns null, and
            // so does a stream that BitmapFactory cannot decode.
            try (InputStream in = new URL(data).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        // Anything else is taken as a data URI, and only the text after the first comma is
        // Base64-decoded, as in "data:image/png;base64,<payload>". Bytes that do not form an image
        // make decodeByteArray return null, which saveImage reports as a failure.
        byte[] arr = Base64.decode(data.split(",")[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
        return bitmap;
    }

    private void save2Album(Bitmap bitmap, String filename) {
        // Writes into the public DCIM directory at JPEG quality 100. The media-scan broadcast
        // afterwards makes the file show up in the gallery.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 通知系统相册刷新
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    showHSToast("保存成功");
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHSToast("保存失败");
                }
            });
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                HsLog.debug(e.getMessage());
            }
        }
    }

    /**
     * Empty hook called from onWellebexInitPage after the base settings and the long-press
     * listener, but before the chrome client and script objects. Subclasses can adjust webView
     * settings here.
     */
    protected void handleWebSetting() {
    }



    /**
     * Request code of the image chooser started in launchChooserIntent.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Pending callback from the single-Uri openFileChooser path. onActivityResult answers and
     * clears it only when mFilePathCallback is null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes priority over mUploadMessage in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * file: Uri string of the temp file the camera writes to. It is cleared after every chooser
     * result.
     */
    private String mCameraPhotoPath;

    @Override
    protected void onResume() {
        super.onResume();
        // Lays content behind the status bar with dark status icons. For activity ids "2-57",
        // "2-58" and "2-38", the header is hidden and the WebView is pushed down by the status-bar
        // height so the page starts below it. Other ids show the header and keep the WebView's
        // current layout params.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        String value = getActivityId();
        //沉浸式状态栏支持
        if (value != null && ("2-57".equals(value) || "2-58".equals(value) || "2-38".equals
                (value))) {
            mHeaderView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0,
                    Tool.getStatusBarHeight(),
                    0,
                    0);
            webView.setLayoutParams(params);
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CharSequence getCustomeTitle() {
        // Title precedence is the decoded prod_name, then a non-empty titleStr, then the base
        // title. Many title checks in this class go through this method, so a prod_name in the url
        // changes what those checks see.
        if (enUftName != null) {
            return enUftName;
        } else if (!TextUtils.isEmpty(titleStr)) {
            return titleStr;
        }
        return super.getCustomeTitle();
    }

    @SuppressLint("NewApi")
    @Nullable
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        // App-specific Pictures directory. It is null when shared storage is unavailable, in which
        // case no file is made and the camera option is dropped. createTempFile inserts random
        // digits between the JPEG_ timestamp prefix and .jpg, so repeated shots do not collide.
        File camera_directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (camera_directory != null) {
            camera_directory.mkdirs();
            return File.createTempFile(imageFileName, ".jpg", camera_directory);
        } else
            return null;
    }


    /**
     * The share proxy sees every result first, and only request code 1 continues. On RESULT_OK
     * with no data, the camera path is used. With data, paths containing ':' are resolved to a
     * file through getDataColumn; other paths use the data string. A cancelled picker leaves
     * results null, which still answers the pending callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        JTSocialShareProxy.onActivityResult(this, requestCode, resultCode, intent);
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            return;
        }
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || intent.getData() == null) {
                // If there is not data, then we may have taken a photo
                if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                String dataString = intent.getDataString();
                Uri data = intent.getData();
                // Resolved files are returned as file: Uris. When the _data lookup yields null,
                // the original data string is used instead.
                if (data.getPath().contains(":")) {
                    String url = getDataColumn(this, data, null, null);
                    if (url != null)
                        results = new Uri[]{Uri.fromFile(new File(url))};
                    else if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                } else {
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is copied and the field cleared before the task starts, so a new chooser
        // request cannot be answered with this result.
        if (mFilePathCallback != null) {
            final Uri[] fileUris = results;
            final ValueCallback<Uri[]> filePathCallback = mFilePathCallback;
            mFilePathCallback = null;
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (fileUris != null && fileUris.length > 0) {
                        if ("file".equals(fileUris[0].getScheme())) {
                            File file = new File(fileUris[0].getPath());
                            long length = 0;
                            // A camera file may still be empty when the result arrives, so its
                            // size is polled. There are up to 101 reads, with a 100 ms sleep after
                            // each empty one, so about 10 seconds at most; polling stops as soon
                            // as the size is positive. The callback fires afterwards either way.
                            for (long index = 100; length <= 0 && index >= 0; index--) {
                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(file);
                                    length = fis.getChannel().size();
                                    Log.i(TAG, "file exists?:" + file.getPath() + ":" + fis.getChannel().size());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (length <= 0) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        Log.i(TAG, "mFilePathCallback:" + fileUris[0]);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // onPostExecute runs on the UI thread, where the WebView callback is answered.
                    filePathCallback.onReceiveValue(fileUris);
                }
            }.execute();
        } else if (mUploadMessage != null) {
            // The older callback takes a single Uri, so only the first result is passed.
            if (results != null && results.length > 0) {
                mUploadMessage.onReceiveValue(results[0]);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
        }
        mCameraPhotoPath = null;
    }

    /**
     * Reads the _data column of the first row the resolver returns for uri. It returns null when
     * the cursor is null or empty. The cursor is closed whenever one was opened. Query errors and
     * a missing column, through getColumnIndexOrThrow, propagate to the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public void onHeaderClick(String tag) {
        // The back button walks WebView history unless the title is one of three fixed titles. If
        // the current url contains risk_result, the page closes instead of going back. With no
        // history, exit() is called.
        if (tag.equals("head_btn_back")) {
            if (webView.canGoBack() && !"人工客服".equals(titleStr) && !"智能问答".equals(titleStr) && !"官网".equals(titleStr)) {
                String url = webView.getUrl();
                if (!Tool.isTrimEmpty(url) && url.contains("risk_result")) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                exit();
            }
        } else if (tag.equals("head_text")) {
            // head_text starts chongpin only under the re-test title; head_share starts sharing.
            if (getCustomeTitle().equals("适当性评测")) {
                chongpin();
            }
        } else if (tag.equals("head_share")) {
            startShareAction();
        }
    }

    private void startShareAction() {
        // Shares the currently loaded url, or the key_url extra before any page has loaded. The
        // share uses the header title, a fixed description and the app icon.
        String h5Url = TextUtils.isEmpty(webView.getUrl()) ? getIntent().getStringExtra("key_url") : webView.getUrl();
        String activityTitle = getCustomeTitle().toString();
        JTSocialShareProxy.startShare(this, new JTSocialShareInfoBO()
                .setTitle(activityTitle)
                .setDesc("点击查看详情")
                .setUrl(h5Url)
                .setImage(new JTSocialShareImageBO(R.drawable.app_icon)), new SocialShareService.ISocialShareCallBack() {
            @Override
            public void onSuccess(String platform, String platformName) {
                if (null != platformName)
                    Tool.showToast(String.format("%s分享成功了", platformName));
            }

            @Override
            public void onFail(String platform, String platformName, Throwable throwable) {
                if (null != platformName)
                    Tool.showToast(String.format("%s分享失败了", platformName));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The three fixed titles skip history handling, so back closes them directly. Otherwise
        // back steps through WebView history and closes on risk_result pages. With no history, the
        // default handling closes the activity.
        if (("人工客服".equals(titleStr) || "智能问答".equals(titleStr) || "官网".equals(titleStr)) && keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //点击返回按钮的时候判断有没有上一页
            String url = webView.getUrl();
            if (!Tool.isTrimEmpty(url) && url.contains("risk_result")) {
                finish();
            } else {
                webView.goBack();// 返回前一个页面
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);// 已经是第一个页面（没有页面可以退），则直接退出
    }

    /**
     * Builds the re-test url from the current session's login info. client_id and id_no are each
     * encrypted and then URL-encoded. risk_client_name is URL-encoded twice, so a space becomes
     * "%20" and then "%2520". Any failure returns before finish, which keeps the current page. On
     * success this activity finishes, and route "2-70" starts from whichever activity
     * HsActivityManager reports as current.
     */
    private void chongpin() {
        Intent intent = new Intent();
        StringBuffer contractUrl = new StringBuffer("https://app.futures.example:8082/h5_proper_new/oldmodel/risk_warn.html");
        contractUrl.append("?client_id=");
        try {
            contractUrl.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil
                    .encrypt((String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("client_id")), "UTF-8"));
            contractUrl.append("&id_no=");
            contractUrl.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt((String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("id_no")), "UTF-8"));
            contractUrl.append("&full_name=");
            contractUrl.append(URLEncoder.encode(URLEncoder.encode((String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("risk_client_name"), "UTF-8"), "UTF-8"));
            contractUrl.append("&resource=qh");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finish();
        intent.putExtra("key_url", contractUrl.toString());
        intent.putExtra("activity_title_key", "适当性评测");
        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-70", intent);
    }

    /**
     * 32 bytes, the length of a SHA-256 digest, compared in chkMySSLCNCert.
     */
    private static final byte[] SSL_CNSPECI_THUMBPRINT = new byte[]{
            0x23, 0x4c, 0x6e, (byte) 0x87, (byte) 0xbc, (byte) 0x98, (byte) 0xf4, 0x54, 0x27, 0x77, (byte) 0xc9, 0x65, 0x5f,
            (byte) 0xf8, (byte) 0xa6, 0x09, 0x24, (byte) 0x94, 0x05, (byte) 0xc7, 0x4c, (byte) 0x9e, (byte) 0xed, (byte) 0xb7,
            0x5b, (byte) 0xdb, 0x12, 0x40, 0x20, (byte) 0xd7, 0x00, 0x6d};

    /**
     * Takes the DER bytes that SslCertificate.saveState stores under x509-certificate, parses them
     * as X.509 and hashes the encoding with SHA-256. It returns true only when all 32 bytes equal
     * SSL_CNSPECI_THUMBPRINT. Missing bytes, or any parse or digest error, give false.
     */
    final boolean chkMySSLCNCert(SslCertificate cert) {
        byte[] certBytes = SslCertificate.saveState(cert).getByteArray("x509-certificate");
        if (null != certBytes) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate x509Cert = certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] thumbPrint = md.digest(((X509Certificate) x509Cert).getEncoded());

                if (Arrays.equals(thumbPrint, SSL_CNSPECI_THUMBPRINT)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

}
