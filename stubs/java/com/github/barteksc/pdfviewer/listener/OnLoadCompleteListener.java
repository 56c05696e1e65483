// Stand-in for the PDF viewer library's OnLoadCompleteListener (com.github.barteksc.pdfviewer, not available):
// told when the document is open (nbPages: its page count).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
