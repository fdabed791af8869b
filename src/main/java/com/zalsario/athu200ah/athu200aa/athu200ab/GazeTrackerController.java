/*
 * Wraps one native gaze-tracking session, reached through static GazeTrackerVR calls, for a pair
 * of left and right IR eye images. It covers calibration, gaze prediction, eye detection and
 * saving or loading calibration parameters. initialize(ConfigItem) stores the session settings and
 * sets the initialized flag; until then the calibration, prediction and parameter methods refuse
 * with -1 or null. The session is created lazily by getHandle and opened by ensureSdkReady, which
 * then applies the stored point count and tracking type again. A calibration runs startCalibrate,
 * then startOnePoint and repeated processCalibrate calls for each point, then fetchCalibrateParams
 * or getCompletedPointData, which set calibrateDone. gazePredict needs calibrateDone. Each
 * frame-taking method recycles the IrImagePair it receives, except images handed on to its result.
 */
package com.zalsario.athu200ah.athu200aa.athu200ab;

import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsario.GazeTrackerVR;
import com.zalsario.GazeTrackerVR_Bbox;
import com.zalsario.GazeTrackerVR_CalibParams;
import com.zalsario.GazeTrackerVR_EyeInfo;
import com.zalsario.GazeTrackerVR_Frame;
import com.zalsario.GazeTrackerVR_Point;
import com.zalsario.GazeTrackerVR_gazeInput;
import com.zalsario.GazeTrackerVR_gazeOutput;
import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.athu200af.FileUtils;
import com.zalsario.athu200ak.BitmapEncoder;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.gazetracker.vr.config.ConfigItem;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.GazeSettings;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointInfo;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;
import com.zalsario.gazetracker.vr.entity.ByteBlock;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeResult;
import com.zalsario.gazetracker.vr.entity.CalibratePointResult;
import com.zalsario.gazetracker.vr.entity.GazePredictResult;
import com.zalsario.gazetracker.vr.entity.GazeTrackerSession;
import com.zalsario.gazetracker.vr.entity.ImageFrameInfo;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;
import com.zalsario.gazetracker.vr.entity.IrImagePair;
import com.zalsario.gazetracker.vr.entity.PooledInt;
import com.zalsario.pools.array.ByteArrayPools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The flags are AtomicBooleans and handle, currentPoint and calibratePoints are volatile, while
 * calibrated, smoothLevel, trackingType and the sdk settings are plain fields written without
 * locking.
 */
public class GazeTrackerController {

    /**
     * Public and mutable; setTag replaces it only with a non-empty value.
     */
    public String tag = "Tracker";
    /**
     * Gives 17-digit timestamp names to the per-run save folder chosen in startOnePoint and to the
     * crash image files written in processCalibrate.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    /**
     * Set by initialize and cleared first thing in reset. Most public entry points check it before
     * touching the native session.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set to true after a successful startOnePoint. It is cleared whenever getHandle creates a new
     * session or releaseHandle closes one with status 0.
     */
    private final AtomicBoolean pointStarted = new AtomicBoolean(false);
    /**
     * These three values are copied from the ConfigItem in initialize and passed unchanged to
     * GazeTrackerSession.open by initHandle.
     */
    private int sdkFlag = 0;
    private String sdkKey = null;
    private int sdkMode = 0;
    /**
     * Null means no session object exists. getHandle fills it under a lock, and releaseHandle
     * nulls it before closing the old object.
     */
    private volatile GazeTrackerSession handle = null;
    /**
     * Used only by detectEye. While it is null, every detectEye call returns null, so detectEyes
     * returns null too.
     */
    private IrEngine eyeDetector = null;

    /**
     * Passed as u32SmoothLevel with every predict and calibrate frame. initialize overwrites it
     * with config.getFirst(), and reset sets it to -1.
     */
    private int smoothLevel = 10;
    // current calibrate point count
    private AtomicInteger calibratePointCount = new AtomicInteger(0);


    // gaze tracking type
    private int trackingType = DefaultConstant.TrackingType.DOUBLE;
    /**
     * Sticky calibration flag. getCompletedPointData and fetchCalibrateParams only move it from
     * false to true, loadParams sets it to the load result, and reset clears it.
     */
    private boolean calibrated = false;
    /**
     * True only after GazeTrackerVRConfig returned 0 in applyCalibrate. It is cleared by a new
     * session, by a successful release, and when isHandleBusy finds the session closed.
     */
    private final AtomicBoolean paramsReady = new AtomicBoolean(false);
    /**
     * Tracks the latest calibration outcome and gates gazePredict and saveParams. startOnePoint,
     * resetCalibrate and reset clear it.
     */
    private final AtomicBoolean calibrateDone = new AtomicBoolean(false);
    /**
     * setCalibrateConfig copies into this object and initialize resets it. processCalibrate reads
     * only its gaze judge level.
     */
    private GazeCalibrateConfig calibrateConfig = new GazeCalibrateConfig();

    /**
     * Point started by the last successful startOnePoint. processCalibrate uses it to mark a
     * finished point and to name folders for saved frames.
     */
    private volatile CalibratePoint currentPoint = null;
    /**
     * Created in initialize and nulled by reset. Each entry is found by point index or by exact x
     * and y, and its completed flag is cleared on start and set on finish.
     */
    private volatile Vector<CalibratePointResult> calibratePoints = null;
    /**
     * Keys are 1-based positions in the calibration order. Values are two-digit labels built by
     * fillPointNames.
     */
    private final Map<Integer, String> pointNames = new HashMap<>();

    /**
     * saveCrashImage follows GazeSettings.isFlagOne() and saveProcessImage follows isFlagTwo(),
     * both set in setImageSaveConfig.
     */
    private AtomicBoolean saveCrashImage = new AtomicBoolean(false);
    private AtomicBoolean saveProcessImage = new AtomicBoolean(false);
    /**
     * baseDir is a writable root folder set by setImageSaveConfig. saveDir is a timestamped
     * subfolder of it, picked when the first point of a run starts.
     */
    private File baseDir = null;
    private File saveDir;
    /**
     * processSeq numbers the saved frames of one point. processIndex remembers that point's index
     * and starts at -1, so the first saved frame always resets the sequence.
     */
    private AtomicInteger processSeq = new AtomicInteger(0);
    private AtomicInteger processIndex = new AtomicInteger(-1);

    /**
     * Maps positions 1..count to labels taken from a 1 to 25 numbering. For example, count 5 gives
     * {1:"01", 2:"05", 3:"13", 4:"21", 5:"25"}. Only counts 3, 5, 9 and 25 are handled, and
     * existing entries are overwritten but never removed.
     */
    private void fillPointNames(int count) {
        int[] indexes = null;
        if (count == 3) {
            indexes = new int[]{1, 13, 25};
        } else if (count == 5) {
            indexes = new int[]{1, 5, 13, 21, 25};
        } else if (count == 9) {
            indexes = new int[]{1, 3, 5, 11, 13, 15, 21, 23, 25};
        } else if (count == 25) {
            indexes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        }
        // Any other count returns here. pointNames keeps whatever an earlier count put there, and
        // getPointName returns null for keys never filled.
        if (indexes == null) {
            return;
        }
        // The "00" pattern pads each label to two digits, so 5 becomes "05" and 13 stays "13".
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int i = 0;
        for (int pointIndex : indexes) {
            i++;
            String name = decimalFormat.format(pointIndex);
            pointNames.put(i, name);
        }
    }

    /**
     * Returns true at once when a session is already open, without applying the config again.
     * Otherwise it opens the session and, on status 0, applies the point count and tracking type
     * again. The applyCalibrate result is not returned, so true means only that open succeeded.
     */
    private boolean ensureSdkReady() {
        if (isHandleBusy()) {
            return true;
        }
        boolean success = initHandle() == 0;
        if (success) {
            applyCalibrate(true);
        }
        return success;
    }

    /**
     * Goes through getHandle, so it creates a session object if none exists. That object is not
     * opened here.
     */
    private long getNativeHandle() {
        return getHandle().getHandle();
    }

    /**
     * Double-checked locking on a volatile field, so only one session object is created. Creating
     * a new one clears paramsReady and pointStarted, so those flags cannot carry over from an
     * older session.
     */
    private GazeTrackerSession getHandle() {
        if (this.handle == null) {
            synchronized (this) {
                if (this.handle == null) {
                    this.handle = new GazeTrackerSession();
                    this.paramsReady.set(false);
                    this.pointStarted.set(false);
                }
            }
        }
        return this.handle;
    }

    /**
     * The field is cleared first, so a concurrent getHandle builds a fresh handle. The flags are
     * cleared only when close() returns 0 or there was no handle.
     */
    private void releaseHandle() {
        GazeTrackerSession current = this.handle;
        this.handle = null;
        int status = current != null ? current.close() : 0;
        if (status == 0) {
            this.paramsReady.set(false);
            this.pointStarted.set(false);
        }
    }

    /**
     * Opens the lazily created session with the stored mode, key and flag. ensureSdkReady treats a
     * return of 0 as success.
     */
    private int initHandle() {
        return getHandle().open(this.sdkMode, this.sdkKey, this.sdkFlag);
    }

    /**
     * Looks up a 1-based position filled by fillPointNames. It returns null for positions without
     * a label.
     */
    public String getPointName(int index) {
        return pointNames.get(index);
    }

    /**
     * Returns -1 before initialize. The value is not range-checked and is used from the next
     * predict or calibrate call on.
     */
    public int setSmoothLevel(int smoothLevel) {
        if (!initialized.get()) {
            return -1;
        }
        this.smoothLevel = smoothLevel;
        return 0;
    }

    /**
     * The current point and every list entry are recycled or released through recycle().
     * Exceptions are swallowed, so this always returns 0.
     */
    public int clearCalibratePoints() {
        try {
            CalibratePoint removePoint = currentPoint;
            // The field is nulled before the point is recycled, so a concurrent read of
            // currentPoint gets null instead of a recycled object.
            currentPoint = null;
            if (removePoint != null) {
                removePoint.recycle();
            }
            List<CalibratePointResult> points = calibratePoints;
            if (points != null) {
                Iterator<CalibratePointResult> iterator = points.iterator();
                while (iterator.hasNext()) {
                    CalibratePointResult item = iterator.next();
                    // Each entry leaves the list before recycle() runs, so the list never holds a
                    // recycled entry. The final clear() leaves the list empty.
                    iterator.remove();
                    if (item == null) {
                        continue;
                    }
                    item.recycle();
                }
                points.clear();
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Asks the native layer to parse the current calibration into per-eye arrays, then copies the
     * first leftNumOfCalibrate and rightNumOfCalibrate slots into CalibrateCompletedPointInfo
     * lists. The result code is 0 on a parse status of 0 and -1 otherwise. Whether it succeeds,
     * fails or throws, calibrateDone ends equal to the parse result.
     */
    public CalibrateCompletedPointData getCompletedPointData() {
        CalibrateCompletedPointData info = CalibrateCompletedPointData.obtain();
        if (!initialized.get()) {
            return CalibrateCompletedPointData.obtain(-1, null);
        }
        if (!ensureSdkReady()) {
            return CalibrateCompletedPointData.obtain(-1, null);
        }
        // Pooled output holder, always recycled in the finally block after the values have been
        // copied out.
        GazeTrackerVR_CalibParams outParam = GazeTrackerVR_CalibParams.obtain();
        boolean code = false;
        try {
            long nativeHandle = getNativeHandle();
            // Each array has 25 slots, the largest count fillPointNames handles. Every slot is
            // filled with an obtained object before the parse call.
            GazeTrackerVR_Point[] leftSceen = new GazeTrackerVR_Point[25];
            GazeTrackerVR_Point[] rightSceen = new GazeTrackerVR_Point[25];
            GazeTrackerVR_Point[] leftBias = new GazeTrackerVR_Point[25];
            GazeTrackerVR_Point[] rightBias = new GazeTrackerVR_Point[25];
            GazeTrackerVR_EyeInfo[] leftEyeInfo = new GazeTrackerVR_EyeInfo[25];
            GazeTrackerVR_EyeInfo[] rightEyeInfo = new GazeTrackerVR_EyeInfo[25];
            outParam.leftSceen = leftSceen;
            outParam.rightSceen = rightSceen;
            outParam.leftBias = leftBias;
            outParam.rightBias = rightBias;
            outParam.leftEyeInfo = leftEyeInfo;
            outParam.rightEyeInfo = rightEyeInfo;
            for (int i = 0; i < 25; i++) {
                leftSceen[i] = GazeTrackerVR_Point.obtain();
            }
            for (int i = 0; i < 25; i++) {
                rightSceen[i] = GazeTrackerVR_Point.obtain();
            }
            for (int i = 0; i < 25; i++) {
                leftBias[i] = GazeTrackerVR_Point.obtain();
            }
            for (int i = 0; i < 25; i++) {
                rightBias[i] = GazeTrackerVR_Point.obtain();
            }
            for (int i = 0; i < 25; i++) {
                leftEyeInfo[i] = GazeTrackerVR_EyeInfo.obtain();
            }
            for (int i = 0; i < 25; i++) {
                rightEyeInfo[i] = GazeTrackerVR_EyeInfo.obtain();
            }
            //获取标定成功的参数
            code = GazeTrackerVR.GazeTrackerParseParams(nativeHandle, outParam) == 0;
            if (code) {
                info.setCode(0);

                //左右眼标定成功的点
                int leftNumOfCalibrate = outParam.leftNumOfCalibrate;
                int rightNumOfCalibrate = outParam.rightNumOfCalibrate;
                // The left entries use the left eye's image size and the right entries use
                // rightEyeWidth and rightEyeHeight. A size of zero or less leaves the pupil fields
                // unset.
                int eyeImageWidth = outParam.leftEyeWidth;
                int eyeImageHeight = outParam.leftEyeHeight;
                int rightEyeImageWidth = outParam.rightEyeWidth;
                int rightEyeImageHeight = outParam.rightEyeHeight;
                List<CalibrateCompletedPointInfo> leftEye = new ArrayList<>();
                List<CalibrateCompletedPointInfo> rightEye = new ArrayList<>();
                // keeps the last known pupil center across points and eyes
                GazeTrackerVR_Point pupilCenter = null;
                // Slots with a null screen point are skipped, so a list can be shorter than the
                // native count.
                for (int i = 0; i < leftNumOfCalibrate; i++) {
                    GazeTrackerVR_Point point = leftSceen[i];
                    if (point == null) {
                        continue;
                    }
                    CalibrateCompletedPointInfo completedPointInfo = CalibrateCompletedPointInfo.obtain();
                    leftEye.add(completedPointInfo);
                    //显示出的点
                    completedPointInfo.setCalibratePointX(point.f32X);
                    completedPointInfo.setCalibratePointY(point.f32Y);

                    //偏差
                    GazeTrackerVR_Point bias = leftBias[i];
                    if (bias != null) {
                        completedPointInfo.setCalibrateBiasX(bias.f32X);
                        completedPointInfo.setCalibrateBiasY(bias.f32Y);
                    }

                    //pupilInfo
                    GazeTrackerVR_EyeInfo eyeInfo = leftEyeInfo[i];
                    if (eyeInfo != null) {
                        pupilCenter = eyeInfo.tPupilCenter;
                    }
                    // The pupil centre and image size are attached only when the centre reports
                    // isDataEffect() and both sizes are positive. Otherwise the entry holds just
                    // the shown point and the bias.
                    if (pupilCenter != null && pupilCenter.isDataEffect() && eyeImageWidth > 0 && eyeImageHeight > 0) {
                        completedPointInfo.setImageWidth(eyeImageWidth);
                        completedPointInfo.setImageHeight(eyeImageHeight);
                        completedPointInfo.setPupilCenterX(pupilCenter.f32X);
                        completedPointInfo.setPupilCenterY(pupilCenter.f32Y);
                    }
                }
                for (int i = 0; i < rightNumOfCalibrate; i++) {
                    GazeTrackerVR_Point point = rightSceen[i];
                    if (point == null) {
                        continue;
                    }
                    CalibrateCompletedPointInfo completedPointInfo = CalibrateCompletedPointInfo.obtain();
                    rightEye.add(completedPointInfo);
                    //显示出的点
                    completedPointInfo.setCalibratePointX(point.f32X);
                    completedPointInfo.setCalibratePointY(point.f32Y);

                    //偏差
                    GazeTrackerVR_Point bias = rightBias[i];
                    if (bias != null) {
                        completedPointInfo.setCalibrateBiasX(bias.f32X);
                        completedPointInfo.setCalibrateBiasY(bias.f32Y);
                    }

                    //pupilInfo
                    GazeTrackerVR_EyeInfo eyeInfo = rightEyeInfo[i];
                    if (eyeInfo != null) {
                        pupilCenter = eyeInfo.tPupilCenter;
                    }

                    if (pupilCenter != null && pupilCenter.isDataEffect() && rightEyeImageWidth > 0 && rightEyeImageHeight > 0) {
                        completedPointInfo.setImageWidth(rightEyeImageWidth);
                        completedPointInfo.setImageHeight(rightEyeImageHeight);
                        completedPointInfo.setPupilCenterX(pupilCenter.f32X);
                        completedPointInfo.setPupilCenterY(pupilCenter.f32Y);
                    }
                }
                // A list is attached only when its native count is positive. With a count of 0 the
                // side keeps whatever CalibrateCompletedPointData.obtain() set.
                if (leftNumOfCalibrate > 0) {
                    info.setLeftEyeList(leftEye);
                }
                if (rightNumOfCalibrate > 0) {
                    info.setRightEyeList(rightEye);
                }
            } else {
                info.setCode(-1);
            }
            // The finally block below still runs after this return, so the flags and the recycling
            // apply on the success path too.
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // calibrateDone always follows this parse, while calibrated only changes from false to
            // true here.
            calibrateDone.set(code);
            if (!calibrated) {
                calibrated = code;
            }
            outParam.recycle();
        }
        return info;
    }

    /**
     * Example: four entries, one null and one not completed, give 4 - 1 - 1 = 2.
     */
    public int getCalibratedPointCount() {
        List<CalibratePointResult> points = calibratePoints;
        if (points == null) {
            return 0;
        }
        // Starts from the list size and takes off null entries and entries for which isCompleted()
        // does not hold.
        int count = points.size();
        for (CalibratePointResult point : points) {
            if (point == null || !point.isCompleted()) {
                count--;
            }
        }
        return count;
    }

    /**
     * Returns null before initialize, and otherwise never null. The ByteBlock holds an error code
     * when the feature length is not positive, when calibrateDone is false, on a non-zero save
     * status or on an exception. On success it holds the filled buffer.
     */
    public ByteBlock saveParams() {
        try {
            if (!initialized.get()) {
                return null;
            }
            long nativeHandle = getNativeHandle();
            // The feature length is queried before the calibrateDone check, so it is fetched even
            // when the save is refused afterwards.
            int maxLen = GazeTrackerVR.GazeTrackerGetFeatureLength(nativeHandle);
            if (maxLen <= 0) {
                return new ByteBlock(-1);
            }
            if (!calibrateDone.get()) {
                return new ByteBlock(-1);
            }
            // The buffer comes from ByteArrayPools. It goes back to the pool on a failed save and
            // otherwise belongs to the returned ByteBlock.
            byte[] param = ByteArrayPools.getInstance().obtain(maxLen);
            int code = GazeTrackerVR.GazeTrackerVRCalibrateSaveParams(nativeHandle, param);
            if (code != 0) {
                ByteArrayPools.getInstance().recycle(param);
                return new ByteBlock(code);
            } else {
                return new ByteBlock(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ByteBlock(-1);
        }
    }

    /**
     * Returns the count passed to startCalibrate, not how many points have finished.
     * getCalibratedPointCount gives that.
     */
    public int getCalibratePointCount() {
        return this.calibratePointCount.get();
    }

    /**
     * Goes through CalibratePoint.copyFrom and does not hand out the field itself.
     */
    public CalibratePoint getCurrentCalibratePoint() {
        return CalibratePoint.copyFrom(currentPoint);
    }

    /**
     * Returns -1 before the first successful startOnePoint and after clearCalibratePoints has
     * nulled the field.
     */
    public int getCurrentPointIndex() {
        CalibratePoint point = currentPoint;
        return point == null ? -1 : point.getIndex();
    }

    // gaze tracking type DefaultConstant.TrackingType
    public int getTrackingType() {
        return trackingType;
    }

    public boolean isParamsReady() {
        return paramsReady.get();
    }

    /**
     * Not a pure query: it may create and open the native session and apply the calibration
     * config.
     */
    public boolean isSdkReady() {
        return ensureSdkReady();
    }

    /**
     * Reports calibrateDone, the latest calibration outcome, not the sticky calibrated field.
     */
    public boolean isCalibrated() {
        return this.calibrateDone.get();
    }

    /**
     * Never creates a session. It returns true only when one exists and reports isOpen(). As a
     * side effect it clears paramsReady when it finds the session closed.
     */
    public boolean isHandleBusy() {
        GazeTrackerSession handle = this.handle;
        if (handle == null) {
            return false;
        }
        boolean busy = handle.isOpen();
        if (!busy) {
            paramsReady.set(false);
        }
        return busy;
    }

    /**
     * initialized is cleared first so the guarded entry points refuse while teardown runs. The
     * list is nulled only after its entries are recycled. The point count, tracking type, point
     * names and image save settings are kept.
     */
    public void reset() {
        try {
            initialized.set(false);
            releaseHandle();
            smoothLevel = -1;
            calibrated = false;
            calibrateDone.set(false);
            clearCalibratePoints();
            calibratePoints = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty tag is ignored and the current one stays.
     */
    public void setTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        this.tag = tag;
    }

    /**
     * Returns 0 without any native call when paramsReady is false. On a native status of 0 it
     * clears calibrateDone and the point list but leaves the sticky calibrated flag.
     */
    public int resetCalibrate() {
        if (!initialized.get()) {
            return -1;
        }
        if (!ensureSdkReady()) {
            return -1;
        }
        if (!paramsReady.get()) {
            return 0;
        }
        try {
            int code = GazeTrackerVR.GazeTrackerVRCalibrateReset(getNativeHandle());
            if (code == 0) {
                this.calibrateDone.set(false);
                this.clearCalibratePoints();
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A null config turns off both save flags and clears baseDir, but leaves saveDir as it is. An
     * empty folder text clears both folders, yet still takes the flags from the config.
     * processCalibrate checks saveDir before writing anything.
     */
    public void setImageSaveConfig(GazeSettings config) {
        if (config == null) {
            this.baseDir = null;
            this.saveProcessImage.set(false);
            this.saveCrashImage.set(false);
            return;
        }

        String dir = config.getText();
        if (TextUtils.isEmpty(dir)) {
            this.baseDir = null;
            this.saveDir = null;
        } else {
            File baseDir = new File(dir);
            FileUtils.mkdirs(baseDir);
            // After mkdirs, the folder must exist and be writable. Otherwise baseDir is cleared
            // and the save flags keep their previous values.
            if (!baseDir.exists() || !baseDir.canWrite()) {
                this.baseDir = null;
                return;
            }
            this.baseDir = baseDir;
        }
        // Reached only when the folder text is empty or the folder is usable. flagTwo controls
        // process images and flagOne controls crash images.
        saveProcessImage.set(config.isFlagTwo());
        saveCrashImage.set(config.isFlagOne());
    }

    /**
     * Runs the eye detector on one image. It copies the pupil centre and eye box into a pooled
     * ImageFrameInfo that also keeps the image. The DetectResult is recycled in finally after its
     * values are copied, and an exception yields null.
     */
    private ImageFrameInfo detectEye(IrImage irImage) {
        if (irImage == null) {
            return null;
        }
        IrEngine detector = this.eyeDetector;
        if (detector == null) {
            return null;
        }
        DetectResult info = null;
        ImageFrameInfo result = null;
        try {
            info = detector.eyeDetect(irImage);
            if (info != null) {
                result = ImageFrameInfo.obtain();
                result.setIrImage(irImage);
                result.setX(info.getPupilCenterX());
                result.setY(info.getPupilCenterY());

                result.setLeft(info.getEyeLeft());
                result.setTop(info.getEyeTop());
                result.setRight(info.getEyeRight());
                result.setBottom(info.getEyeBottom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (info != null) {
                info.recycle();
            }
        }
        return result;
    }

    /**
     * Frames are handed to recycle() even when prediction is refused. A null frame returns null
     * without that call.
     */
    public GazePredictResult gazePredict(IrImagePair frame) {
        if (!initialized.get()) {
            if (frame != null) {
                frame.recycle();
            }
            return null;
        }
        // Prediction needs a completed or loaded calibration. Without one, the frame is recycled
        // and null is returned.
        if (!calibrateDone.get()) {
            if (frame != null) {
                frame.recycle();
            }
            return null;
        }
        if (frame == null) {
            return null;
        }
        GazeTrackerVR_gazeInput input = null;
        GazeTrackerVR_gazeOutput output = null;
        try {
            IrImage leftIrImage = frame.getFirst();
            IrImage rightIrImage = frame.getSecond();
            // buildFrame passes each image's own byte array to the flip call and to the native
            // frame. It returns null for a side with no usable image.
            GazeTrackerVR_Frame leftFrame = buildFrame(leftIrImage);
            GazeTrackerVR_Frame rightFrame = buildFrame(rightIrImage);
            // One usable side is enough. The missing side is passed to the native call as a null
            // frame.
            if (leftFrame == null && rightFrame == null) {
                return null;
            }
            // The session check comes after the frames are built. Returning here still reaches the
            // finally block, which recycles the pair.
            if (!ensureSdkReady()) {
                return null;
            }
            input = GazeTrackerVR_gazeInput.obtain();
            output = GazeTrackerVR_gazeOutput.obtain();
            input.leftFrame = leftFrame;
            input.rightFrame = rightFrame;
            // smoothLevel is read for each call, so setSmoothLevel takes effect on the next frame.
            input.u32SmoothLevel = smoothLevel;
            SystemClock.elapsedRealtime();
            int code = -1;
            try {
                code = GazeTrackerVR.GazeTrackerVRPredict(getNativeHandle(), input, output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-zero status, including -1 left by a caught exception, falls through to the
            // final return null after the pair is recycled.
            if (code == 0) {
                GazeEyeInfo leftEyeInfo = null;
                GazeEyeInfo rightEyeInfo = null;
                // An eye info is created when either the eye flag or the gaze flag is 1. Pupil
                // data and the predicted point are filled independently, so either can be missing.
                if (output.haveEyeInfoLeft == 1 || output.haveGazeInfoLeft == 1) {
                    leftEyeInfo = GazeEyeInfo.obtain();
                    leftEyeInfo.setIrImage(leftIrImage);
                    GazeTrackerVR_EyeInfo leftEye = output.eyeInfoLeft;
                    if (output.haveEyeInfoLeft == 1 && leftEye != null) {
                        GazeTrackerVR_Point pupilCenter = leftEye.tPupilCenter;
                        if (pupilCenter != null) {
                            leftEyeInfo.setPupilCenter(pupilX(pupilCenter.f32X), pupilY(pupilCenter.f32Y));
                            leftEyeInfo.setPupilWidth(leftEye.f32PupilWidth);
                            leftEyeInfo.setPupilHeight(leftEye.f32PupilHeight);
                            leftEyeInfo.setPupilAngle(leftEye.f32PupilAngle);
                        }
                    }
                    if (output.haveGazeInfoLeft == 1) {
                        GazeTrackerVR_Point point = output.screenPointLeft;
                        if (point != null) {
                            leftEyeInfo.setPredictPoint(passThrough(point.f32X), passThrough(point.f32Y));
                        }
                    }

                }
                if (output.haveEyeInfoRight == 1 || output.haveGazeInfoRight == 1) {
                    rightEyeInfo = GazeEyeInfo.obtain();
                    rightEyeInfo.setIrImage(rightIrImage);
                    GazeTrackerVR_EyeInfo rightEye = output.eyeInfoRight;
                    if (output.haveEyeInfoRight == 1 && rightEye != null) {
                        GazeTrackerVR_Point pupilCenter = rightEye.tPupilCenter;
                        if (pupilCenter != null) {
                            rightEyeInfo.setPupilCenter(pupilX(pupilCenter.f32X), pupilY(pupilCenter.f32Y));
                            rightEyeInfo.setPupilWidth(rightEye.f32PupilWidth);
                            rightEyeInfo.setPupilHeight(rightEye.f32PupilHeight);
                            rightEyeInfo.setPupilAngle(rightEye.f32PupilAngle);
                        }
                    }
                    if (output.haveGazeInfoRight == 1) {
                        GazeTrackerVR_Point point = output.screenPointRight;
                        if (point != null) {
                            rightEyeInfo.setPredictPoint(passThrough(point.f32X), passThrough(point.f32Y));
                        }
                    }
                }
                // -1 marks a missing coordinate. Any negative value is treated as invalid by the
                // combination below.
                float leftX = -1.0f;
                float leftY = -1.0f;
                float rightX = -1.0f;
                float rightY = -1.0f;

                if (leftEyeInfo != null && leftEyeInfo.getOriginPredictPoint() != null) {
                    leftX = leftEyeInfo.getOriginPredictPoint().x;
                    leftY = leftEyeInfo.getOriginPredictPoint().y;
                }

                if (rightEyeInfo != null && rightEyeInfo.getOriginPredictPoint() != null) {
                    rightX = rightEyeInfo.getOriginPredictPoint().x;
                    rightY = rightEyeInfo.getOriginPredictPoint().y;
                }

                float predictX = -1.0f;
                float predictY = -1.0f;
                // X and Y are combined separately. For example, left (0.4, 0.6) and right (-1,
                // 0.7) give X = 0.4 from the left eye only and Y = (0.6 + 0.7) / 2 = 0.65.
                if (this.trackingType == DefaultConstant.TrackingType.DOUBLE) {
                    // 采样无效不贡献权重
                    if (leftX >= 0 && rightX >= 0) {
                        predictX = (leftX + rightX) / 2;
                    } else if (leftX >= 0) {
                        predictX = leftX;
                    } else if (rightX >= 0) {
                        predictX = rightX;
                    }

                    if (leftY >= 0 && rightY >= 0) {
                        predictY = (leftY + rightY) / 2;
                    } else if (leftY >= 0) {
                        predictY = leftY;
                    } else if (rightY >= 0) {
                        predictY = rightY;
                    }

                } else if (this.trackingType == DefaultConstant.TrackingType.LEFT) {
                    predictX = leftX;
                    predictY = leftY;
                } else if (this.trackingType == DefaultConstant.TrackingType.RIGHT) {
                    predictX = rightX;
                    predictY = rightY;
                }
                PointF predict = new PointF();
                predict.x = predictX;
                predict.y = predictY;

                if (leftEyeInfo != null) {
                    // The left eye info now holds leftIrImage, so the frame's reference is
                    // cleared. The recycle() call in finally then leaves that image to the
                    // returned result.
                    frame.setFirst(null);
                }

                // Same handover as on the left: the right image now belongs to rightEyeInfo.
                if (rightEyeInfo != null) {
                    frame.setSecond(null);
                }
                return GazePredictResult.obtain(predict, leftEyeInfo, rightEyeInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // frame cannot be null here, because the null case returned before the try block.
            frame.recycle();
            if (input != null) {
                input.recycle();
            }
            if (output != null) {
                output.recycle();
            }
        }
        return null;
    }

    /**
     * config must not be null. initialized is set before the fields are filled. The point list is
     * replaced by a new Vector and the calibrate config is reset. The native session is not opened
     * here; that happens later in ensureSdkReady.
     */
    public void initialize(ConfigItem config) {
        this.initialized.set(true);
        this.smoothLevel = config.getFirst();
        this.sdkMode = config.getSecond();
        this.sdkKey = config.getLabel();
        this.sdkFlag = config.getThird();
        calibratePoints = new Vector<>();
        calibrateConfig.reset();
    }

    /**
     * Only completed entries count, and they must match with exact float equality on both
     * coordinates. A point started but not yet finished returns false.
     */
    public boolean hasCalibratePoint(float x, float y) {
        List<CalibratePointResult> points = calibratePoints;
        if (points == null) {
            return false;
        }
        for (CalibratePointResult point : points) {
            if (point == null) {
                continue;
            }
            if (!point.isCompleted()) {
                continue;
            }
            if (point.getX() == x && point.getY() == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one frame pair to native calibration for the point started by startOnePoint, and does
     * not need calibrateDone. It returns a CalibrateEyeResult with the finished flag and per-eye
     * pupil info, or null on any refusal, failure or exception. Unlike gazePredict, it checks the
     * session before building frames.
     */
    public CalibrateEyeResult processCalibrate(IrImagePair frame) {
        if (!initialized.get()) {
            if (frame != null) {
                frame.recycle();
            }
            return null;
        }
        if (frame == null) {
            return null;
        }
        GazeTrackerVR_gazeInput input = null;
        GazeTrackerVR_gazeOutput output = null;
        try {
            IrImage leftIrImage = frame.getFirst();
            IrImage rightIrImage = frame.getSecond();
            if (!ensureSdkReady()) {
                return null;
            }
            CalibratePoint currentPoint = this.currentPoint;
            if (currentPoint != null) {
                currentPoint.getIndex();
            }
            GazeTrackerVR_Frame leftFrame = buildFrame(leftIrImage);
            GazeTrackerVR_Frame rightFrame = buildFrame(rightIrImage);
            if (leftFrame == null && rightFrame == null) {
                return null;
            }
            input = GazeTrackerVR_gazeInput.obtain();
            output = GazeTrackerVR_gazeOutput.obtain();
            input.leftFrame = leftFrame;
            input.rightFrame = rightFrame;
            input.u32SmoothLevel = smoothLevel;
            GazeCalibrateConfig config = this.calibrateConfig;
            // A null config gives 0 and a negative level is raised to 0. For example, -3 becomes 0
            // and 2 stays 2.
            int gazeJudgeInCalibLevel = config == null ? 0 : config.getGazeJudgeLevel();
            input.gazeJudgeInCalibLevel = gazeJudgeInCalibLevel < 0 ? 0 : gazeJudgeInCalibLevel;
            SystemClock.elapsedRealtime();
            int code = -1;
            File leftImgFile = null;
            File rightImgFile = null;

            try {
                // frames are written before the native call and removed after it returns,
                // so they only remain when the native call crashes the process
                if (saveCrashImage.get()) {
                    if (saveDir != null) {
                        // Both files share one timestamped name, prefixed left_ or right_, in the
                        // CalibrateCrash subfolder of saveDir.
                        String fileName = timeFormat.format(System.currentTimeMillis()) + ".bmp";
                        File crashDir = new File(saveDir, "CalibrateCrash");
                        if (leftFrame != null) {
                            String leftFileName = "left_" + fileName;
                            byte[] leftBytes = null;
                            leftImgFile = new File(crashDir, leftFileName);
                            try {
                                // The encoded buffer is returned to ByteArrayPools in finally,
                                // whether or not the write succeeded.
                                leftBytes = BitmapEncoder.encodeBmp(leftFrame.pData, leftFrame.n32Width, leftFrame.n32Height);
                                FileUtils.writeBytes(leftImgFile, leftBytes);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            } finally {
                                if (leftBytes != null) {
                                    ByteArrayPools.getInstance().recycle(leftBytes);
                                }
                            }
                        }
                        if (rightFrame != null) {
                            String rightFileName = "right_" + fileName;
                            byte[] rightBytes = null;
                            rightImgFile = new File(crashDir, rightFileName);
                            try {
                                rightBytes = BitmapEncoder.encodeBmp(rightFrame.pData, rightFrame.n32Width, rightFrame.n32Height);
                                FileUtils.writeBytes(rightImgFile, rightBytes);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            } finally {
                                if (rightBytes != null) {
                                    ByteArrayPools.getInstance().recycle(rightBytes);
                                }
                            }
                        }
                    }
                }
                code = GazeTrackerVR.GazeTrackerVRCalibrateProcessOnePoint(getNativeHandle(), input, output);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The flag is read again here, so files are deleted only while crash saving is
                // still enabled.
                if (saveCrashImage.get()) {
                    if (leftImgFile != null) {
                        FileUtils.delete(leftImgFile);
                    }
                    if (rightImgFile != null) {
                        FileUtils.delete(rightImgFile);
                    }
                }
            }

            // On failure no process images are saved and no point state changes. The pair is still
            // recycled in finally.
            if (code != 0) {
                return null;
            }

            // save every calibration frame image
            if (saveProcessImage.get()) {
                if (saveDir != null) {
                    CalibratePoint point = currentPoint;
                    if (point != null) {
                        File calibrateProcessDir = new File(saveDir, "CalibrateProcess");
                        String pointName = getPointName(point.getIndex());

                        // The sequence restarts when the point index changes. For example, point 3
                        // saves 0001 and 0002; a switch to point 4 starts again at 0001, and so
                        // does a later return to point 3.
                        if (processIndex.get() != point.getIndex()) {
                            processSeq.set(0);
                            processIndex.set(point.getIndex());
                        }
                        String fileName = String.format("%04d", processSeq.incrementAndGet());

                        // Files are written only when the point's index has a label in pointNames,
                        // to saveDir/CalibrateProcess/<label>/0001_left_.bmp and 0001_right_.bmp.
                        if (!TextUtils.isEmpty(pointName)) {
                            File pointDir = new File(calibrateProcessDir, pointName);
                            if (leftFrame != null) {
                                String leftFileName = fileName + "_left_.bmp";
                                byte[] leftBytes = BitmapEncoder.encodeBmp(leftFrame.pData, leftFrame.n32Width, leftFrame.n32Height);
                                try {
                                    FileUtils.writeBytes(pointDir, leftFileName, leftBytes);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                } finally {
                                    ByteArrayPools.getInstance().recycle(leftBytes);
                                }
                            }
                            if (rightFrame != null) {
                                String rightFileName = fileName + "_right_.bmp";
                                byte[] rightBytes = BitmapEncoder.encodeBmp(rightFrame.pData, rightFrame.n32Width, rightFrame.n32Height);
                                try {
                                    FileUtils.writeBytes(pointDir, rightFileName, rightBytes);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                } finally {
                                    ByteArrayPools.getInstance().recycle(rightBytes);
                                }
                            }
                        }
                    }
                }
            }

            CalibrateEyeInfo left = null;
            GazeTrackerVR_EyeInfo leftEye = null;
            // Eye data is used only when the flag is 1 and the object is non-null. A side without
            // it gets no CalibrateEyeInfo and keeps its image in the frame.
            if (output.haveEyeInfoLeft == 1) {
                leftEye = output.eyeInfoLeft;
            }
            if (leftEye != null) {
                left = CalibrateEyeInfo.obtain();
                left.setIrImage(leftIrImage);
                left.setPupilWidth(leftEye.f32PupilWidth);
                left.setPupilHeight(leftEye.f32PupilHeight);
                left.setPupilAngle(leftEye.f32PupilAngle);
                GazeTrackerVR_Point pupilCenter = leftEye.tPupilCenter;
                if (pupilCenter != null) {
                    left.setPupilCenter(pupilX(pupilCenter.f32X), pupilY(pupilCenter.f32Y));
                }
            }

            CalibrateEyeInfo right = null;
            GazeTrackerVR_EyeInfo rightEye = null;
            if (output.haveEyeInfoRight == 1) {
                rightEye = output.eyeInfoRight;
            }
            if (rightEye != null) {
                right = CalibrateEyeInfo.obtain();
                right.setIrImage(rightIrImage);
                right.setPupilWidth(rightEye.f32PupilWidth);
                right.setPupilHeight(rightEye.f32PupilHeight);
                right.setPupilAngle(rightEye.f32PupilAngle);
                GazeTrackerVR_Point pupilCenter = rightEye.tPupilCenter;
                if (pupilCenter != null) {
                    right.setPupilCenter(pupilX(pupilCenter.f32X), pupilY(pupilCenter.f32Y));
                }
            }

            boolean finished = false;
            if (output.isFinished == 1) {
                finished = true;
            }
            List<CalibratePointResult> points = this.calibratePoints;
            // Only a finished point is recorded. It is matched the same way as in startOnePoint
            // and is then marked as done through setCompleted(true).
            if (finished && currentPoint != null && points != null) {
                boolean hasPoint = false;
                for (CalibratePointResult point : points) {
                    if (point == null) {
                        continue;
                    }
                    // An entry matches on the same index or on exactly equal coordinates. The
                    // matched entry then takes the current point's index and position.
                    if (point.getIndex() == currentPoint.getIndex()
                            || (point.getX() == currentPoint.getX() && point.getY() == currentPoint.getY())) {
                        point.setCompleted(true);
                        point.setIndex(currentPoint.getIndex());
                        point.setX(currentPoint.getX());
                        point.setY(currentPoint.getY());
                        hasPoint = true;
                        break;
                    }
                }
                // No match, for example because the list was cleared after the point started, so a
                // new entry is added already marked completed.
                if (!hasPoint) {
                    points.add(CalibratePointResult.obtain(true,
                            currentPoint.getIndex(),
                            currentPoint.getX(),
                            currentPoint.getY()));
                }
            }

            if (left != null) {
                // Same handover as in gazePredict: an image given to a CalibrateEyeInfo is
                // detached from the frame before the finally block calls frame.recycle().
                frame.setFirst(null);
            }

            // The right image moves to the result the same way the left one did.
            if (right != null) {
                frame.setSecond(null);
            }

            return CalibrateEyeResult.obtain(finished, left, right);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            frame.recycle();
            if (input != null) {
                input.recycle();
            }
            if (output != null) {
                output.recycle();
            }
        }
        return null;
    }

    /**
     * Requires initialize and an open session, and opens one if needed. Like isSdkReady, it can
     * also apply the calibration config as a side effect.
     */
    public boolean isReady() {
        if (!initialized.get()) {
            return false;
        }
        return ensureSdkReady();
    }

    /**
     * Passing null makes detectEye, and so detectEyes, return null for every frame.
     */
    public void setEyeDetector(IrEngine eyeDetector) {
        this.eyeDetector = eyeDetector;
    }

    /**
     * Throws IllegalArgumentException for a count of zero or less, but only after the initialized
     * check. The count, point names and tracking type are stored before the session check. So even
     * a -1 return keeps them, and ensureSdkReady applies them when the session opens. This method
     * never opens the session itself.
     */
    public int startCalibrate(int calibratePointCount, int trackingType) {
        if (!initialized.get()) {
            return -1;
        }
        if (calibratePointCount <= 0) {
            throw new IllegalArgumentException("calibratePointCount error");
        }
        this.calibratePointCount.set(calibratePointCount);
        fillPointNames(calibratePointCount);
        this.trackingType = trackingType;
        if (!isHandleBusy()) {
            return -1;
        }
        return applyCalibrate(false);
    }

    /**
     * Needs only initialize and the eye detector, not the native session or a calibration. A side
     * with no detection keeps its image in the frame, so recycle() handles it.
     */
    public ImageFramePair detectEyes(IrImagePair frame) {
        if (frame == null) {
            return null;
        }
        ImageFramePair gazeInfo = null;
        try {
            if (!initialized.get()) {
                return null;
            }
            IrImage leftImage = frame.getFirst();
            IrImage rightImage = frame.getSecond();
            ImageFrameInfo left = detectEye(leftImage);
            ImageFrameInfo right = detectEye(rightImage);

            if (left != null || right != null) {
                gazeInfo = ImageFramePair.obtain();
                if (left != null) {
                    // A detected side keeps its own image, so the frame's reference for that side
                    // is cleared before recycle() runs in finally.
                    frame.setFirst(null);
                    gazeInfo.setFirst(left);
                }
                // The right image moves to gazeInfo the same way the left one did.
                if (right != null) {
                    frame.setSecond(null);
                    gazeInfo.setSecond(right);
                }
            }
            return gazeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            frame.recycle();
        }
        return null;
    }

    /**
     * The values are copied into the held config rather than the object being kept. They are used
     * only by later processCalibrate calls.
     */
    public int setCalibrateConfig(GazeCalibrateConfig config) {
        if (!initialized.get()) {
            return -1;
        }
        if (!ensureSdkReady()) {
            return -1;
        }
        config.copyTo(this.calibrateConfig);
        return 0;
    }

    /**
     * Starts one point natively and returns the native status. All state changes happen in finally
     * and only on status 0. A thrown exception leaves code at -1 and changes nothing.
     */
    public int startOnePoint(int pointIndex, float pointX, float pointY) {
        if (!initialized.get()) {
            return -1;
        }
        if (!ensureSdkReady()) {
            return -1;
        }
        int code = -1;
        try {
            code = GazeTrackerVR.GazeTrackerVRCalibrateStartOnePoint(getNativeHandle(), new GazeTrackerVR_Point(pointX, pointY));
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (code == 0) {
                pointStarted.set(true);
                List<CalibratePointResult> points = this.calibratePoints;
                // A new timestamped saveDir is chosen only when the list is null or empty, which
                // is at the first point after initialize, a reset or a clear, and only when
                // baseDir is set.
                if (points == null || points.isEmpty()) {
                    if (baseDir != null) {
                        this.saveDir = new File(baseDir, "" + timeFormat.format(System.currentTimeMillis()));
                    }
                }
                // Starting any point drops calibrateDone, so gazePredict and saveParams refuse
                // until parameters are fetched or loaded again.
                if (this.calibrateDone.get()) {
                    this.calibrateDone.set(false);
                }
                this.currentPoint = CalibratePoint.obtain(pointIndex, pointX, pointY);
                if (points != null) {
                    boolean hasPoint = false;
                    for (CalibratePointResult point : points) {
                        if (point == null) {
                            continue;
                        }
                        // A repeated point reuses its entry. For example, an entry with index 2 at
                        // (0.5, 0.5) matches startOnePoint(2, 0.6, 0.5) and becomes index 2 at
                        // (0.6, 0.5), not completed.
                        if (point.getIndex() == pointIndex || (point.getX() == pointX && point.getY() == pointY)) {
                            point.setCompleted(false);
                            point.setIndex(pointIndex);
                            point.setX(pointX);
                            point.setY(pointY);
                            hasPoint = true;
                            break;
                        }
                    }
                    if (!hasPoint) {
                        points.add(CalibratePointResult.obtain(false, pointIndex, pointX, pointY));
                    }
                }
            }
        }
        return code;
    }

    /**
     * Returns null before initialize, for null or empty bytes, and on an exception. Otherwise it
     * returns the native status in a pooled int. Both calibration flags follow that status, and
     * the point list is cleared whatever the status. It does not open the session through
     * ensureSdkReady.
     */
    public PooledInt loadParams(byte[] paramBytes) {
        if (!initialized.get()) {
            return null;
        }
        if (paramBytes == null || paramBytes.length == 0) {
            return null;
        }
        try {
            int code = GazeTrackerVR.GazeTrackerVRCalibrateLoadParams(getNativeHandle(), paramBytes);
            calibrated = code == 0;
            calibrateDone.set(calibrated);
            clearCalibratePoints();
            return PooledInt.obtain(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as the single-buffer load, but with separate left and right parameter buffers. The
     * call is refused when either buffer is empty.
     */
    public PooledInt loadParams(byte[] leftParamBytes, byte[] rightParamBytes) {
        if (!initialized.get()) {
            return null;
        }
        if (leftParamBytes.length == 0 || rightParamBytes.length == 0) {
            return null;
        }
        try {
            int code = GazeTrackerVR.GazeTrackerVRCalibrateLoadLRParams(getNativeHandle(), leftParamBytes, rightParamBytes);
            calibrated = code == 0;
            calibrateDone.set(calibrated);
            clearCalibratePoints();
            return PooledInt.obtain(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 without a native call when the session is not open or the point count is not
     * positive. paramsReady is set from the final code in finally, so a skip or an exception
     * clears it.
     */
    private int applyCalibrate(boolean force) {
        long handle = getNativeHandle();
        int pointCount = this.calibratePointCount.get();
        int code = -1;
        try {
            if (!isHandleBusy() || pointCount <= 0) {
                return code;
            }
            code = GazeTrackerVR.GazeTrackerVRConfig(handle, pointCount, this.trackingType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.paramsReady.set(code == 0);
        }
        return code;
    }

    /**
     * Returns null for a missing image, a width or height of zero or less, or null or empty data.
     * A mirrored image is flipped through the native call, and a non-zero flip status returns
     * null. An exception during the flip is printed and the frame is still built.
     */
    private GazeTrackerVR_Frame buildFrame(IrImage irImage) {
        if (irImage == null) {
            return null;
        }
        byte[] imageData = irImage.getImageData();
        int imageWidth = irImage.getWidth();
        int imageHeight = irImage.getHeight();
        boolean mirror = irImage.isMirror();
        if (imageWidth <= 0 || imageHeight <= 0 || imageData == null || imageData.length == 0) {
            return null;
        }

        try {
            int code = 0;
            if (mirror) {
                code = GazeTrackerVR.GazeTrackerVRHorizontalFlipPlane(imageData, imageWidth, imageHeight);
            }
            if (code != 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GazeTrackerVR_Frame frame = GazeTrackerVR_Frame.obtain();
        frame.n32Width = imageWidth;
        frame.n32Height = imageHeight;
        frame.pData = imageData;
        frame.box_roi = GazeTrackerVR_Bbox.obtain(0, 0, 0, 0);
        frame.n32Distance = 40;
        frame.n32LocationX = 0;
        frame.n32LocationY = 0;
        return frame;
    }

    /**
     * Returns its argument unchanged. pupilX and pupilY route through it, so pupil and gaze
     * coordinates reach callers exactly as the native layer gave them.
     */
    private float passThrough(float value) {
        return value;
    }

    private float pupilX(float value) {
        return passThrough(value);
    }

    private float pupilY(float value) {
        return passThrough(value);
    }

    /**
     * Asks the native layer for the calibration parameters after the points are done and returns
     * its status. calibrateDone follows the result, even when an exception occurs, and calibrated
     * only changes from false to true.
     */
    public int fetchCalibrateParams() {
        if (!initialized.get()) {
            return -1;
        }
        if (!ensureSdkReady()) {
            return -1;
        }

        int code = -1;
        boolean ready = false;
        try {
            code = GazeTrackerVR.GazeTrackerVRCalibrateGetParams(getNativeHandle());
            ready = code == 0;
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            calibrateDone.set(ready);
            if (!calibrated) {
                calibrated = ready;
            }
        }
        return code;
    }
}
