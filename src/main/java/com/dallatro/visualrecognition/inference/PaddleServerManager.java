/*
 * Coordinates camera frames with a native detection model. start2 stores the context, starts a
 * detector for the current modelType through setModel, and launches CameraLooperThread. That
 * thread initializes the native context if it is unset and hands each frame from cameraQueue to
 * the DetectionCallback. Producers get buffers from obtainBuffer and return them through
 * recycleBuffer, and the three queues hold two items each. setModel swaps detector types while
 * started, and stop clears the flags, signals the detectors and releases the native model.
 */
package com.dallatro.visualrecognition.inference;

import android.content.Context;
import android.util.Log;

import com.dallatro.visualrecognition.detector.LogoDetector;
import com.dallatro.visualrecognition.detector.RedBlueDetector;
import com.dallatro.visualrecognition.tracking.DetectResult2;
import com.dallatro.visualrecognition.nativejni.NativeUtils;
import com.dallatro.visualrecognition.nativejni.OpencvNative;
import com.maning.updatelibrary.utils.MNUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class PaddleServerManager {
    private static PaddleServerManager instance;

    public PaddleServerManager() {
    }

    /**
     * Double-checked lazy singleton; the public constructor still allows separate instances.
     */
    public static PaddleServerManager getInstance(){
        if(instance == null) {
            synchronized(PaddleServerManager.class){
                if(instance == null) {
                    instance = new PaddleServerManager();
                }
            }
        }
        return instance;
    }

    private String logTag = "AIServerManagerPaddle";
    /**
     * Slot 0 runs the type 0 detector and slot 1 the type 1 detector.
     */
    private volatile Thread[] workerThreads = {null,null};
    private volatile LogoDetector faceDetector = null;
    private volatile RedBlueDetector keypointDetector = null;
    private volatile boolean started = false;
    private volatile boolean cameraLooping = false;
    private int frameWidth = 0,frameHeight= 0;
    private Context context = null;
    public DetectionCallback resultListener = null;
    private CameraLooperThread cameraLooperThread = null;

    /**
     * taskQueue carries images with their result arrays, freeBuffers holds spare buffers for
     * obtainBuffer, and cameraQueue holds frames for CameraLooperThread.
     */
    public ArrayBlockingQueue<DetectTask> taskQueue = new ArrayBlockingQueue<DetectTask>(2);
    public ArrayBlockingQueue<ImageBuffer> freeBuffers = new ArrayBlockingQueue<ImageBuffer>(2);
    public ArrayBlockingQueue<ImageBuffer> cameraQueue = new ArrayBlockingQueue<ImageBuffer>(2);

    /**
     * -1 means no model has been chosen yet; start2 replaces it with 0, and only 0 and 1 start a
     * detector.
     */
    public volatile int modelType = -1;
    public float threshold = 0.2f;

    private ImageBuffer allocateBuffer(int size, int w, int h){
        ImageBuffer ret = new ImageBuffer();
        ret.data = ByteBuffer.allocateDirect(size + 128);
        ret.width = w;
        ret.height = h;
        ret.dataSize = size;
        return ret;
    }

    /**
     * Returns updateNoFaceCount from the detector matching type, or 0 when type is neither 0 nor 1
     * or that detector does not exist.
     */
    public int detect(int type, boolean segment){
        if(type==0 && faceDetector!=null){
            return faceDetector.updateNoFaceCount(segment);
        }
        if(type==1 && keypointDetector!=null){
            return keypointDetector.updateNoFaceCount(segment);
        }
        return 0;
    }

    public int submitTask(ImageBuffer image, DetectResult2[] results){
        if(image==null) return 0;
        DetectTask task = new DetectTask();
        task.image = image;
        task.results = results;
        task.status = 0;
        try{
            DetectTask old = null;
            // If two tasks already wait, the oldest is dropped and its image recycled when
            // freeBuffers has room, so the queue keeps the newest two.
            if (taskQueue.size() >= 2){
                old = taskQueue.take();
            }
            if (old != null  && freeBuffers.size()<2){
                freeBuffers.put(old.image);
            }
            taskQueue.put(task);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Detector threads are not interrupted; each is told to stop through its running field, and
     * only the camera looper gets an interrupt.
     */
    public synchronized void stop(){
        started = false;
        cameraLooping = false;
        Thread looper = cameraLooperThread;
        if(looper != null){
            looper.interrupt();
        }
        if(faceDetector!=null){
            faceDetector.running = false;
        }
        if(keypointDetector!=null){
            keypointDetector.running = false;
        }
        OpencvNative.releasePicodet();
    }

    public synchronized void setModel(int type, float s){
        // The first call only records type and threshold; no detector starts here.
        if(modelType == -1){ modelType = type; threshold = s; }
        else{
            // A call with the current type does nothing, including the threshold: with modelType
            // 0, setModel(0, 0.5f) keeps the old threshold.
            if(modelType!=type) {
                // 修改了模型与阔值
                if(type!=-1){
                    modelType = type; threshold = s;
                }
                // 更新模型，重启数据
                if(started){
                    if(faceDetector!=null){
                        faceDetector.running = false;
                    }
                    if(keypointDetector!=null){
                        keypointDetector.running = false;
                    }
                    OpencvNative.releasePicodet();

                    // 启动线程
                    if(modelType == 0){
                        faceDetector = new LogoDetector();
                        faceDetector.start(context);
                        faceDetector.threshold = threshold;
                        workerThreads[0] = new Thread(faceDetector);
                        workerThreads[0].start();
                    }else if(modelType == 1){
                        keypointDetector = new RedBlueDetector();
                        keypointDetector.start(context);
                        keypointDetector.threshold = threshold;
                        workerThreads[1] = new Thread(keypointDetector);
                        workerThreads[1].start();
                    }else{
                        // Any other model type leaves no detector running.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets lastResult on the detector for type, if that detector exists.
     */
    public void setDetectorParam(int type,int lastResult){
        if(type==0 && faceDetector!=null){
            faceDetector.lastResult = lastResult;
        }
        else if(type==1 && keypointDetector!=null){
            keypointDetector.lastResult = lastResult;
        }
    }

    public void setFrameSize(int w, int h){
        frameWidth = w;
        frameHeight = h;
    }

    public void recycleBuffer(ImageBuffer image){
        // Keeps the two newest camera buffers; the oldest moves to the free list for obtainBuffer
        // if it has room.
        if(cameraQueue.size()>=2) {
            try {
                freeBuffers.offer(cameraQueue.take());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // The new image then waits in cameraQueue for CameraLooperThread.
            cameraQueue.put(image);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(DetectionCallback l){
        resultListener = l;
    }

    public synchronized boolean start2(Context ctx) {
        if (started) {
            return true;
        }
        context = ctx;
        started = true;
        // modelType -1 becomes 0, so setModel(-1, 0.2f) sees a differing type, keeps type and
        // threshold because the argument is -1, and with started already true starts the detector
        // for modelType at the stored threshold.
        if(modelType==-1) modelType = 0;
        setModel(-1,0.2f);
        // The flag is set before the thread starts so its while check passes.
        cameraLooping = true;
        cameraLooperThread = new CameraLooperThread();
        cameraLooperThread.start();
        return true;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void resetDetectors(){
        if(modelType == 0 && faceDetector != null){
            // Only the detector for the current modelType is reset, with -1 as the empty
            // lastResult and its counters back to 0.
            faceDetector.lastResult = -1;faceDetector.missedCount = 0;faceDetector.logoCount = 0;faceDetector.noFaceCount = 0;
        }else if(modelType == 1 && keypointDetector != null){
            keypointDetector.lastResult = -1; keypointDetector.noFaceCount = 0;
        }
    }

    public ImageBuffer obtainBuffer(){
        // Three bytes per pixel, so 640x480 gives 921600; a pooled buffer of other dimensions is
        // replaced with a new allocation.
        int size = frameWidth*frameHeight*3;
        ImageBuffer buffer = null;
        if(freeBuffers.size()>0) {
            try {
                buffer = freeBuffers.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(buffer==null || buffer.width!=frameWidth || buffer.height!=frameHeight){
                buffer = allocateBuffer(size, frameWidth, frameHeight);
            }
        }else{
            buffer = allocateBuffer(size, frameWidth, frameHeight);
        }
        ((Buffer) buffer.data).clear();
        return buffer;
    }

    class CameraLooperThread extends Thread {
        @Override
        public void run() {
            Log.i(logTag, "hqq add mCameraLooperRunning in=" + cameraLooping);
            // Runs until stop clears cameraLooping or a take is interrupted.
            while (cameraLooping) {
                if (OpencvNative.getCtx() == 0) {//动态库中算法上下文未初始化，主要为了保证算法仅初始化一次
                    // The model folders are copied from assets into the cache directory and their
                    // paths passed to the native init; this repeats each iteration while the
                    // native context reads 0.
                    String mFaceDetectModelSdcardPath = MNUtils.getCachePath(context) + "/models/pyramidbox_lite_for_cpu";
                    NativeUtils.copyDirectoryFromAssets(context, "models/pyramidbox_lite_for_cpu", mFaceDetectModelSdcardPath);
                    String mFaceDetectKeypointsModelSdcardPath = MNUtils.getCachePath(context) + "/models/facekeypoints_detector_for_cpu";
                    NativeUtils.copyDirectoryFromAssets(context, "models/facekeypoints_detector_for_cpu", mFaceDetectKeypointsModelSdcardPath);
                    OpencvNative.init(context, mFaceDetectModelSdcardPath, mFaceDetectKeypointsModelSdcardPath);
                }
                ImageBuffer buffer = null;
                try{
                    // Takes from the shared instance's cameraQueue, waiting until recycleBuffer
                    // adds a frame; stop's interrupt ends the wait.
                    buffer = PaddleServerManager.getInstance().cameraQueue.take();
                }catch (InterruptedException e){
                    // Restores the interrupt flag before leaving the loop.
                    Thread.currentThread().interrupt();
                    break;
                }catch (Exception e){
                    Log.e(logTag, "CameraLooperThread take error", e);
                    break;
                }
                // A local copy keeps the null check and the call on the same listener if another
                // thread replaces it.
                DetectionCallback lis = resultListener;
                if(lis!=null) {
                    lis.process(modelType, buffer);
                }
            }
            Log.i(logTag, "hqq add mCameraLooperRunning out=" + cameraLooping);
        }
    }
}
