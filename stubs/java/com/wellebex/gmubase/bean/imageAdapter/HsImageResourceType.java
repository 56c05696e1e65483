// Stand-in for the hybrid framework's image resource type option (com.wellebex.gmubase, not
// available): what a load should decode to.
package com.wellebex.gmubase.bean.imageAdapter;

public enum HsImageResourceType {
    DRAWABLE, BITMAP, GIF
}
