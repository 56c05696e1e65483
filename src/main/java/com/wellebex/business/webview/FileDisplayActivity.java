/*
 * Downloads one file named by the "link" extra and hands it to another app. onWellebexInitPage
 * builds a cache path from the link's last path segment and starts an OkHttp byte download. The
 * callback writes the bytes on its own thread, then switches to the UI thread to show the file
 * name, reveal the open button and call openFile. openFile shares the file through a FileProvider,
 * with a MIME type guessed from the extension. It reads the file field, which is set only when a
 * link was given.
 */
package com.wellebex.business.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.inter.ByteCallBack;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows a document that is no PDF (extras "link" and "name"): the file is downloaded into the
 * cache and handed to an app that can display its type; the button opens it again.
 */
public class FileDisplayActivity extends AbstractBaseActivity {

    private TextView statusView;
    private View openButton;
    private File file;

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(context, R.layout.file_display_activity, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        statusView = (TextView) findViewById(R.id.file_display_status);
        openButton = findViewById(R.id.file_display_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
        String link = getIntent().getStringExtra("link");
        if (Tool.isTrimEmpty(link)) {
            statusView.setText("文件不存在");
            return;
        }
        // For a path ending in /docs/report.docx followed by a query, the last segment is
        // report.docx; the query is not part of it, and the segment comes back decoded.
        String name = Uri.parse(link).getLastPathSegment();
        // getName keeps only the part after any separator that is left in the decoded segment. The
        // check below then replaces empty, "." and ".." with a fixed name, so the file is placed
        // directly inside the file_display cache folder.
        name = name == null ? null : new File(name).getName();
        // A later download with the same name overwrites the file cached earlier.
        file = new File(new File(getCacheDir(), "file_display"),
                Tool.isTrimEmpty(name) || ".".equals(name) || "..".equals(name) ? "file" : name);
        statusView.setText("文件下载中…");
        OkHttpUtils.downloadBytes(link, new ByteCallBack() {
            @Override
            public void onByteResponse(Call call, byte[] bytes) throws IOException {
                // The cache subfolder may not exist on first use; mkdirs creates it, and its false
                // result when the folder already exists is ignored.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                } catch (IOException e) {
                    // A write failure goes through the failure path, so the user sees the same
                    // download-failed status as for a network error.
                    onFailure(call, e);
                    return;
                }
                // The callback runs off the main thread, so views are changed only through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText(file.getName());
                        openButton.setVisibility(View.VISIBLE);
                        // The file opens at once; the now-visible button lets the user open it
                        // again after coming back.
                        openFile();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText("文件下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    private void openFile() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority has to match a FileProvider declared in the manifest whose paths include
        // the cache folder; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser title comes from getCustomeTitle, which is the "name" extra when one is
            // given.
            startActivity(Intent.createChooser(intent, getCustomeTitle()));
        } catch (ActivityNotFoundException e) {
            statusView.setText("没有可以打开此文件的应用");
        }
    }

    @Override
    public CharSequence getCustomeTitle() {
        String name = getIntent().getStringExtra("name");
        // A missing or blank name falls back to the base page title.
        return Tool.isTrimEmpty(name) ? super.getCustomeTitle() : name;
    }
}
