/*
 * Describes an image by URL, pixel size, byte size, format and source, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order.
 */
package com.duanqu.qupaicustomui.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable {

    public String url;
    public int width;
    public int height;
    public Object corner;
    public String format;
    public String color;
    public boolean autoPlay;
    public int size;
    public String source;

    public UniversalImagePOJO() {
    }

    public String getSizeText() {
        // Whole megabytes are shown only above 1 MiB, otherwise kilobytes, both truncated by
        // integer division: 3145728 gives "3M", 1048576 gives "1024K", and 1500 gives "1K".
        return size > 1024 * 1024 ? (size / 1024 / 1024) + "M" : (size / 1024) + "K";
    }

    @Override
    public String toString() {
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                ", format=" + format +
                ", autoPlay=" + autoPlay +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only url, source, size, width, height and corner are written here, and the constructor
        // reads them back in exactly this order.
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeInt(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable((Parcelable) this.corner, flags);
    }

    protected UniversalImagePOJO(Parcel in) {
        this.url = in.readString();
        this.source = in.readString();
        this.size = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        // This class's class loader is used to rebuild the corner Parcelable.
        this.corner = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
    }

    public static final Creator<UniversalImagePOJO> CREATOR = new Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel source) {
            return new UniversalImagePOJO(source);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };
}
