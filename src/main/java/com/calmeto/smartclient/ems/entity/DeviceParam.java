/*
 * Identifies one device by four strings and passes that identity between Android components as a
 * Parcelable. The public constructor takes pn, devcode, devaddr, sn in that order, while the
 * parcel form stores pn, devaddr, devcode, sn. Getters and setters expose each field.
 */
package com.calmeto.smartclient.ems.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceParam implements android.os.Parcelable {
    private String pn;// 数据记录器
    private String devcode;// 协议码
    private String devaddr;// 设备地址
    private String sn;// 设备

    public DeviceParam(String pn, String devcode, String devaddr, String sn) {
        this.pn = pn;
        this.devcode = devcode;
        this.devaddr = devaddr;
        this.sn = sn;
    }

    /**
     * Reads the array in writeToParcel's order, so index 1 is devaddr and index 2 is devcode, not
     * the public constructor's argument order.
     */
    DeviceParam(Parcel in){
        String[] data = new String[4];
        in.readStringArray(data);
        pn = data[0];
        devaddr = data[1];
        devcode = data[2];
        sn = data[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeviceParam> CREATOR
            = new Parcelable.Creator<DeviceParam>() {
        public DeviceParam createFromParcel(Parcel in) {
            return new DeviceParam(in);
        }

        @Override
        public DeviceParam[] newArray(int size) {
            return new DeviceParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any change to this order needs the same change in the Parcel constructor, or devaddr and
        // devcode will swap on the receiving side.
        out.writeStringArray(new String[]{pn,devaddr,devcode,sn});
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public String getDevaddr() {
        return devaddr;
    }

    public void setDevaddr(String devaddr) {
        this.devaddr = devaddr;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
