/*
 * A Parcelable share payload with a title, description, link and an optional JTSocialShareImageBO.
 * The setters return this so a payload can be built in one chained expression. Parceling writes
 * and reads the four fields in one fixed order.
 */
package com.wellebex.social.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JTSocialShareInfoBO implements Parcelable {

    /**
     * 标题
     */
    private String title;

    /**
     * 描述
     */
    private String desc;

    /**
     * 链接
     */
    private String url;

    /**
     * 分享图
     */
    private JTSocialShareImageBO image;

    public JTSocialShareInfoBO() {
    }

    /**
     * Must read title, desc, url and then image, in the order writeToParcel writes them.
     */
    protected JTSocialShareInfoBO(Parcel p) {
        title = p.readString();
        desc = p.readString();
        url = p.readString();
        // Passing the image class's loader lets the nested Parcelable be rebuilt through its own
        // CREATOR.
        image = p.readParcelable(JTSocialShareImageBO.class.getClassLoader());
    }

    /**
     * The raw Creator hands off to the typed fromParcel and newInfoArray helpers.
     */
    public static final Creator<JTSocialShareInfoBO> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel p) {
            return fromParcel(p);
        }

        @Override
        public Object[] newArray(int size) {
            return newInfoArray(size);
        }

        public JTSocialShareInfoBO fromParcel(Parcel p) {
            return new JTSocialShareInfoBO(p);
        }

        public JTSocialShareInfoBO[] newInfoArray(int size) {
            return new JTSocialShareInfoBO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        // A null image is written as a null marker and comes back as null.
        dest.writeParcelable(image,flags);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this so calls such as setTitle(..).setUrl(..) can be chained.
     */
    public JTSocialShareInfoBO setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public JTSocialShareInfoBO setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public JTSocialShareInfoBO setUrl(String url) {
        this.url = url;
        return this;
    }

    public JTSocialShareImageBO getImage() {
        return image;
    }

    public JTSocialShareInfoBO setImage(JTSocialShareImageBO image) {
        this.image = image;
        return this;
    }
}
