/*
 * Describes a frame format as width, height, fps and an imageType code, and passes it through an
 * Android Parcel as four ints in that order. fps is the only field with a setter, so copyToNew
 * gives callers a separate instance they can change without altering the one they copied.
 */
package com.zalsario.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResolutionFps implements Parcelable {


    private int width;

    private int height;

    private int fps;

    private int imageType = 1;

    public ResolutionFps(int width, int height, int fps, int imageType) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.imageType = imageType;
    }

    /**
     * Builds a new object from the four current values. The copy shares no state, so a later
     * setFps on either object leaves the other unchanged.
     */
    public ResolutionFps copyToNew() {
        return new ResolutionFps(width, height, fps, imageType);
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getImageType() {
        return imageType;
    }

    public int getWidth() {
        return width;
    }


    /**
     * Reads width, height, fps and imageType in the order writeToParcel writes them. A mismatch
     * would shift values between fields without any error.
     */
    public void readFromParcel(Parcel source) {
        width = source.readInt();
        height = source.readInt();
        fps = source.readInt();
        imageType = source.readInt();
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public String toString() {
        return "ResolutionFps{" +
                "width=" + width +
                ", height=" + height +
                ", fps=" + fps +
                ", imageType=" + imageType +
                '}';
    }


    public static final Creator<ResolutionFps> CREATOR = new Creator<ResolutionFps>() {
        //将Parcel中的数据还原成实体类类型
        @Override
        public ResolutionFps createFromParcel(Parcel source) {
            return new ResolutionFps(source);
        }

        @Override
        public ResolutionFps[] newArray(int size) {
            return new ResolutionFps[size];
        }
    };

    protected ResolutionFps(Parcel source) {
        this.width = source.readInt();
        this.height = source.readInt();
        this.fps = source.readInt();
        this.imageType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(fps);
        dest.writeInt(imageType);
    }

}
