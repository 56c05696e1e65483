package com.wellebex.glide.hsadapter;

/**
 * Download progress of one image URL, in percent (0 to 100).
 */
public interface ProgressListener {
    void onProgress(int progress);
}
