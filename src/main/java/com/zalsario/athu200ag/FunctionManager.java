/*
 * Routes camera-module frames and device events between the superclass, a registry of camera
 * functions with one chosen as current, and callbacks set by callers. For each stream (paired IR,
 * single IR, iris, distance, dual IR echo, dual iris), an update method registers a proxy with the
 * superclass only when a caller callback is set or the current function asks for that stream, and
 * clears it otherwise. Each proxy forwards frames to a handle method. When both parties want a
 * frame, the handle method gives the function a copy and the caller callback the original. start
 * must run first; selectFunction picks the current function and re-registers streams, openCamera
 * checks the device and resolutions before streaming, and release destroys the functions and drops
 * the callbacks.
 */
package com.zalsario.athu200ag;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.bean.ResolutionFps;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.callback.OnDualIrEchoSizeCallback;
import com.zalsario.module.callback.OnIrisCallback;
import com.zalsario.module.callback.OnDistanceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模组功能管理器
 */
public class FunctionManager extends com.zalsario.athu200ap.athu200aa.athu200ac.UvcDeviceController {

    /**
     * Guards start so repeated calls do nothing until release sets it back to false.
     */
    protected final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Cleared by start and set by updateVcmCode; selectFunction reads it to decide whether a newly
     * selected function inherits the stored vcmCode.
     */
    protected AtomicBoolean vcmCodeSet = new AtomicBoolean(false);

    /**
     * Caller-supplied callbacks, read by the handle and isReceiving methods on every event, so
     * replacing one takes effect from the next frame without re-registering anything.
     */
    protected com.zalsario.athu200an.athu200ab.TouchCallback deviceCallback;
    protected OnDualIrEchoSizeCallback irImageCallback;
    protected com.zalsario.module.callback.OnIrEchoCallback singleIrImageCallback;
    protected OnIrisCallback irisCallback;
    protected OnDistanceCallback distanceCallback;
    protected OnDualIrEchoCallback dualIrEchoCallback;
    protected OnDualIrisCallback dualIrisCallback;

    /**
     * Built once each by double-checked locking in the matching getter; volatile so a proxy built
     * on one thread is seen fully built by the threads delivering frames.
     */
    protected volatile com.zalsario.athu200an.athu200ab.TouchCallback deviceCallbackProxy;
    protected volatile OnDualIrEchoSizeCallback irImageCallbackProxy = null;
    protected volatile com.zalsario.module.callback.OnIrEchoCallback singleIrImageCallbackProxy = null;
    protected volatile OnIrisCallback irisCallbackProxy = null;
    protected volatile OnDistanceCallback distanceCallbackProxy = null;
    protected volatile OnDualIrEchoCallback dualIrEchoCallbackProxy = null;
    protected volatile OnDualIrisCallback dualIrisCallbackProxy = null;

    /**
     * Registry of selectable functions, kept unique by getFunctionName in addFunction and searched
     * by name in selectFunction and removeFunction.
     */
    protected List<com.zalsario.athu200an.athu200aa.CameraFunction> functions = new ArrayList<>();
    /**
     * Null until selectFunction finds a match, and reset to null by release; most handle and
     * update methods treat null as a function that wants nothing.
     */
    protected com.zalsario.athu200an.athu200aa.CameraFunction currentFunction = null;

    public FunctionManager() {
        super();
        // TAG is also what getModuleName returns.
        TAG = "FunctionManager";
    }

    /**
     * 处理双目红外
     * @param echo 红外有源图
     * @param noEcho 红外无源图
     */
    protected boolean handleDualIrEcho(IrImage echo, IrImage noEcho) {
        // The function takes part only if it implements the dual IR echo interface; otherwise func
        // is null and only the caller callback can receive the frame.
        com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) ?
                (com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) currentFunction : null;

        // The function gets frames only when it both needs them and is currently receiving; both
        // flags are checked on every frame.
        if (func != null && func.isNeedDualIrEchoImage() && func.isReceiveDualIrEchoImage()) {
            if (dualIrEchoCallback != null && dualIrEchoCallback.isReceiveImage()) {
                // Both parties want this frame, so the function works on copies while the caller
                // callback below gets the original images.
                IrImage echoImage = IrImage.copyFromNonNull(echo);
                IrImage noEchoImage = IrImage.copyFromNonNull(noEcho);
                // Starts true so that if the function throws, the swallowed exception still leaves
                // receive true and both copies are recycled.
                boolean receive = true;

                // 数据接收
                try {
                    receive = func.dualIrEchoImageReceive(echoImage, noEchoImage);
                } catch (Exception ignored) {
                } finally {
                    // 返回false时不回收副本
                    if (receive) {
                        // Copies are recycled only when the function returned true; a false return
                        // means it keeps them and takes over recycling.
                        echoImage.recycle();
                        noEchoImage.recycle();
                    }
                }

                // 调用双目红外有源无源回调
                return dualIrEchoCallback.onIrEcho(echo, noEcho);
            }
            // Only the function wants the frame, so it gets the originals with no copy and its
            // result becomes the return value.
            return func.dualIrEchoImageReceive(echo, noEcho);
        }

        // Function not interested: the caller callback alone decides the result, and with no taker
        // at all the frame is answered with true.
        if (dualIrEchoCallback != null && dualIrEchoCallback.isReceiveImage()) {
            return dualIrEchoCallback.onIrEcho(echo, noEcho);
        }
        return true;
    }

    /**
     * 设置某个功能为当前功能
     * @param functionName 功能名
     * @return 设置结果
     */
    public Result selectFunction(String functionName) {
        // The loop does not stop at the first hit, so with repeated names the last match would
        // win; addFunction keeps names unique, so at most one matches.
        com.zalsario.athu200an.athu200aa.CameraFunction tempFunction = null;
        if (functions != null) {
            for (com.zalsario.athu200an.athu200aa.CameraFunction function : functions) {
                String name = function.getFunctionName();
                if (name != null && name.equals(functionName)) {
                    tempFunction = function;
                }
            }
        }
        if (tempFunction == null) {
            // Unknown or null name fails with 1001 and leaves the current function, streams and
            // resolution untouched.
            return Result.createFailed(1001);
        }
        // 功能切换
        if (currentFunction == null || currentFunction != tempFunction) {
            // Switching to a different function first stops the stream and tells the old function
            // it was closed and then replaced; selecting the same one skips this.
            if (currentFunction != null) {
                closeCamera();
                currentFunction.functionChanged();
            }
            // 之前设置过vcmcode则设置给新的功能
            if (vcmCodeSet.get()) {
                // A vcm code applied earlier in this session is handed to the incoming function
                // before it becomes current.
                tempFunction.setVcmCode(vcmCode);
            }
            currentFunction = tempFunction;
        }

        // Everything from here on runs even when the already current function is reselected, so
        // reselecting refreshes the vcm code, resolution and stream registration.
        setVcmCode();

        // 设置分辨率
        updateResolution();

        // 设置流和能力
        updateIrImageCallbackPair();
        // Each update re-evaluates its stream against the new current function, registering the
        // proxy or clearing it.
        updateIrImageCallback();
        updateIrisCallback();
        updateDistanceCallback();
        updateDualIrEchoCallback();
        updateDualIrisCallback();

        return Result.createSucceed();
    }

    /**
     * 设置vcm值
     * @param vcmCode vcm值
     */
    @Override
    protected void updateVcmCode(int vcmCode) {
        // The superclass takes the code first, then the flag is set so later selections inherit
        // it, and the current function gets it immediately.
        super.updateVcmCode(vcmCode);
        vcmCodeSet.set(true);
        if (currentFunction != null) {
            currentFunction.setVcmCode(vcmCode);
        }
    }

    @Override
    protected void setVcmCode() {
        super.setVcmCode();
    }

    /**
     * 更新红外图能力
     */
    protected void updateIrImageCallback() {
        // A caller callback alone is enough to register the proxy; without one, the current
        // function's isNeedIrEchoImage decides, and no matching function means null is registered.
        boolean needCallback = (singleIrImageCallback != null);
        if (!needCallback) {
            com.zalsario.athu200ad.athu200ab.IrEchoImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) ?
                    (com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) currentFunction : null;
            if (func != null) {
                needCallback = func.isNeedIrEchoImage();
            }
        }
        if (needCallback) {
            // The proxy, not the caller callback, is registered, so both the function and the
            // caller can be fed from one superclass callback.
            super.setIrCallback(getSingleIrImageCallbackProxy());
        } else {
            super.setIrCallback(null);
        }
    }

    /**
     * 更新虹膜能力
     */
    protected void updateIrisCallback() {
        // Same rule as the single IR stream: caller callback present, or current function
        // implementing the iris handler and needing iris images.
        boolean needCallback = (irisCallback != null);
        if (!needCallback) {
            com.zalsario.athu200ad.athu200ac.IrisImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.IrisImageHandler) ?
                    (com.zalsario.athu200ad.athu200ac.IrisImageHandler) currentFunction : null;
            if (func != null) {
                needCallback = func.isNeedIrisImage();
            }
        }
        if (needCallback) {
            super.setIrisCallback(getIrisCallbackProxy());
        } else {
            super.setIrisCallback((OnIrisCallback) null);
        }
    }

    /**
     * 更新双目红外能力
     */
    protected void updateDualIrEchoCallback() {
        // Caller callback present, or current function implementing the dual IR echo interface and
        // needing those images.
        boolean needCallback = (dualIrEchoCallback != null);
        if (!needCallback) {
            com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) ?
                    (com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) currentFunction : null;
            if (func != null) {
                needCallback = func.isNeedDualIrEchoImage();
            }
        }
        if (needCallback) {
            super.setDualIrEchoCallback(getDualIrEchoCallbackProxy());
        } else {
            super.setDualIrEchoCallback((OnDualIrEchoCallback) null);
        }
    }

    /**
     * 更新双目虹膜能力
     */
    protected void updateDualIrisCallback() {
        // Caller callback present, or current function implementing the dual iris interface and
        // needing those images.
        boolean needCallback = (dualIrisCallback != null);
        if (!needCallback) {
            com.zalsario.athu200ad.athu200ac.DualIrisImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) ?
                    (com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) currentFunction : null;
            if (func != null) {
                needCallback = func.isNeedDualIrisImage();
            }
        }
        if (needCallback) {
            super.setDualIrisCallback(getDualIrisCallbackProxy());
        } else {
            super.setDualIrisCallback((OnDualIrisCallback) null);
        }
    }

    /**
     * 更新红外成对图处理能力
     */
    protected void updateIrImageCallbackPair() {
        boolean needCallback = (irImageCallback != null);
        if (!needCallback) {
            com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor func = (currentFunction instanceof com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor) ?
                    (com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor) currentFunction : null;
            if (func != null) {
                // For the paired stream the function's interest comes from the boolean its start()
                // returns, and start() is called on every update.
                needCallback = func.start();
            }
        }
        if (needCallback) {
            // The enabled flag is set before the proxy is installed and cleared only after it is
            // removed.
            setImageCallbackEnabled(true);
            super.setImageCallback(getIrImageCallbackProxy());
        } else {
            super.setImageCallback((OnDualIrEchoSizeCallback) null);
            setImageCallbackEnabled(false);
        }
    }

    /**
     * 更新距离能力
     */
    protected void updateDistanceCallback() {
        // Caller callback present, or current function implementing the distance interface and
        // needing distance.
        boolean needCallback = (distanceCallback != null);
        if (!needCallback) {
            com.zalsario.athu200ad.athu200aa.DistanceCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200aa.DistanceCallback) ?
                    (com.zalsario.athu200ad.athu200aa.DistanceCallback) currentFunction : null;
            if (func != null) {
                needCallback = func.isNeedDistance();
            }
        }
        if (needCallback) {
            super.setDistanceCallback(getDistanceCallbackProxy());
        } else {
            super.setDistanceCallback((OnDistanceCallback) null);
        }
    }

    /**
     * 获取当前选中的功能
     * @return 当前选中的功能
     */
    public com.zalsario.athu200an.athu200aa.CameraFunction getCurrentFunction() {
        return currentFunction;
    }

    /**
     * 获取支持的分辨率
     * @return 支持的分辨率
     */
    public List<ResolutionFps> getSupportResolutions() {
        // Null with no current function; updateResolution uses the first entry as the preview
        // resolution.
        return (currentFunction == null ? null : currentFunction.getSupportResolutions());
    }

    /**
     * 处理距离
     * @param distance 距离
     */
    protected void handleDistance(int distance) {
        // 距离会根据功能差异来处理
        com.zalsario.athu200ad.athu200aa.DistanceCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200aa.DistanceCallback) ?
                (com.zalsario.athu200ad.athu200aa.DistanceCallback) currentFunction : null;
        // The function receives the distance first, when it needs and is receiving it; a primitive
        // int needs no copy, so both parties get the same value.
        if (func != null && func.isNeedDistance() && func.isReceiveDistance()) {
            func.distanceReceive(distance);
        }

        // The caller callback gets every distance regardless of what the function decided.
        if (distanceCallback != null) {
            distanceCallback.onDistance(distance);
        }
    }

    /**
     * 获取双目红外回调代理
     */
    protected OnDualIrEchoCallback getDualIrEchoCallbackProxy() {
        // The proxy only delegates, so all decisions about who receives a frame are made per event
        // in the handle and isReceiving methods.
        if (dualIrEchoCallbackProxy == null) {
            synchronized (this) {
                if (dualIrEchoCallbackProxy == null) {
                    dualIrEchoCallbackProxy = new OnDualIrEchoCallback() {

                        @Override
                        public boolean isReceiveImage() {
                            // Reports true if either the caller callback or the current function
                            // wants dual IR echo frames.
                            return isDualIrEchoReceiving();
                        }

                        @Override
                        public boolean onIrEcho(final IrImage echo, final IrImage noEcho) {
                            return handleDualIrEcho(echo, noEcho);
                        }
                    };
                }
            }
        }
        return dualIrEchoCallbackProxy;
    }

    /**
     * 获取双目虹膜回调代理
     * @return 回调
     */
    protected OnDualIrisCallback getDualIrisCallbackProxy() {
        if (dualIrisCallbackProxy == null) {
            synchronized (this) {
                if (dualIrisCallbackProxy == null) {
                    // Delegates to isDualIrisReceiving and handleDualIris, so the caller callback
                    // and the function are consulted per frame.
                    dualIrisCallbackProxy = new OnDualIrisCallback() {

                        @Override
                        public boolean isReceiveImage() {
                            return isDualIrisReceiving();
                        }

                        @Override
                        public boolean onIris(IrisImage left, IrisImage right) {
                            return handleDualIris(left, right);
                        }
                    };
                }
            }
        }
        return dualIrisCallbackProxy;
    }

    /**
     * 获取设备回调代理
     */
    protected com.zalsario.athu200an.athu200ab.TouchCallback getDeviceCallbackProxy() {
        if (deviceCallbackProxy == null) {
            synchronized (this) {
                if (deviceCallbackProxy == null) {
                    // Forwards every touch event to the caller's listener when one is set; when
                    // none is set, events still reach the subclass hooks.
                    deviceCallbackProxy = new com.zalsario.athu200an.athu200ab.TouchCallback() {
                        @Override
                        public void onPressed(int first, int second) {
                            if (deviceCallback != null) {
                                deviceCallback.onPressed(first, second);
                            }
                        }

                        @Override
                        public void onMoved(int first, int second) {
                            // The subclass hook runs before the caller's listener, with the same
                            // two values.
                            onFirstEvent(first, second);
                            if (deviceCallback != null) {
                                deviceCallback.onMoved(first, second);
                            }
                        }

                        @Override
                        public void onReleased(int first, int second) {
                            // Release events go to the second hook first, then to the caller's
                            // listener.
                            onSecondEvent(first, second);
                            if (deviceCallback != null) {
                                deviceCallback.onReleased(first, second);
                            }
                        }

                        @Override
                        public void onCancelled(int first, int second) {
                            if (deviceCallback != null) {
                                deviceCallback.onCancelled(first, second);
                            }
                        }

                        @Override
                        public void onClicked(int first, int second) {
                            if (deviceCallback != null) {
                                deviceCallback.onClicked(first, second);
                            }
                        }
                    };
                }
            }
        }
        return deviceCallbackProxy;
    }

    /**
     * 获取单目红外图像回调代理
     */
    protected com.zalsario.module.callback.OnIrEchoCallback getSingleIrImageCallbackProxy() {
        if (singleIrImageCallbackProxy == null) {
            synchronized (this) {
                if (singleIrImageCallbackProxy == null) {
                    // Routes each single IR frame to handleIrImage and the receive query to
                    // isSingleIrImageReceiving.
                    singleIrImageCallbackProxy = new com.zalsario.module.callback.OnIrEchoCallback() {
                        @Override
                        public boolean onIrEcho(IrImage image) {
                            return handleIrImage(image);
                        }

                        @Override
                        public boolean isReceiveImage() {
                            return isSingleIrImageReceiving();
                        }
                    };
                }
            }
        }
        return singleIrImageCallbackProxy;
    }

    /**
     * 获取红外图像回调代理
     */
    protected OnDualIrEchoSizeCallback getIrImageCallbackProxy() {
        if (irImageCallbackProxy == null) {
            synchronized (this) {
                if (irImageCallbackProxy == null) {
                    // Routes each photo/face pair, with its face detection values, to
                    // handleIrImagePair.
                    irImageCallbackProxy = new OnDualIrEchoSizeCallback() {
                        @Override
                        public boolean onIrEcho(IrImage photo, IrImage face, int faceDetected, int faceCount) {
                            return handleIrImagePair(photo, face, faceDetected, faceCount);
                        }

                        @Override
                        public boolean isReceiveImage() {
                            return isIrImageReceiving();
                        }
                    };
                }
            }
        }
        return irImageCallbackProxy;
    }

    /**
     * 获取虹膜回调代理
     */
    protected OnIrisCallback getIrisCallbackProxy() {
        if (irisCallbackProxy == null) {
            synchronized (this) {
                if (irisCallbackProxy == null) {
                    // Carries both onIris forms: a single image goes to handleIrisImage and a
                    // left/right pair to handleIris.
                    irisCallbackProxy = new OnIrisCallback() {
                        @Override
                        public boolean onIris(IrisImage iris) {
                            return handleIrisImage(iris);
                        }

                        @Override
                        public boolean isReceiveImage() {
                            return isIrisReceiving();
                        }

                        @Override
                        public boolean onIris(IrisImage leftEye, IrisImage rightEye) {
                            return handleIris(leftEye, rightEye);
                        }
                    };
                }
            }
        }
        return irisCallbackProxy;
    }

    /**
     * 获取距离回调代理
     */
    protected OnDistanceCallback getDistanceCallbackProxy() {
        if (distanceCallbackProxy == null) {
            synchronized (this) {
                if (distanceCallbackProxy == null) {
                    // Has no receive query, so every distance the superclass delivers reaches
                    // handleDistance.
                    distanceCallbackProxy = new OnDistanceCallback() {
                        @Override
                        public void onDistance(int distance) {
                            handleDistance(distance);
                        }
                    };
                }
            }
        }
        return distanceCallbackProxy;
    }

    /**
     * 获取模组名
     * @return 模组名
     */
    public String getModuleName() {
        // Returns TAG, which the constructor sets to "FunctionManager" unless a subclass changes
        // it.
        return TAG;
    }

    /**
     * 开始工作
     */
    public void start() {
        // Already started: returns at once without touching the listener or the module.
        if (started.get()) {
            return;
        }

        // Marked started before module init; vcmCodeSet is cleared so a code applied before an
        // earlier release is not handed to functions selected now.
        started.set(true);
        // super.setDeviceEventListener is called directly because this class's override only
        // stores the caller's listener, so the proxy must go to the superclass this way.
        vcmCodeSet.set(false);

        // 侦听事件
        super.setDeviceEventListener(getDeviceCallbackProxy());
        // 开始工作
        super.initModule();
    }

    /**
     * 是否接收双目红外数据
     * @return 是否接收
     */
    protected boolean isDualIrEchoReceiving() {
        // The caller callback is checked first, so the function's flags are not queried when the
        // caller already wants the frame.
        if (dualIrEchoCallback != null && dualIrEchoCallback.isReceiveImage()) {
            return true;
        }
        com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) ?
                (com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback) currentFunction : null;
        return func != null && func.isNeedDualIrEchoImage() && func.isReceiveDualIrEchoImage();
    }

    /**
     * 是否接收双目虹膜数据
     * @return 是否接收双目虹膜
     */
    protected boolean isDualIrisReceiving() {
        // True if the caller's dual iris callback wants frames, or the current function needs and
        // is receiving them.
        if (dualIrisCallback != null && dualIrisCallback.isReceiveImage()) {
            return true;
        }
        com.zalsario.athu200ad.athu200ac.DualIrisImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) ?
                (com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) currentFunction : null;
        return func != null && func.isNeedDualIrisImage() && func.isReceiveDualIrisImage();
    }

    /**
     * 是否需要接收单目红外图
     * @return 是否需要接收
     */
    protected boolean isSingleIrImageReceiving() {
        // True if the caller's single IR callback wants frames, or the current function needs and
        // is receiving IR echo images.
        if (singleIrImageCallback != null && singleIrImageCallback.isReceiveImage()) {
            return true;
        }
        com.zalsario.athu200ad.athu200ab.IrEchoImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) ?
                (com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) currentFunction : null;
        return func != null && func.isNeedIrEchoImage() && func.isReceiveIrEchoImage();
    }

    /**
     * 是否需要接收虹膜图
     * @return 是否需要接收
     */
    protected boolean isIrisReceiving() {
        // True if the caller's iris callback wants frames, or the current function needs and is
        // receiving iris images.
        if (irisCallback != null && irisCallback.isReceiveImage()) {
            return true;
        }
        com.zalsario.athu200ad.athu200ac.IrisImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.IrisImageHandler) ?
                (com.zalsario.athu200ad.athu200ac.IrisImageHandler) currentFunction : null;
        return func != null && func.isNeedIrisImage() && func.isReceiveIrisImage();
    }

    /**
     * 是否需要接收红外图
     * @return 是否需要接收
     */
    protected boolean isIrImageReceiving() {
        if (irImageCallback != null && irImageCallback.isReceiveImage()) {
            return true;
        }
        com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor func = (currentFunction instanceof com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor) ?
                (com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor) currentFunction : null;
        // On the function side, both start() and stop() must return true; handleIrImagePair
        // applies the same test to each frame.
        return func != null && func.start() && func.stop();
    }

    /**
     * 更新预览分辨率
     */
    protected void updateResolution() {
        // Does nothing without a current function.
        if (currentFunction == null) {
            return;
        }
        List<ResolutionFps> resolutions = getSupportResolutions();
        // The first supported entry is taken as the preview resolution; a null or empty list gives
        // null, which setResolution rejects with code 5.
        ResolutionFps resolution = (resolutions != null && resolutions.size() > 0) ? resolutions.get(0) : null;
        if (resolution != null) {
            int width = resolution.getWidth();
            int height = resolution.getHeight();
            int fps = resolution.getFps();
        }
        // 分辨率设置
        int status = setResolution(resolution).getCode();
        Resolution newResizeResolution = null;
        // A resize is looked up only when setResolution returned 0, taking the first entry of the
        // function's getSupportResize.
        if (status == 0) {
            List<Resolution> resizeResolutions = currentFunction.getSupportResize();
            newResizeResolution = (resizeResolutions != null && resizeResolutions.size() > 0) ? resizeResolutions.get(0) : null;
        }
        // 缩放输出分辨率
        if (newResizeResolution != null) {
            int width = newResizeResolution.getWidth();
            int height = newResizeResolution.getHeight();
        }
        // Runs even when no resize was found; setResizeResolution then returns code 5, which is
        // ignored here, and openCamera catches it through its null checks.
        setResizeResolution(newResizeResolution);
    }

    /**
     * 关闭相机
     */
    public void closeCamera() {
        // The stream is stopped before the function is told, so no frames arrive after
        // cameraClosed.
        stopStream();
        if (currentFunction != null) {
            currentFunction.cameraClosed();
        }
    }

    /**
     * 打开相机
     */
    public Result openCamera() {

        // Checks run in a fixed order: not connected gives 1, connected but not ready gives 8, no
        // current function gives 1002.
        if (!isDeviceConnected()) {
            return Result.createFailed(1);
        }

        int status = isDeviceReady() ? 0 : 8;
        if (status != 0) {
            return Result.createFailed(8);
        }

        if (currentFunction == null) {
            return Result.createFailed(1002);
        }

        // Its results are not read; whether resolution and resize were applied is judged from what
        // the function itself stores.
        updateResolution();

        // No accepted resolution gives 1004; an accepted resolution with no resize gives 1005, and
        // in both cases the stream is not started.
        if (currentFunction.getResolution() == null) {
            return Result.createFailed(1004);
        }
        if (currentFunction.getResizeResolution() == null) {
            return Result.createFailed(1005);
        }

        // The stream starts before cameraOpened, the mirror of closeCamera stopping it before
        // cameraClosed.
        startStream();

        if (currentFunction != null) {
            currentFunction.cameraOpened();
        }

        // The current function's vcm code is handed to the object from getVcmCallback once the
        // stream is running.
        getVcmCallback().setVcmCode(currentFunction.getVcmCode());

        // Streams are re-registered after opening so the function's state after cameraOpened
        // decides which proxies are installed.
        updateIrImageCallbackPair();
        updateIrImageCallback();
        updateIrisCallback();
        updateDistanceCallback();
        updateDualIrEchoCallback();
        updateDualIrisCallback();

        return Result.createSucceed();
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // Cleared first so a later start runs again.
        started.set(false);
        super.release();
        if (currentFunction != null) {
            // The current function is destroyed here only when it is not in the registry, since
            // the loop below destroys registry entries; each object is destroyed once.
            if (functions == null || !functions.contains(currentFunction)) {
                currentFunction.destroy();
            }
            currentFunction = null;
        }
        if (functions != null && functions.size() > 0) {
            for (com.zalsario.athu200an.athu200aa.CameraFunction function : functions) {
                // Null entries are skipped.
                if (function == null) {
                    continue;
                }
                function.destroy();
            }
        }
        // Proxies are dropped so the getters build new ones after a later start, and caller
        // callbacks are dropped so they get no more events.
        deviceCallbackProxy = null;
        irImageCallbackProxy = null;
        singleIrImageCallbackProxy = null;
        irisCallbackProxy = null;
        distanceCallbackProxy = null;

        deviceCallback = null;
        irImageCallback = null;
        singleIrImageCallback = null;
        irisCallback = null;
        distanceCallback = null;
    }

    /**
     * 设置xmlid
     * @param xmlId xml id
     */
    @Override
    public void setDeviceFilterXmlId(int xmlId) {
        super.setDeviceFilterXmlId(xmlId);
    }

    /**
     * 设置日志输出等级
     * @param level 日志等级
     */
    @Override
    public void setLogLevel(int level) {
        super.setLogLevel(level);
    }

    /**
     * 设置缩放分辨率
     * @param resolution 缩放分辨率
     * @return 设置结果
     */
    public Result setResizeResolution(Resolution resolution) {

        // No current function gives 1002; a null resolution gives 5, before the function is
        // consulted.
        if (currentFunction == null) {
            return Result.createFailed(1002);
        }
        if (resolution == null) {
            return Result.createFailed(5);
        }

        // The function validates first; a nonzero code is returned as is and the superclass is not
        // told.
        Result result = currentFunction.setResizeResolution(resolution);
        if (result.getCode() != 0) {
            return result;
        }
        // 通知SDK
        if (!super.setIrEchoResolution(new Resolution(resolution.getWidth(), resolution.getHeight()))) {
            // The superclass is given a new Resolution built from width and height; if it refuses,
            // the result is code 5 even though the function has already accepted the size.
            result = Result.createFailed(5);
        }

        return result;
    }

    /**
     * 设置分辨率
     * @param resolution 分辨率
     * @return 设置结果
     */
    public Result setResolution(ResolutionFps resolution) {

        if (currentFunction == null) {
            return Result.createFailed(1002);
        }
        if (resolution == null) {
            return Result.createFailed(5);
        }

        // Only a size the function accepts (code 0) is passed on to the superclass, as a copyToNew
        // copy.
        Result result = currentFunction.setResolution(resolution);
        if (result.getCode() == 0) {
            // 通知SDK
            if (!super.setResolutionFps(resolution.copyToNew())) {
                // Superclass refusal gives 5 and skips the resize list, while the function keeps
                // the resolution it accepted.
                return Result.createFailed(5);
            }
            // 缩放
            List<Resolution> resizes = super.getIrEchoResolutions();
            // Resizes are rebuilt as new Resolution objects, skipping nulls: superclass list
            // [640x480, null, 320x240] reaches the function as two entries.
            if (resizes != null && resizes.size() != 0) {
                ArrayList<Resolution> TempResizes = new ArrayList<>();
                for (Resolution resize : resizes) {
                    if (resize == null) {
                        continue;
                    }
                    TempResizes.add(new Resolution(resize.getWidth(), resize.getHeight()));
                }
                currentFunction.resolutionResize(TempResizes);
            } else {
                // A null or empty superclass list reaches the function as null, not as an empty
                // list.
                currentFunction.resolutionResize(null);
            }
        }

        // Returns the function's own result, success or its failure code.
        return result;
    }

    /**
     * 处理双目虹膜
     * @param leftEye 左眼图
     * @param rightEye 右眼图
     */
    protected boolean handleDualIris(IrisImage leftEye, IrisImage rightEye) {
        // Same routing as handleDualIrEcho, but for left/right iris images through the dual iris
        // interface and the caller's dual iris callback.
        com.zalsario.athu200ad.athu200ac.DualIrisImageCallback func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) ?
                (com.zalsario.athu200ad.athu200ac.DualIrisImageCallback) currentFunction : null;

        if (func != null && func.isNeedDualIrisImage() && func.isReceiveDualIrisImage()) {
            if (dualIrisCallback != null && dualIrisCallback.isReceiveImage()) {
                // copyFrom results are checked for null; the function is called only when both
                // copies exist, and otherwise receive stays true so any copy made is recycled.
                IrisImage left = IrisImage.copyFrom(leftEye);
                IrisImage right = IrisImage.copyFrom(rightEye);
                boolean receive = true;

                // 数据接收
                try {
                    if (left != null && right != null) {
                        receive = func.dualIrisImageReceive(left, right);
                    }
                } catch (Exception ignored) {
                } finally {
                    // 返回false时不回收副本
                    if (receive) {
                        if (left != null) {
                            left.recycle();
                        }
                        if (right != null) {
                            right.recycle();
                        }
                    }
                }

                // 调用双目虹膜回调
                return dualIrisCallback.onIris(leftEye, rightEye);
            }
            // Only the function wants these images, so it gets the originals and its result is
            // returned.
            return func.dualIrisImageReceive(leftEye, rightEye);
        }

        // With no interested function, the caller callback alone decides the result; with no taker
        // at all the answer is true.
        if (dualIrisCallback != null && dualIrisCallback.isReceiveImage()) {
            return dualIrisCallback.onIris(leftEye, rightEye);
        }
        return true;
    }

    /**
     * 移除能力
     * @param function 功能
     */
    public void removeFunction(com.zalsario.athu200an.athu200aa.CameraFunction function) {
        // Null argument or empty registry: nothing happens.
        if (function == null) {
            return;
        }
        if (functions == null || functions.size() == 0) {
            return;
        }
        Iterator<com.zalsario.athu200an.athu200aa.CameraFunction> iterator = functions.iterator();
        while (iterator.hasNext()) {
            com.zalsario.athu200an.athu200aa.CameraFunction temp = iterator.next();
            if (temp == null) {
                continue;
            }
            String name = temp.getFunctionName();
            // Matched by name, not identity: the registry entry with that name is destroyed and
            // removed, even if it is a different object from the argument, and the search stops
            // there.
            if (name != null && name.equals(function.getFunctionName())) {
                temp.destroy();
                iterator.remove();
                return;
            }
        }
    }

    /**
     * 处理虹膜
     * @param leftEye 左眼图
     * @param rightEye 右眼图
     */
    protected boolean handleIris(IrisImage leftEye, IrisImage rightEye) {
        // Handles eye pairs delivered through the single iris callback, using the iris handler's
        // receiveDualIrisImage and the caller's pair form of onIris.
        com.zalsario.athu200ad.athu200ac.IrisImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.IrisImageHandler) ?
                (com.zalsario.athu200ad.athu200ac.IrisImageHandler) currentFunction : null;

        if (func != null && func.isNeedIrisImage() && func.isReceiveIrisImage()) {
            if (irisCallback != null && irisCallback.isReceiveImage()) {
                // Copies are made for the function, which runs only if both exist; originals go to
                // the caller callback below.
                IrisImage left = IrisImage.copyFrom(leftEye);
                IrisImage right = IrisImage.copyFrom(rightEye);
                boolean receive = true;

                // 数据接收
                try {
                    if (left != null && right != null) {
                        receive = func.receiveDualIrisImage(left, right);
                    }
                } catch (Exception ignored) {
                } finally {
                    // 返回false时不回收副本
                    if (receive) {
                        if (left != null) {
                            left.recycle();
                        }
                        if (right != null) {
                            right.recycle();
                        }
                    }
                }

                // 调用虹膜回调
                return irisCallback.onIris(leftEye, rightEye);
            }
            // Function-only path: originals, no copy.
            return func.receiveDualIrisImage(leftEye, rightEye);
        }

        // With no interested function, only the caller callback is consulted, and true is returned
        // when it does not want the images.
        if (irisCallback != null && irisCallback.isReceiveImage()) {
            return irisCallback.onIris(leftEye, rightEye);
        }
        return true;
    }

    /**
     * 处理单目红外
     * @param image 单目红外图
     */
    protected boolean handleIrImage(IrImage image) {
        com.zalsario.athu200ad.athu200ab.IrEchoImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) ?
                (com.zalsario.athu200ad.athu200ab.IrEchoImageHandler) currentFunction : null;
        // Function absent or not wanting the frame: the caller callback decides, or true if it
        // also does not want it.
        if (func == null || !func.isNeedIrEchoImage() || !func.isReceiveIrEchoImage()) {
            if (singleIrImageCallback != null && singleIrImageCallback.isReceiveImage()) {
                return singleIrImageCallback.onIrEcho(image);
            } else {
                return true;
            }
        }

        // Only the function wants the frame, so it receives the original with no copy.
        if (singleIrImageCallback == null || !singleIrImageCallback.isReceiveImage()) {
            return func.receiveIrEchoImage(image);
        }

        // Both want the frame: the function gets a copy that is recycled unless it returns false,
        // and the caller gets the original.
        IrImage temp = IrImage.copyFromNonNull(image);
        boolean receive = true;
        try {
            receive = func.receiveIrEchoImage(temp);
        } catch (Exception ignored) {
        } finally {
            // 返回false时不回收副本
            if (receive) {
                temp.recycle();
            }
        }

        // 调用红外图回调
        return singleIrImageCallback.onIrEcho(image);
    }

    /**
     * 处理虹膜
     * @param iris 虹膜图
     */
    protected boolean handleIrisImage(IrisImage iris) {
        com.zalsario.athu200ad.athu200ac.IrisImageHandler func = (currentFunction instanceof com.zalsario.athu200ad.athu200ac.IrisImageHandler) ?
                (com.zalsario.athu200ad.athu200ac.IrisImageHandler) currentFunction : null;
        // Function absent or not wanting the image: only the caller callback is asked, and true
        // comes back when it declines.
        if (func == null || !func.isNeedIrisImage() || !func.isReceiveIrisImage()) {

            if (irisCallback != null && irisCallback.isReceiveImage()) {
                return irisCallback.onIris(iris);
            } else {
                return true;
            }
        }

        // Function-only path: the original image is passed straight through.
        if (irisCallback == null || !irisCallback.isReceiveImage()) {
            return func.receiveIrisImage(iris);
        }

        // copyFrom may give null; then the function is skipped for this frame, nothing is
        // recycled, and the caller still receives the original.
        IrisImage temp = IrisImage.copyFrom(iris);
        boolean receive = true;
        try {
            if (temp != null) {
                receive = func.receiveIrisImage(temp);
            }
        } catch (Exception ignored) {
        } finally {
            // 返回false时不回收副本
            if (receive && temp != null) {
                temp.recycle();
            }
        }

        // 调用虹膜回调
        return irisCallback.onIris(iris);
    }

    /**
     * 子类事件一
     */
    protected void onFirstEvent(int first, int second) {
    }

    /**
     * 子类事件二
     */
    protected void onSecondEvent(int first, int second) {
    }

    /**
     * 处理红外图像数据对
     * @param photo 红外照片
     * @param face 第二张图，可为空
     */
    protected boolean handleIrImagePair(IrImage photo, IrImage face, int faceDetected, int faceCount) {
        com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor func = (currentFunction instanceof com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor)
                ? (com.zalsario.athu200an.athu200aa.athu200ab.IrImageProcessor) currentFunction : null;

        // The function counts as wanting the pair only if start() and stop() both return true,
        // matching isIrImageReceiving.
        if (func == null || !func.start() || !func.stop()) {
            // 调用图片回调
            if (irImageCallback != null && irImageCallback.isReceiveImage()) {
                return irImageCallback.onIrEcho(photo, face, faceDetected, faceCount);
            } else {
                return true;
            }
        }

        // Only the function wants the pair, so it processes the originals along with the face
        // detection values.
        if (irImageCallback == null || !irImageCallback.isReceiveImage()) {
            return func.process(photo, face, faceDetected, faceCount);
        }

        IrImage photoTemp = IrImage.copyFromNonNull(photo);
        // The face image may be null; it is copied only when present and recycled only when a copy
        // exists.
        IrImage faceTemp = face != null ? IrImage.copyFromNonNull(face) : null;
        boolean receive = true;

        // As in the other handle methods, an exception from process leaves receive true so the
        // copies are still recycled.
        try {
            receive = func.process(photoTemp, faceTemp, faceDetected, faceCount);
        } catch (Exception ignored) {
        } finally {
            // 返回false时不回收副本
            if (receive) {
                photoTemp.recycle();
                if (faceTemp != null) {
                    faceTemp.recycle();
                }
            }
        }

        // 调用图片回调
        return irImageCallback.onIrEcho(photo, face, faceDetected, faceCount);
    }

    /**
     * 添加能力
     * @param function 功能
     */
    public void addFunction(com.zalsario.athu200an.athu200aa.CameraFunction function) {
        // Null functions are ignored without touching the list.
        if (function == null) {
            return;
        }
        // Recreates the list if it was nulled, so adding always has a list to use.
        if (functions == null) {
            functions = new ArrayList<>();
        }
        try {
            for (com.zalsario.athu200an.athu200aa.CameraFunction temp : functions) {
                if (temp == null) {
                    continue;
                }
                String name = temp.getFunctionName();
                // An existing name rejects the new function; the finally block still runs, so even
                // a rejected function gets the resolution list.
                if (name != null && name.equals(function.getFunctionName())) {
                    return;
                }
            }
            functions.add(function);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Gives the function the inherited supportedResolutionFps list whether it was added,
            // rejected as a duplicate, or an exception occurred.
            function.moduleResolution(supportedResolutionFps);
        }
    }

    /**
     * 设置设备回调
     */
    @Override
    public void setDeviceEventListener(com.zalsario.athu200an.athu200ab.TouchCallback deviceCallback) {
        // Only stores the listener; the superclass keeps the proxy from start, which forwards each
        // event to this field.
        this.deviceCallback = deviceCallback;
    }

    /**
     * 设置双目红外回调
     */
    @Override
    public void setDualIrEchoCallback(OnDualIrEchoCallback dualIrEchoCallback) {
        // Stores the callback and re-registers the stream at once, so setting or clearing it can
        // add or remove the proxy.
        this.dualIrEchoCallback = dualIrEchoCallback;
        updateDualIrEchoCallback();
    }

    /**
     * 设置双目虹膜回调
     */
    @Override
    protected void setDualIrisCallback(OnDualIrisCallback dualIrisCallback) {
        // Same pattern for dual iris: store, then re-register.
        this.dualIrisCallback = dualIrisCallback;
        updateDualIrisCallback();
    }

    /**
     * 设置距离回调
     */
    @Override
    public void setDistanceCallback(OnDistanceCallback distanceCallback) {
        // Same pattern for distance: store, then re-register.
        this.distanceCallback = distanceCallback;
        updateDistanceCallback();
    }

    /**
     * 模组分辨率更新，同步给当前功能
     */
    @Override
    protected void onResolutionsInitialized(List<ResolutionFps> list) {
        // The superclass handles the list first; only the current function is told here, while
        // other registered functions got the list when they were added.
        super.onResolutionsInitialized(list);
        if (currentFunction != null) {
            currentFunction.moduleResolution(list);
        }
    }

}
