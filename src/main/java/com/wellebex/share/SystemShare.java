/*
 * Shares one file through the system chooser. The Builder collects the activity, the file Uri and
 * the chooser title, and build copies them into an immutable SystemShare. shareBySystem sends the
 * Uri as EXTRA_STREAM with a type worked out by getMimeType, and grants read access so the chosen
 * app can open a content Uri.
 */
package com.wellebex.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * Shares one file through the system chooser (ACTION_SEND with the file as stream).
 */
public class SystemShare {

    private final Activity activity;
    private final Uri shareFileUri;
    private final String title;

    private SystemShare(Builder builder) {
        activity = builder.activity;
        shareFileUri = builder.shareFileUri;
        title = builder.title;
    }

    public void shareBySystem() {
        // With no activity or Uri, sharing silently does nothing.
        if (activity == null || shareFileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        intent.setType(getMimeType());
        // The read grant lets the receiving app open a content Uri it has no permission for on its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // The grant is also put on the chooser intent so it reaches the app picked through the
        // chooser.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(chooser);
    }

    /** The content resolver's type, else the one the file extension names, else any type. */
    private String getMimeType() {
        // The resolver knows the type of content Uris, such as those from a FileProvider.
        String type = activity.getContentResolver().getType(shareFileUri);
        if (TextUtils.isEmpty(type)) {
            // The extension is taken from the Uri text and lowercased before lookup. For example,
            // …/run.TXT gives txt and then text/plain.
            String ext = MimeTypeMap.getFileExtensionFromUrl(shareFileUri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    public static class Builder {
        private final Activity activity;
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
