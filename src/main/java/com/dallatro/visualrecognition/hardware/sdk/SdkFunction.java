/*
 * Wraps the HU200 device SDK for the infrared camera module as a lazily created singleton that
 * sets up the device, forwards callback registrations and control calls, and logs each call with
 * its result. init2 sets the log level, runs initSdk (device filter, lifecycle listener, device
 * init with a motor serial path, and eye-detect config once init completes), then starts gaze
 * tracking, iris recognition and the motor controller. Camera lifecycle events go through one
 * internal listener: it posts the device state to AppContext.viewModel, runs a handle* hook, and
 * then relays the event to an optional external listener. releaseFunction and the static destroy
 * undo this setup.
 */
package com.dallatro.visualrecognition.hardware.sdk;

import android.util.Log;

import com.zalsario.data.result.Result;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.callback.OnInitCallback;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.config.InitConfig;
import com.zalsario.hu200.config.IrEchoDetectInitConfig;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.interfaces.HU200Interface;
import com.zalsario.hu200.listener.OnCameraConnectListener;
import com.zalsario.hu200.listener.OnDistanceListener;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.state.DeviceState;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.hardware.motor.MotorController;
import com.dallatro.visualrecognition.iris.function.IrisRecognitionManager;
import com.dallatro.visualrecognition.gaze2.GazeTrackingManager;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

public class SdkFunction {
    /**
     * Volatile, because getInstance reads it outside the lock in its double-checked creation.
     */
    private static volatile SdkFunction instance;

    public static void log(String message) {
        Log.i("SdkFunction", message);
    }

    /**
     * The instance is released first, which unregisters the listener and closes the camera, and
     * only then is HU200 itself destroyed, followed by gaze, iris and motor teardown. These static
     * teardowns still run when no instance exists.
     */
    public static void destroy() {
        log("xyz add destroy......in");
        if (instance != null) {
            instance.releaseFunction();
            instance = null;
        }
        HU200.destroy();
        GazeTrackingManager.release();
        IrisRecognitionManager.destroyInstance();
        MotorController.destroy();
        log("xyz add destroy......out");
    }

    /**
     * The lock is taken only while the instance is still null, so later calls do not synchronize.
     */
    public static SdkFunction getInstance() {
        if (instance == null) {
            synchronized (SdkFunction.class) {
                if (instance == null) {
                    instance = new SdkFunction();
                }
            }
        }
        return instance;
    }



    /*
     * HU200 是 AIOTDualIrCamera的封装,提供方便的论证情况下的快速初始化.
     * HU200.getInstance().setOnCameraConnectListener 方法设置设备连接状态监听
     * HU200.getInstance().init 方法初始化设备
     * HU200.getInstance().setOnIrEchoEyeDetectCallback 为眼睛检测结果回调
     * HU200.getInstance().initIrEchoEyeDetectConfig 方法配置红外回显眼睛检测功能的工作参数
     * HU200.getInstance().setIrEchoEyeDetectEnable开启红外回显眼睛检测功能
     */



    /*
     * usage：连续进行高度，距离，人眼检测
     * notice：若要停止工作，单独调用 stopFunctionRunning
	 */
    public Result continueDataOperation3() {
        log("xyz add continueDataOperation......");
        Result ret = HU200.getInstance().continueDataOperation();
        // A null Result is logged as empty text and is passed back to the caller unchanged.
        log("xyz add continueDataOperation......out."+(ret == null ? "":ret.toString()));
        return ret;
    }

    public Result changeFunction2(FunctionType functionType) {
        log("xyz add changeFunction......"+functionType);
        Result ret = HU200.getInstance().changeFunction(functionType);
        log("xyz add changeFunction......in."+(ret == null ? "":ret.toString()));
        return ret;
    }
    /*
     *usage：设置Log日志的输出等级
     */
    public void setLogLevel2(int level) {
        log("xyz add releaseFunction......in.level="+level);
        // The level uses the android.util.Log priority constants, as in init2, which passes
        // Log.INFO.
        HU200.getInstance().setLogLevel(level);
        log("xyz add releaseFunction......out.level="+level);
    }

    /**
     * Runs on attach after updateModuleState. It does nothing in this class, so attach only
     * refreshes the state and relays the event.
     */
    protected void handleCameraAttach(int vid, int pid) {

    }

    /*
     * usage：注册红外回显眼睛检测功能回调
     * callback 检测结果回调
	 */
    public void setIrEchoEyeDetectCallback(OnIrEchoEyeDetectCallback callback) {
        HU200.getInstance().setOnIrEchoEyeDetectCallback(callback);
    }

    /**
     * externalConnectListener is the caller's listener that events are relayed to; connectListener
     * is the internal one built by getCameraConnectListener and registered with HU200.
     */
    protected volatile OnCameraConnectListener externalConnectListener = null, connectListener = null;
    /*
     * usage：注册一个监听器,用于监听非UI层需要执行的相机接入生命周期事件
     * listener 监听器
	 */
    public void setCameraConnectListener(OnCameraConnectListener listener) {
        // The internal listener reads this field on every event, so a new listener takes effect on
        // the next event without registering again with HU200.
        externalConnectListener = listener;
    }

    public void setDistanceListener(OnDistanceListener listener) {
        HU200.getInstance().setOnDistanceListener(listener);
    }
    /*
     * usage：注册红外回显回调,回调最高帧率为30fps
     * callback  回调接口
     */
    public void setIrEchoCallback(OnDualIrEchoCallback callback) {
        HU200.getInstance().setOnIrEchoCallback(callback);
    }

    /*
     * usage：注册眼动跟踪回调
     * callback 回调接口
	 */
    public void setIrisCallback(OnDualIrisCallback callback) {
        HU200.getInstance().setOnIrEyeCallback(callback);
    }

    /*
     * usage：启停红外回显眼睛检测
     * enable  true为启动，false为停止
     */
    public void setIrEchoEyeDetectEnable2(boolean enable) {
        HU200.getInstance().setIrEchoEyeDetectEnable(enable);
    }

    protected void handleCameraConnected(int vid, int pid) {
        
    }

    /**
     * Clears the DLL and firmware version text that updateModuleInfo posted into deviceName and
     * tagText.
     */
    protected void handleCameraDetach(int vid, int pid) {
        log("cameraDetach: 设备已卸载，清空版本信息 in.");
        // The view model may be absent, and in that case nothing is posted.
        final AppViewModel viewModel = AppContext.viewModel;
        if (viewModel != null) {
            viewModel.deviceName.postValue(null);
            viewModel.tagText.postValue(null);
        }
        log("cameraDetach: 设备已卸载，清空版本信息 out.");
    }

    /*
     * usage：获取模块 Dll 的版本号
     */
    public String getIrModuleDllVersion2() {
        log("xyz add getIrModuleDllVersion......in");
        String s = HU200.getInstance().getIrModuleDllVersion();
        log("xyz add getIrModuleDllVersion......out="+s);
        return s;
    }

    /**
     * Same clearing as on detach, so the version text is empty after either a disconnect or a
     * removal.
     */
    protected void handleCameraDisconnect(int vid, int pid) {
        log("cameraDisconnect: 设备已断开，清空版本信息 in.");
        final AppViewModel viewModel = AppContext.viewModel;
        if (viewModel != null) {
            viewModel.deviceName.postValue(null);
            viewModel.tagText.postValue(null);
        }
        log("cameraDisconnect: 设备已断开，清空版本信息 out.");
    }

    /*
     * usage：获取模块固件版本号
     */
    public String getIrModuleFirmwareVersion2() {
        log("xyz add getIrModuleFirmwareVersion......in");
        String s = HU200.getInstance().getIrModuleFirmwareVersion();
        log("xyz add getIrModuleFirmwareVersion......out="+s);
        return s;
    }

    /**
     * Once the module is ready, resets the view model state, sets up gaze and iris authorization,
     * and re-reads version info, because the firmware version can be read only when
     * isIrModuleReady2 is true.
     */
    protected void handleCameraReady(int vid, int pid) {
        log("xyz add cameraReady......in.");
        final AppViewModel viewModel = AppContext.viewModel;
        viewModel.resetState();
        // 设置人眼跟踪权限
        GazeTrackingManager.getInstance().initAuthorization();
        // 设置虹膜注册权限
        IrisRecognitionManager.getInstance().checkAuth();

        updateModuleInfo();
        log("xyz add cameraReady......out.");
    }

    /*
     * usage：获取模块状态
     */
    public DeviceState getIrModuleState2() {
        // Both logs say "in"; a null state is logged as empty text and returned as is.
        log("xyz add getIrModuleState......in.");
        DeviceState s = HU200.getInstance().getIrModuleState();
        log("xyz add getIrModuleState......in."+(s == null ? "":s.toString()));
        return s;
    }

    /*
     * usage：获取当前虹膜分辨率
     * notice: 普通分辨率 detectResolution 宽：640，高：480
	 * 高分辨率高清模式 detectResolution 宽：1280，高：720
	 */
    public Resolution getIrisResolution2() {
        log("xyz add getIrisResolution......in");
        Resolution r = HU200.getInstance().getIrisResolution();
        log("xyz add getIrisResolution......out="+(r == null ? "":r.toString()));
        return r;
    }

    /*
     * 相机生命周期主要有以下几种
     * {@link OnCameraConnectListener#onCameraAttach(int, int)}：相机接入，不一定准备好，只是第一时间通知相机接入。
     * {@link OnCameraConnectListener#onCameraConnected(int, int)}：相机连接，此时相机不一定准备好，需要视需求使用
     * {@link OnCameraConnectListener#onCameraReady(int, int)}：相机准备好，可以进行操作
     * {@link OnCameraConnectListener#onCameraDisconnect(int, int)}：相机断开连接
     * {@link OnCameraConnectListener#onCameraDetach(int, int)}：相机拔掉
	 */

    /**
     * 懒加载创建相机连接监听器：先更新模块状态，再交给内部处理和外部监听器
     */
    protected OnCameraConnectListener getCameraConnectListener() {
        // The listener is built at most once per registration: double-checked on this object, and
        // cleared again by releaseModule and releaseFunction. Each callback runs in the same
        // order: updateModuleState, then the handle* hook, then the external listener.
        if (connectListener == null) {
            synchronized (this) {
                if (connectListener == null) {
                    connectListener = new OnCameraConnectListener() {
                        @Override
                        public void onCameraAttach(int vid, int pid) {
                            updateModuleState();
                            handleCameraAttach(vid, pid);
                            // The field is read on each event; when it is null, only the internal
                            // handling runs.
                            if (externalConnectListener != null)
                                externalConnectListener.onCameraAttach(vid, pid);
                        }
                        @Override
                        public void onCameraConnected(int vid, int pid) {
                            updateModuleState();
                            handleCameraConnected(vid, pid);
                            if (externalConnectListener != null)
                                externalConnectListener.onCameraConnected(vid, pid);
                        }

                        @Override
                        public void onCameraDetach(int vid, int pid) {
                            updateModuleState();
                            handleCameraDetach(vid, pid);
                            if (externalConnectListener != null)
                                externalConnectListener.onCameraDetach(vid, pid);
                        }

                        @Override
                        public void onCameraDisconnect(int vid, int pid) {
                            updateModuleState();
                            handleCameraDisconnect(vid, pid);
                            if (externalConnectListener != null)
                                externalConnectListener.onCameraDisconnect(vid, pid);

                        }

                        @Override
                        public void onCameraReady(int vid, int pid) {
                            updateModuleState();
                            handleCameraReady(vid, pid);
                            if (externalConnectListener != null)
                                externalConnectListener.onCameraReady(vid, pid);
                        }
                    };
                }
            }
        }
        return connectListener;
    }

    /**
     * Invoked from onInitCompleted. It builds the eye-detect config with the Log.INFO level and
     * logs the result code.
     */
    protected void initIrEchoDetect() {
        log("xyz add initCompleted......in");
        IrEchoDetectInitConfig config = new IrEchoDetectInitConfig(Log.INFO);
        Result result = HU200.getInstance().initIrEchoEyeDetectConfig(config);
        Log.i("SdkFunction", "初始化红外回显眼睛检测 code:" + result.getCode());
    }
    /*
     *功能：HU200 初始化设备, 初始化前需进行参数配置
	 */
    public void init2() {
        // The log level is set before initSdk so the SDK's init runs at INFO; the gaze, iris and
        // motor managers are started after initSdk returns.
        log("xyz add initFunction......in");
        setLogLevel2(Log.INFO);
        initSdk();
        GazeTrackingManager.getInstance().restartGazeTracking();
        IrisRecognitionManager.getInstance().init();
        MotorController.getInstance().init();
        log("xyz add initFunction......out");
    }

    protected void initSdk() {
        log("xyz add initSdk......in.");
        //设置设备列表的设备过滤器id
        HU200.getInstance().setDeviceFilterXmlId(R.xml.device_filter);

        // 设置相机生命周期监听器，相机的状态更新会通过这个回调更新
        HU200.getInstance().setOnCameraConnectListener(getCameraConnectListener());

        //设备初始化
        InitConfig initConfig = new InitConfig();
        // Serial device path handed to the SDK for the motor: the setting hu200.motor.port (system property, or
        // the environment variable HU200_MOTOR_PORT), else /dev/ttyS2.
        initConfig.setMotorSerialPortPath(System.getProperty("hu200.motor.port",
                System.getenv().getOrDefault("HU200_MOTOR_PORT", "/dev/ttyS2")));
        // On success, eye detection is configured; on failure, the code and message are only
        // logged and nothing is retried.
        HU200.getInstance().init(initConfig, new OnInitCallback() {
            @Override
            public void onInitCompleted() {
                Log.i("SdkFunction", "设备初始化完成");
                //初始化红外回显眼睛检测
                SdkFunction.this.initIrEchoDetect();
            }

            @Override
            public void onInitFailed(int statusCode, String msg) {
                Log.i("SdkFunction", "设备初始化出错 code:" + statusCode + ",msg:" + msg);
            }
        });

        //更新模块信息
        updateModuleInfo();
        log("xyz add initSdk......out.");
    }

    /*
     * usage：当前模块的连接状态
     */
    public boolean isIrModuleConnected2() {
        log("xyz add isIrModuleConnected......in");
        boolean ret = HU200.getInstance().isIrModuleConnected();
        log("xyz add isIrModuleConnected......ret="+ret);
        return ret;
    }

    /*
     * usage：当前模块的准备情况
     */
    public boolean isIrModuleReady2() {
        log("xyz add isIrModuleReady......in");
        boolean ret = HU200.getInstance().isIrModuleReady();
        log("xyz add isIrModuleReady......ret="+ret);
        return ret;
    }

    /*
     * usage：暂停当前数据操作
     * notice: 所有模组暂停检测
     */
    public void pauseDataOperation3() {
        log("xyz add pauseDataOperation......in");
        HU200.getInstance().pauseDataOperation();
        log("xyz add pauseDataOperation......out");
    }

    /*
     * usage：释放设备所有资源，使最终状态处于 detach
     */
    public void releaseFunction() {
        // Unregisters the lifecycle listener before closing the camera and clears both listener
        // fields, so a later init2 builds and registers a fresh internal listener. Then it
        // releases the gaze, iris and motor managers.
        log("xyz add releaseFunction......in.");
        releaseModule();
        closeCamera2();
        externalConnectListener = null;
        connectListener = null;
        GazeTrackingManager.getInstance().destroy();
        IrisRecognitionManager.getInstance().release();
        MotorController.getInstance().release();
        log("xyz add releaseFunction......out.");
    }

    /**
     * Removes the listener from HU200 and clears the cached one, so the next
     * getCameraConnectListener creates a new one.
     */
    protected void releaseModule() {
        log("xyz add releaseModule......in");
        HU200.getInstance().setOnCameraConnectListener(null);
        connectListener = null;
        log("xyz add releaseModule......out");
    }

    /*
     * usage：打开相机
     */
    public Result startStream() {
        log("xyz add startStream......in.");
        final HU200Interface hu200 = HU200.getInstance();
        Result result = hu200.openCamera();
        // A null Result from openCamera is logged as empty text and is returned unchanged.
        log("xyz add startStream......out."+(result == null ? "":result.toString()));
        return result;

    }

    /**
     * 无需视觉相关功能时关闭，降低资源消耗
     */
    public void stopFunctionRunning2() {
        log("xyz add stopFunctionRunning......in");
        // This is the stop call that continueDataOperation3's notice refers to.
        HU200.getInstance().stopFunctionRunning();
        log("xyz add stopFunctionRunning......out");
    }

    public void closeCamera2() {
        log("xyz add closeCamera......in.");
        final HU200Interface hu200 = HU200.getInstance();
        hu200.closeCamera();
        log("xyz add closeCamera......out.");
    }

    /**
     * The DLL version is always read. The firmware version is read only when isIrModuleReady2 is
     * true, and otherwise is the empty string. Both are posted into deviceName and tagText.
     */
    protected void updateModuleInfo() {
        log("xyz add updateModuleInfo...... in.");
        String dllVersion = getIrModuleDllVersion2();
        String firmwareVersion = isIrModuleReady2() ? getIrModuleFirmwareVersion2() : "";

        final AppViewModel viewModel = AppContext.viewModel;
        viewModel.deviceName.postValue(dllVersion);
        viewModel.tagText.postValue(firmwareVersion);
        log("xyz add updateModuleInfo...... out.");
    }

    /**
     * Called first in every lifecycle callback. It posts the current DeviceState only when
     * AppContext.viewModel is set.
     */
    protected void updateModuleState() {
        log("xyz add updateModuleState......in.");
        DeviceState state = getIrModuleState2();
        final AppViewModel viewModel = AppContext.viewModel;
        if (viewModel != null)
            viewModel.deviceState.postValue(state);
        log("xyz add updateModuleState......out.");
    }


}
