/*
 * Holds one advertisement entry: a type code, a title and content, plus either a drawable resource
 * id, a link URL, or an image URL with an optional bitmap, depending on which constructor filled
 * it. Only the bitmap can change after construction, through setBitmap. Fields the chosen
 * constructor does not set stay 0 or null, so callers should read only the fields that match the
 * entry's type.
 */
package com.wellebex.main.baseView.advertise.model;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

public class AdvertiseModel {
    /**
     * Type codes meant for the type field. The constructors store whatever int is passed and do
     * not check that it matches the fields they fill.
     */
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_LINK = 2;


    private int type;
    @DrawableRes
    private int iconRes;

    private String linkUrl;
    private String imageUrl;
    private Bitmap bitmap;
    private String title;
    private String content;

    public AdvertiseModel(int type, int iconRes, String title, String content) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.content = content;
    }

    public AdvertiseModel(int type, String linkUrl, String title, String content) {
        this.type = type;
        this.linkUrl = linkUrl;
        this.title = title;
        this.content = content;
    }

    public AdvertiseModel(int type, String imageUrl, Bitmap bitmap, String title, String content) {
        this.type = type;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
        this.title = title;
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
