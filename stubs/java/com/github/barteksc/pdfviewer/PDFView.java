// Stand-in for the PDF viewer library's PDFView (com.github.barteksc.pdfviewer, not available):
// pages one under the other at the view's width, drawn with android.graphics.pdf.PdfRenderer and
// scrolled by dragging or flinging. The page count comes from PdfRenderer; where PdfRenderer
// cannot open the file (e.g. a JVM test host) it comes from the file's page tree
// (com.shockwave.pdfium.PdfDocument) and the pages are drawn as blank sheets of their size.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File tempFile;
    private PdfDocument document;
    private int pageCount;
    private float[][] pageSizes = new float[0][];
    private int spacingPx;
    private boolean swipeEnabled = true;
    private boolean annotationRendering;
    private float scrollOffset;
    private int currentPage = -1;
    /** Page to show once the view has a size. */
    private int pendingPage = -1;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;
    private OnPageErrorListener onPageErrorListener;
    private ScrollHandle scrollHandle;
    private final Set<Integer> failedPages = new HashSet<>();
    private final LruCache<Integer, Bitmap> cache = new LruCache<>(4);
    private final Paint sheetPaint = new Paint();
    private final Paint edgePaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.LTGRAY);
        sheetPaint.setColor(Color.WHITE);
        edgePaint.setColor(Color.GRAY);
        edgePaint.setStyle(Paint.Style.STROKE);
        scroller = new OverScroller(context);
        // Only dragging and flinging are handled here, so the document cannot be zoomed; the
        // library also zooms on pinch and on double tap.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(scrollOffset + dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, (int) scrollOffset, 0, (int) -vy, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null, null);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes, null);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(null, null, uri);
    }

    /** Closes the open document and forgets its pages. */
    public void recycle() {
        cache.evictAll();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
            descriptor = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
            scrollHandle = null;
        }
        document = null;
        pageCount = 0;
        pageSizes = new float[0][];
        failedPages.clear();
        scrollOffset = 0;
        currentPage = -1;
        pendingPage = -1;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return Math.max(currentPage, 0);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return document != null ? document.getMeta() : new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document != null ? document.getBookmarks() : Collections.<PdfDocument.Bookmark>emptyList();
    }

    /** Scrolls to a point of the document: 0 the top, 1 the bottom. */
    public void setPositionOffset(float offset) {
        scrollTo(offset * maxScroll());
    }

    /**
     * A page outside 0 to pageCount - 1 is ignored here and the view stays where it is, while the
     * library moves to the nearest valid page instead.
     */
    public void jumpTo(int page) {
        if (page >= 0 && page < pageCount) {
            scrollTo(pageTop(page));
        }
    }

    // ---- layout of the pages

    private float pageHeight(int page) {
        float[] size = pageSizes[page];
        return getWidth() * size[1] / size[0];
    }

    private float pageTop(int page) {
        float top = 0;
        for (int i = 0; i < page; i++) {
            top += pageHeight(i) + spacingPx;
        }
        return top;
    }

    private float maxScroll() {
        return Math.max(0, pageTop(pageCount) - spacingPx - getHeight());
    }

    private void scrollTo(float offset) {
        if (pageCount == 0 || getWidth() == 0) {
            return;
        }
        scrollOffset = Math.max(0, Math.min(offset, maxScroll()));
        invalidate();
        onScrolled();
    }

    private void onScrolled() {
        float max = maxScroll();
        float position = max > 0 ? scrollOffset / max : 0;
        float centre = scrollOffset + getHeight() / 2f;
        int page = 0;
        while (page < pageCount - 1 && pageTop(page + 1) <= centre) {
            page++;
        }
        if (scrollHandle != null) {
            scrollHandle.setScroll(position);
            scrollHandle.show();
            scrollHandle.hideDelayed();
        }
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(page, position);
        }
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) {
                scrollHandle.setPageNum(page + 1);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cache.evictAll();
        if (pageCount > 0 && w > 0) {
            showPendingPage();
            scrollTo(scrollOffset);
        }
    }

    private void showPendingPage() {
        if (pendingPage >= 0) {
            int page = pendingPage;
            pendingPage = -1;
            jumpTo(page);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && pageCount > 0 ? gestures.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (pageCount == 0 || width == 0) {
            return;
        }
        float top = -scrollOffset;
        for (int page = 0; page < pageCount && top < getHeight(); page++) {
            float height = pageHeight(page);
            if (top + height > 0) {
                canvas.drawRect(0, top, width, top + height, sheetPaint);
                Bitmap bitmap = pageBitmap(page, width, (int) height);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, top, null);
                } else {
                    canvas.drawRect(0, top, width - 1, top + height - 1, edgePaint);
                }
            }
            top += height + spacingPx;
        }
    }

    /** The page drawn by PdfRenderer at this size; null without a renderer or when it fails. */
    private Bitmap pageBitmap(int page, int width, int height) {
        if (renderer == null || height <= 0 || failedPages.contains(page)) {
            return null;
        }
        Bitmap bitmap = cache.get(page);
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        // The whole page is rendered synchronously at the view's width inside onDraw; the library
        // renders pages in parts on a background thread and draws them once ready.
        try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            // Below Android 15 the annotation setting has no effect here, whereas the library
            // passes it to Pdfium and draws annotations on any Android version.
            if (annotationRendering && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                pdfPage.render(bitmap, null, null, new RenderParams.Builder(RenderParams.RENDER_MODE_FOR_DISPLAY)
                        .setRenderFlags(RenderParams.FLAG_RENDER_TEXT_ANNOTATIONS | RenderParams.FLAG_RENDER_HIGHLIGHT_ANNOTATIONS).build());
            } else {
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
            cache.put(page, bitmap);
            return bitmap;
        } catch (RuntimeException e) {
            failedPages.add(page);
            if (onPageErrorListener != null) {
                onPageErrorListener.onPageError(page, e);
            }
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    // ---- loading

    private void open(Configurator c) throws IOException {
        recycle();
        byte[] data;
        File file = c.file;
        if (file != null) {
            data = Files.readAllBytes(file.toPath());
        } else if (c.bytes != null) {
            data = c.bytes;
        } else {
            try (InputStream in = getContext().getContentResolver().openInputStream(c.uri)) {
                if (in == null) {
                    throw new IOException("cannot read " + c.uri);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            }
        }
        IOException structureError = null;
        try {
            document = PdfDocument.parse(data);
        } catch (IOException e) {
            structureError = e;
        }
        if (file == null) {
            tempFile = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                out.write(data);
            }
            file = tempFile;
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w(TAG, "PdfRenderer cannot open the document, pages come from its page tree", e);
            renderer = null;
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException | RuntimeException ignored) {
                    // the renderer may have closed it already
                }
                descriptor = null;
            }
            if (document == null) {
                throw structureError != null ? structureError : new IOException(e);
            }
        }
        pageCount = renderer != null ? renderer.getPageCount() : document.getPageCount();
        pageSizes = new float[pageCount][];
        for (int i = 0; i < pageCount; i++) {
            if (renderer != null) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    pageSizes[i] = new float[]{page.getWidth(), page.getHeight()};
                }
            } else {
                pageSizes[i] = document.getPageSize(i);
            }
        }
    }

    public class Configurator {
        private final File file;
        private final byte[] bytes;
        private final Uri uri;
        private int defaultPage;
        private int spacingDp;
        private boolean enableSwipe = true;
        private boolean enableAnnotationRendering;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChange;
        private OnPageScrollListener onPageScroll;
        private OnPageErrorListener onPageError;
        private ScrollHandle handle;

        private Configurator(File file, byte[] bytes, Uri uri) {
            this.file = file;
            this.bytes = bytes;
            this.uri = uri;
        }

        /** The page shown first (zero-based). */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Gap between pages in dp. */
        public Configurator spacing(int dp) {
            spacingDp = dp;
            return this;
        }

        /** Whether dragging and flinging scroll the document. */
        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /** Whether text and highlight annotations are drawn with the pages. */
        public Configurator enableAnnotationRendering(boolean enable) {
            enableAnnotationRendering = enable;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            handle = scrollHandle;
            return this;
        }

        /** Opens the document on the calling (UI) thread and reports through the listeners. */
        public void load() {
            // The library decodes the document in a background task and reports to the listeners
            // afterwards; here all of it, reading a file or Uri included, blocks the caller until
            // done.
            try {
                open(this);
            } catch (IOException | RuntimeException e) {
                recycle();
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                } else {
                    Log.e(TAG, "cannot load PDF", e);
                }
                return;
            }
            spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics());
            swipeEnabled = enableSwipe;
            annotationRendering = enableAnnotationRendering;
            onPageChangeListener = onPageChange;
            onPageScrollListener = onPageScroll;
            onPageErrorListener = onPageError;
            scrollHandle = handle;
            if (scrollHandle != null) {
                scrollHandle.setupLayout(PDFView.this);
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            pendingPage = pageCount > 0 ? Math.max(0, Math.min(defaultPage, pageCount - 1)) : -1;
            if (getWidth() > 0) {
                showPendingPage();
            }
        }
    }
}
