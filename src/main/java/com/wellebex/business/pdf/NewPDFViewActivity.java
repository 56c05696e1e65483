/*
 * Displays a PDF taken from the "link" intent extra, titled from the "name" extra. A background
 * thread either opens a cached copy in the "winner" folder on external storage, or downloads the
 * bytes with OkHttpUtils. When storage is writable the download is saved to that cache and shown
 * from the file; otherwise it is shown from memory. View and status updates are posted with
 * runOnUiThread, because loadPdf runs on a worker thread. The activity is its own load, page
 * change and page error listener, and load completion only logs metadata and bookmarks.
 */
package com.wellebex.business.pdf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.inter.ByteCallBack;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewPDFViewActivity extends AbstractBaseActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {
    private final static String TAG = "NewPDFViewActivity";
    private PDFView pdfView;
    /**
     * Page the viewer opens on; nothing in this class changes it.
     */
    private Integer defaultPage = 0;
    /**
     * Only loadUri assigns it.
     */
    private String fileName = "";
    private String link;
    private ProgressDialog progressDialog;

    private String title;
    private DefaultScrollHandle scrollHandle;

    @Override
    protected void onWellebexInitPage() {
        handStatusBar();

        pdfView = findViewById(R.id.pdfView);
        if (getIntent() != null) {
            link = getIntent().getStringExtra("link");
        }
        // Used for the cached-file path only; the byte and Uri paths each create a fresh handle.
        scrollHandle = new DefaultScrollHandle(this);
        // The link is read before the thread starts, so loadPdf sees it. Storage checks and the
        // request start off the UI thread.
        new Thread(loadRunnable).start();
    }

    @Override
    protected void createTitleView() {
        if (getIntent() != null) {
            // Stored before calling the parent, so getCustomeTitle already returns it if the
            // parent asks for the title.
            title = getIntent().getStringExtra("name");
        }
        super.createTitleView();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(context, R.layout.pdf_view_layout, getMainLayout());
    }

    /**
     * Download lifecycle: STARTED before the request, FINISHED when bytes arrive, PENDING once
     * handling ends or fails.
     */
    private enum PDF_DL_STATUS {
        PENDING, STARTED, FINISHED
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadPdf(link);
        }
    };


    private void loadPdf(String url) {
        // A null or empty link ends here with a toast; no request is made.
        if (Tool.isEmpty(url)) {
            Tool.showToast("pdf文件不存在");
            return;
        }

        boolean canWrite = Tool.isSdcardAvailable() && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        String urlStr = "hswinner_" + url + ".pdf";
        String path = "";
        if (canWrite) {
            path = Environment.getExternalStorageDirectory().toString() + File.separator + "winner" + File.separator + urlStr.replace("://", "_").replace(":", "_").replace("/", "_");
            File file = new File(path);
            // An existing file is shown as is, without comparing it with the server copy.
            if (file.exists()) {
                showPdfFile(file);
            } else {
                downloadPdf(url, file);
            }
        } else {
            // Without storage or write permission nothing is cached; every open downloads again
            // and shows the document from memory.
            downloadPdf(url, null);
        }
    }

    private void showPdfFile(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromFile(file)
                        .defaultPage(defaultPage)
                        .onPageChange(NewPDFViewActivity.this)
                        .enableAnnotationRendering(true)
                        .onLoad(NewPDFViewActivity.this)
                        .scrollHandle(scrollHandle)
                        .spacing(10)
                        .onPageError(NewPDFViewActivity.this)
                        .load();
            }
        });
    }


    private void showPdfBytes(final byte[] bytes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromBytes(bytes)
                        .defaultPage(defaultPage)
                        .onPageChange(NewPDFViewActivity.this)
                        .enableAnnotationRendering(true)
                        .onLoad(NewPDFViewActivity.this)
                        .scrollHandle(new DefaultScrollHandle(NewPDFViewActivity.this))
                        .spacing(10)
                        .onPageError(NewPDFViewActivity.this)
                        .load();
            }
        });
    }


    private void downloadPdf(String url, File file) {
        updateStatus(PDF_DL_STATUS.STARTED);
        downloadAndShow(url, file);
    }

    private void downloadAndShow(String url, final File file) {
        // onByteResponse shows the document and onFailure reports the error. onResponse does nothing.
        OkHttpUtils.downloadBytes(url, new ByteCallBack() {

            @Override
            public void onByteResponse(Call call, byte[] bytes) throws IOException {
                //   update Status
                updateStatus(PDF_DL_STATUS.FINISHED);
                boolean writtenSuccessfully = false;
                if (bytes != null) {
                    if (file != null) {
                        // Passes only the parent folder's name and the file name, not the full
                        // path. The file is shown only when saveFile returns true.
                        writtenSuccessfully = Tool.saveFile(bytes, file.getParentFile().getName(), file.getName());
                        updateStatus(PDF_DL_STATUS.PENDING);
                        if (writtenSuccessfully) {
                            showPdfFile(file);
                        }
                    } else {
                        updateStatus(PDF_DL_STATUS.PENDING);
                        // show using bytes;
                        showPdfBytes(bytes);
                    }
                } else {
                    // Null bytes end with PENDING and show nothing.
                    updateStatus(PDF_DL_STATUS.PENDING);
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download logs the error and shows a toast; the viewer stays empty.
                HsLog.debug(TAG, "pdf download failed: " + e);
                updateStatus(PDF_DL_STATUS.PENDING);
                Tool.showToast("pdf文件加载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });

    }


    /**
     * Wraps every status change in runOnUiThread, so callers on any thread can use it.
     */
    private void updateStatus(final PDF_DL_STATUS status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleStatus(status);
            }
        });
    }

    private void handleStatus(PDF_DL_STATUS status) {
        switch (status) {
            default:
                return;

        }
    }

    /**
     * Opens a document from a Uri, first recording its display name in fileName. It calls the
     * viewer directly, so it must be called on the UI thread.
     */
    private void loadUri(Uri uri) {
        fileName = getFileName(uri);
        pdfView.fromUri(uri)
                .defaultPage(defaultPage)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
    }


    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;

    }


    /**
     * Runs once the viewer finishes loading. It logs the document's metadata fields and then its
     * bookmark tree; the page count is not used.
     */
    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        HsLog.debug(TAG, "title = " + meta.getTitle());
        HsLog.debug(TAG, "author = " + meta.getAuthor());
        HsLog.debug(TAG, "subject = " + meta.getSubject());
        HsLog.debug(TAG, "keywords = " + meta.getKeywords());
        HsLog.debug(TAG, "creator = " + meta.getCreator());
        HsLog.debug(TAG, "producer = " + meta.getProducer());
        HsLog.debug(TAG, "creationDate = " + meta.getCreationDate());
        HsLog.debug(TAG, "modDate = " + meta.getModDate());

        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Nesting depth shows as a longer prefix, for example "- Intro, p 0" for a top-level entry and
     * "-- Part, p 1" for its child. Recursion goes as deep as the bookmarks nest.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            HsLog.debug(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    /**
     * Page changes and per-page render errors are accepted without any action.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }


    /**
     * Returns the "name" extra captured in createTitleView, or null when the intent had none.
     */
    @Override
    public CharSequence getCustomeTitle() {
        return title;
    }
}
