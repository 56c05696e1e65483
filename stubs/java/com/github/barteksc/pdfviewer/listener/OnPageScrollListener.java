// Stand-in for the PDF viewer library's OnPageScrollListener (com.github.barteksc.pdfviewer, not available):
// told when the view scrolled (positionOffset: 0 at the top to 1 at the bottom).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
