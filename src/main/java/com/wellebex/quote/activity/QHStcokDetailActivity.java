/*
 * Shows a stock's detail page in a WinnerWebView under a native title bar that carries the stock
 * name, the code and a button to add the stock to or remove it from the "我的自选" group.
 * onWellebexInitPage reads the title, code and Stock from the intent. It builds webUrl from the
 * composite_information_url config and the device id unless a URL extra overrides it, and
 * registers JavaScript bridges whose names depend on whether that extra was present. onResume
 * reloads the page on each return and opens a loading dialog, which MyWebChromeClient closes at
 * full progress. Bridge callbacks write shared fields and then post message codes to the handler,
 * so the views only change on the thread that created it.
 */
package com.wellebex.quote.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.widget.dialog.CustomDialog;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QHStcokDetailActivity extends AbstractBaseActivity implements View.OnClickListener {
    /**
     * Handler message codes. onResume posts the show code and MyWebChromeClient posts the dismiss
     * code.
     */
    public static final int DIALOG_LODING_SHOW = 1111;
    public static final int DIALOG_LODING_DISSMISS = 2222;
    /**
     * The code info used for every group check. It stays null when the intent has no stock_key, in
     * which case addMyStock only shows a failure toast. Message 3002 can replace it.
     */
    private StockInfoNew stockInfo;
    private boolean inMyStock;
    private WinnerWebView webView;
    /**
     * Evaluated when the object is constructed and appended as openid to the default page URL.
     */
    private String openId = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
    private static final String logTag = "QhWpWebView";
    /**
     * Completed with null by setFileCallback before being replaced, so an earlier file request is
     * always answered before a new one is stored.
     */
    private ValueCallback<Uri> fileUploadCallback;
    private String webUrl;
    private Dialog loadingDialog;
    private Stock stock;
    private List<Stock> stockList;
    private ImageButton addStockButton;
    private TextView stockNameView;
    private TextView stockCodeView;
    private String pageTitle;
    private String stockCode;
    private ImageView backImage;
    private JSONObject jsonParams;

    @Override
    protected void onWellebexInitPage() {
        stockNameView = (TextView) findViewById(R.id.stock_name);
        stockCodeView = (TextView) findViewById(R.id.stock_code);
        addStockButton = (ImageButton) findViewById(R.id.add_my_stock_button);
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        if (HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style").equals("1")) {
            backImage.setImageResource(R.drawable.gtja_icon_back_day);
        } else {
            backImage.setImageResource(R.drawable.home_title_btn_back);
        }
        addStockButton.setOnClickListener(this);
        addStockButton.setVisibility(View.VISIBLE);
        Intent intent = this.getIntent();
        stockNameView.setText(intent.getStringExtra("title"));
        pageTitle = intent.getStringExtra("title");
        stockCode = intent.getStringExtra("stock_code");
        // Both lines read the same extra. Only a non-null value becomes the runtime current stock
        // and supplies stockInfo.
        stock = (Stock) intent.getSerializableExtra("stock_key");
        Stock passedStock = (Stock) intent.getSerializableExtra("stock_key");
        if (passedStock != null) {
            HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(passedStock);
            stockInfo = passedStock.getmCodeInfoNew();
        }
        if (stockCode != null && !"".equals(stockCode)) {
            stockCodeView.setVisibility(View.VISIBLE);
            stockCodeView.setText(intent.getStringExtra("stock_code"));
        }
        webView = (WinnerWebView) findViewById(R.id.webview);
        // Assumes the config URL already has a query string, since the suffix begins with "&".
        // Example: "base?a=1" becomes "base?a=1&user_impType=android&openid=" plus the device id.
        webUrl = HsConfiguration.getInstance().getParamConfig().getConfig("composite_information_url") + "&user_impType=android&openid=" + this.openId;
        HsLog.error("test---" + intent.getStringExtra("URL"));
        if (intent.getStringExtra("URL") != null) {
            webUrl = intent.getStringExtra("URL");
        }
        // Without a URL extra the page gets imJsObj (onExit); with one it gets
        // WebViewJavascriptBridge. The "external" bridge below is added in both cases.
        if (intent.getStringExtra("URL") == null) {
            webView.addJavascriptInterface(new NativeForJs(), "imJsObj");
        } else {
            webView.addJavascriptInterface(new jsFunction(), "WebViewJavascriptBridge");
        }
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String skinnedUrl;
                // Every navigation is reloaded in this view with a skin parameter. "page?id=5"
                // with skinType 1 becomes "page?id=5&skinColor=white". "page" with any other
                // skinType becomes "page?skinColor=black". URLs that already contain skinColor=
                // pass through unchanged. Returning true stops the WebView's own load of the
                // original URL.
                String sep = url.contains("?") ? "&" : "?";
                if (url.contains("skinColor=")) {
                    skinnedUrl = url;
                } else if (ColorUtils.skinType == 1) {
                    skinnedUrl = url + sep + "skinColor=white";
                } else {
                    skinnedUrl = url + sep + "skinColor=black";
                }
                webView.loadUrl(skinnedUrl);
                return true;
            }
        });
        webView.addJavascriptInterface(new NativeForJs_Return(), "external");
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(this, R.layout.stock_detal_webview, getMainLayout());

        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyStockTool.isInGroup("我的自选", stockInfo)) {
            addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.reduce_image_btn));
        } else {
            addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.add_image_btn));
        }
        webView.loadUrl(webUrl);
        handler.sendEmptyMessage(DIALOG_LODING_SHOW);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.add_my_stock_button) {
            addMyStock();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the page history and only leaves the activity once
        // there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs stockInfo with a non-empty name. It toggles membership in "我的自选" based on isMyStock.
     * The icon and toast change only when the add or remove succeeds, but inMyStock flips either
     * way. Every call past the guard posts an update_my_stock_date event carrying the stock key,
     * so other screens can refresh.
     */
    public void addMyStock() {
        if (stockInfo == null || Tool.isEmpty(stockInfo.getStockName())) {
            Tool.showToast("操作失败");
            return;
        }
        inMyStock = MyStockTool.isMyStock(stockInfo);
        if (inMyStock) {
            boolean success = MyStockTool.removeFromGroup("我的自选", stockInfo);
            if (success) {
                addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.add_image_btn));
                Tool.showToast(stockInfo.getStockName() + " 删除成功");
            }
            inMyStock = false;
        } else {
            boolean success = MyStockTool.addToGroup("我的自选", stockInfo);
            if (success) {
                addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.reduce_image_btn));
                Tool.showToast(stockInfo.getStockName() + " 添加成功");
            }
            inMyStock = true;
        }
        String updateData = MyStockTool.getMyStockKey(stockInfo);
        EventAction action = new EventAction();
        action.setAction("update_my_stock_date");
        action.setData(updateData);
        EventBus.getDefault().post(action);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 posts the dismiss code, pairing each onResume load with one dismissal.
            if (newProgress == 100) {
                handler.sendEmptyMessage(DIALOG_LODING_DISSMISS);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * All three openFileChooser overloads go to setFileCallback and differ only in which extra
         * arguments they ignore.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            setFileCallback(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            setFileCallback(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            setFileCallback(uploadMsg);
        }

        private void setFileCallback(ValueCallback<Uri> uploadMsg) {
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
            }
            fileUploadCallback = uploadMsg;
        }
    }

    /**
     * viewvisible posts 44, which the handler answers by finishing the activity. viewgone posts
     * 33, which the handler ignores.
     */
    public class jsFunction {
        @JavascriptInterface
        public void viewvisible() {
            handler.sendEmptyMessage(44);
        }

        @JavascriptInterface
        public void viewgone() {
            handler.sendEmptyMessage(33);
        }
    }


    class NativeForJs_Return {
        @JavascriptInterface
        public void jstonative(String json) {
            try {
                jsonParams = JSONObject.parseObject(json);
                pageTitle = jsonParams.getString("title");
                stockCode = jsonParams.getString("stock_code");
                handler.sendEmptyMessage(66);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class NativeForJs {
        @JavascriptInterface
        public void onExit() {
            finish();
        }
    }


    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * which is the thread every view update below runs on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_LODING_SHOW:
                    // Closes any dialog still showing before creating a new one, so repeated
                    // onResume calls never stack dialogs.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = CustomDialog.createProgressDialog(QHStcokDetailActivity.this, "");
                    loadingDialog.show();
                    break;
                case DIALOG_LODING_DISSMISS:
                    loadingDialog.dismiss();
                    break;
                // Expects a DataCenterMessage. An empty or missing list hides the group button.
                // Otherwise each entry's stockTypeCode is split on "."; a numeric first part
                // becomes marketType, and entries with unsupported codes are skipped. The first
                // entry whose type code and code match the current stock replaces its code info
                // and stockInfo and refreshes the icon. If the first part is not numeric,
                // marketType stays 0 and the support check is not made.
                case 3002:
                    if (msg.obj != null) {
                        DataCenterMessage dataCenter = (DataCenterMessage) msg.obj;
                        stockList = dataCenter.getData(stockList);
                        if (stockList == null || stockList.size() == 0) {
                            addStockButton.setVisibility(View.GONE);
                            return;
                        } else {
                            addStockButton.setVisibility(View.VISIBLE);
                            for (int i = 0; i < stockList.size(); i++) {
                                String stockTypeCode = stockList.get(i).getStockTypeCode();
                                String[] split = stockTypeCode.split("\\.");
                                short marketType = 0;
                                if (split.length > 0 && Tool.isNumber(split[0])) {
                                    marketType = (short) Long.parseLong(Tool.getNumericPart(split[0]));
                                    if (Tool.isUnsupportedCode(new CodeInfo(stockList.get(i).getCode(), marketType))) {
                                        continue;
                                    }
                                }
                                StockInfoNew mCodeInfoNew = new StockInfoNew(stockList.get(i).getCode(), marketType);
                                mCodeInfoNew.setStockName(stockList.get(i).getStockName());
                                mCodeInfoNew.setStockTypeCode(stockTypeCode);
                                if (stock != null && stock.getmCodeInfoNew() != null
                                        && stockTypeCode.equals(stock.getmCodeInfoNew().getStockTypeCode())
                                        && stockList.get(i).getCode().equals(stock.getmCodeInfoNew().getCode())) {
                                    stock.setmCodeInfoNew(mCodeInfoNew);
                                    stockInfo = mCodeInfoNew;
                                    if (MyStockTool.isMyStock(stockInfo)) {
                                        addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.reduce_image_btn));
                                    } else {
                                        addStockButton.setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources().getDrawable(R.drawable.add_image_btn));
                                    }
                                    // Returning here also skips super.handleMessage for this
                                    // message, as the empty-list return above does.
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 66:
                    // The code text is always set, but the view is only made visible when the code
                    // is non-empty. An empty code leaves it in whatever visibility init gave it.
                    stockNameView.setText(pageTitle);
                    if (stockCode != null && !"".equals(stockCode)) {
                        stockCodeView.setVisibility(View.VISIBLE);
                    }
                    stockCodeView.setText(stockCode);
                    break;

                case 44:
                    finish();
                    break;
                case 33:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void createTitleView() {
        preCreateTitleView();
        ViewGroup mainLayout = getMainLayout();
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.h5_quote_title_layout, null);
        mainLayout.addView(titleView, 0);
        setImmersive(titleView);
    }

}
