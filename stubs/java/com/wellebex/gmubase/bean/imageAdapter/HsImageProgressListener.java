// Stand-in for the hybrid framework's image download progress listener (com.wellebex.gmubase,
// not available).
package com.wellebex.gmubase.bean.imageAdapter;

public interface HsImageProgressListener {
    /** progress: 0 to 100. */
    void onProgress(int progress);
}
