/*
 * Runs one background loop that turns camera frames into RGB crops. Callers size frames with
 * setFrameSize and call start; feedFrame then copies each frame into a pooled direct buffer and
 * queues it. The loop converts the frame from YUV to RGB into the shared rgbBuffer, returns the
 * frame buffer to the pool, clips the requested crop into outBuffer and may notify the
 * DetectionCallback. inputQueue and bufferPool hold at most two items each, and stop ends the loop
 * by clearing running and interrupting the worker.
 */
package com.dallatro.visualrecognition.inference;

import android.content.Context;
import android.util.Log;

import com.dallatro.visualrecognition.nativejni.OpencvNative;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class AiServerManager {
    private static AiServerManager instance;
    public AiServerManager() {}
    /**
     * Lazily creates one shared instance with a double check under the class lock; the public
     * constructor still allows other instances.
     */
    public static AiServerManager getInstance(){
        if(instance == null) {
            synchronized(AiServerManager.class){
                if(instance == null) {
                    instance = new AiServerManager();
                }
            }
        }
        return instance;
    }

    private String logTag = "AIServerManager";
    private volatile Thread workerThread = null;
    private volatile boolean running = false;
    private volatile int state = 0;// 0 启动中，1 运行中，2 已退出
    private ByteBuffer rgbBuffer = null;
    private int width = 0,height= 0;
    private ByteBuffer outBuffer = null;
    private int outWidth = 0, outHeight = 0;
    private Context context = null;
    private DetectionCallback resultListener = null;
    private long handle = 0;
    /**
     * A nonzero value suppresses one finish callback; the loop then resets it to 0.
     */
    private volatile int pendingCount = 0;

    /**
     * inputQueue holds the newest frames waiting for the loop, and bufferPool holds spare frame
     * buffers for obtainBuffer.
     */
    private ArrayBlockingQueue<FrameTask> inputQueue = new ArrayBlockingQueue<FrameTask>(2); // 接收队列
    private ArrayBlockingQueue<ImageBuffer> bufferPool = new ArrayBlockingQueue<ImageBuffer>(2);

    private ImageBuffer allocateBuffer(int size, int w, int h){
        ImageBuffer ret = new ImageBuffer();
        ret.data = ByteBuffer.allocateDirect(size + 128);
        ret.width = w;
        ret.height = h;
        ret.dataSize = size;
        return ret;
    }

    public int feedFrame(byte[] data, int cropX, int cropY, int cropW, int cropH) {
        // A 4:2:0 YUV frame is width*height*3/2 bytes, so 640x480 gives 460800; if data is
        // shorter, put throws before anything is queued.
        final int size = width*height*3/2;
        ImageBuffer buffer = obtainBuffer();
        FrameTask task = new FrameTask();

        buffer.data.put(data, 0, size);
        task.buffer = buffer;
        task.cropX = cropX; task.cropY = cropY;
        task.flags = 0; task.cropWidth = cropW; task.cropHeight = cropH;
        try {
            FrameTask old = null;
            // When two frames already wait, the oldest is taken and its buffer recycled if the
            // pool has room, so the new frame replaces it instead of waiting.
            if(inputQueue.size()>=2) old = inputQueue.take();
            if(old != null) {
                if(bufferPool.size()<2) bufferPool.put(old.buffer);
            }
            inputQueue.put(task);

        }catch(Exception e ){
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Clears the flag and interrupts the worker, so a worker blocked in take exits as well.
     */
    public synchronized void stop(){
        if(!running) {
            return;
        }
        running = false;
        if(workerThread != null) workerThread.interrupt();
    }

    public void setPendingCount(int count){
        pendingCount = count;
    }

    public void setFrameSize(int w, int h){
        // Reallocates only when the size changes, at 3 bytes per pixel: 640x480 needs 921600 bytes
        // plus 128.
        if(rgbBuffer==null || (width!=w || height!=h)) {
            int size = w * h * 3;
            rgbBuffer = ByteBuffer.allocateDirect(size + 128);
        }
        width = w;
        height = h;
    }

    public void setResultListener(DetectionCallback l){
        resultListener = l;
    }

    public synchronized boolean start(Context ctx) {
        if( running) {
            return true;
        }
        context = ctx;
        state = 0;
        running = true;
        workerThread = new Thread(new InferenceLoop());
        workerThread.start();
        return true;
    }

    public int getWidth(){ return width; }

    public int getHeight(){ return height; }

    public ImageBuffer obtainBuffer(){
        int size = width*height*3/2;
        ImageBuffer buffer = null;
        if(bufferPool.size()>0) {
            try {
                buffer = bufferPool.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A pooled buffer is reused only if its dimensions match the current frame size;
            // otherwise a new one is allocated.
            if(buffer==null || buffer.width!=width || buffer.height!=height){
                buffer = allocateBuffer(size, width, height);
            }
        }else{
            buffer = allocateBuffer(size, width, height);
        }
        ((Buffer) buffer.data).clear();
        return buffer;
    }

    class InferenceLoop implements Runnable{
        @Override
        public void run() {
            Log.i(logTag, "hqq add AIServerRunnble mRunning="+running);
            // After stop and a new start, an older loop sees a different workerThread and exits.
            while(running && Thread.currentThread() == workerThread) {
                try {
                    if(state == 0) state = 1;

                    FrameTask task = null;
                    try {
                        task = inputQueue.take();
                    }catch(Exception e){
                        e.printStackTrace();
                        // An interrupt from stop lands here while waiting and ends the loop.
                        break;
                    }
                    if(task == null || (task.cropWidth<=0 || task.cropHeight<=0)) continue;
                    int frameW = task.buffer.width, frameH = task.buffer.height;
                    ByteBuffer rgb = rgbBuffer;
                    // The frame is skipped when rgbBuffer is missing or smaller than
                    // frameW*frameH*3 bytes.
                    if(rgb == null || rgb.capacity() < frameW * frameH * 3) continue;

                    ((Buffer) rgb).clear();
                    ((Buffer) task.buffer.data).clear();
                    // Both buffers were rewound, so the full frame is converted from position 0.
                    OpencvNative.getRgbDataForYUV(task.buffer.data, rgb, frameW, frameH);
                    try {
                        // After conversion the frame buffer is no longer read, so it returns to
                        // the pool when there is room.
                        if(bufferPool.size()<2) bufferPool.put(task.buffer);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    outWidth = task.cropWidth;
                    outHeight = task.cropHeight;
                    if(outBuffer != null) outBuffer = null;
                    // A new direct buffer of cropW*cropH*3 plus 128 bytes is made for each frame
                    // reaching this step; a 200x100 crop takes 60128.
                    outBuffer = ByteBuffer.allocateDirect(outWidth * outHeight * 3 + 128);

                    ((Buffer) outBuffer).clear();
                    ((Buffer) rgb).clear();
                    OpencvNative.clipImgForRGB(rgb, outBuffer, frameW, frameH, task.cropX, task.cropY, outWidth, outHeight);
                    ((Buffer) outBuffer).clear();
                    // With pendingCount 0 the listener gets finish(0, 0); after
                    // setPendingCount(1), one frame passes without a callback, the counter resets,
                    // and the following frame notifies again.
                    if(pendingCount == 0){
                        if(resultListener!=null) resultListener.finish(0, 0);
                    }
                    if(pendingCount!=0) pendingCount=0;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            state = 2;
            Log.i(logTag, "logo_test_detector_exit AIServerRunnble-----");
        }
    }
}
