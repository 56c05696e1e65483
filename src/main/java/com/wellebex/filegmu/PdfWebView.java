package com.wellebex.filegmu;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the file viewer that reports its scrolling, so the viewer can tell when the reader
 * reached the end of the document.
 */
public class PdfWebView extends WebView {

    public interface ScrollInterface {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private ScrollInterface scrollInterface;

    public PdfWebView(Context context) {
        super(context);
    }

    public PdfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollInterface != null) {
            scrollInterface.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
