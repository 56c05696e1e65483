/*
 * Shows one web page passed in by intent extra under a custom header, and can offer a way to
 * withdraw privacy consent. onCreate sizes the header, resolves the title, configures the WebView,
 * then adds a right-hand item only when the title is the privacy-policy title and two
 * configuration flags are both true. Tapping that item opens a popup, the popup opens a confirm
 * dialog, and confirming clears the runtime flag and exits the app after a short delay. onDestroy
 * tears the WebView down.
 */
package com.wellebex.business.webview;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.wellebex.business.R;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.hswidget.header.WinnerHeaderView;
import com.wellebex.business.open.dialog.OpenDialog;
import com.wellebex.business.open.dialog.OpenDialogBuilder;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;

import java.util.ArrayList;

/**
 * 原生html
 */
public class OriginalHtmlActivity extends AppCompatActivity {

    /**
     * Assigned in setupWebView and set back to null in onDestroy; it stays null if setupWebView
     * never ran.
     */
    private WebView webView;
    private WinnerHeaderView header;
    //右侧更多按钮的标识
    private static final String HEAD_MORE_KEY = "head_more";
    //是否是隐私政策
    private boolean isPrivacyPolicy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here, then recomputed from the title extra inside resolveTitle.
        isPrivacyPolicy = false;
        setContentView(R.layout.html_activity_with_header);
        header = findViewById(R.id.winner_title_header);
        // Runs after findViewById because adjustHeaderLayout edits the layout params the header
        // got from the inflated layout.
        adjustHeaderLayout(header);
        header.setOnWinnerHeaderListener(new WinnerHeaderView.OnWinnerHeaderListener() {
            @Override
            public void onHeaderClick(String id) {
                // The back id closes the screen; the more id is the item added below under
                // HEAD_MORE_KEY.
                if ("head_btn_back".equals(id)) {
                    finish();
                } else if (HEAD_MORE_KEY.equals(id)) {
                    showCancelPrivacyPopup();
                }
            }
        });
        // resolveTitle also sets isPrivacyPolicy, so it must run before needShowMore is computed
        // or the more item would never appear.
        header.setTitle(resolveTitle());
        setupWebView();
        //如果为隐私政策并且为校验开而且为已确认的 则显示更多
        boolean needShowMore = isPrivacyPolicy &&
                HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_individual_privacy") &&
                HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy");
        //需要更多的话
        if (needShowMore) {
            // A theme style of exactly "1" picks the alternate icon; any other value, including a
            // missing one, falls back to the default icon.
            int moreIcon = "1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style")) ? R.drawable.gtja_icon_more_day : R.drawable.icon_more_day;
            // Index 1 here is the same index showCancelPrivacyPopup anchors to through
            // getItemView(1), so the two must change together.
            header.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName(HEAD_MORE_KEY, moreIcon)});
        }

        // Without a key_url extra the page stays blank but the header and back button still work.
        String url = getIntent().getStringExtra("key_url");
        if (url == null)
            return;
        webView.loadUrl(url);
    }

    private void showCancelPrivacyPopup() {
        // Inflated without a parent because the PopupWindow supplies its own container.
        View popupView = getLayoutInflater().inflate(R.layout.popup_privacy_cancel, null);
        // 创建PopupWindow对象,并设置宽度和高度
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, Tool.dpToPx(48F), true);
        popupWindow.setOutsideTouchable(true);
        // 设置可获取焦点
        popupWindow.setFocusable(true);
        // 设置选择窗口内容点击事件
        popupView.findViewById(R.id.cancelPrivacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理点击事件
                // 关闭选择窗口
                popupWindow.dismiss();
                // The popup is dismissed before the dialog opens, so the two are never shown
                // together.
                showCancelConfirmDialog();
            }
        });
        // 显示选择窗口
        popupWindow.showAsDropDown(header.getItemView(1));
    }

    /**
     * 显示 撤回隐私弹窗
     */
    private void showCancelConfirmDialog() {
        // The dialog reports a tap by the button's event string, so the setEvent values below must
        // match the keys tested in onButtonClick.
        new OpenDialogBuilder(this)
                .setType("text")
                .setContent("尊敬的用户，如确认撤回，我们将无法继续为您提供服务，且在确认后将自动退出APP，请您谨慎操作！")
                .setButtons(new ArrayList<DialogBtnItemDTO>() {
                    {
                        // Buttons are built in an anonymous ArrayList initializer and added in
                        // this order: withdraw first, continue second.
                        DialogBtnItemDTO dialogBtnItemDTO = new DialogBtnItemDTO();
                        dialogBtnItemDTO.setType("btn");
                        dialogBtnItemDTO.setEvent("btn_cancel");
                        dialogBtnItemDTO.setText("撤回并退出");
                        add(dialogBtnItemDTO);
                        dialogBtnItemDTO = new DialogBtnItemDTO();
                        dialogBtnItemDTO.setType("btn");
                        dialogBtnItemDTO.setEvent("btn_ok");
                        dialogBtnItemDTO.setText("继续使用");
                        add(dialogBtnItemDTO);
                    }
                }, new OpenDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onButtonClick(String key) {
                        // Withdraw stores the string "false"; needShowMore needs that flag to read
                        // true, so the more item is hidden on the next open.
                        if ("btn_cancel".equals(key)) {
                            //点击了取消
                            //写入标记
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "false");
                            // Exit is posted to the main looper 300 ms later instead of called
                            // inline, so this click handler returns before exitApp runs.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseModuleTools.exitApp();
                                }
                            }, 300);
                        } else if ("btn_ok".equals(key)) {
                            //点击了确认
                            Tool.showToast("感谢您的信任");
                        }
                    }
                }).build().show();
    }

    /**
     * Must be called after setContentView, because the WebView is looked up from the inflated
     * layout.
     */
    private void setupWebView() {
        webView = findViewById(R.id.help_contents);
        // Removes the JavaScript objects some older platform WebViews register under these three
        // names, before any page is loaded.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Overview mode together with the wide viewport below zooms out so that a page wider than
        // the screen fits its width.
        webSettings.setLoadWithOverviewMode(true);
        //不显示webview缩放的按钮
        webSettings.setDisplayZoomControls(false);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // 禁用密码功能
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Every link is loaded into this same WebView; returning true tells WebView the client has
        // already handled the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Returns the title extra, or the app name when the extra is null or empty; it sets
     * isPrivacyPolicy only when the title equals the exact privacy-policy string.
     */
    private CharSequence resolveTitle() {
        String title = getIntent().getStringExtra("activity_title_key");
        isPrivacyPolicy = "隐私政策".equals(title);
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return getString(R.string.app_name);
    }


    /**
     * Height is 44dp, plus the status bar height when immersive mode is on, with the same amount
     * as top padding so the header content sits below the status bar. Example: at density 3, 44dp
     * is 132px; with a 72px status bar the header becomes 204px tall with 72px of top padding.
     */
    private void adjustHeaderLayout(View headerView) {
        int headHeight = Tool.dpToPx(44);
        if (BaseModuleTools.isImmersiveEnabled()) {
            int statusBarHeight = StatusBarUitl.getStatusBarHeight(this);
            // A zero or negative status bar height leaves the plain 44dp header, though the status
            // text colour is still set.
            if (statusBarHeight > 0) {
                headHeight += statusBarHeight;
                headerView.setPadding(0, statusBarHeight, 0, 0);
            }
            StatusBarUitl.setStatusTextColor(true, this);
        }
        ViewGroup.LayoutParams hdLayoutParams = headerView.getLayoutParams();
        hdLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        hdLayoutParams.height = headHeight;
        headerView.setLayoutParams(hdLayoutParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears history and cache, detaches both clients and loads about:blank before destroy,
        // then drops the reference.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
