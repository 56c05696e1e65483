// Stand-in for the PDF viewer library's ScrollHandle (com.github.barteksc.pdfviewer, not
// available): a handle the PDFView moves along its edge while it scrolls.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    /** Attaches the handle to the view once a document is loaded. */
    void setupLayout(PDFView pdfView);

    void destroyLayout();

    /** position: 0 at the top of the document to 1 at the bottom. */
    void setScroll(float position);

    /** One-based page number shown by the handle. */
    void setPageNum(int pageNum);

    void show();

    void hideDelayed();
}
