/*
 * Describes one image frame: an infrared image, a screen point and a bounding rectangle, with -1
 * in every coordinate when reset. The point and rectangle are final objects that the setters
 * change in place, so reuse allocates nothing new. A lazily created synchronized pool of six, made
 * on the first release, supplies instances to obtain. recycle recycles the image before resetting
 * the frame and returning it.
 */
package com.zalsario.gazetracker.vr.entity;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.irimage.IrImage;

/**
 * 图片帧数据详情
 */
public class ImageFrameInfo {
    /** 图片 */
    private  IrImage irImage;

    /** 当前数据对应屏幕变化点 */
    private final PointF point = new PointF(-1, -1);

    /** 目印框 */
    private final RectF rect = new RectF(-1, -1, -1, -1);

    public ImageFrameInfo() {
        reset();
    }

    /**
     * Volatile for the double-checked creation in getPools; it stays null until the first recycle.
     */
    private static volatile Pool<ImageFrameInfo> pools;

    public void setIrImage(IrImage irImage) {
        this.irImage = irImage;
    }


    public void setLeft(float left) {
        rect.left = left;
    }

    public void setRight(float right) {
        rect.right = right;
    }

    public void setTop(float top) {
        rect.top = top;
    }

    public void setX(float x) {
        point.x = x;
    }

    public void setY(float y) {
        point.y = y;
    }

    private static Pool<ImageFrameInfo> getPools() {
        if (pools == null) {
            synchronized (ImageFrameInfo.class) {
                if (pools == null) {
                    pools = new SynchronizedPool<ImageFrameInfo>(6);
                }
            }
        }
        return pools;
    }

    /**
     * 从池中获取（无则自动创建）
     * @return ImageFrameInfo
     */
    public static ImageFrameInfo obtain() {
        ImageFrameInfo ret = acquireFromPools();
        if (ret == null) {
            ret = new ImageFrameInfo();
        }
        return ret;
    }

    public void setBottom(float bottom) {
        rect.bottom = bottom;
    }

    /**
     * 重置数据到初始状态
     */
    public void reset() {
        irImage = null;
        // set keeps the same PointF and RectF objects instead of replacing them.
        point.set(-1, -1);
        rect.set(-1, -1, -1, -1);
    }

    private static ImageFrameInfo acquireFromPools() {
        if (pools == null) {
            return null;
        } else {
            return getPools().acquire();
        }
    }

    private static void releaseToPools(ImageFrameInfo object) {
        if (object == null) {
            return;
        }
        object.reset();
        getPools().release(object);
    }

    public void recycle() {
        if (irImage!=null){
            // The image is recycled along with the frame, so it must not be shared with a frame
            // that is still in use.
            irImage.recycle();
        }
        releaseToPools(this);
    }
}
