/*
 * A Parcelable holder for a share image supplied in one of three forms: a resource id, a file path
 * or a Bitmap. Each one-argument constructor sets a single form and leaves the others at 0 or
 * null. All three fields are written to and read from a Parcel in one fixed order.
 */
package com.wellebex.social.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class JTSocialShareImageBO implements Parcelable {

    /**
     * 资源图片id
     */
    private int imageId;

    /**
     * 图片文件Path
     */
    private String imagePath;

    /**
     * Bitmap
     */
    private Bitmap bitmap;


    public JTSocialShareImageBO(int imageId) {
        this.imageId = imageId;
    }

    public JTSocialShareImageBO(String imagePath) {
        this.imagePath = imagePath;
    }

    public JTSocialShareImageBO(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public JTSocialShareImageBO() {
    }

    /**
     * The read order (int, String, Bitmap) must match writeToParcel exactly; reordering either
     * side misassigns the fields.
     */
    protected JTSocialShareImageBO(Parcel p) {
        imageId = p.readInt();
        imagePath = p.readString();
        bitmap = p.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * The raw Creator returns Object; the typed fromParcel and newImageArray helpers do the actual
     * construction.
     */
    public static final Creator<JTSocialShareImageBO> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel p) {
            return fromParcel(p);
        }

        @Override
        public Object[] newArray(int size) {
            return newImageArray(size);
        }

        public JTSocialShareImageBO fromParcel(Parcel p) {
            return new JTSocialShareImageBO(p);
        }

        public JTSocialShareImageBO[] newImageArray(int size) {
            return new JTSocialShareImageBO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeString(imagePath);
        // writeParcelable records a null marker when bitmap is null, so readParcelable restores
        // null on the other side.
        dest.writeParcelable(bitmap,flags);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
