/*
 * Holds three ints, vid, pid and deviceId, and carries them across an Android Parcel.
 * writeToParcel writes them in that order, and both the Parcel constructor used by CREATOR and
 * readFromParcel read them back in the same order.
 */
package com.zalsario.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {


    private int vid;
    private int pid;
    private int deviceId;


    public DeviceInfo(int vid, int pid, int deviceId) {
        this.vid = vid;
        this.pid = pid;
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getPid() {
        return pid;
    }

    public int getVid() {
        return vid;
    }


    /**
     * Refills this existing instance in place. All three fields are plain ints, so a reordering
     * here or in writeToParcel would swap values silently, with no error.
     */
    public void readFromParcel(Parcel source) {
        vid = source.readInt();
        pid = source.readInt();
        deviceId = source.readInt();
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "vid=" + vid +
                ", pid=" + pid +
                ", deviceId=" + deviceId +
                '}';
    }


    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        //将Parcel中的数据还原成实体类类型
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * CREATOR uses this constructor; it reads the same three ints as readFromParcel, so the two
     * must change together.
     */
    protected DeviceInfo(Parcel source) {
        this.vid = source.readInt();
        this.pid = source.readInt();
        this.deviceId = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vid);
        dest.writeInt(pid);
        dest.writeInt(deviceId);
    }

}
