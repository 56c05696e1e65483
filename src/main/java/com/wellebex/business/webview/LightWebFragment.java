/*
 * Loads GMU start pages inside the current WebView instead of following the raw link. It counts
 * each such in-place load so that stepping back can reload the page the same number of times. The
 * activity calls handleBack to learn whether back was consumed here.
 */
package com.wellebex.business.webview;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.wellebex.business.inter.OnBackListener;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

public class LightWebFragment extends LightWebWrapFragment implements OnBackListener {

    /**
     * . 页面重定向跳转的次数
     * . 点击返回键需要操作次数
     * . 跳转页面的时候改变页面需要重加载次数
     */
    private int redirectCount = 0;


    @Override
    protected LightWebViewClientOperation createWebViewClientOperation() {
        return new LightWebViewClientOperation() {
            @Override
            public void overrideUrlLoading(WebView webView, String url) throws Exception {
                // Throwing from overrideUrlLoading leaves the url to the WebView's default handling.
                // This applies to non-GMU urls and to GMU urls with replace set to false.
                JSONObject root = GmuManager.getInstance().parseGmuUrl(url);
                if (root != null) {
                    // getJSONObject throws when args is missing, which also leaves the url to
                    // default handling.
                    JSONObject argsObject = root.getJSONObject("args");
                    boolean wantreplace = argsObject.optBoolean("replace", true);
                    if (!wantreplace) {
                        // 继续执行默认webView的默认处理过程
                        throw new Exception();
                    }
                    String startPage = argsObject.optString("startPage");
                    // Nothing is loaded when startPage is empty or equals the WebView's original
                    // url; that case falls through to default handling.
                    if (!TextUtils.isEmpty(startPage) && !startPage.equals(webView.getOriginalUrl())) {
                        webView.loadUrl(startPage);
                        reloadPage();
                        redirectCount++;
                        return;
                    }
                }
                throw new Exception();
            }
        };
    }

    @Override
    public boolean handleBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            WebBackForwardList listBack = mWebView.copyBackForwardList();
            String homePageUrl = null;
            if (listBack.getCurrentItem() != null) {
                homePageUrl = listBack.getCurrentItem().getUrl();
            }
            /* 没有当前页面，直接交给容器的上层处理 */
            if (homePageUrl == null) {
                return false;
            }
            // Back is consumed only when some earlier entry's url differs from the current one:
            // history A, B, B at index 2 goes back, while B, B at index 1 returns false to the
            // activity.
            boolean needBackHistory = false;
            for (int i = 0; i < listBack.getCurrentIndex(); i++) {
                if (!homePageUrl.equals(listBack.getItemAtIndex(i).getUrl())) {
                    needBackHistory = true;
                    break;
                }
            }
            if (needBackHistory) {
                mWebView.goBack();
                if (redirectCount > 0) {
                    reloadPage();
                    redirectCount--;
                }
                return true;
            }
        } else {
            /* 不能回退，直接交给容器的上层处理 */
            return false;
        }
        return false;
    }

    /**
     * 页面重新载入
     */
    private void reloadPage() {
        // The reload runs as JavaScript in whatever page is current.
        getWebView().loadUrl("javascript:window.location.reload( true )");
    }
}
