/*
 * Robolectric tests for the system share of MoreShareWidget. setShareContent takes a kind ("text",
 * "image" or "file"), two texts, a URL or path and an optional bitmap, and share() either starts
 * an intent or shows a toast. Text goes out directly as ACTION_SEND. Images and local files go
 * through a chooser carrying an EXTRA_STREAM. A null bitmap or a remote path starts nothing and
 * leaves an error toast.
 */
package com.wellebex.share.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.wellebex.gmubase.manager.HybridCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MoreShareWidgetTest {

    private Activity activity;
    private MoreShareWidget widget;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridCore.initHybridFramework(activity);
        widget = new MoreShareWidget("更多");
    }

    @Test
    public void textIsSentAsItIs() {
        widget.setShareContent(activity, "text", "螺纹钢日报", "", "http://127.0.0.1:1/news/9", null);
        widget.share();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The sent text is the title, a blank line, then the URL; the empty second text adds
        // nothing.
        assertEquals("螺纹钢日报\n\nhttp://127.0.0.1:1/news/9", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageGoesToTheChooserAsAStream() {
        // Write permission lets the widget save the bitmap to a file before sharing it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the test host has no media store: the image goes as the saved file, as for older targets
        activity.getApplicationInfo().targetSdkVersion = 23;
        widget.setShareContent(activity, "image", "", "", "", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        widget.share();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI points at the saved file, so decoding it and reading a width of 40 proves the 40
        // by 40 bitmap was written.
        assertEquals("shot_more_share.png", stream.getLastPathSegment());
        assertEquals(40, BitmapFactory.decodeFile(stream.getPath()).getWidth());
    }

    @Test
    public void anImageThatCannotBeSavedIsNotShared() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.getApplicationInfo().targetSdkVersion = 23;
        // A null bitmap cannot be saved, so no activity starts and the failure toast is the only
        // result.
        widget.setShareContent(activity, "image", "", "", "", null);
        widget.share();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("分享图片失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocalFileGoesToTheChooserThroughTheFileProvider() throws Exception {
        File file = new File(activity.getCacheDir(), "bill.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("结算单".getBytes("UTF-8"));
        }
        widget.setShareContent(activity, "file", "", "", file.getAbsolutePath(), null);
        widget.share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The local path is turned into a content URI under the app's .fileprovider authority, and
        // the .txt file is typed text/plain.
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals("text/plain", sent.getType());
    }

    @Test
    public void aRemoteFileIsRefused() {
        // An http address in the path slot is refused with a toast, and no chooser opens.
        widget.setShareContent(activity, "file", "", "", "http://127.0.0.1:1/bill.pdf", null);
        widget.share();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("打开系统分享有误，原因:暂不支持远程地址的文件", ShadowToast.getTextOfLatestToast());
    }
}
