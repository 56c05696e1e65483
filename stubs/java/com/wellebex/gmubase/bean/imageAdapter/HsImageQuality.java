// Stand-in for the hybrid framework's image quality option (com.wellebex.gmubase, not available).
package com.wellebex.gmubase.bean.imageAdapter;

public enum HsImageQuality {
    LOW, DEFAULT, HIGH
}
