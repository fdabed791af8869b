/*
 * Drives a USB camera module through the UvcDevApi singleton and moves DeviceState as UsbMonitor
 * events arrive: attach gives ATTACHED, an opened connection gives CONNECTED, a successful InitDll
 * gives READY, and disconnect or detach of the current device gives DISCONNECTED or DETACHED. On
 * READY, onDllInitialized reads capabilities and resolutions, queues the brightness, orientation,
 * mirror and focus settings, and restarts a requested stream. Init, settings, stream start and
 * stop, and the periodic distance and stream-watchdog tasks all run on one single-thread scheduled
 * executor, in submission order. Each frame from the image listener is wrapped in a pooled
 * FrameInfo. The StreamFormat chosen for the current resolution cuts it into IR, iris and result
 * images for the registered callbacks.
 */
package com.zalsario.athu200ap.athu200aa.athu200ac;

import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zalsario.UvcDevApi;
import com.zalsario.UvcDevInfos;
import com.zalsario.athu200ap.athu200aa.athu200ad.DllCallback;
import com.zalsario.athu200ap.athu200aa.athu200ad.StateCallback;
import com.zalsario.athu200ap.athu200aa.athu200ad.IrCallback;
import com.zalsario.athu200ap.athu200aa.athu200af.StreamFormat;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.imgDiscInfos;
import com.zalsario.module.bean.DeviceInfo;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.bean.ResolutionFps;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.callback.OnUpdateFirmwareCallback;
import com.zalsario.module.state.DeviceState;
import com.zalsario.pools.array.ByteArrayPools;
import com.zalsario.stream_info;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * UVC 设备控制核心类，封装 USB 连接、DLL 初始化、流控制与回调分发。
 * <p>
 * 线程模型：实例内部使用单线程 {@link ScheduledExecutorService} 串行执行 DLL 相关操作。
 */
public class UvcDeviceController {
    protected static String TAG = "UsbUvc";
    /**
     * Also names the executor's worker thread, so that thread carries this label.
     */
    protected static String AIOT_TAG = "AiotUvc";

    /**
     * -1 means no fixed VCM code: setIrCameraAfMode sends an AF mode only while vcmCode is -1, and
     * a setVcmCode task that sends -1 successfully queues setIrCameraAfMode.
     */
    protected static int DEFAULT_VCM_CODE = -1;
    protected static boolean DEFAULT_IR_AUTO = true;
    protected static int DEFAULT_LEFT_BRIGHTNESS = 80;
    protected static int DEFAULT_RIGHT_BRIGHTNESS = 80;
    /**
     * Sent for both eyes, with auto off, whenever scheduleIrBrightnessUpdate runs while
     * irBrightnessSet is false. Until markIrBrightnessDirty sets that flag, the stored
     * leftBrightness and rightBrightness are kept but not sent.
     */
    protected static int DEFAULT_MANUAL_BRIGHTNESS = 0;
    protected static int DEFAULT_IMAGE_ORIENTATION = 0;
    /**
     * initModule substitutes this for any id of zero or below and applies a filter only when the
     * result is positive, so with -1 initModule pushes no filter resource to the UsbMonitor.
     */
    protected static int DEFAULT_DEVICE_FILTER_XML_ID = -1;
    /**
     * Start value of logLevel, which onDllInitialized hands to SetModuleLoggerLevel after every
     * successful init.
     */
    protected static int DEFAULT_LOG_LEVEL = 1;
    protected static boolean DEFAULT_IMAGE_MIRROR = false;
    protected static boolean DEFAULT_EYE_MIRROR = false;
    /**
     * Gap between distance polls in scheduleDistanceTask, counted from the end of one poll to the
     * start of the next, after a first poll at 1000 ms.
     */
    protected static long DEFAULT_DISTANCE_INTERVAL_MS = 600;

    /**
     * Written by updateVcmCode, which the VcmCodeSetter calls, and restored to DEFAULT_VCM_CODE by
     * resetState(true); queued tasks read it when they run, not when they are queued.
     */
    protected int vcmCode = DEFAULT_VCM_CODE;
    /**
     * Stays -1 until initDeviceCapabilities picks 0 for a module that reports distance support and
     * 1 otherwise; resetState leaves it as it is, so the first choice survives reconnects.
     */
    protected int afMode = -1;
    protected int logLevel = DEFAULT_LOG_LEVEL;
    protected boolean irAutoBrightness = DEFAULT_IR_AUTO;
    protected int leftBrightness = DEFAULT_LEFT_BRIGHTNESS;
    protected int rightBrightness = DEFAULT_RIGHT_BRIGHTNESS;
    protected int imageOrientation = DEFAULT_IMAGE_ORIENTATION;
    protected boolean imageMirror = DEFAULT_IMAGE_MIRROR;
    /**
     * elapsedRealtime of the last initDll that ended with the device still connected, whether or
     * not InitDll succeeded; stream start and brightness tasks wait until 1000 ms after it before
     * calling the device.
     */
    protected long openTimeMs = -1;
    /**
     * Any nonzero level passed to setLogLevel turns this on; every Log call here is guarded by it.
     */
    protected boolean logEnabled = false;
    /**
     * Only adds runStart and runCompleted lines, and only together with logEnabled; with both set,
     * submitTask also wraps each task in a logging Runnable.
     */
    protected boolean traceEnabled = false;
    /**
     * Keeps initDll from running twice at once; initDllAsync(true) polls it for up to 1500 ms when
     * an init is already in progress.
     */
    protected AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Records that a caller wants a stream, so onDllInitialized restarts it after every re-init;
     * stopStream is the only place that clears it.
     */
    protected AtomicBoolean streamRequested = new AtomicBoolean(false);
    /**
     * Becomes true only after StartStream returns 0, and is cleared on stream stop, DLL exit,
     * re-init, disconnect of the current device, a failed start and resetState(true).
     */
    protected AtomicBoolean streamStarted = new AtomicBoolean(false);
    /**
     * Picks between the stored brightness values and the manual default in
     * scheduleIrBrightnessUpdate; markIrBrightnessDirty sets it and clearIrBrightnessDirty clears
     * it, and each then resends.
     */
    protected AtomicBoolean irBrightnessSet = new AtomicBoolean(false);
    /**
     * While true, getLicense and initResolution return early and a further checked update request
     * gets 100004.
     */
    protected AtomicBoolean firmwareUpdating = new AtomicBoolean(false);
    /**
     * Gates only the imageCallback branch of onImageReceived; the other callbacks ignore it.
     */
    protected AtomicBoolean imageCallbackEnabled = new AtomicBoolean(false);
    /**
     * Starts true; setVcmCode tasks skip the device call whenever it is false, and updateVcmCode
     * sets it on every code change.
     */
    protected AtomicBoolean vcmCodeDirty = new AtomicBoolean(true);
    /**
     * Read once per frame in onImageReceived and handed to the StreamFormat IR extraction calls as
     * their second argument.
     */
    protected AtomicInteger irEchoValue = new AtomicInteger(1000);
    /**
     * Read once per frame and handed to the StreamFormat iris extraction calls.
     */
    protected AtomicInteger irisValue = new AtomicInteger(1000);
    /**
     * Sent to the module by scheduleEyeMirrorUpdate and also passed per frame to the
     * single-callback iris extraction.
     */
    protected AtomicBoolean eyeMirror = new AtomicBoolean(DEFAULT_EYE_MIRROR);
    protected AtomicLong distanceIntervalMs = new AtomicLong(DEFAULT_DISTANCE_INTERVAL_MS);
    /**
     * Time of the last successful StartStream or of a StopStream; brightness tasks wait until 500
     * ms after it. Its start value -1 makes the gap larger than 500, so no wait happens before the
     * first stream change.
     */
    protected AtomicLong lastStreamChangeMs = new AtomicLong(-1);
    /**
     * Stamped on every frame and set back to -1 when a stream starts or stops; the watchdog treats
     * a gap of more than 5000 ms as a stall, and -1 always counts as one.
     */
    protected AtomicLong lastImageMs = new AtomicLong(-1);
    /**
     * Set before each brightness task is queued and again when SetIrBrightness returns nonzero.
     */
    protected AtomicBoolean irBrightnessDirty = new AtomicBoolean(false);
    /**
     * Moves DETACHED to ATTACHED to CONNECTED to READY; exitDll drops READY back to CONNECTED, and
     * disconnect or detach of the current device gives DISCONNECTED or DETACHED.
     */
    protected DeviceState state = null;

    /**
     * Filled by initDeviceCapabilities from GetModuleDevInfos and reset on every DLL exit, reset
     * or disconnect; isEyeSupported, isDistanceSupported and the AF task read it.
     */
    protected com.zalsario.athu200ap.athu200aa.athu200aa.ModuleInfo deviceCapabilities =
            new com.zalsario.athu200ap.athu200aa.athu200aa.ModuleInfo();
    /**
     * Fetched lazily from UsbMonitor.getInstance by getUsbManager; release sets it back to null,
     * so a later call fetches the instance again.
     */
    protected volatile com.zalsario.athu200aq.UsbMonitor usbManager =
            null;
    /**
     * Zero or below means no filter; initModule then falls back to DEFAULT_DEVICE_FILTER_XML_ID.
     */
    protected int deviceFilterXmlId = -1;
    /**
     * Last descriptor taken from the USB control block; only values above zero are passed to
     * SetUVCFileDescriptor.
     */
    protected int usbFileDescriptor = -1;

    /**
     * updateStreamInfo tries these in array order, and the first whose matchesStreamInfo accepts
     * the stream info becomes imageSizeHandler; when none accepts, a NormalFormat is built
     * instead.
     */
    protected StreamFormat[] imageSizeHandlers =
            new StreamFormat[]{new com.zalsario.athu200ap.athu200aa.athu200af.Size1Format(),
                    new com.zalsario.athu200ap.athu200aa.athu200af.IrImageProcessor(),
                    new com.zalsario.athu200ap.athu200aa.athu200af.Size4Format()

            };
    /**
     * Frame layout for the current resolution; while it is null, onImageReceived only stamps
     * lastImageMs and drops the frame.
     */
    protected StreamFormat imageSizeHandler;
    /**
     * Format in use; startStream returns without starting when it is null, so a resolution must be
     * set, by initResolution or setResolutionFps, before a stream can run.
     */
    protected ResolutionFps resolutionFps;

    /**
     * Device whose USB connection was opened by onDeviceConnected; cleared when that device
     * disconnects, when a re-attach no longer lists it, and by resetState.
     */
    protected DeviceInfo connectDevice;
    /**
     * Copy kept by onDeviceConnected so that onDeviceAttach can reconnect a device with the same
     * vid and pid even after it comes back with another deviceId; connectDevice clears it.
     */
    protected DeviceInfo reconnectDevice;
    protected com.zalsario.athu200ap.athu200aa.athu200ad.StreamHelper streamHelper =
            new com.zalsario.athu200ap.athu200aa.athu200ad.StreamHelper() {
            };
    /**
     * Forwards codes given from outside to updateVcmCode.
     */
    protected volatile com.zalsario.athu200ap.athu200aa.athu200ad.VcmCodeSetter vcmCallback = createVcmCallback();
    protected volatile com.zalsario.athu200ap.athu200aa.athu200ad.AfModeCallback afModeCallback = createAfModeCallback();
    protected volatile StateCallback stateCallback = createStateCallback();
    protected volatile DllCallback dllCallback = createDllCallback();
    protected volatile IrCallback irCallback = createIrCallback();
    protected volatile com.zalsario.athu200ap.athu200aa.athu200ad.ImageHelper imageHelper = createImageHelper();
    /**
     * The consumer callbacks below are set through the protected setters; onImageReceived copies
     * each into a local once per frame and checks isReceiveImage before and again just before
     * calling it.
     */
    protected com.zalsario.module.callback.OnDualIrEchoSizeCallback imageCallback = null;
    protected com.zalsario.module.callback.OnIrEchoCallback irImageCallback = null;
    protected com.zalsario.module.callback.OnIrisCallback irisCallback = null;
    protected com.zalsario.module.callback.OnResultCallback eyeCallback = null;
    protected com.zalsario.module.callback.OnDistanceCallback distanceCallback = null;
    protected OnDualIrEchoCallback dualIrEchoCallback = null;
    protected OnDualIrisCallback dualIrisCallback = null;
    /**
     * Gets the USB lifecycle notices: onPressed on attach, onReleased on connect, onMoved when the
     * DLL is ready, onCancelled on disconnect and onClicked on detach.
     */
    protected com.zalsario.athu200an.athu200ab.TouchCallback deviceEventListener;
    /**
     * Built lazily by getUsbListener and dropped by resetState(true), so a later initModule
     * installs a new instance.
     */
    protected volatile com.zalsario.athu200aq.athu200ad.UsbCallback usbListener;
    /**
     * Built lazily by getImageListener; it is handed to setUvcImageCallback only once a stream is
     * running.
     */
    protected volatile com.zalsario.athu200ap.athu200aa.athu200ab.ImageInfoCallback imageListener;
    /**
     * Created in the constructor with this controller; initModule calls registerCallback and
     * release calls release on it.
     */
    protected volatile com.zalsario.athu200ap.athu200aa.athu200ae.MotorController deviceEventHandler;
    /**
     * Handle of the periodic distance poll; scheduleDistanceTask replaces it and release cancels
     * it.
     */
    protected ScheduledFuture<?> distanceTask = null;
    /**
     * Handle of the periodic stream watchdog; at most one is scheduled, because
     * scheduleStreamCheck cancels the previous one first.
     */
    protected ScheduledFuture<?> streamCheckTask = null;
    /**
     * Filled by initResolution; getSupportedResolutionFps calls initResolution whenever it is null
     * or empty.
     */
    protected volatile List<ResolutionFps> supportedResolutionFps;
    /**
     * Last IR size accepted by setIrEchoResolution; setResolutionFps prefers it again after the
     * stream format changes.
     */
    protected Resolution irEchoResolution;
    /**
     * One worker thread at maximum priority runs every queued task and both periodic tasks, so a
     * sleep inside any task delays all the others, and two UvcDevApi calls made from tasks never
     * overlap.
     */
    protected ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, AIOT_TAG);
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    });

    /**
     * Starts DETACHED; the MotorController is given this controller before any USB event can
     * arrive.
     */
    public UvcDeviceController() {
        this.state = DeviceState.DETACHED;
        this.deviceEventHandler = new com.zalsario.athu200ap.athu200aa.athu200ae.MotorController(this);
    }

    /**
     * 查询可连接的 USB 设备列表。
     */
    private List<UsbDevice> findUsbDevices() {
        List<com.zalsario.athu200aq.UsbDeviceFilter> supportDevices =
                getUsbManager().getDeviceFilters();
        List<UsbDevice> deviceList = getUsbManager().getDeviceList(supportDevices);
        if (deviceList == null || deviceList.size() == 0) {
            return null;
        }
        // The vendor filter runs only when the monitor has no filters; with filters, the list is
        // returned as the monitor gave it.
        if (supportDevices == null || supportDevices.size() <= 0) {
            Iterator<UsbDevice> iterator = deviceList.iterator();
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                if (usbDevice == null
                        || (usbDevice.getVendorId() != 0x8001 && usbDevice.getVendorId() != 0x6188)) {
                    iterator.remove();
                }
            }
        }
        return deviceList;
    }

    /**
     * 启动流守护任务，定期检测图像是否更新并在超时时重启流。
     */
    private void scheduleStreamCheck() {
        try {
            // Cancelling first keeps at most one watchdog alive when a stream is restarted.
            cancelStreamCheck();
            if (!isDeviceReady()) {
                return;
            }
            if (!streamStarted.get()) {
                return;
            }
            if (executor == null) {
                return;
            }
            // Each run checks readiness and stream state again and cancels itself when either is
            // gone, so the watchdog also ends after release or a disconnect.
            streamCheckTask =
                    executor.scheduleWithFixedDelay(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (logEnabled && traceEnabled) {
                                        Log.d(TAG, "streamCheckTask runStart");
                                    }
                                    try {
                                        if (!isDeviceReady()) {
                                            cancelStreamCheck();
                                            return;
                                        }
                                        if (!streamStarted.get()) {
                                            cancelStreamCheck();
                                            return;
                                        }
                                        long lastImageTimeMs = lastImageMs.get();

                                        long curTime = SystemClock.elapsedRealtime();
                                        // A gap over 5000 ms counts as a stall; for example, a
                                        // last frame at 100000 and a check at 106000 gives 6000
                                        // and restarts the stream. stopStreamInternal clears
                                        // streamStarted so that the task startStream queues behind
                                        // this run will start again, and a successful start arms a
                                        // new watchdog.
                                        if (curTime - lastImageTimeMs > 5000) {
                                            if (logEnabled) {
                                                Log.d(TAG, "StreamCheck stream restore");
                                            }
                                            stopStreamInternal();
                                            startStream();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (logEnabled && traceEnabled) {
                                            Log.d(TAG, "streamCheckTask runCompleted");
                                        }
                                    }
                                }
                            },
                            10000,
                            10000,
                            TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {

        }
    }

    /**
     * 取消流守护任务。
     */
    private void cancelStreamCheck() {
        if (streamCheckTask == null) {
            return;
        }
        if (!streamCheckTask.isCancelled()) {
            streamCheckTask.cancel(true);
        }
        streamCheckTask = null;
    }

    /**
     * 更新 IR 眼球图像镜像。
     */
    private void scheduleEyeMirrorUpdate() {
        if (!isInitialized()) {
            return;
        }
        if (!isDeviceReady()) {
            initDllAsync(false);
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "updateEyeImageMirror runStart");
                        }
                        try {
                            if (!isInitialized()) {
                                return;
                            }

                            // Runs on the worker, so the init, if needed, happens inline; it
                            // returns at once when the device is already READY.
                            initDllAsync(true);
                            if (!isDeviceReady()) {
                                return;
                            }
                            // Read when the task runs, so the latest value set before it runs is
                            // the one sent.
                            boolean isMirror = eyeMirror.get();
                            if (logEnabled) {
                                Log.d(TAG, "updateEyeImageMirror start isMirror:" + isMirror);
                            }
                            UvcDevApi.getInstance().SetEYEImgMirror(isMirror ? 1 : 0);
                            if (logEnabled) {
                                Log.d(TAG, "updateEyeImageMirror end value:" + (isMirror ? 1 : 0));
                            }

                            try {
                                // Holds the worker for 50 ms before the next queued device call.
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception ignored) {

                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "updateEyeImageMirror runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * 更新图像镜像设置。
     */
    private void scheduleImageMirrorUpdate() {

        if (!isDeviceReady()) {
            initDllAsync(false);
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "updateImageMirror runStart");
                        }
                        try {
                            boolean ready;
                            try {
                                initDllAsync(true);
                                ready = isDeviceReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (!ready) {
                                return;
                            }
                            try {
                                // imageMirror is read when the task runs, not when it is queued.
                                boolean isMirror = imageMirror;
                                int mirror = isMirror ? 1 : 0;
                                if (logEnabled) {
                                    Log.d(TAG, "updateImageMirror start isMirror:" + isMirror);
                                }
                                int currentMirrorVal = UvcDevApi.getInstance().GetImgMirror();
                                if (logEnabled) {
                                    Log.d(
                                            TAG,
                                            "updateImageMirror current:"
                                                    + currentMirrorVal
                                                    + ",new:"
                                                    + mirror);
                                }
                                if (currentMirrorVal == mirror) {
                                    return;
                                }
                                if (logEnabled) {
                                    Log.d(TAG, "updateImageMirror new:" + mirror);
                                }
                                int mirrorVal = UvcDevApi.getInstance().SetImgMirror(mirror);
                                // Only with logging on does the task wait 100 ms and read the
                                // value back for the log; the 50 ms pause below runs either way.
                                if (logEnabled) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }

                                    int value = UvcDevApi.getInstance().GetImgMirror();
                                    Log.d(TAG, "updateImageMirror ret:" + mirrorVal + ",current:" + value);
                                }

                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {

                            }
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "updateImageMirror runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * 更新图像旋转方向。
     */
    private void scheduleImageOrientationUpdate() {

        if (!isDeviceReady()) {
            initDllAsync(false);
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "updateImageOrientation runStart");
                        }
                        try {
                            int orientation;
                            try {
                                initDllAsync(true);
                                if (!isDeviceReady()) {
                                    return;
                                }
                                orientation = imageOrientation;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                if (logEnabled) {
                                    Log.d(TAG, "updateImageOrientation start");
                                }
                                // directionVal keeps SetImgDir's return code; it stays -1 when no
                                // setter runs.
                                int directionVal = -1;
                                int imgDir = -1;
                                if (orientation == 0) {
                                    imgDir = 0;
                                } else if (orientation == 2) {
                                    imgDir = 1;
                                }
                                int currentImageDir = UvcDevApi.getInstance().GetImgDir();
                                if (logEnabled) {
                                    Log.d(
                                            TAG,
                                            "updateImageOrientation current:"
                                                    + currentImageDir
                                                    + ",new:"
                                                    + imgDir);
                                }
                                if (imgDir == currentImageDir) {
                                    return;
                                }
                                int imageDir = 0;
                                if (orientation == 0) {
                                    directionVal = UvcDevApi.getInstance().SetImgDir(imageDir);
                                } else if (orientation == 2) {
                                    imageDir = 1;
                                    directionVal = UvcDevApi.getInstance().SetImgDir(imageDir);
                                }

                                if (logEnabled) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }

                                    int value = UvcDevApi.getInstance().GetImgDir();
                                    Log.d(TAG, "updateImageOrientation ret:" + directionVal + ",current:" + value);
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // After SetImgDir returns 0, the mirror update is queued again and
                                // runs behind this task.
                                if (directionVal == 0) {
                                    scheduleImageMirrorUpdate();
                                }
                            } catch (Exception e) {

                            }
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "updateImageOrientation runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * 更新 IR 补光亮度设置。
     */
    private void scheduleIrBrightnessUpdate() {

        if (!isInitialized()) {
            return;
        }

        final boolean auto;
        final int left;
        final int right;
        if (irBrightnessSet.get()) {
            auto = irAutoBrightness;
            left = leftBrightness;
            right = rightBrightness;
        } else {
            auto = false;
            left = DEFAULT_MANUAL_BRIGHTNESS;
            right = DEFAULT_MANUAL_BRIGHTNESS;
        }
        if (!isDeviceReady()) {
            initDllAsync(false);
            return;
        }

        irBrightnessDirty.set(true);
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {

                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "setIrBrightness runStart");
                        }
                        try {

                            if (!isInitialized()) {
                                return;
                            }
                            initDllAsync(true);
                            if (!isDeviceReady()) {
                                return;
                            }
                            try {

                                // Waits until 1000 ms after the device was opened: opened 300 ms
                                // ago sleeps 700 ms. Math.abs keeps the gap non-negative, and
                                // openTimeMs -1 gives a large gap and no wait.
                                long alivTime = Math.abs(SystemClock.elapsedRealtime() - openTimeMs);
                                if (alivTime < 1000) {
                                    Thread.sleep(1000 - alivTime);
                                }
                            } catch (Exception ignored) {

                            }

                            // Also waits until 500 ms after the last stream start or stop: a start
                            // 200 ms ago means a 300 ms sleep.
                            long streamChangeTime = lastStreamChangeMs.get();
                            long streamChangeAliveTime = SystemClock.elapsedRealtime() - streamChangeTime;
                            if (streamChangeAliveTime < 500) {
                                try {
                                    Thread.sleep(500 - streamChangeAliveTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (logEnabled) {
                                Log.d(
                                        TAG,
                                        "setIrBrightness start auto:"
                                                + auto
                                                + ",leftBrightness:"
                                                + left
                                                + ",rightBrightness:"
                                                + right);
                            }
                            // The first argument is 1 for manual and 0 for auto, the inverse of
                            // the auto flag.
                            int result =
                                    UvcDevApi.getInstance()
                                            .SetIrBrightness(!auto ? 1 : 0, left, right);
                            if (logEnabled) {
                                Log.d(TAG, "setIrBrightness ret:" + result);
                            }

                            if (result != 0) {
                                irBrightnessDirty.set(true);
                            }
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "setIrBrightness runCompleted");
                            }
                        }
                    }
                });
    }

    public DeviceState getDeviceState() {
        return state;
    }

    /**
     * Calls UvcDevApi on the caller's thread and needs no connected device; initModule also calls
     * it on the worker, only to log the result.
     */
    public String getDllVersion() {

        return UvcDevApi.getInstance().GetDllVersion();
    }

    /**
     * Runs on the caller's thread. When not READY it queues an async init and returns null;
     * onDllInitialized calls it just after state becomes READY, so there it reaches GetDevVersion.
     */
    public String getFirmwareVersion() {
        if (!isDeviceReady()) {
            initDllAsync(false);
            return null;
        }
        return UvcDevApi.getInstance().GetDevVersion();
    }

    /**
     * These create methods run from field initializers while the object is being built, so an
     * override in a subclass runs before that subclass's own fields are set.
     */
    protected com.zalsario.athu200ap.athu200aa.athu200ad.ImageHelper createImageHelper() {
        return new com.zalsario.athu200ap.athu200aa.athu200ad.ImageHelper() {
        };
    }

    /**
     * Routes each code to updateVcmCode, which ignores repeats and queues the send.
     */
    protected com.zalsario.athu200ap.athu200aa.athu200ad.VcmCodeSetter createVcmCallback() {
        return new com.zalsario.athu200ap.athu200aa.athu200ad.VcmCodeSetter() {
            @Override
            public void setVcmCode(int code) {
                updateVcmCode(code);
            }
        };
    }

    protected DllCallback createDllCallback() {
        return new DllCallback() {
        };
    }

    protected com.zalsario.athu200ap.athu200aa.athu200ad.AfModeCallback createAfModeCallback() {
        return new com.zalsario.athu200ap.athu200aa.athu200ad.AfModeCallback() {
        };
    }

    protected StateCallback createStateCallback() {
        return new StateCallback() {
        };
    }

    protected IrCallback createIrCallback() {
        return new IrCallback() {
        };
    }

    public com.zalsario.athu200ap.athu200aa.athu200ad.VcmCodeSetter getVcmCallback() {
        return vcmCallback;
    }

    /**
     * 获取license信息。
     */
    public byte[] getLicense() {
        if (firmwareUpdating.get()) {
            return null;
        }
        if (!isDeviceReady()) {
            initDllAsync(false);
            return null;
        }
        byte[] data = ByteArrayPools.getInstance().obtain(1024);
        int result = -1;
        try {
            result = UvcDevApi.getInstance().GenSimpleLicense(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (logEnabled) {
            Log.d(TAG, "getLicense length:" + result);
        }
        if (result <= 0) {

            return null;
        }
        return Arrays.copyOf(data, result);
    }

    /**
     * 获取设备信息。
     */
    public List<DeviceInfo> getConnectableDevices() {
        List<UsbDevice> devices = findUsbDevices();
        if (devices == null || devices.size() == 0) {
            return null;
        }
        List<DeviceInfo> result = new ArrayList<>();
        for (UsbDevice usbDevice : devices) {
            if (usbDevice == null) {
                continue;
            }
            result.add(
                    new DeviceInfo(
                            usbDevice.getVendorId(), usbDevice.getProductId(), usbDevice.getDeviceId()));
        }
        return result;
    }

    /**
     * Asks the current StreamFormat for its IR sizes; null when no format is selected.
     */
    protected List<Resolution> getIrEchoResolutions() {
        StreamFormat handler = this.imageSizeHandler;
        if (handler == null) {
            return null;
        }
        return handler.getResolutions();
    }

    /**
     * Fills the list through initResolution when it is empty, which only works once the device is
     * READY. The result is a new list holding only entries with positive width and height, so
     * changing it leaves the stored list as it was.
     */
    public List<ResolutionFps> getSupportedResolutionFps() {
        if (supportedResolutionFps == null || supportedResolutionFps.size() == 0) {
            initResolution();
        }
        if (supportedResolutionFps == null || supportedResolutionFps.size() == 0) {
            return null;
        }
        Iterator<ResolutionFps> resolutionFpsIterator = supportedResolutionFps.iterator();
        List<ResolutionFps> result = new ArrayList<>();
        while (resolutionFpsIterator.hasNext()) {
            ResolutionFps value = resolutionFpsIterator.next();
            if (value == null || value.getWidth() <= 0 || value.getHeight() <= 0) {
                continue;
            }
            result.add(value);
        }
        return result;
    }

    /**
     * Builds the USB listener once, using a volatile field and a second check inside the lock so
     * that concurrent callers share one instance. The callbacks map by signature: open with a
     * control block and flag leads to onDeviceConnected, open with only the device to
     * onDeviceAttach, close to onDeviceDetach, and open with a control block alone to
     * onDeviceDisconnect.
     */
    protected com.zalsario.athu200aq.athu200ad.UsbCallback getUsbListener() {
        if (usbListener == null) {
            synchronized (this) {
                if (usbListener == null) {
                    usbListener =
                            new com.zalsario.athu200aq.athu200ad.UsbCallback() {
                                @Override
                                public void open(
                                        UsbDevice usbDevice,
                                        com.zalsario.athu200aq.UsbControlBlock controlBlock,
                                        boolean isOk) {
                                    // The isOk flag is not consulted; every call of this overload
                                    // is handled as a connection.
                                    onDeviceConnected(usbDevice, controlBlock);
                                }

                                @Override
                                public void open(UsbDevice usbDevice) {
                                    onDeviceAttach(usbDevice);
                                }

                                @Override
                                public void close(UsbDevice usbDevice) {
                                    onDeviceDetach(usbDevice);
                                }

                                @Override
                                public void open(
                                        UsbDevice usbDevice,
                                        com.zalsario.athu200aq.UsbControlBlock controlBlock) {
                                    // This overload, despite its name, leads to disconnect
                                    // handling.
                                    onDeviceDisconnect(usbDevice, controlBlock);
                                }

                                @Override
                                public void release(UsbDevice usbDevice) {
                                }
                            };
                }
            }
        }
        return usbListener;
    }

    /**
     * Same lazy pattern as the listeners: the volatile read skips the lock once the instance
     * exists.
     */
    protected com.zalsario.athu200aq.UsbMonitor getUsbManager() {

        if (usbManager != null) {
            return usbManager;
        }

        synchronized (this) {
            if (usbManager == null) {
                usbManager = com.zalsario.athu200aq.UsbMonitor.getInstance();
            }
        }
        return usbManager;
    }

    /**
     * Built once and passed to setUvcImageCallback by startStream; every frame it receives goes to
     * onImageReceived.
     */
    protected com.zalsario.athu200ap.athu200aa.athu200ab.ImageInfoCallback getImageListener() {
        if (imageListener == null) {
            synchronized (this) {
                if (imageListener == null) {
                    imageListener =
                            new com.zalsario.athu200ap.athu200aa.athu200ab.ImageInfoCallback() {
                                @Override
                                public void onImageInfo(imgDiscInfos info) {

                                    onImageReceived(info);
                                }
                            };
                }
            }
        }
        return imageListener;
    }

    /**
     * Queues a task that sends the AF mode with up to 20 setAfmodule attempts 100 ms apart,
     * stopping on a return of 0 or when the device leaves READY, so a module that keeps failing
     * holds the worker about 2 s.
     */
    protected void setIrCameraAfMode() {

        if (!isInitialized()) {
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "setIrCameraAfMode runStart");
                        }
                        try {
                            if (!isInitialized()) {
                                return;
                            }
                            if (!deviceCapabilities.supportAfModeControl()) {
                                return;
                            }

                            // AF mode is set only while no fixed VCM code is in effect (-1), and
                            // only if deviceCapabilities.supportAfModeControl() is true.
                            if (vcmCode != -1) {
                                return;
                            }

                            if (logEnabled) {
                                Log.i(TAG, "setIrCameraAfMode start");
                            }

                            int value = -1;
                            // The default chosen below applies only to this local copy; the field
                            // keeps its value.
                            int afMode = UvcDeviceController.this.afMode;
                            // An unset afMode falls back to 0 when deviceCapabilities.hasTof()
                            // is true and to 1 otherwise, as in initDeviceCapabilities.
                            if (afMode < 0) {
                                if (deviceCapabilities.hasTof()) {
                                    afMode = 0;
                                } else {
                                    afMode = 1;
                                }
                            }
                            try {
                                initDllAsync(true);
                                for (int i = 20; i > 0; i--) {
                                    if (!isDeviceReady()) {
                                        return;
                                    }
                                    value = UvcDevApi.getInstance().setAfmodule(afMode);
                                    if (value == 0) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (logEnabled) {
                                    Log.i(TAG, "setIrCameraAfMode code:" + value + ",afMode:" + afMode);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "setIrCameraAfMode runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * Queues a task that sends the stored vcmCode with up to 20 SetVcmCode attempts 100 ms apart,
     * stopping on 0 or when the device leaves READY; it does nothing while vcmCodeDirty is false.
     */
    protected void setVcmCode() {
        if (!isInitialized()) {
            return;
        }

        submitTask(
                new Runnable() {

                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "setVcmCode runStart");
                        }
                        try {

                            if (!isInitialized()) {
                                return;
                            }
                            if (!vcmCodeDirty.get()) {
                                return;
                            }

                            // Snapshot taken once, so every retry sends the same code even if
                            // updateVcmCode changes the field meanwhile; that change queues its
                            // own task.
                            int value = vcmCode;
                            if (logEnabled) {
                                Log.i(TAG, "setVcmCode start");
                            }

                            int result = -1;
                            try {
                                initDllAsync(true);
                                for (int i = 20; i > 0; i--) {
                                    if (!isDeviceReady()) {
                                        return;
                                    }
                                    result = UvcDevApi.getInstance().SetVcmCode(value);

                                    if (result == 0) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (logEnabled) {
                                    Log.i(TAG, "setVcmCode code:" + result + ",vcmCode:" + value);
                                }
                                // AF mode follows only a successful send of -1: code 120 leaves
                                // focus alone, while -1 queues setIrCameraAfMode behind this task.
                                if (result == 0 && value == -1) {

                                    setIrCameraAfMode();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "setVcmCode runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * In this class initDll is reached only through initDllAsync, so this runs on the worker
     * thread with initializing still set, just after state became READY. The calls that read
     * firmware, capabilities and resolutions talk to UvcDevApi inline, while the settings and
     * stream start queue tasks that run after the current one ends. Capabilities are read before
     * setIrCameraAfMode and scheduleDistanceTask, both of which depend on them.
     */
    protected void onDllInitialized() {
        if (logEnabled) {
            Log.d(TAG, "initDllSucceed");
        }
        // A fresh session has no running stream; clearing this first lets the startStream below
        // really start one.
        streamStarted.set(false);

        String fwVersion = getFirmwareVersion();
        if (logEnabled) {
            Log.d(TAG, "firmwareVersion:" + fwVersion);
        }
        initDeviceCapabilities();
        initResolution();
        scheduleIrBrightnessUpdate();
        scheduleImageOrientationUpdate();
        scheduleImageMirrorUpdate();
        scheduleEyeMirrorUpdate();
        setIrCameraAfMode();

        // streamRequested survives a re-init, so a stream that was running before a reconnect
        // starts again here.
        if (streamRequested.get()) {
            startStream();
        }
        UvcDevApi.getInstance().SetModuleLoggerLevel(logLevel);
        scheduleDistanceTask();
    }

    /**
     * Resets device-bound state while keeping user settings, registers the motor handler, applies
     * a filter id if positive, and installs the USB listener before initUsbManager registers the
     * monitor, so events delivered after registration reach this controller.
     */
    public void initModule() {

        if (logEnabled) {
            Log.i(TAG, "initModule");
        }

        submitTask(
                new Runnable() {
                    @Override
                    public void run() {

                        String dllVersion = getDllVersion();
                        if (logEnabled) {
                            Log.i(TAG, "dllVersion:" + dllVersion);
                        }
                    }
                });

        resetState(false);
        deviceEventHandler.registerCallback();
        if (deviceFilterXmlId <= 0) {
            deviceFilterXmlId = DEFAULT_DEVICE_FILTER_XML_ID;
        }
        if (deviceFilterXmlId > 0) {
            applyDeviceFilterXmlId(deviceFilterXmlId);
        }
        getUsbManager().setCallback(getUsbListener());
        initUsbManager();
    }

    /**
     * A nonzero return, an exception (ret stays -1) or m_have_devInfos other than 1 resets the
     * capabilities and leaves afMode as it was. On success hasIr is always set true, and each
     * other flag is true only when its field equals 1.
     */
    protected void initDeviceCapabilities() {
        UvcDevInfos deviceInfos = new UvcDevInfos();
        int ret = -1;
        try {
            ret = UvcDevApi.getInstance().GetModuleDevInfos(deviceInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret != 0 || deviceInfos.m_have_devInfos != 1) {
            deviceCapabilities.reset();
            return;
        }

        deviceCapabilities.setInfoEnable(true);
        deviceCapabilities.setHasIr(true);
        deviceCapabilities.setHasRgb(deviceInfos.m_SUPPORT_RGB == 1);
        deviceCapabilities.setHasTof(deviceInfos.m_SUPPORT_DISTANCE_GET == 1);
        deviceCapabilities.setHasMotor(deviceInfos.m_SUPPORT_MOTOR == 1);
        deviceCapabilities.setHasTriColorLight(deviceInfos.m_SUPPORT_TriLights == 1);
        deviceCapabilities.setHasFourColorLight(deviceInfos.m_SUPPORT_4ColourLights == 1);
        deviceCapabilities.setSupportMjpeg(deviceInfos.m_SUPPORT_MJPEG == 1);
        deviceCapabilities.setSupportAfModeControl(deviceInfos.m_SUPPORT_AFMODECTRL == 1);
        deviceCapabilities.setSupportIrLightBlink(deviceInfos.m_SUPPORT_IRBLINK == 1);
        if (afMode < 0) {
            afMode = deviceCapabilities.hasTof() ? 0 : 1;
        }
    }

    /**
     * Reads the supported formats into four parallel arrays through GetResolution, stores them,
     * and selects one. It needs a READY device, which is why getSupportedResolutionFps returns
     * null before init. A return of -1 passes null to onResolutionsInitialized and leaves the
     * stored list untouched; any other return value is parsed.
     */
    protected void initResolution() {

        if (!isDeviceReady()) {
            initDllAsync(false);
            return;
        }
        if (firmwareUpdating.get()) {
            return;
        }
        // Local copy, because connectDevice can be cleared by a USB callback while this method
        // runs.
        DeviceInfo connectDevice = this.connectDevice;
        if (logEnabled) {
            Log.i(TAG, "initResolution connectDevice:" + connectDevice);
        }
        if (connectDevice == null) {
            return;
        }

        // Java zero-fills new arrays, so slots the call leaves unwritten have width 0 and are
        // skipped below.
        int[] imgWidths = new int[1024];
        int[] imgHeights = new int[1024];
        int[] fpss = new int[1024];
        int[] imageTypes = new int[1024];
        if (logEnabled) {
            Log.i(TAG, "initResolution start");
        }
        int ret =
                UvcDevApi.getInstance()
                        .GetResolution(
                                connectDevice.getVid(),
                                connectDevice.getPid(),
                                "",
                                imgWidths,
                                imgHeights,
                                fpss,
                                imageTypes);

        if (logEnabled) {
            Log.i(TAG, "initResolution ret:" + ret);
        }
        if (ret == -1) {
            onResolutionsInitialized(null);
            return;
        }

        List<ResolutionFps> resolutionList = new ArrayList<>();
        try {
            ResolutionFps currentResolution = null;
            ResolutionFps currentValue = this.resolutionFps;
            for (int i = 0; i < 1024; i++) {
                try {
                    int width = imgWidths[i];
                    int height = imgHeights[i];
                    int fps = fpss[i];
                    int imageType = imageTypes[i];
                    if (width <= 0 || height <= 0) {
                        continue;
                    }
                    if (logEnabled) {
                        Log.i(
                                TAG,
                                "initResolution support width:"
                                        + width
                                        + ",height:"
                                        + height
                                        + ",fps:"
                                        + fps
                                        + ",format:"
                                        + imageType);
                    }

                    // The first valid entry is the default choice. Any entry with the same
                    // width and height as the previous selection replaces it with that previous
                    // ResolutionFps, keeping its fps and type. For example, list [640x480,
                    // 1280x720] with previous 1280x720@15 keeps 1280x720@15, and previous 800x600
                    // gives 640x480.
                    if (currentResolution == null) {
                        // toImageType turns the raw type into the value the rest of the class
                        // uses, so a raw 0 is stored as 1001.
                        currentResolution = new ResolutionFps(width, height, fps, toImageType(imageType));
                    }
                    if (currentValue != null
                            && currentValue.getWidth() == width
                            && currentValue.getHeight() == height) {
                        currentResolution = currentValue;
                    }
                    resolutionList.add(new ResolutionFps(width, height, fps, toImageType(imageType)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The list is stored before setResolutionFps runs, because setResolutionFps reads it
            // through getSupportedResolutionFps; refilling an existing list keeps the same object
            // for anyone holding it.
            if (supportedResolutionFps == null) {
                supportedResolutionFps = resolutionList;
            } else {
                supportedResolutionFps.clear();
                supportedResolutionFps.addAll(resolutionList);
            }

            // Null only when no entry had positive dimensions, in which case the previous
            // resolutionFps stays as it was.
            if (currentResolution != null) {
                setResolutionFps(currentResolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after exceptions too; a call whose entries are all invalid reports an empty
            // list here, while ret -1 reports null.
            onResolutionsInitialized(resolutionList);
        }
    }

    /**
     * Hook for subclasses, called by initResolution, usually on the worker thread.
     */
    protected void onResolutionsInitialized(List<ResolutionFps> list) {
    }

    /**
     * True for READY, or for CONNECTED with a device set; ATTACHED, DETACHED and DISCONNECTED give
     * false.
     */
    public boolean isDeviceConnected() {
        return isDeviceReady() || (connectDevice != null && state == DeviceState.CONNECTED);
    }

    /**
     * Both a device and state READY are needed, so a READY state whose device has been cleared
     * still counts as not ready.
     */
    public boolean isDeviceReady() {
        return connectDevice != null && state == DeviceState.READY;
    }

    // 由子类实现
    protected boolean isIrEchoEnabled() {
        throw null;
    }

    /**
     * When true, onImageReceived passes each frame to handler.releaseFrame before any dispatch.
     */
    protected boolean isIrEchoDisabled() {
        return !isIrEchoEnabled();
    }

    // 由子类实现
    protected boolean isIrisEnabled() {
        throw null;
    }

    /**
     * Result-image dispatch depends on the RGB flag read from the module.
     */
    protected boolean isEyeSupported() {
        return deviceCapabilities.hasRgb();
    }

    /**
     * Distance polling depends on hasTof, set from m_SUPPORT_DISTANCE_GET.
     */
    protected boolean isDistanceSupported() {
        return deviceCapabilities.hasTof();
    }

    // 由子类实现
    protected boolean isInitialized() {
        throw null;
    }

    /**
     * The first call switches from the manual default to the stored values and resends; later
     * calls return at once while the flag stays set.
     */
    protected void markIrBrightnessDirty() {
        if (irBrightnessSet.get()) {
            return;
        }
        irBrightnessSet.set(true);
        scheduleIrBrightnessUpdate();
    }

    protected void initUsbManager() {

        getUsbManager().register();
    }

    /**
     * 启动流（必要时先初始化 DLL）。
     */
    public void startStream() {

        if (logEnabled) {
            Log.d(
                    TAG,
                    "startStream isCameraOpened:" + streamStarted.get() + ",isDeviceReady:" + isDeviceReady());
        }

        DeviceInfo connectDevice = this.connectDevice;
        int vid = -1;
        int pid = -1;
        int deviceId = -1;
        if (connectDevice != null) {
            vid = connectDevice.getVid();
            pid = connectDevice.getPid();
            deviceId = connectDevice.getDeviceId();
        }
        if (logEnabled) {
            Log.d(TAG, "startStream connectDevice vid:" + vid + ",pid:" + pid + ",deviceId:" + deviceId);
        }

        if (connectDevice == null) {
            return;
        }
        final int width;
        final int height;
        final int fps;
        int imageType = -1;
        ResolutionFps resolutionFps = this.resolutionFps;
        if (resolutionFps != null) {
            width = resolutionFps.getWidth();
            height = resolutionFps.getHeight();
            fps = resolutionFps.getFps();
            imageType = resolutionFps.getImageType();
        } else {
            width = -1;
            height = -1;
            fps = -1;
        }
        // Only image type 1001 gives flag 0; every other type, including -1 when no resolution is
        // set, gives 1. A raw GetResolution type 0 thus ends up as 1001 and flag 0.
        final int mjpFlag = toMjpegFlag(imageType);

        if (logEnabled) {
            Log.d(
                    TAG,
                    "startStream width:"
                            + width
                            + ",height:"
                            + height
                            + ",fps:"
                            + fps
                            + ",imageType:"
                            + imageType
                            + ",mjpeg:"
                            + (mjpFlag == 0));
        }

        // Without a resolution, nothing is queued and streamRequested keeps its value.
        if (resolutionFps == null) {
            return;
        }

        final AtomicBoolean ares = new AtomicBoolean(true);
        // Frames stop reaching onImageReceived from here until the task sets the listener again.
        UvcDevApi.getInstance().setUvcImageCallback(null);
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {

                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "startStream runStart");
                        }
                        try {
                            if (logEnabled) {
                                Log.d(
                                        TAG,
                                        "startStream do isCameraOpened:"
                                                + streamStarted.get()
                                                + ",isDeviceReady:"
                                                + isDeviceReady());
                            }
                            // A stream that is already running keeps its current format; only the
                            // frame listener is restored.
                            if (streamStarted.get()) {

                                UvcDevApi.getInstance().setUvcImageCallback(getImageListener());
                                return;
                            }
                            initDllAsync(true);
                            if (!isDeviceReady()) {
                                if (logEnabled) {
                                    Log.d(TAG, "startStream device not ready");
                                }
                                return;
                            }

                            try {

                                long alivTime = Math.abs(SystemClock.elapsedRealtime() - openTimeMs);
                                if (alivTime < 1000) {
                                    Thread.sleep(1000 - alivTime);
                                }
                            } catch (Exception ignored) {

                            }

                            try {
                                if (logEnabled) {
                                    Log.d(TAG, "startStream start");
                                }
                                int ret = -1;
                                int streamCount = 0;
                                // 最多尝试 3 次，启动异常时不再重试
                                while (streamCount < 3) {
                                    // For example, returns of 5, 5 and 0 start the stream on the
                                    // third attempt, after two StopStream calls each surrounded by
                                    // 150 ms pauses; three nonzero returns leave ret nonzero and
                                    // the stream off.
                                    streamCount++;
                                    try {
                                        ret =
                                                UvcDevApi.getInstance()
                                                        .StartStream(width, height, fps, mjpFlag);

                                        if (ret != 0) {
                                            if (logEnabled) {
                                                Log.d(TAG, "startStream ret:" + ret + ",count:" + streamCount);
                                            }
                                            try {
                                                Thread.sleep(150);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            UvcDevApi.getInstance().StopStream();
                                            try {
                                                Thread.sleep(150);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                if (logEnabled) {
                                    Log.d(
                                            TAG, "startStream completed ret:" + ret + ",count:" + streamCount);
                                }
                                if (ret != 0) {
                                    streamStarted.set(false);

                                    return;
                                }
                                // Setting streamRequested here also makes later re-inits restart
                                // the stream. Clearing lastImageMs means the watchdog's first
                                // check, 10 s later, restarts the stream unless a frame has
                                // arrived by then.
                                streamStarted.set(true);
                                streamRequested.set(true);
                                lastStreamChangeMs.set(SystemClock.elapsedRealtime());
                                lastImageMs.set(-1);
                                UvcDevApi.getInstance().setUvcImageCallback(getImageListener());

                                ares.set(true);

                                scheduleStreamCheck();
                            } catch (Exception e) {
                                e.printStackTrace();

                            } finally {
                                // The VCM code is queued only when the stream ended up running; a
                                // failed start returns earlier with streamStarted false, so
                                // nothing is sent.
                                if (streamStarted.get()) {

                                    setVcmCode();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "startStream runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * streamRequested is cleared at once on the caller's thread, so an init finishing before the
     * queued stop does not start the stream again.
     */
    public void stopStream() {

        if (logEnabled) {
            Log.d(TAG, "stopStream");
        }
        streamRequested.set(false);
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "stopStream runStart");
                        }
                        try {
                            stopStreamInternal();
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "stopStream runCompleted");
                            }
                        }
                    }
                });
    }

    protected void stopUsbManager() {
        if (usbManager != null) {

            usbManager.unregister();
        }
    }

    /**
     * Asks the current StreamFormat for its iris size; null when no format is selected.
     */
    protected Resolution getIrisResolution() {
        StreamFormat handler = this.imageSizeHandler;
        if (handler == null) {
            return null;
        }
        return handler.getIrisResolution();
    }

    public boolean isStreamStarted() {
        return streamStarted.get();
    }

    /**
     * 释放 USB/DLL 资源并复位状态。
     */
    public void release() {
        if (logEnabled) {
            Log.i(TAG, "release");
        }

        if (usbManager != null) {

            usbManager.removeCallback();
            usbManager.destroy();
            stopUsbManager();
            // Clearing the field makes getUsbManager fetch the monitor instance again on the next
            // initModule.
            usbManager = null;
        }

        exitDllAfter(isDeviceReady(), 0);

        resetState(true);
        deviceEventHandler.release();
        // The stream watchdog is not cancelled here; its next run finds the device not READY and
        // cancels itself.
        if (distanceTask != null) {
            distanceTask.cancel(true);
            distanceTask = null;
        }
    }

    /**
     * Applies the filter at once; initModule applies the stored id again when it is positive.
     */
    public void setDeviceFilterXmlId(int filterXmlId) {
        deviceFilterXmlId = filterXmlId;
        applyDeviceFilterXmlId(filterXmlId);
    }

    /**
     * Any nonzero level turns on both Java-side and UvcDevApi logging, and 0 turns both off. The
     * level goes to SetLog, while SetModuleLoggerLevel in onDllInitialized uses the logLevel
     * field.
     */
    public void setLogLevel(int level) {
        logEnabled = level != 0;
        getUsbManager().setLogEnabled(logEnabled);
        UvcDevApi.getInstance().SetLog(logEnabled ? 1 : 0, level);
    }

    /**
     * Always clears device-bound state: state, device references, resolutions, stream format and
     * capabilities. With all true it also restores the user settings to their defaults and drops
     * listeners and callbacks; imageMirror, eyeMirror, afMode, streamRequested and the two dual
     * callbacks are kept even then.
     */
    protected void resetState(boolean all) {
        state = DeviceState.DETACHED;
        supportedResolutionFps = null;
        connectDevice = null;
        reconnectDevice = null;
        resolutionFps = null;
        irEchoResolution = null;
        imageSizeHandler = null;
        deviceCapabilities.reset();

        if (all) {
            vcmCode = DEFAULT_VCM_CODE;
            irAutoBrightness = DEFAULT_IR_AUTO;
            leftBrightness = DEFAULT_LEFT_BRIGHTNESS;
            rightBrightness = DEFAULT_RIGHT_BRIGHTNESS;
            imageOrientation = DEFAULT_IMAGE_ORIENTATION;

            initializing.set(false);
            streamStarted.set(false);
            irBrightnessSet.set(false);
            firmwareUpdating.set(false);
            // The next getUsbListener call builds a new listener, which initModule then installs.
            usbListener = null;
            deviceEventListener = null;
            imageListener = null;
            imageCallback = null;
            irImageCallback = null;
            irisCallback = null;
            eyeCallback = null;
            distanceCallback = null;
        }
    }

    protected void setImageCallbackEnabled(boolean enabled) {
        imageCallbackEnabled.set(enabled);
    }

    protected void applyDeviceFilterXmlId(int filterXmlId) {
        if (logEnabled) {
            Log.d(TAG, "setDeviceFilterXmlId " + filterXmlId);
        }
        getUsbManager().setDeviceFilterXmlId(filterXmlId);
    }

    public DeviceInfo getConnectDevice() {
        return connectDevice;
    }

    // 执行 DLL 相关任务（线程内不可并发执行 DLL）
    protected void submitTask(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        boolean trace = logEnabled && traceEnabled;
        if (!trace) {
            executor.submit(runnable);
            return;
        }

        executor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "submitRunnable runStart");
                        try {

                            runnable.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Log.d(TAG, "submitRunnable runCompleted");
                        }
                    }
                });
    }

    /**
     * Tells the event listener that the DLL is ready for this vid and pid.
     */
    protected void notifyDeviceReady(int vid, int pid) {
        com.zalsario.athu200an.athu200ab.TouchCallback eventListener = deviceEventListener;
        if (eventListener != null) {
            eventListener.onMoved(vid, pid);
        }
    }

    // 更新 VCM 值并重新设置
    protected void updateVcmCode(int code) {
        if (vcmCode == code) {
            return;
        }
        vcmCode = code;
        vcmCodeDirty.set(true);
        setVcmCode();
    }

    /**
     * Returns to the manual default brightness and resends; it does nothing if the flag is already
     * clear.
     */
    protected void clearIrBrightnessDirty() {
        if (!irBrightnessSet.get()) {
            return;
        }
        irBrightnessSet.set(false);
        scheduleIrBrightnessUpdate();
    }

    // DLL 退出
    protected void exitDll() {
        if (logEnabled) {
            Log.d(TAG, "exitDll start");
        }

        UvcDevApi.getInstance().ExitDll();
        deviceCapabilities.reset();
        if (state == DeviceState.READY) {
            state = DeviceState.CONNECTED;
        }
        if (streamStarted.get()) {
            streamStarted.set(false);
        }
        if (logEnabled) {
            Log.d(TAG, "exitDll completed");
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 初始化 DLL，成功后应用设备配置。
    protected void initDll(final int vid, final int pid) {

        if (initializing.get()) {
            return;
        }
        // With isDeviceReady false, isDeviceConnected can only be true for state CONNECTED with a
        // device set.
        if (!(isDeviceConnected() && !isDeviceReady())) {
            return;
        }
        try {

            // Set for the whole attempt and cleared in the finally block, even when
            // onDllInitialized throws.
            initializing.set(true);
            boolean isSucceed = false;
            try {

                int count = 0;
                int ret = -1;
                deviceCapabilities.reset();
                if (logEnabled) {
                    Log.d(TAG, "initDll start");
                }
                for (int i = 0; i < 5; i++) {
                    count = i + 1;
                    ret = UvcDevApi.getInstance().InitDll();
                    isSucceed = ret == 0;
                    if (isSucceed) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    exitDll();
                    if (!isDeviceConnected()) {
                        break;
                    }
                }
                if (logEnabled) {
                    Log.d(TAG, "initDll isSucceed:" + isSucceed + ",count:" + count + ",ret:" + ret);
                }
            } catch (Exception ignored) {
            }
            if (isDeviceConnected()) {

                // Stamped even when every attempt failed, as long as the device is still
                // connected.
                openTimeMs = SystemClock.elapsedRealtime();
                if (isSucceed) {
                    state = DeviceState.READY;

                    onDllInitialized();

                    notifyDeviceReady(vid, pid);
                }
            } else {
                if (isSucceed) {
                    exitDll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            initializing.set(false);
        }
    }

    /**
     * With no filters, any product with vendor id 0x6188 or 0x8001 passes; otherwise the vid and
     * pid must both equal one filter entry, so a filter for vid 0x6188 with pid 1 rejects vid
     * 0x6188 with pid 2.
     */
    protected boolean isSupportDevice(int vendorId, int productId) {
        List<com.zalsario.athu200aq.UsbDeviceFilter> supportDevices =
                getUsbManager().getDeviceFilters();
        if (supportDevices == null || supportDevices.isEmpty()) {
            return (vendorId == 0x6188
                    || vendorId == 0x8001);
        }
        for (com.zalsario.athu200aq.UsbDeviceFilter device : supportDevices) {
            if (device == null) {
                continue;
            }
            if (device.vendorId == vendorId && device.productId == productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls StopStream only when the stream is marked started, then stamps lastStreamChangeMs and
     * clears lastImageMs; streamStarted is cleared either way. It returns whether StopStream was
     * called and runs on the caller's thread, which is the worker except when updateFirmware is
     * called directly.
     */
    private boolean stopStreamInternal() {
        boolean stopped = false;
        if (streamStarted.get()) {
            if (logEnabled) {
                Log.d(TAG, "stopStream start");
            }

            UvcDevApi.getInstance().StopStream();
            if (logEnabled) {
                Log.d(TAG, "stopStream completed");
            }
            lastStreamChangeMs.set(SystemClock.elapsedRealtime());
            lastImageMs.set(-1);
            stopped = true;
        }
        streamStarted.set(false);
        return stopped;
    }

    // 拔插事件回调处理
    protected void onDeviceDetach(UsbDevice usbDevice) {
        int vid = usbDevice.getVendorId();
        int pid = usbDevice.getProductId();
        int deviceId = usbDevice.getDeviceId();
        boolean isSupport = isSupportDevice(vid, pid);
        if (logEnabled) {
            Log.d(
                    TAG,
                    "onDeviceDetach vid:" + vid + ",pid:" + pid + ",deviceId:" + deviceId + ",isSupportDevice:" + isSupport);
        }
        if (!isSupport) {
            return;
        }
        DeviceInfo connectDevice = this.connectDevice;
        if (connectDevice == null
                || (connectDevice.getVid() == vid
                && connectDevice.getPid() == pid
                && connectDevice.getDeviceId() == deviceId)) {
            state = DeviceState.DETACHED;
        }
        com.zalsario.athu200an.athu200ab.TouchCallback listener = deviceEventListener;
        if (listener != null) {
            listener.onClicked(vid, pid);
        }
    }

    /**
     * For the current device it marks the stream stopped, exits the DLL inline if READY, then sets
     * DISCONNECTED and clears the device, descriptor, resolution list, stream format and
     * capabilities. For any other supported device the state is untouched, but onCancelled still
     * goes out.
     */
    protected void onDeviceDisconnect(
            UsbDevice usbDevice, com.zalsario.athu200aq.UsbControlBlock controlBlock) {
        int vid = usbDevice.getVendorId();
        int pid = usbDevice.getProductId();

        int deviceId = usbDevice.getDeviceId();
        boolean isSupport = isSupportDevice(vid, pid);
        if (logEnabled) {
            Log.d(
                    TAG,
                    "onDeviceDisconnect vid:"
                            + vid
                            + ",pid:"
                            + pid
                            + ",deviceId:"
                            + deviceId
                            + ",isSupportDevice:"
                            + isSupport);
        }
        if (!isSupport) {

            return;
        }
        DeviceInfo deviceInfo = this.connectDevice;
        if (deviceInfo != null) {
            int connectedVid = deviceInfo.getVid();
            int connectedPid = deviceInfo.getPid();
            int connectedDeviceId = deviceInfo.getDeviceId();
            if (logEnabled) {
                Log.d(
                        TAG,
                        "onDeviceDisconnect connectDevice vid:"
                                + connectedVid
                                + ",pid:"
                                + connectedPid
                                + ",deviceId:"
                                + connectedDeviceId
                                + ",isReady:"
                                + isDeviceReady());
            }
            if (connectedVid == vid && connectedPid == pid && connectedDeviceId == deviceId) {

                // Cleared before the exit because exitDll only runs when READY, and a CONNECTED
                // device with a stream flag would otherwise keep it.
                streamStarted.set(false);
                exitDllAfter(isDeviceReady(), 0);
                state = DeviceState.DISCONNECTED;
                connectDevice = null;
                usbFileDescriptor = -1;
                supportedResolutionFps = null;
                imageSizeHandler = null;
                deviceCapabilities.reset();
            }
        }
        com.zalsario.athu200an.athu200ab.TouchCallback listener = deviceEventListener;
        if (listener != null) {
            listener.onCancelled(vid, pid);
        }
    }

    // 初始化 DLL（同步执行或提交到任务线程）
    protected void initDllAsync(final boolean sync) {
        final DeviceInfo deviceInfo = connectDevice;
        if (deviceInfo == null) {
            return;
        }
        if (isDeviceReady()) {

            return;
        }
        if (sync) {
            if (!initializing.get()) {

                initDll(deviceInfo.getVid(), deviceInfo.getPid());
            } else {
                // An init that ends after 400 ms releases the loop within about 450 ms; one that
                // never ends releases it after 1500 ms with the device still not ready.
                long startTime = SystemClock.elapsedRealtime();
                while (true) {
                    if (!(initializing.get()
                            && SystemClock.elapsedRealtime() - startTime < 1500)) {
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        if (initializing.get()) {
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "initDll runStart");
                        }
                        try {
                            initDll(deviceInfo.getVid(), deviceInfo.getPid());

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "initDll runCompleted");
                            }
                        }
                    }
                });
    }

    // 延迟退出 DLL
    protected void exitDllAfter(boolean needExit, final long delay) {
        if (!needExit) {
            return;
        }
        if (logEnabled) {
            Log.d(TAG, "exitDll");
        }
        if (delay <= 0) {
            exitDll();
            return;
        }
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "exitDll runStart");
                        }
                        try {
                            try {
                                Thread.sleep(delay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            exitDll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "exitDll runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * Only runs while READY. For type 0x03E9, which is 1001, the value toImageType gives a raw
     * type 0, the requested size is used for both image and UVC sizes; other types ask
     * GetStreamInfo and, on failure, keep the fields of a new stream_info. The current format
     * stays while it still matches; otherwise the candidates are scanned and NormalFormat is the
     * fallback.
     */
    protected void updateStreamInfo(int imgWidth, int imgHeight, int imageType) {

        if (!isDeviceReady()) {
            return;
        }
        stream_info streamInfo = new stream_info();
        if (imageType == 0x03E9) {
            streamInfo.img_width = imgWidth;
            streamInfo.img_height = imgHeight;

            streamInfo.uvc_width = imgWidth;
            streamInfo.uvc_height = imgHeight;
        } else {

            try {
                UvcDevApi.getInstance().GetStreamInfo(imgWidth, imgHeight, streamInfo);
            } catch (Exception e) {

                if (logEnabled) {
                    Log.e(TAG, "GetStreamInfo error:" + e.getMessage());
                }
            }
        }

        // A format that no longer fits the new stream info is dropped, so the scan below picks
        // again.
        if (imageSizeHandler != null && !imageSizeHandler.matchesStreamInfo(streamInfo, imageType)) {
            imageSizeHandler = null;
        }
        if (imageSizeHandler != null) {

            return;
        }
        for (StreamFormat handler : imageSizeHandlers) {
            if (handler == null) {
                continue;
            }
            if (handler.matchesStreamInfo(streamInfo, imageType)) {
                imageSizeHandler = handler;
                break;
            }
        }
        if (imageSizeHandler != null) {
            if (logEnabled) {
                Log.d(TAG, "SpecialImageSize :" + imageSizeHandler.getName());
            }
        } else {
            // Built with isIrEchoEnabled, so a subclass must have overridden it before a
            // resolution is set.
            this.imageSizeHandler =
                    new com.zalsario.athu200ap.athu200aa.athu200af.NormalFormat(
                            isIrEchoEnabled(), streamInfo, imageType);
        }
    }

    /**
     * A raw type 0 becomes 1001 and anything else becomes 1, so a raw 3 gives 1.
     */
    protected int toImageType(int imageType) {
        if (imageType == 0) {
            return 1001;
        }
        return 1;
    }

    /**
     * Inverse test of toImageType: 1001 gives 0 and every other value gives 1.
     */
    protected int toMjpegFlag(int imageType) {
        if (imageType == 1001) {
            return 0;
        }
        return 1;
    }

    /**
     * Hook called on the worker with each distance reading before distanceCallback receives it.
     */
    protected void onDistanceUpdated(int distance) {
    }

    /**
     * Cancels any previous poll, then schedules one only when distance is supported, a callback is
     * set and the device is READY. The first poll comes after 1000 ms and each later one
     * distanceIntervalMs after the previous ends; the interval is read once here. A callback set
     * before init starts polling when onDllInitialized calls this again.
     */
    private void scheduleDistanceTask() {
        if (distanceTask != null) {
            if (!distanceTask.isCancelled()) {
                distanceTask.cancel(true);
            }
            distanceTask = null;
        }
        if (!isDistanceSupported()) {
            return;
        }
        if (distanceCallback == null) {
            return;
        }
        if (!isDeviceReady()) {
            return;
        }
        if (executor == null) {
            return;
        }
        long intervalMs = distanceIntervalMs.get();
        distanceTask =
                executor.scheduleWithFixedDelay(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (logEnabled && traceEnabled) {
                                    Log.d(TAG, "getDistance runStart");
                                }

                                try {
                                    if (!isDistanceSupported()) {
                                        return;
                                    }
                                    // setDistanceCallback(null) cancels the task outright; this
                                    // check covers a run already in progress.
                                    if (distanceCallback == null) {
                                        return;
                                    }
                                    if (!isDeviceReady()) {
                                        return;
                                    }

                                    int distance = UvcDevApi.getInstance().GetDis();
                                    onDistanceUpdated(distance);

                                    distanceCallback.onDistance(distance);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                } finally {

                                    if (logEnabled && traceEnabled) {
                                        Log.d(TAG, "getDistance runCompleted");
                                    }
                                }
                            }
                        },
                        1000,
                        intervalMs,
                        TimeUnit.MILLISECONDS);
    }

    /**
     * Ignores unsupported devices. With no current device the state becomes ATTACHED. With one,
     * the connectable list is scanned for entries with the same vid and pid; the first becomes the
     * reconnect candidate. If none shares the deviceId, the connection counts as gone: the DLL is
     * exited if READY and connectDevice is cleared. Connected as id 5 and listed again as id 7
     * means exit, clear and connectDevice with id 7.
     */
    protected void onDeviceAttach(UsbDevice usbDevice) {
        int vid = usbDevice.getVendorId();
        int pid = usbDevice.getProductId();
        int deviceId = usbDevice.getDeviceId();
        boolean isSupport = isSupportDevice(vid, pid);
        if (logEnabled) {
            Log.d(
                    TAG,
                    "onDeviceAttach vid:" + vid + ",pid:" + pid + ",deviceId:" + deviceId + ",isSupportDevice:" + isSupport);
        }
        if (!isSupport) {
            return;
        }
        List<DeviceInfo> deviceList = getConnectableDevices();
        DeviceInfo connectedDevice = this.connectDevice;
        DeviceInfo previousDevice = null;
        if (connectedDevice == null) {
            state = DeviceState.ATTACHED;
        } else {
            if (logEnabled) {
                Log.d(
                        TAG,
                        "onDeviceAttach connectDevice vid:"
                                + connectedDevice.getVid()
                                + ",pid:"
                                + connectedDevice.getPid());
            }
            boolean isConnected = false;
            if (deviceList != null && deviceList.size() > 0) {
                for (DeviceInfo device : deviceList) {
                    if (device == null) {
                        continue;
                    }
                    int deviceVid = device.getVid();
                    int devicePid = device.getPid();
                    int listDeviceId = device.getDeviceId();
                    if (device.getVid() == connectedDevice.getVid()
                            && devicePid == connectedDevice.getPid()) {
                        // Only the first matching entry is kept as the candidate; when the current
                        // device is still listed, the first same vid and pid entry is still passed
                        // to connectDevice below.
                        if (previousDevice == null) {
                            previousDevice = new DeviceInfo(deviceVid, devicePid, listDeviceId);
                        }
                        if (device.getDeviceId() == connectedDevice.getDeviceId()) {
                            isConnected = true;
                        }
                    }
                }
            }
            if (!isConnected) {
                exitDllAfter(isDeviceReady(), 0);
                connectDevice = null;
            }
        }
        com.zalsario.athu200an.athu200ab.TouchCallback eventListener = deviceEventListener;
        if (eventListener != null) {
            eventListener.onPressed(vid, pid);
        }

        // When no current device gave a candidate, the device remembered by onDeviceConnected is
        // looked for by vid and pid only, so a changed deviceId still matches.
        DeviceInfo reconnectDevice = this.reconnectDevice;
        if (previousDevice == null && reconnectDevice != null) {
            if (deviceList != null && deviceList.size() > 0) {
                for (DeviceInfo device : deviceList) {
                    if (device == null) {
                        continue;
                    }
                    int deviceVid = device.getVid();
                    int devicePid = device.getPid();
                    int listDeviceId = device.getDeviceId();
                    if (device.getVid() == reconnectDevice.getVid()
                            && devicePid == reconnectDevice.getPid()) {
                        if (previousDevice == null) {
                            previousDevice = new DeviceInfo(deviceVid, devicePid, listDeviceId);
                        }
                    }
                }
            }
        }

        if (previousDevice != null) {

            connectDevice(previousDevice);
        }
    }

    /**
     * Clears reconnectDevice, then queues a task that looks for an exact vid, pid and deviceId
     * match among findUsbDevices and calls requestPermission on it; hasPermission is only logged.
     * onDeviceConnected is driven by the UsbMonitor callback, not by this method.
     */
    public void connectDevice(final DeviceInfo device) {
        if (device == null) {
            return;
        }
        reconnectDevice = null;
        submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "connectDevice runStart");
                        }
                        try {

                            List<UsbDevice> deviceList = findUsbDevices();
                            if (logEnabled) {
                                Log.d(
                                        TAG,
                                        "connectDevice deviceList:"
                                                + (deviceList == null ? 0 : deviceList.size()));
                            }
                            if (deviceList == null || deviceList.size() == 0) {
                                return;
                            }

                            int vid = device.getVid();
                            int pid = device.getPid();
                            int deviceId = device.getDeviceId();
                            UsbDevice connectedDevice = null;
                            for (UsbDevice usbDevice : deviceList) {
                                if (vid != usbDevice.getVendorId()
                                        || pid != usbDevice.getProductId()
                                        || deviceId != usbDevice.getDeviceId()) {
                                    continue;
                                }

                                connectedDevice = usbDevice;
                                break;
                            }
                            if (logEnabled) {
                                Log.d(TAG, "connectDevice isConnected:" + (connectedDevice != null));
                            }
                            if (connectedDevice == null) {
                                return;
                            }
                            try {

                                boolean hasPermission = getUsbManager().hasPermission(connectedDevice);

                                if (logEnabled) {
                                    Log.d(
                                            TAG,
                                            "connectDevice vid:"
                                                    + connectedDevice.getVendorId()
                                                    + ",pid:"
                                                    + connectedDevice.getProductId()
                                                    + ",deviceId:"
                                                    + connectedDevice.getDeviceId()
                                                    + ",hasPermission:"
                                                    + hasPermission);
                                }
                                getUsbManager().requestPermission(connectedDevice);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "connectDevice runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * Ignores unsupported devices and a repeat connection of the current device. For a different
     * device the current DLL session is exited inline with needExit true. It then records the new
     * device as both current and reconnect target, passes the descriptor, notifies onReleased and
     * queues an async init.
     */
    protected void onDeviceConnected(
            UsbDevice usbDevice, com.zalsario.athu200aq.UsbControlBlock controlBlock) {
        int vid = usbDevice.getVendorId();
        int pid = usbDevice.getProductId();
        int deviceId = usbDevice.getDeviceId();
        boolean isSupport = isSupportDevice(vid, pid);
        if (logEnabled) {
            Log.d(
                    TAG,
                    "onDeviceConnected vid:"
                            + vid
                            + ",pid:"
                            + pid
                            + ",deviceId:"
                            + deviceId
                            + ",isSupportDevice:"
                            + isSupport);
        }
        if (!isSupport) {
            return;
        }
        DeviceInfo connectedDevice = this.connectDevice;
        if (connectedDevice != null) {
            if (connectedDevice.getVid() == vid
                    && connectedDevice.getPid() == pid
                    && connectedDevice.getDeviceId() == deviceId) {
                if (logEnabled) {
                    Log.d(TAG, "onDeviceConnected already connected");
                }
                return;
            }

            if (connectedDevice.getVid() != vid
                    || connectedDevice.getPid() != pid
                    || connectedDevice.getDeviceId() != deviceId) {
                // needExit true calls exitDll even when the old device never reached READY; state
                // is overwritten with CONNECTED right after.
                exitDllAfter(true, 0);
            }
        }
        state = DeviceState.CONNECTED;
        this.connectDevice = new DeviceInfo(vid, pid, deviceId);
        reconnectDevice = new DeviceInfo(vid, pid, deviceId);
        try {
            int fileDescriptor = controlBlock.getFileDescriptor();
            usbFileDescriptor = fileDescriptor;
            // A descriptor of zero or below is recorded but not passed on to UvcDevApi.
            if (fileDescriptor > 0) {
                UvcDevApi.getInstance().SetUVCFileDescriptor(fileDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (logEnabled) {
                Log.d(
                        TAG,
                        "onDeviceConnected vid:"
                                + vid
                                + ",pid:"
                                + pid
                                + ",deviceId:"
                                + deviceId
                                + ",fileDescriptor:"
                                + usbFileDescriptor);
            }
        }
        com.zalsario.athu200an.athu200ab.TouchCallback eventListener = deviceEventListener;
        if (eventListener != null) {
            eventListener.onReleased(vid, pid);
        }

        initDllAsync(false);
    }

    // 图像数据处理与回调分发；回调返回 false 时由接收方负责回收图像
    protected void onImageReceived(imgDiscInfos info) {
        // Stamped before any other check, so the watchdog counts frames that arrive with no format
        // selected or an empty buffer.
        lastImageMs.set(SystemClock.elapsedRealtime());
        StreamFormat handler = this.imageSizeHandler;
        if (handler == null) {
            return;
        }
        com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo imageData = null;
        try {
            byte[] data = info.StreamBuf;
            if (data == null || data.length == 0) {
                return;
            }
            int streamSize = info.StreamSize;
            if (streamSize <= 0) {
                return;
            }
            int imgWidth = info.imgWidth;
            int imgHeight = info.imgHeight;
            int imageType = handler.getStreamType();
            deveye_info leftEyeInfo = info.leftEyeInfo;
            deveye_info rightEyeInfo = info.rightEyeInfo;
            boolean isMjpeg = imageType == 0x03E9;
            // Taken from a pool and recycled in the outer finally after every callback has
            // returned.
            imageData = com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo.obtain();
            imageData.setData(data);

            // Stream type, byte count and MjpegSplitPos are stored through setRotation,
            // setFrameIndex and setVcmCode respectively.
            imageData.setRotation(imageType);
            imageData.setFrameIndex(streamSize);
            imageData.setWidth(imgWidth);
            imageData.setHeight(imgHeight);

            // An eye counts as valid only for a non-MJPEG frame: have_left_eye 1 with type 1001
            // gives mirrored false, with type 1 gives true; the eye info is stored either way.
            if (info.have_left_eye == 1) {
                imageData.setMirrored(!isMjpeg);
                imageData.setEyeInfo(info.leftEyeInfo);
            }
            if (info.have_right_eye == 1) {
                imageData.setFlipped(!isMjpeg);
                imageData.setOtherEyeInfo(info.rightEyeInfo);
            }
            imageData.setVcmCode(info.MjpegSplitPos);
            // releaseFrame is called before any dispatch when isIrEchoDisabled returns true.
            if (isIrEchoDisabled()) {
                handler.releaseFrame(imageData);
            }

            boolean leftEyeValid = imageData.isMirrored();
            boolean rightEyeValid = imageData.isFlipped();
            com.zalsario.module.callback.OnDualIrEchoSizeCallback imageCallback = this.imageCallback;
            // Requires the enable flag, a callback and isReceiveImage; the eye flags are passed as
            // 1 or 0 and the second argument is null.
            if (imageCallbackEnabled.get()
                    && imageCallback != null
                    && imageCallback.isReceiveImage()) {
                IrImage eyeImageData = handler.getIrImage(imageData);
                if (eyeImageData != null) {
                    // Starting at true means an exception in the callback still recycles the
                    // image.
                    boolean recycle = true;
                    try {
                        if (imageCallback.isReceiveImage()) {
                            recycle = imageCallback.onIrEcho(eyeImageData, null, leftEyeValid ? 1 : 0, rightEyeValid ? 1 : 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (recycle) {
                            eyeImageData.recycle();
                        }
                    }
                }
            }

            // Both detach values are read once, so every callback for this frame uses the same
            // pair.
            if (isInitialized()) {
                int irEchoDetachValue = irEchoValue.get();
                int irisDetachValue = irisValue.get();

                // isIrEchoEnabled false selects the single IR and iris callbacks; true selects the
                // dual ones below.
                if (!isIrEchoEnabled()) {
                    com.zalsario.module.callback.OnIrEchoCallback irEchoCallback = irImageCallback;
                    if (irEchoCallback != null && irEchoCallback.isReceiveImage()) {
                        IrImage irEchoData = null;
                        boolean recycle = true;
                        try {
                            irEchoData = handler.getIrImage(imageData, irEchoDetachValue);
                            if (irEchoData != null && isInitialized() && irEchoCallback.isReceiveImage()) {
                                recycle = irEchoCallback.onIrEcho(irEchoData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (recycle && irEchoData != null) {
                                irEchoData.recycle();
                            }
                        }
                    }

                    com.zalsario.module.callback.OnIrisCallback irisCallback = this.irisCallback;
                    if (irisCallback != null && irisCallback.isReceiveImage()) {
                        IrisImage leftIrisData = null;
                        IrisImage rightIrisData = null;
                        boolean recycle = true;
                        try {
                            boolean mirror = eyeMirror.get();
                            try {
                                // An eye image is extracted when that eye was reported valid, when
                                // iris is enabled, or when handler.isEnabled() is true.
                                if (leftEyeValid || isIrisEnabled() || handler.isEnabled()) {
                                    // The left eye uses getIrisImageAlt and the right eye
                                    // getIrisImage, both with the mirror flag read once above.
                                    leftIrisData = handler.getIrisImageAlt(imageData, irisDetachValue, mirror);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (rightEyeValid || isIrisEnabled() || handler.isEnabled()) {
                                    rightIrisData = handler.getIrisImage(imageData, irisDetachValue, mirror);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Called even when one or both images are null.
                                handler.updateEyeInfo(leftIrisData, rightIrisData, leftEyeInfo, rightEyeInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (irisCallback.isReceiveImage() && isInitialized()) {
                                // Two images give the two-argument call and one image the
                                // one-argument call; with none, nothing is called and nothing
                                // needs recycling.
                                if (leftIrisData != null && rightIrisData != null) {
                                    recycle = irisCallback.onIris(leftIrisData, rightIrisData);
                                } else if (leftIrisData != null) {
                                    recycle = irisCallback.onIris(leftIrisData);
                                } else if (rightIrisData != null) {
                                    recycle = irisCallback.onIris(rightIrisData);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (recycle) {
                                if (leftIrisData != null) {
                                    leftIrisData.recycle();
                                }
                                if (rightIrisData != null) {
                                    rightIrisData.recycle();
                                }
                            }
                        }
                    }
                } else {
                    // Dual IR path: a cropped and a wide IR image are taken, and the callback runs
                    // when at least one exists, so it can receive a null.
                    OnDualIrEchoCallback irEchoCallback = this.dualIrEchoCallback;
                    if (irEchoCallback != null && irEchoCallback.isReceiveImage()) {
                        IrImage irEchoData = null;
                        IrImage irRightEchoData = null;
                        boolean recycle = true;
                        try {
                            irEchoData = handler.getIrImageCrop208(imageData, irEchoDetachValue);
                            irRightEchoData = handler.getWideIrImage(imageData, irEchoDetachValue);
                            if ((irEchoData != null || irRightEchoData != null)
                                    && isInitialized()
                                    && irEchoCallback.isReceiveImage()) {
                                recycle = irEchoCallback.onIrEcho(irEchoData, irRightEchoData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (recycle) {
                                if (irEchoData != null) {
                                    irEchoData.recycle();
                                }
                                if (irRightEchoData != null) {
                                    irRightEchoData.recycle();
                                }
                            }
                        }
                    }

                    OnDualIrisCallback dualIrisCallback = this.dualIrisCallback;
                    if (dualIrisCallback != null && dualIrisCallback.isReceiveImage()) {
                        IrisImage irisImage = null;
                        IrisImage rightIrisData = null;
                        boolean recycle = true;
                        try {
                            // Dual iris path: the left image comes from getEyeIrisImage and the
                            // right from getIrisImage, both without a mirror flag, and either may
                            // be null in the callback.
                            if (leftEyeValid || isIrisEnabled() || handler.isEnabled()) {
                                irisImage = handler.getEyeIrisImage(imageData, irisDetachValue);
                            }
                            if (rightEyeValid || isIrisEnabled() || handler.isEnabled()) {
                                rightIrisData = handler.getIrisImage(imageData, irisDetachValue);
                            }
                            if ((irisImage != null || rightIrisData != null)
                                    && isInitialized()
                                    && dualIrisCallback.isReceiveImage()) {
                                recycle = dualIrisCallback.onIris(irisImage, rightIrisData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (recycle) {
                                if (irisImage != null) {
                                    irisImage.recycle();
                                }
                                if (rightIrisData != null) {
                                    rightIrisData.recycle();
                                }
                            }
                        }
                    }
                }
            }

            // Result images depend on the RGB capability; getResult is called with 1 as its second
            // argument.
            if (isEyeSupported()) {
                com.zalsario.module.callback.OnResultCallback eyeCallback = this.eyeCallback;
                if (eyeCallback != null && eyeCallback.isReceiveImage()) {
                    com.zalsario.athu200ac.athu200ab.FrameData eyeImage = null;
                    boolean release = true;
                    try {
                        eyeImage = handler.getResult(imageData, 1);
                        if (eyeImage != null && isEyeSupported() && eyeCallback.isReceiveImage()) {
                            release = eyeCallback.onResult(eyeImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (release && eyeImage != null) {
                            eyeImage.recycle();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // handler.reset also runs for frames with an empty buffer or size, since those return
            // inside the try; only a missing format skips it.
            if (imageData != null) {
                imageData.recycle();
            }
            handler.reset();
        }
    }

    /**
     * Plain field write; events already in progress may still use the previous listener.
     */
    public void setDeviceEventListener(com.zalsario.athu200an.athu200ab.TouchCallback listener) {
        deviceEventListener = listener;
    }

    /**
     * Each of these setters only writes the field; the next frame picks up the new callback.
     */
    protected void setImageCallback(com.zalsario.module.callback.OnDualIrEchoSizeCallback callback) {
        imageCallback = callback;
    }

    protected void setIrCallback(com.zalsario.module.callback.OnIrEchoCallback callback) {
        irImageCallback = callback;
    }

    protected void setIrisCallback(com.zalsario.module.callback.OnIrisCallback callback) {
        irisCallback = callback;
    }

    protected void setDualIrEchoCallback(OnDualIrEchoCallback callback) {
        dualIrEchoCallback = callback;
    }

    protected void setDualIrisCallback(OnDualIrisCallback callback) {
        dualIrisCallback = callback;
    }

    /**
     * Reschedules the poll at once, so null cancels it and a new callback starts it only if the
     * device is READY.
     */
    protected void setDistanceCallback(com.zalsario.module.callback.OnDistanceCallback callback) {
        distanceCallback = callback;
        scheduleDistanceTask();
    }

    // 固件升级
    private int updateFirmwareInternal(
            final String filePath, boolean checkUpdating, boolean readPackageInfo) {

        if (logEnabled) {
            Log.d(
                    TAG,
                    "updateFirmware filePath:"
                            + filePath
                            + ",isUpdatingFirmware:"
                            + firmwareUpdating.get()
                            + ",isConnected:"
                            + isDeviceConnected()
                            + ",isInit:"
                            + isDeviceReady());
        }

        if (checkUpdating && firmwareUpdating.get()) {
            return 100004;
        }
        // The 100004 return above comes before the try, so it leaves another update's flag set;
        // from here on the finally clears it on every path.
        firmwareUpdating.set(true);

        try {
            if (!isDeviceReady()) {
                return 100001;
            }
            if (TextUtils.isEmpty(filePath)) {
                return 100002;
            }
            File file = new File(filePath);
            if (logEnabled) {
                Log.d(TAG, "updateFirmware fileExist:" + file.exists());
            }
            if (!file.exists()) {
                return 100003;
            }
            // Readiness is checked again after the file checks, since a USB callback can change
            // state meanwhile.
            if (!isDeviceReady()) {
                return 100001;
            }
            if (logEnabled) {
                Log.d(TAG, "updateFirmware start filePath:" + filePath);
            }

            stopStreamInternal();

            // The package's vid and pid are read into a temp directory only for logging and are
            // not compared with the device; the temp path is deleted before and after.
            if (readPackageInfo) {
                File cacheFile = com.zalsario.athu200ab.AppContext.getContext().getExternalFilesDir("temp");
                String tempPath = cacheFile.getAbsolutePath() + File.separator + "moduleFirmware";
                try {
                    com.zalsario.athu200af.FileUtils.delete(tempPath);
                    int[] vidpidResult = new int[2];
                    int fileInfoRet =
                            UvcDevApi.getInstance()
                                    .GetVidPidFromUpdatePackage(filePath, tempPath, vidpidResult);
                    if (logEnabled) {
                        Log.d(
                                TAG,
                                "updateFirmware getFileInfo:"
                                        + fileInfoRet
                                        + ",result:"
                                        + Arrays.toString(vidpidResult));
                    }
                    int firmwareVid = vidpidResult[0];
                    int firmwarePid = vidpidResult[1];
                    if (logEnabled) {
                        Log.d(TAG, "updateFirmware firmwareVid:" + firmwareVid + ",firmwarePid:" + firmwarePid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    com.zalsario.athu200af.FileUtils.delete(tempPath);
                }
            }

            int ret = UvcDevApi.getInstance().UpdateFile(filePath);
            if (logEnabled) {
                Log.d(TAG, "updateFirmware ret:" + ret);
            }
            return ret;
        } finally {
            firmwareUpdating.set(false);
        }
    }

    /**
     * Runs on the caller's thread and blocks until UpdateFile returns; a request made while
     * another update is flagged gets 100004.
     */
    public int updateFirmware(String filePath) {

        return updateFirmwareInternal(filePath, true, true);
    }

    /**
     * Sets the flag before queuing, so a second request fails at once with 100004, and passes
     * checkUpdating false because the flag is already this request's own. An exception reports -1;
     * a result of 0 reports success and any other value failure.
     */
    public void updateFirmwareAsync(final String filePath, final OnUpdateFirmwareCallback callback) {
        if (firmwareUpdating.get()) {
            if (callback != null) {
                callback.updateFailed(100004);
            }
            return;
        }
        firmwareUpdating.set(true);

        submitTask(
                new Runnable() {
                    @Override
                    public void run() {

                        if (logEnabled && traceEnabled) {
                            Log.d(TAG, "updateFirmwareSync runStart");
                        }
                        try {

                            int result = -1;
                            try {
                                result = updateFirmwareInternal(filePath, false, true);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.updateFailed(result);
                                }
                                return;
                            }
                            if (callback != null) {
                                if (result == 0) {
                                    callback.updateSucceed();
                                } else {
                                    callback.updateFailed(result);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (logEnabled && traceEnabled) {
                                Log.d(TAG, "updateFirmwareSync runCompleted");
                            }
                        }
                    }
                });
    }

    /**
     * Stores the values and resends, but while irBrightnessSet is false the send uses the manual
     * default, so setIrBrightness(true, 50, 60) only takes effect after markIrBrightnessDirty.
     */
    protected void setIrBrightness(boolean isAuto, int leftBrightness, int rightBrightness) {
        irAutoBrightness = isAuto;
        this.leftBrightness = leftBrightness;
        this.rightBrightness = rightBrightness;

        if (logEnabled) {
            Log.d(
                    TAG,
                    "setIrBrightness isAuto:"
                            + irAutoBrightness
                            + ",leftBrightness:"
                            + this.leftBrightness
                            + ",rightBrightness:"
                            + this.rightBrightness);
        }

        scheduleIrBrightnessUpdate();
    }

    /**
     * Accepts a request when a supported entry has the same width, height and image type and an
     * fps at least as high. With 1280x720 at 30 fps and type 1001 supported, 15 fps is accepted
     * and stored as 15, while 60 fps is rejected. On acceptance it updates the stream format (only
     * while READY) and selects an IR size.
     */
    public boolean setResolutionFps(ResolutionFps resolutionFps) {

        List<ResolutionFps> supportResolutionFpsList = getSupportedResolutionFps();
        if (logEnabled) {
            Log.d(
                    TAG,
                    "setResolutionFps supportResolutionFpsSize:"
                            + (supportResolutionFpsList == null ? 0 : supportResolutionFpsList.size()));
        }
        if (supportResolutionFpsList == null || supportResolutionFpsList.size() == 0) {
            return false;
        }
        int width = resolutionFps.getWidth();
        int height = resolutionFps.getHeight();
        int fps = resolutionFps.getFps();
        int imageType = resolutionFps.getImageType();

        boolean isSupport = false;
        for (ResolutionFps temp : supportResolutionFpsList) {
            if (temp == null) {
                continue;
            }
            if (width != temp.getWidth() || height != temp.getHeight()) {
                continue;
            }
            if (imageType != temp.getImageType()) {
                continue;
            }
            if (fps <= temp.getFps()) {
                isSupport = true;
                break;
            }
        }
        if (isSupport) {

            if (logEnabled) {
                Log.d(
                        TAG,
                        "setResolutionFps width:"
                                + width
                                + ",height:"
                                + height
                                + ",fps:"
                                + fps
                                + ",imageType:"
                                + imageType);
            }
            // A new object is stored, so later changes to the caller's object have no effect.
            this.resolutionFps = new ResolutionFps(width, height, fps, imageType);
            updateStreamInfo(width, height, imageType);

            List<Resolution> irEchoSizeList = getIrEchoResolutions();
            if (logEnabled) {
                Log.d(
                        TAG,
                        "setResolutionFps supportIrEchoSize:"
                                + (irEchoSizeList == null ? 0 : irEchoSizeList.size()));
            }
            if (irEchoSizeList != null && irEchoSizeList.size() > 0) {
                Resolution irEchoResolution = this.irEchoResolution;
                Resolution defaultIRSize = null;
                if (irEchoResolution != null) {
                    for (Resolution size : irEchoSizeList) {
                        if (size == null) {
                            continue;
                        }
                        if (irEchoResolution.getWidth() != size.getWidth()
                                || irEchoResolution.getHeight() != size.getHeight()) {
                            continue;
                        }

                        defaultIRSize = size;
                        break;
                    }
                }
                // Without a previous IR size, or when it is no longer offered, the first offered
                // size is used.
                if (defaultIRSize == null) {
                    defaultIRSize = irEchoSizeList.get(0);
                }

                if (defaultIRSize != null) {
                    setIrEchoResolution(defaultIRSize);
                }
            }
        }
        return isSupport;
    }

    /**
     * The current StreamFormat decides; a copy of the size is stored only when accepted, and false
     * comes back when no format is selected.
     */
    protected boolean setIrEchoResolution(Resolution resolution) {
        StreamFormat handler = this.imageSizeHandler;
        if (handler == null) {
            return false;
        }
        boolean supported = handler.selectResolution(resolution);
        if (supported) {
            irEchoResolution = new Resolution(resolution.getWidth(), resolution.getHeight());
            if (logEnabled) {
                Log.d(
                        TAG,
                        "setIrEchoResolution width:"
                                + resolution.getWidth()
                                + ",height:"
                                + resolution.getHeight());
            }
        }
        return supported;
    }
}
