/*
 * WebView that reports every scroll-position change to an optional listener, so a caller can react
 * to scrolling without subclassing it again.
 */
package com.wellebex.business.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewHeight extends WebView {
    public interface ScrollInterface {
        void onScroll(int x, int y, int oldx, int oldy);
    }

    public ScrollInterface scrollInterface;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the scroll is handled only by WebView itself.
        if (scrollInterface==null){
            return;
        }
        scrollInterface.onScroll(l, t, oldl, oldt);
    }

    public void setScrollInterface(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    public WebViewHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewHeight(Context context) {
        super(context);
    }
}
