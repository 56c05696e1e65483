// Stand-in for the hybrid framework's image load options (com.wellebex.gmubase, not available).
package com.wellebex.gmubase.bean.imageAdapter;

public class HsImageStrategy {

    /** Placeholder: a drawable resource id (Integer), a Drawable or a thumbnail URL (String). */
    public Object placeHolder;
    /** Shown on failure: a drawable resource id (Integer) or a Drawable. */
    public Object error;

    private ScaleStrategy scaleStrategy = ScaleStrategy.NONE;
    private HsImageQuality quality;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private boolean skipMemoryCache;
    private int overrideWidth;
    private int overrideHeight;
    private HsImageResourceType resourceType = HsImageResourceType.DRAWABLE;
    /** 0: the ImageView itself; 1 to 4: custom targets (drawable, object, background, file). */
    private int targetType;
    private HsImageListener imageListener;
    private HsImageProgressListener progressListener;

    public ScaleStrategy getScaleStrategy() {
        return scaleStrategy;
    }

    public HsImageQuality getQuality() {
        return quality;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    /** A fixed size was requested. */
    public boolean isOverride() {
        return overrideWidth > 0 && overrideHeight > 0;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public HsImageResourceType getResourceType() {
        return resourceType;
    }

    public int getTargetType() {
        return targetType;
    }

    public HsImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(HsImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public HsImageProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(HsImageProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
