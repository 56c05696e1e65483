// Stand-in for the PDF viewer library's OnErrorListener (com.github.barteksc.pdfviewer, not available):
// told when a document cannot be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
