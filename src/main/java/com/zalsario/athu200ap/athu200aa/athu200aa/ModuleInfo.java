/*
 * Records which hardware a device has and which features it supports: IR, RGB and ToF cameras, a
 * lens motor, tri- and four-color lights, MJPEG IR capture, AF mode control and IR light blink. A
 * further flag tells whether the info has been filled in. Each flag is its own AtomicBoolean, so
 * single reads and writes are visible across threads, but a group of setters is not applied as one
 * step. The constructor calls reset to set every flag to its default, and each setter changes one
 * flag. Only hasRgb, hasTof and supportAfModeControl can be read back one by one; the others
 * appear only in toString.
 */
package com.zalsario.athu200ap.athu200aa.athu200aa;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>模块信息。</p>
 * 用于区分有无相应的模块。
 * <p>该类为线程安全。</p>
 */
public class ModuleInfo {
    /** 信息可用 */
    private final AtomicBoolean infoEnable = new AtomicBoolean(false);

    /** 是否有IR相机 */
    private final AtomicBoolean hasIr = new AtomicBoolean(false);
    /** 是否有RGB相机 */
    private final AtomicBoolean hasRgb = new AtomicBoolean(false);
    /** 是否有ToF相机 */
    private final AtomicBoolean hasTof = new AtomicBoolean(false);
    /** 是否有镜片变焦 */
    private final AtomicBoolean hasMotor = new AtomicBoolean(false);
    /** 是否有黄蓝冷光灯 */
    private final AtomicBoolean hasTriColorLight = new AtomicBoolean(false);
    /** 是否有黄蓝冷、粉色补光灯 */
    private final AtomicBoolean hasFourColorLight = new AtomicBoolean(false);

    /** 是否支持 mjpeg 红外相机数据的采集 */
    private final AtomicBoolean supportMjpeg = new AtomicBoolean(false);
    /** 是否支持 af 模式管理 */
    private final AtomicBoolean supportAfModeControl = new AtomicBoolean(false);
    /** 是否支持补光灯闪烁 */
    private final AtomicBoolean supportIrLightBlink = new AtomicBoolean(false);

    public ModuleInfo() {
        // Reusing reset keeps the constructor defaults and the reset defaults identical.
        reset();
    }

    public void reset() {
        // infoEnable stays false until setInfoEnable(true) is called.
        infoEnable.set(false);

        // 默认标记有IR相机
        hasIr.set(true);
        // Apart from hasIr, every flag defaults to false, so a module or feature counts as present
        // only after its setter is called with true.
        hasRgb.set(false);
        hasTof.set(false);
        hasMotor.set(false);
        hasTriColorLight.set(false);
        hasFourColorLight.set(false);
        supportMjpeg.set(false);
        supportAfModeControl.set(false);
        supportIrLightBlink.set(false);
    }

    public void setHasIr(boolean hasIr) {
        this.hasIr.set(hasIr);
    }

    public void setHasRgb(boolean hasRgb) {
        this.hasRgb.set(hasRgb);
    }

    public void setHasTof(boolean hasTof) {
        this.hasTof.set(hasTof);
    }

    public void setHasMotor(boolean hasMotor) {
        this.hasMotor.set(hasMotor);
    }

    public void setHasTriColorLight(boolean hasTriColorLight) {
        this.hasTriColorLight.set(hasTriColorLight);
    }

    public void setHasFourColorLight(boolean hasFourColorLight) {
        this.hasFourColorLight.set(hasFourColorLight);
    }

    public void setSupportMjpeg(boolean supportMjpeg) {
        this.supportMjpeg.set(supportMjpeg);
    }

    public void setSupportAfModeControl(boolean b) {
        this.supportAfModeControl.set(b);
    }

    public void setSupportIrLightBlink(boolean b){
        this.supportIrLightBlink.set(b);
    }

    public void setInfoEnable(boolean enable) {
        this.infoEnable.set(enable);
    }

    public boolean hasRgb() {
        return hasRgb.get();
    }

    public boolean hasTof() {
        return hasTof.get();
    }

    public boolean supportAfModeControl(){
        return supportAfModeControl.get();
    }

    @Override
    public String toString() {
        // Each flag is read separately, so a string built while another thread sets flags can mix
        // old and new values.
        return "ModuleInfo{" +
                "infoEnable=" + infoEnable.get() +
                ", hasIr=" + hasIr.get() +
                ", hasRgb=" + hasRgb.get() +
                ", hasTof=" + hasTof.get() +
                ", hasMotor=" + hasMotor.get() +
                ", hasTriColorLight=" + hasTriColorLight.get() +
                ", hasFourColorLight=" + hasFourColorLight.get() +
                ", supportMjpeg=" + supportMjpeg.get() +
                ", supportAfModeControl=" + supportAfModeControl.get() +
                ", supportIrLightBlink=" + supportIrLightBlink.get() +
                '}';
    }
}
