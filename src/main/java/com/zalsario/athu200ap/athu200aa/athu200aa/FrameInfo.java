/*
 * Carries one camera frame: its raw bytes, width and height, vcmCode, frame index, mirror and flip
 * flags, rotation and two deveye_info results. obtain takes an instance from a static pool of up
 * to 5 and creates a new one only when the pool is empty. recycle returns the instance, and the
 * pool calls reset, so every field goes back to -1, false or null before reuse. A caller must stop
 * using a frame after recycle, since obtain may hand the same object to another caller.
 */
package com.zalsario.athu200ap.athu200aa.athu200aa;

import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.athu200ao.Poolable;
import com.zalsario.deveye_info;

public class FrameInfo implements Poolable {
    /**
     * Shared by all frames; once 5 are stored, further recycled frames are not kept and are left
     * to the garbage collector.
     */
    private static final ObjectPool<FrameInfo> POOL = new ObjectPool<>(5);

    public static FrameInfo obtain(){
        FrameInfo t = pollFromPool();

        if (t == null) {
            t = new FrameInfo();
        }

        return t;
    }

    private static FrameInfo pollFromPool(){
        return POOL.acquire();
    }

    /** 原始数据 */
    private byte[] data = null;

    private int width = -1;
    private int height = -1;
    private int vcmCode = -1;
    private int frameIndex = -1;

    /** 水平翻转，左右镜像 */
    private boolean mirrored = false;
    /** 垂直翻转，上下镜像 */
    private boolean flipped = false;
    private deveye_info eyeInfo = null;
    private deveye_info otherEyeInfo = null;
    // 旋转角度
    private int rotation = -1;

    public FrameInfo() {
        // Running reset here gives a new frame the same starting values as a recycled one.
        reset();
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    public void setVcmCode(int vcmCode){
        this.vcmCode = vcmCode;
    }

    public int getVcmCode(){
        return vcmCode;
    }

    public deveye_info getEyeInfo() {
        return eyeInfo;
    }

    public int getRotation() {
        return rotation;
    }

    public deveye_info getOtherEyeInfo() {
        return otherEyeInfo;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean hasEyeInfo() {
        // Eye info counts only when it is present and its have_eye field equals 1; null or any
        // other value gives false.
        return eyeInfo != null && eyeInfo.have_eye == 1;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean hasOtherEyeInfo() {
        return otherEyeInfo != null && otherEyeInfo.have_eye == 1;
    }

    public void recycle(){
        // The pool resets the frame during release, so its data and eye info are gone once this
        // returns.
        POOL.release(this);
    }

    @Override
    public void reset() {
        vcmCode = -1;
        height = -1;
        // Only the reference is cleared; the byte array itself is not zeroed, so any other holder
        // keeps its contents.
        data = null;
        width = -1;
        frameIndex = -1;

        mirrored = false;
        flipped = false;
        eyeInfo = null;
        otherEyeInfo = null;
        rotation = -1;
    }

    @Override
    public void recycleOtherObject() {

    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
    public void setOtherEyeInfo(deveye_info otherEyeInfo) {
        this.otherEyeInfo = otherEyeInfo;
    }

    public void setEyeInfo(deveye_info eyeInfo) {
        this.eyeInfo = eyeInfo;
    }

}
