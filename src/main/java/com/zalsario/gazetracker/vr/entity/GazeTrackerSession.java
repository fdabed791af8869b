/*
 * Opens and closes a native gaze-tracking handle held in an AtomicLong, where -1 means closed.
 * open builds its inputs from an embedded license and the device keys, then calls the native open
 * up to five times until it gets a valid handle. close passes the handle to the native close and
 * marks the session closed. Both methods lock on the session object, so an open and a close never
 * interleave.
 */
package com.zalsario.gazetracker.vr.entity;

import android.util.Log;

import com.zalsario.GazeTrackerVR;
import com.zalsario.athu200al.athu200aa.DeviceIdentity;
import com.zalsario.gazetracker.vr.constant.ByteConstants;

import java.util.concurrent.atomic.AtomicLong;

/** 视线追踪 初始化 视线之前的 准备工作 */
public class GazeTrackerSession {

    private static String TAG = "GazeTrackerOpen";
    /**
     * Values from -6 to -1 are failure codes; anything else, including 0, counts as an open
     * handle.
     */
    private AtomicLong handle = new AtomicLong(-1);
    private int maxAttempts = 5;

    /**
     * @param npuMode   npu 模式
     * @param soPath    so库路径（未使用，固定传入"/"）
     * @param deviceType    设备类型
     * @return 返回结果 0成功 其他值 失败
     */
    public int open(int npuMode, String soPath, int deviceType) {
        synchronized (this){
            if (isOpen()) {
                return 0;
            } else {
                // 获取应用的授权码
                byte[] license = ByteConstants.bytes;
                // No native call is made without a license; the method returns -1 at once.
                if (license == null || license.length == 0) {
                    return -1;
                }
                int count = 0;
                try {
                    String[] deviceInfo = null;
                    try {
                        deviceInfo = DeviceIdentity.getDeviceKeys();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    // A failed or null key lookup still lets open proceed with an empty key array.
                    if (deviceInfo == null) {
                        deviceInfo = new String[0];
                    }

                    Log.d(TAG, "open deviceType:" + deviceType + ",npuType:" + npuMode + ",soPath:/,license:" + license + ",deviceInfo:" + deviceInfo);
                    // Stops at the first valid handle. After five invalid results, the last
                    // failure code stays in the handle and open returns -1.
                    for (; count < maxAttempts; count++) {
                        handle.set( GazeTrackerVR.GazeTrackerVROpen("/", deviceType, npuMode, 2, license, license.length, deviceInfo));
                        if (isValidHandle(handle.get())) {
                            break;
                        }
                    }
                    if (isValidHandle(handle.get())) {
                        return 0;
                    } else {
                        return -1;
                    }
                }catch (Exception error){
                    error.printStackTrace();
                    // An exception leaves the session closed and falls through to return -1.
                    handle.set(-1);
                }finally {
                    Log.d(TAG, "openValue:" + handle.get() + ",npuType:" + npuMode + ",count:" + count);
                }
                return -1;
            }
        }

    }

    public long getHandle() {
        return handle.get();
    }

    /**
     * Check if handle is open or not
     *
     * @return If it has been opened, it returns true. If NOT, it returns false
     */
    public boolean isOpen() {
        return isValidHandle(handle.get());
    }

    /**
     * Close the handle
     *
     * @return 0 for success OR NOT 0 for failure
     */
    public synchronized int close() {
        long handle = this.handle.get();
        if (!isValidHandle(handle)) {
            return -1;
        }

        try{
            return GazeTrackerVR.GazeTrackerVRClose(handle);
        }catch (Exception e){
            return -1;
        }finally {
            // Runs even when the native close throws, so a valid handle is always cleared to -1 by
            // this call.
            this.handle.set(-1);
        }
    }

    private boolean isValidHandle(long handle) {
        // For example -6 and -1 are invalid, while -7 and 0 are valid.
        return !(handle >= -6 && handle <= -1);
    }
}
