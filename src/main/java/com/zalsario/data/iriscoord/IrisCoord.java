/*
 * Holds ellipse fits (center, minor and major axis, angle) for an iris and a pupil in a working
 * frame, plus iris, pupil and eye centers measured in an original frame of a given width and
 * height, and an eyelid openness value. Instances are pooled: obtain reuses one from a single
 * static pool or builds a new one, and recycle hands it back. The copy helpers and obtain
 * overloads fill fields directly. The is...Effect checks treat non-positive values as absent,
 * which is exactly the state reset() leaves behind.
 */
package com.zalsario.data.iriscoord;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

import java.util.Objects;

/**
 * 关于虹膜/瞳孔坐标信息的类
 */
public class IrisCoord implements Poolable {
    /**
     * 对象池管理器
     */
    private static final ObjectPool<IrisCoord> objectPoolsManager = new ObjectPool<>(10);
    /**
     * 虹膜圆心X坐标
     */
    private int irisCenterX;
    /**
     * 虹膜圆心Y坐标
     */
    private int irisCenterY;
    /**
     * 虹膜短半轴
     */
    private int irisMinorAxis;
    /**
     * 虹膜长半轴
     */
    private int irisMajorAxis;
    /**
     * 虹膜角度
     */
    private int irisAngle;
    /**
     * 瞳孔圆心X坐标
     */
    private int pupilCenterX;
    /**
     * 瞳孔圆心Y坐标
     */
    private int pupilCenterY;
    /**
     * 瞳孔短半轴
     */
    private int pupilMinorAxis;
    /**
     * 瞳孔长半轴
     */
    private int pupilMajorAxis;
    /**
     * 瞳孔角度
     */
    private int pupilAngle;
    /**
     * 眼睑张开程度
     */
    private int eyelidOpenDegree;
    /**
     * 原始帧图像宽度
     */
    private int originWidth;
    /**
     * 原始帧图像高度
     */
    private int originHeight;
    /**
     * 原始虹膜X坐标 (在宽度为{@link IrisCoord#originWidth},  高度为{@link IrisCoord#originHeight}图像中的坐标)
     */
    private int originIrisCenterX;

    /**
     * 原始虹膜Y坐标 (在宽度为{@link IrisCoord#originWidth}, 高度为{@link IrisCoord#originHeight}图像中的坐标)
     */
    private int originIrisCenterY;

    /**
     * 原始瞳孔X坐标 (在宽度为{@link IrisCoord#originWidth},  高度为{@link IrisCoord#originHeight}图像中的坐标)
     */
    private int originPupilCenterX;

    /**
     * 原始瞳孔Y坐标 (在宽度为{@link IrisCoord#originWidth},  高度为{@link IrisCoord#originHeight}图像中的坐标)
     */
    private int originPupilCenterY;

    /**
     * 原始眼睛中心X坐标
     */
    private int originEyeCenterX;

    /**
     * 原始眼睛中心Y坐标
     */
    private int originEyeCenterY;

    /**
     * Private so callers go through obtain or the copy factories; reset() sets the sentinel
     * values, so a fresh instance fails isEffect() until its centers and axes are set.
     */
    private IrisCoord() {
        reset();
    }

    /**
     * Empties the one static pool that every instance shares, so it affects all later obtain and
     * recycle calls, not a single object.
     */
    public static void clearObjectPools() {
        objectPoolsManager.clear();
    }

    /**
     * Overwrites all nineteen fields of dest with src's values, including eyelidOpenDegree, which
     * equals and hashCode ignore. Both arguments must be non-null or the first field access throws
     * NullPointerException; no pooling is involved, so dest keeps its identity.
     */
    public static void copy(IrisCoord src, IrisCoord dest) {
        dest.irisCenterX = src.irisCenterX;
        dest.irisCenterY = src.irisCenterY;
        dest.irisMinorAxis = src.irisMinorAxis;
        dest.irisMajorAxis = src.irisMajorAxis;
        dest.irisAngle = src.irisAngle;
        dest.pupilCenterX = src.pupilCenterX;
        dest.pupilCenterY = src.pupilCenterY;
        dest.pupilMinorAxis = src.pupilMinorAxis;
        dest.pupilMajorAxis = src.pupilMajorAxis;
        dest.pupilAngle = src.pupilAngle;
        dest.eyelidOpenDegree = src.eyelidOpenDegree;
        dest.originWidth = src.originWidth;
        dest.originHeight = src.originHeight;
        dest.originIrisCenterX = src.originIrisCenterX;
        dest.originIrisCenterY = src.originIrisCenterY;
        dest.originPupilCenterX = src.originPupilCenterX;
        dest.originPupilCenterY = src.originPupilCenterY;
        dest.originEyeCenterX = src.originEyeCenterX;
        dest.originEyeCenterY = src.originEyeCenterY;
    }

    /**
     * Null-preserving variant: a null source yields null instead of a pooled object, so the caller
     * receives an instance to recycle only when src was non-null.
     */
    public static IrisCoord copyFrom(IrisCoord src) {
        if (src == null) {
            return null;
        }

        return copyFromNonNull(src);
    }

    /**
     * Always takes an instance from obtain, then copies all nineteen fields when src is present.
     * Despite the name, a null src is tolerated: the obtained instance is returned uncopied, in
     * whatever state obtain produced.
     */
    public static IrisCoord copyFromNonNull(IrisCoord src) {
        IrisCoord irisCoord = obtain();

        if (src != null) {
            irisCoord.irisCenterX = src.irisCenterX;
            irisCoord.irisCenterY = src.irisCenterY;
            irisCoord.irisMinorAxis = src.irisMinorAxis;
            irisCoord.irisMajorAxis = src.irisMajorAxis;
            irisCoord.irisAngle = src.irisAngle;
            irisCoord.pupilCenterX = src.pupilCenterX;
            irisCoord.pupilCenterY = src.pupilCenterY;
            irisCoord.pupilMinorAxis = src.pupilMinorAxis;
            irisCoord.pupilMajorAxis = src.pupilMajorAxis;
            irisCoord.pupilAngle = src.pupilAngle;
            irisCoord.eyelidOpenDegree = src.eyelidOpenDegree;
            irisCoord.originWidth = src.originWidth;
            irisCoord.originHeight = src.originHeight;
            irisCoord.originIrisCenterX = src.originIrisCenterX;
            irisCoord.originIrisCenterY = src.originIrisCenterY;
            irisCoord.originPupilCenterX = src.originPupilCenterX;
            irisCoord.originPupilCenterY = src.originPupilCenterY;
            irisCoord.originEyeCenterX = src.originEyeCenterX;
            irisCoord.originEyeCenterY = src.originEyeCenterY;
        }

        return irisCoord;
    }

    /**
     * copyFromNonNull and both obtain overloads call this, so the pool is their only source of
     * reused objects; a new instance comes back already reset by the constructor.
     */
    public static IrisCoord obtain() {
        IrisCoord irisCoord = obtainObjectFromPools();
        if (irisCoord == null) {
            irisCoord = new IrisCoord();
        }
        return irisCoord;
    }

    /**
     * A null result here is what makes obtain allocate a new instance.
     */
    private static IrisCoord obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // IrisCoord.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IrisCoord irisCoord = (IrisCoord) o;
        // Any mismatch among the eighteen compared fields gives false. eyelidOpenDegree is left
        // out, so two values that differ only in eyelid openness are equal, which matches the
        // fields hashed below.
        return (irisCenterX != irisCoord.irisCenterX
                || irisCenterY != irisCoord.irisCenterY
                || irisMinorAxis != irisCoord.irisMinorAxis
                || irisMajorAxis != irisCoord.irisMajorAxis
                || irisAngle != irisCoord.irisAngle
                || pupilCenterX != irisCoord.pupilCenterX
                || pupilCenterY != irisCoord.pupilCenterY
                || pupilMinorAxis != irisCoord.pupilMinorAxis
                || pupilMajorAxis != irisCoord.pupilMajorAxis
                || pupilAngle != irisCoord.pupilAngle
                || originWidth != irisCoord.originWidth
                || originHeight != irisCoord.originHeight
                || originIrisCenterX != irisCoord.originIrisCenterX
                || originIrisCenterY != irisCoord.originIrisCenterY
                || originPupilCenterX != irisCoord.originPupilCenterX
                || originPupilCenterY != irisCoord.originPupilCenterY
                || originEyeCenterX != irisCoord.originEyeCenterX
                || originEyeCenterY != irisCoord.originEyeCenterY) ? false : true;
    }

    public int getEyelidOpenDegree() {
        return eyelidOpenDegree;
    }

    public int getIrisAngle() {
        return irisAngle;
    }

    public int getIrisCenterX() {
        return irisCenterX;
    }

    public int getIrisCenterY() {
        return irisCenterY;
    }

    public int getIrisMajorAxis() {
        return irisMajorAxis;
    }

    public int getIrisMinorAxis() {
        return irisMinorAxis;
    }

    public int getOriginEyeCenterX() {
        return originEyeCenterX;
    }

    public int getOriginEyeCenterY() {
        return originEyeCenterY;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public int getOriginIrisCenterX() {
        return originIrisCenterX;
    }

    public int getOriginIrisCenterY() {
        return originIrisCenterY;
    }

    public int getOriginPupilCenterX() {
        return originPupilCenterX;
    }

    public int getOriginPupilCenterY() {
        return originPupilCenterY;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getPupilAngle() {
        return pupilAngle;
    }

    public int getPupilCenterX() {
        return pupilCenterX;
    }

    public int getPupilCenterY() {
        return pupilCenterY;
    }

    public int getPupilMajorAxis() {
        return pupilMajorAxis;
    }

    public int getPupilMinorAxis() {
        return pupilMinorAxis;
    }

    @Override
    public int hashCode() {
        // Hashes the same eighteen fields that equals compares, so equal objects get equal hashes.
        // The fields are mutable and instances are reused, so a value used as a hash key lands in
        // a different bucket once it is changed, reset or recycled.
        return Objects.hash(irisCenterX,
                irisCenterY,
                irisMinorAxis,
                irisMajorAxis,
                irisAngle,
                pupilCenterX,
                pupilCenterY,
                pupilMinorAxis,
                pupilMajorAxis,
                pupilAngle,
                originWidth,
                originHeight,
                originIrisCenterX,
                originIrisCenterY,
                originPupilCenterX,
                originPupilCenterY,
                originEyeCenterX,
                originEyeCenterY);
    }

    /**
     * True only when both ellipses have positive centers and axes and non-negative angles. Reset
     * values (centers -1, axes 0) fail, and so does a coordinate of exactly 0. For example,
     * obtain(100, 120, 40, 100, 120, 15) passes because that overload sets both angles to 0.
     */
    public boolean isEffect() {
        return pupilCenterX > 0
                && pupilCenterY > 0
                && pupilMinorAxis > 0
                && pupilMajorAxis > 0
                && pupilAngle >= 0
                && irisCenterX > 0
                && irisCenterY > 0
                && irisMinorAxis > 0
                && irisMajorAxis > 0
                && irisAngle >= 0;
    }

    /**
     * Requires a positive frame size and positive original pupil and iris centers; the eye center
     * is not checked here. The six-argument obtain sets the size to 0 and these centers to -1, so
     * its result fails this and every other origin check.
     */
    public boolean isOriginEffect() {
        return originWidth > 0 && originHeight > 0
                && originPupilCenterX > 0 && originPupilCenterY > 0
                && originIrisCenterX > 0 && originIrisCenterY > 0;
    }

    /**
     * Same frame-size test as the other origin checks, applied to the eye center, which is written
     * only by its setters and by the copy methods.
     */
    public boolean isOriginEyeEffect() {
        return originWidth > 0
                && originHeight > 0
                && originEyeCenterX > 0
                && originEyeCenterY > 0;
    }

    /**
     * Iris-only subset of isOriginEffect, so it can pass while the pupil half is still missing.
     */
    public boolean isOriginIrisEffect() {
        return originWidth > 0
                && originHeight > 0
                && originIrisCenterX > 0
                && originIrisCenterY > 0;
    }

    /**
     * Pupil-only subset of isOriginEffect; for example, width 640, height 480 and pupil center (0,
     * 200) fail because of the zero X.
     */
    public boolean isOriginPupilEffect() {
        return originWidth > 0
                && originHeight > 0
                && originPupilCenterX > 0
                && originPupilCenterY > 0;
    }

    /**
     * Left empty because every field is a primitive int, so there are no nested pooled objects to
     * release.
     */
    @Override
    public void recycleOtherObject() {
    }

    /**
     * Puts this instance back into the shared pool, where a later obtain can hand it to another
     * caller, so no reference to it should be used afterwards.
     */
    public void recycle() {
        objectPoolsManager.release(this);
    }

    /**
     * Centers, origin values, frame size and eyelid become -1, and axes and angles become 0. With
     * these values every is...Effect method returns false, which is how an unfilled coordinate is
     * recognized.
     */
    @Override
    public void reset() {
        this.irisCenterX = -1;
        this.irisCenterY = -1;
        this.irisMinorAxis = 0;
        this.irisMajorAxis = 0;
        this.irisAngle = 0;
        this.pupilCenterX = -1;
        this.pupilCenterY = -1;
        this.pupilMinorAxis = 0;
        this.pupilMajorAxis = 0;
        this.pupilAngle = 0;
        this.eyelidOpenDegree = -1;
        this.originWidth = -1;
        this.originHeight = -1;
        this.originIrisCenterX = -1;
        this.originIrisCenterY = -1;
        this.originPupilCenterX = -1;
        this.originPupilCenterY = -1;
        this.originEyeCenterX = -1;
        this.originEyeCenterY = -1;
    }

    /**
     * eyelidOpenDegree is not used by equals, hashCode, toString or any validity check, so
     * changing it alone never changes equality or the hash.
     */
    public void setEyelidOpenDegree(int eyelidOpenDegree) {
        this.eyelidOpenDegree = eyelidOpenDegree;
    }

    public void setIrisAngle(int irisAngle) {
        this.irisAngle = irisAngle;
    }

    public void setIrisCenterX(int irisCenterX) {
        this.irisCenterX = irisCenterX;
    }

    public void setIrisCenterY(int irisCenterY) {
        this.irisCenterY = irisCenterY;
    }

    public void setIrisMajorAxis(int irisMajorAxis) {
        this.irisMajorAxis = irisMajorAxis;
    }

    public void setIrisMinorAxis(int irisMinorAxis) {
        this.irisMinorAxis = irisMinorAxis;
    }

    public void setOriginEyeCenterX(int originEyeCenterX) {
        this.originEyeCenterX = originEyeCenterX;
    }

    public void setOriginEyeCenterY(int originEyeCenterY) {
        this.originEyeCenterY = originEyeCenterY;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public void setOriginIrisCenterX(int originIrisCenterX) {
        this.originIrisCenterX = originIrisCenterX;
    }

    public void setOriginIrisCenterY(int originIrisCenterY) {
        this.originIrisCenterY = originIrisCenterY;
    }

    public void setOriginPupilCenterX(int originPupilCenterX) {
        this.originPupilCenterX = originPupilCenterX;
    }

    public void setOriginPupilCenterY(int originPupilCenterY) {
        this.originPupilCenterY = originPupilCenterY;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public void setPupilAngle(int pupilAngle) {
        this.pupilAngle = pupilAngle;
    }

    public void setPupilCenterX(int pupilCenterX) {
        this.pupilCenterX = pupilCenterX;
    }

    public void setPupilCenterY(int pupilCenterY) {
        this.pupilCenterY = pupilCenterY;
    }

    public void setPupilMajorAxis(int pupilMajorAxis) {
        this.pupilMajorAxis = pupilMajorAxis;
    }

    public void setPupilMinorAxis(int pupilMinorAxis) {
        this.pupilMinorAxis = pupilMinorAxis;
    }

    @Override
    public String toString() {
        // Prints the same eighteen fields that equals compares; eyelidOpenDegree does not appear,
        // so a logged value hides it.
        return "IrisCoord{" +
                "irisCenterX=" + irisCenterX +
                ", irisCenterY=" + irisCenterY +
                ", irisMinorAxis=" + irisMinorAxis +
                ", irisMajorAxis=" + irisMajorAxis +
                ", irisAngle=" + irisAngle +
                ", pupilCenterX=" + pupilCenterX +
                ", pupilCenterY=" + pupilCenterY +
                ", pupilMinorAxis=" + pupilMinorAxis +
                ", pupilMajorAxis=" + pupilMajorAxis +
                ", pupilAngle=" + pupilAngle +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", originIrisCenterX=" + originIrisCenterX +
                ", originIrisCenterY=" + originIrisCenterY +
                ", originPupilCenterX=" + originPupilCenterX +
                ", originPupilCenterY=" + originPupilCenterY +
                ", originEyeCenterX=" + originEyeCenterX +
                ", originEyeCenterY=" + originEyeCenterY +
                '}';
    }

    /**
     * Builds circular fits: each radius fills both the minor and the major axis, and both angles
     * are forced to 0. The eyelid degree and original eye center are not written, so they keep
     * whatever the obtained instance held, -1 for a newly built one.
     */
    public static IrisCoord obtain(int irisCenterX, int irisCenterY, int irisRadius, int pupilCenterX, int pupilCenterY,
            int pupilRadius, int originWidth, int originHeight, int originIrisCenterX,
            int originIrisCenterY, int originPupilCenterX, int originPupilCenterY) {
        IrisCoord irisCoord = obtain();
        irisCoord.irisCenterX = irisCenterX;
        irisCoord.irisCenterY = irisCenterY;
        irisCoord.irisMinorAxis = irisRadius;
        irisCoord.irisMajorAxis = irisRadius;
        irisCoord.irisAngle = 0;
        irisCoord.pupilCenterX = pupilCenterX;
        irisCoord.pupilCenterY = pupilCenterY;
        irisCoord.pupilMinorAxis = pupilRadius;
        irisCoord.pupilMajorAxis = pupilRadius;
        irisCoord.pupilAngle = 0;
        irisCoord.originWidth = originWidth;
        irisCoord.originHeight = originHeight;
        irisCoord.originIrisCenterX = originIrisCenterX;
        irisCoord.originIrisCenterY = originIrisCenterY;
        irisCoord.originPupilCenterX = originPupilCenterX;
        irisCoord.originPupilCenterY = originPupilCenterY;
        return irisCoord;
    }

    /**
     * Fills only the working-frame circles. A frame size of 0 and origin centers of -1 mark the
     * original-frame data as absent, so isEffect can pass while every origin check fails.
     */
    public static IrisCoord obtain(int irisCenterX, int irisCenterY, int irisRadius, int pupilCenterX, int pupilCenterY,
            int pupilRadius) {
        return obtain(irisCenterX, irisCenterY, irisRadius, pupilCenterX, pupilCenterY,
                pupilRadius, 0, 0, -1, -1,
                -1, -1);
    }
}
