/*
 * Runs a worker loop that takes tasks from the PaddleServerManager queue, crops each region into
 * an RGB buffer and classifies it with a picodet model loaded from its own cache folder. Results
 * go to the manager's listener under category 1. The first region whose top detection scores above
 * 0.75 sets the type, which is sent only when it changes. A frame with no match sends 0 once
 * lastResult is already 0 or too many faceless frames have passed. Attention state from the chosen
 * region is copied into FaceRecognizer and UnitySDK, and start must come before run.
 */
package com.dallatro.visualrecognition.detector;

import android.content.Context;
import android.util.Log;

import com.dallatro.visualrecognition.FaceRecognizer;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.inference.DetectTask;
import com.dallatro.visualrecognition.inference.PaddleServerManager;
import com.dallatro.visualrecognition.nativejni.OpencvNative;
import com.maning.updatelibrary.utils.MNUtils;

import java.nio.ByteBuffer;

//红蓝帽检测代码
public class RedBlueDetector implements Runnable{

    private Context context = null;
    private final String tag="AIServerRedBlueRunnble";
    private int frameWidth = 0;
    private int frameHeight = 0;
    public volatile boolean running = false;
    public volatile int state = 0;//0不存在，1已启动，2结束
    /**
     * Last type reported or recorded: -1 after start, 0 after any handled no-match frame.
     */
    public volatile int lastResult = -1;
    private ByteBuffer buffer = null;
    public int noFaceCount = 0;
    public volatile float threshold = 0.5f;

    /**
     * Counts consecutive frames without a face up to UnitySDK.mLossCount and resets to 0 on a
     * face; once it exceeds UnitySDK.mNoFaceEasy, a no-match frame always sends 0.
     */
    public int updateNoFaceCount(boolean hasFace){
        if(!hasFace){
            if(noFaceCount < UnitySDK.mLossCount){
                noFaceCount++;
            }
        }
        else if(noFaceCount > 0)
            noFaceCount = 0;
        return noFaceCount;

    }

    /**
     * Resets state, lastResult and the face counter and keeps the context; state 0 makes run
     * reload the model.
     */
    public void start(Context context){
        lastResult = -1;
        state = 0;
        noFaceCount = 0;
        running = true;
        this.context = context;
    }
    @Override
    public void run() {
        PaddleServerManager paddleServerManager =  PaddleServerManager.getInstance();
        Log.i(tag,"jdoe add AIServerRedBlueRunnble mRunning="+(running == true));
        // An exception inside a pass is printed and the next task is taken, so only clearing
        // running or a failed take stops the loop.
        while (running) {
            try {
                // state is set to 1 before loading, so a failed load is not retried.
                if(state == 0) {
                    //初始化模型
                    state = 1;
                    OpencvNative.initPicodetFiles(context);
                    //加载picodet模型
                    String modelFileName = MNUtils.getCachePath(context) + "/models/picodet_s_320_coco_for_cpu_glass";
                    String modelLabelName = MNUtils.getCachePath(context) + "/models/picodet_s_320_coco_for_cpu_glass/coco_label_list.txt";
                    OpencvNative.initPicodet(context,modelFileName, modelLabelName);
                }
                DetectTask task;
                try {
                    // take blocks until a task is queued; an exception leaves the loop.
                    task = paddleServerManager.taskQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (task == null)
                    continue;

                int rectIndex = 0;
                boolean logoMatched = false;
                for (rectIndex=0;rectIndex<task.results.length; rectIndex++) {
                    // -1 means not classified, which stays true for regions with no area.
                    task.results[rectIndex].resultType = -1;
                    if(task.results[rectIndex].width <= 0 || task.results[rectIndex].height <= 0)
                        continue;
                    frameWidth = task.results[rectIndex].width;
                    frameHeight = task.results[rectIndex].height;
                    if (buffer != null) {
                        buffer = null;
                    }
                    // Three bytes per pixel plus 128, e.g. 160 x 120 gives 57600 + 128 = 57728
                    // bytes.
                    int bufferSize = frameWidth * frameHeight * 3 + 128;
                    buffer = ByteBuffer.allocateDirect(bufferSize);
                    buffer.clear();
                    task.image.data.clear();
                    OpencvNative.clipImgForRGB(task.image.data, buffer, task.image.width, task.image.height,task.results[rectIndex].x,
                            task.results[rectIndex].y, frameWidth, frameHeight);
                    // The source image is no longer needed once the last region is cropped, so it
                    // goes back to the pool if the pool holds fewer than two.
                    if (rectIndex == task.results.length - 1) {
                        try {
                            if (paddleServerManager.freeBuffers.size() < 2) {
                                paddleServerManager.freeBuffers.put(task.image);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    buffer.clear();
                    task.results[rectIndex].detections = OpencvNative.processPicodet(buffer, (int) frameWidth, (int) frameHeight, "");
                    // Only the first detection counts: above 0.75 its h is the type, else 0, and 0
                    // moves on to the next region.
                    task.results[rectIndex].resultType = (task.results[rectIndex].detections != null && task.results[rectIndex].detections[0].prob > 0.75) ? task.results[rectIndex].detections[0].h : 0;
                    if (task.results[rectIndex].resultType == 0) {
                        continue;
                    }
                    // An early match skips the last-region branch, so the image is returned here.
                    if (rectIndex != (task.results.length - 1)) {
                        try {
                            if (paddleServerManager.freeBuffers.size() < 2) {
                                paddleServerManager.freeBuffers.put(task.image);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sends category 1 with the new type only on change.
                    if (lastResult != task.results[rectIndex].resultType) {
                        lastResult = task.results[rectIndex].resultType;
                        if (paddleServerManager.resultListener != null) {
                            //戴帽子
                            paddleServerManager.resultListener.finish(1, lastResult);
                        }
                    }

                    if (FaceRecognizer.getInstance().attentionState != task.results[rectIndex].attentionState) {
                        FaceRecognizer.getInstance().attentionState = task.results[rectIndex].attentionState;
                        try {
                            UnitySDK.RecognizeFaceCallBack(task.results[rectIndex].attentionState);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    logoMatched = true;
                    break;
                }
                // rectIndex equals results.length after a full loop, so the first region is used
                // instead.
                if (!logoMatched) {
                    //未匹配时使用第一个检测区域
                    rectIndex = 0;
                }
                // Example: with a type of 2 seen last and a face present, the first no-match frame
                // sends nothing but sets lastResult to 0. The second sends finish(1, 0), and so
                // does every later no-match frame.
                if (!logoMatched && task.results[rectIndex].resultType != -1) {
                    if (paddleServerManager.resultListener != null && (lastResult == 0 ||
                        noFaceCount > UnitySDK.mNoFaceEasy)) {
                        //取下帽子
                        paddleServerManager.resultListener.finish(1, 0);
                    }
                    if (FaceRecognizer.getInstance().attentionState != task.results[rectIndex].attentionState) {
                        FaceRecognizer.getInstance().attentionState = task.results[rectIndex].attentionState;
                        try {
                            UnitySDK.RecognizeFaceCallBack(task.results[rectIndex].attentionState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Resetting to 0 makes the next match count as a change.
                    if (lastResult != 0) {
                        lastResult = 0;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Marks the worker as ended.
        state = 2;
        Log.i(tag,"logo_test_detector_exit AIServerRedBlueRunnble-----");
    }
}
