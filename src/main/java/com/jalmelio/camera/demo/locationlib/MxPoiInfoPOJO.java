/*
 * Carries one nearby place between components as a Parcelable. writeToParcel writes the four
 * strings and then the two coordinates, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.jalmelio.camera.demo.locationlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place near the position: name, address, id, city code and coordinates.
 */
public class MxPoiInfoPOJO implements Parcelable {

    public String name;
    public String address;
    public String uid;
    public String cityCode;
    public double latitude;
    public double longitude;

    public MxPoiInfoPOJO() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; swapping two reads would
     * give a field another field's value.
     */
    protected MxPoiInfoPOJO(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.uid = in.readString();
        this.cityCode = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.uid);
        dest.writeString(this.cityCode);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this object, or an array of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<MxPoiInfoPOJO> CREATOR = new Parcelable.Creator<MxPoiInfoPOJO>() {
        @Override
        public MxPoiInfoPOJO createFromParcel(Parcel source) {
            return new MxPoiInfoPOJO(source);
        }

        @Override
        public MxPoiInfoPOJO[] newArray(int size) {
            return new MxPoiInfoPOJO[size];
        }
    };
}
