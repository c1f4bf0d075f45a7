/*
 * Parcelable carrier for one location result: coordinates, city code, full address, short name and
 * a list of POI entries. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.jalmelio.camera.demo.locationlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MxLocationPOJO implements Parcelable {

    /**
     * 纬度
     */
    public double lat;

    /**
     * 经度
     */
    public double lng ;

    /**
     * 定位所在城市
     */
    public String  cityCode;

    /**
     * 完整的地址
     */
    public String addr;

    /**
     * 短位置描述
     */
    public String name;

    /**
     * 位置POI信息列表
     */
    public List<MxPoiInfoPOJO> poi;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (lat, lng, cityCode, addr, name, poi) must match the reads in the Parcel
        // constructor, or the fields shift.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.cityCode);
        dest.writeString(this.addr);
        dest.writeString(this.name);
        // A null list is written as a null marker, and createTypedArrayList then reads it back as
        // null.
        dest.writeTypedList(this.poi);
    }

    public MxLocationPOJO() {
    }

    protected MxLocationPOJO(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.cityCode = in.readString();
        this.addr = in.readString();
        this.name = in.readString();
        // The POI entries are rebuilt through the CREATOR of MxPoiInfoPOJO.
        this.poi = in.createTypedArrayList(MxPoiInfoPOJO.CREATOR);
    }

    public static final Parcelable.Creator<MxLocationPOJO> CREATOR = new Parcelable.Creator<MxLocationPOJO>() {

        @Override
        public MxLocationPOJO createFromParcel(Parcel source) {
            return new MxLocationPOJO(source);
        }

        @Override
        public MxLocationPOJO[] newArray(int size) {
            return new MxLocationPOJO[size];
        }
    };
}
