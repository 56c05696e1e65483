// Stand-in for the hybrid framework's image disk-cache option (com.wellebex.gmubase, not
// available).
package com.wellebex.gmubase.bean.imageAdapter;

public enum DiskCacheStrategy {
    ALL, NONE, DATA, RESOURCE, AUTOMATIC
}
