/*
 * Shows a stock's F10 web page in a WebViewHeight inside this layout. The two-argument constructor
 * inflates the layout, registers with EventBus, configures the WebView and scroll listener, and
 * loads a URL. The URL is a configured base plus query parameters chosen by whether the stock is
 * crude, an option or anything else, plus the current skin mode. A rotating image covers page
 * loads from onPageStarted to onPageFinished. If the last load happened offline, a
 * network-connected event reloads the page once. onDestroy must be called to unregister from
 * EventBus.
 */
package com.wellebex.quote.view.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.armo.quote.util.MarketTypeUtils;
import com.wellebex.business.webview.WebViewHeight;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.NetStatusChangeEvent;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.quote.R;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.winner.skin_module.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class F10View extends LinearLayout implements StockDetailQuoteBaseView {
    private WebViewHeight webView;
    private ImageView loadingImage;
    private ViewGroup webContainer;
    /**
     * Static, so a single flag is shared by every F10View; any scroll clears it and reaching the
     * top or bottom sets it again.
     */
    public static boolean autoScrollEnabled = true;
    /**
     * Network state at the last loadUrl; onNetStatusChanged reloads only when this is false and
     * then sets it true.
     */
    private boolean connected = false;

    public F10View(Context context) {
        super(context);
    }

    public F10View(Context context, Stock stock) {
        super(context);
        initView(stock);
    }

    private void initView(Stock stock) {
        LayoutInflater.from(getContext()).inflate(R.layout.condition_order_query, this);
        webContainer = (ViewGroup) findViewById(R.id.webViewContainer);
        webView = (WebViewHeight) findViewById(R.id.webview);
        // The check keeps a second register call from throwing if this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWebView();
        initScrollListener();
        loadUrl(stock);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Removes the three named JavaScript interfaces before the page gets JavaScript access.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
        webView.setBackgroundColor(ColorUtils.getColor(R.color.transparent));
        WebSettings settings = webView.getSettings();

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    private void initScrollListener() {
        webView.setScrollInterface(new WebViewHeight.ScrollInterface() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Any scroll first disables auto scroll; the checks below may turn it back on in
                // the same callback.
                autoScrollEnabled = false;
                int height = webView.getContentHeight();
                float density;
                // The content height is multiplied by the view scale so it is compared in screen
                // pixels.
                if (Build.VERSION.SDK_INT <= 17) {
                    density = webView.getContentHeight() * webView.getScale();
                } else {
                    density = height * webView.getScale();
                }
                int webViewHeight = (webView.getHeight() + webView.getScrollY());
                // re-enabled once the page is scrolled to the bottom or back to the top
                if (density - webViewHeight <= Tool.dpToPx(3.0F)) {
                    autoScrollEnabled = true;
                }
                // Within 5px of the top also counts as a resting position.
                if (webView.getScrollY() < 5) {
                    autoScrollEnabled = true;
                }
            }
        });
    }

    private void showLoading() {
        // The loading image is created once and added centred over the web content; later page
        // loads reuse it.
        if (loadingImage == null) {
            loadingImage = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            webContainer.addView(loadingImage, params);
        }
        loadingImage.setImageResource(R.drawable.f10_loading);
        // Any running rotation is cleared before a new one starts, so repeated page starts do not
        // stack animations.
        loadingImage.clearAnimation();
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.refresh_rotating);
        rotateAnimation.setDuration(1000);
        loadingImage.startAnimation(rotateAnimation);
    }

    private void hideLoading() {
        if (loadingImage != null) {
            // Resource 0 clears the image; the ImageView stays in the container for the next load.
            loadingImage.setImageResource(0);
            loadingImage.clearAnimation();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setAutoData(Realtime realtime) {

    }

    @Override
    public void updateDetail(Stock stock, Realtime realtime) {

    }

    public void setStock(Stock stock) {
        loadUrl(stock);
    }

    private void loadUrl(Stock stock) {
        // Each parameter below is appended with a leading '&'; a null stock loads the configured
        // base URL alone, with no mode parameter.
        StringBuilder url = new StringBuilder(HsConfiguration.getInstance().getParamConfig().getConfig("f10_unify_url"));
        if (stock != null) {
            if ((stock.getmCodeInfoNew() != null && Tool.isCrudeStockType(stock.getmCodeInfoNew().getStockTypeCode()))
                    || Tool.isCrudeCodeType(stock.getCodeType())) {
                // For crude stocks, the f10_crude_baseon flag chooses the fixed contract code "SC"
                // instead of the stock's own code.
                if (HsConfiguration.getInstance().getParamConfig().getBoolean("f10_crude_baseon")) {
                    url.append("&we_type=3&contract_code=");
                    url.append("SC");
                } else {
                    url.append("&we_type=3&contract_code=");
                    url.append(stock.getCode());
                }

            } else if ((stock.getmCodeInfoNew() != null && Tool.isOption(stock.getmCodeInfoNew().getStockTypeCode()))
                    || Tool.isOptionCodeType(stock.getCodeType())) {
                // For options, a stock type code containing "XSHO" in any letter case sends the
                // contract code with opt_type=1; other options send the plain code with
                // opt_type=2.
                if (stock.getmCodeInfoNew() != null && stock.getmCodeInfoNew().getStockTypeCode() != null
                        && stock.getmCodeInfoNew().getStockTypeCode().toUpperCase().contains("XSHO")) {
                    url.append("&we_type=2&contract_code=");
                    url.append(stock.getContractCode());
                    url.append("&opt_type=1");
                } else {
                    url.append("&we_type=2&contract_code=");
                    url.append(stock.getCode());
                    url.append("&opt_type=2");
                }

            } else {
                // Market types outside the five mapped cases leave exchangeCode null, so only
                // we_type and contract_code are sent.
                int type = MarketTypeUtils.getMarketType(stock.getCodeType());
                String exchangeCode = null;
                // market type to the exchange code expected by the F10 page
                switch (type) {
                    case 16640:
                        exchangeCode = "13";
                        break;
                    case 16896:
                        exchangeCode = "10";
                        break;
                    case 17152:
                        exchangeCode = "15";
                        break;
                    case 17664:
                        exchangeCode = "20";
                        break;
                    case 18176:
                        exchangeCode = "17";
                        break;
                }

                url.append("&we_type=1&contract_code=");
                url.append(stock.getCode());
                if (exchangeCode != null) {
                    url.append("&exchange_code=");
                    url.append(exchangeCode);
                }
            }

            url.append("&mode=");
            // mode is "1" only for the "day" skin; any other skin sends "0".
            url.append(SkinManager.getInstance().getCurrentSkinName().equals("day") ? "1" : "0");
        }

        webView.loadUrl(url.toString());
        // Recorded after the load starts, so an offline load can be retried when connectivity
        // returns.
        connected = NetworkManager.getInstance().isNetworkConnected();
    }

    /**
     * Runs on the main thread, as WebView.reload requires; it ignores null events and disconnect
     * events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStatusChanged(NetStatusChangeEvent event) {
        if (event == null) {
            return;
        }
        if (!event.isConnected()) {
            return;
        }
        if (!connected) {
            webView.reload();
            connected = true;
        }
    }

    public void onDestroy() {
        // Unregistering drops EventBus's reference to this view; the loading image is also
        // cleared.
        EventBus.getDefault().unregister(this);
        hideLoading();
    }
}
