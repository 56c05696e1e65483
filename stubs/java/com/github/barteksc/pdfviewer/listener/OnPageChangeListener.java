// Stand-in for the PDF viewer library's OnPageChangeListener (com.github.barteksc.pdfviewer, not available):
// told when the page at the view's centre changed (zero-based).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
