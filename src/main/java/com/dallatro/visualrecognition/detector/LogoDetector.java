/*
 * Runs a worker loop that takes detection tasks from the shared PaddleServerManager queue, crops
 * each candidate region of the task image into an RGB buffer, and classifies it with a native
 * picodet model that is loaded once per start. The first region whose top detection scores above
 * 0.75 sets the result type, and the manager's result listener hears it only when it changes.
 * Frames with no match feed counters that can later report a result of 0. Attention state from the
 * matched or first region is copied into FaceRecognizer and passed to UnitySDK. Call start before
 * run so the context is set; clearing running ends the loop.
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

public class LogoDetector implements Runnable{

    private Context context = null;
    private final String tag="AIServerRunnble";
    private int frameWidth = 0;
    private int frameHeight = 0;
    public volatile boolean running = false;
    public volatile float threshold = 0.2f;
    public volatile int state = 0;//0不存在，1已启动，2结束
    /**
     * Last type sent to the listener. start sets it to -1 so the first match counts as a change,
     * and a no-match frame sets it to 0.
     */
    public volatile int lastResult = -1;
    private ByteBuffer buffer = null;
    /**
     * Frames in which the first region was classified with no match; once it exceeds
     * UnitySDK.mNoLogoEasy, result 0 is reported.
     */
    public int logoCount = 0;
    /**
     * Counts frames seen while logoCount is nonzero; when it reaches UnitySDK.mLossCount both
     * counters restart, so no-match frames must pile up inside that window.
     */
    public int missedCount = 0;
    public int noFaceCount = 0;

    /**
     * Counts consecutive frames without a face, stopping at 5, and any frame with a face resets it
     * to 0; run compares it with UnitySDK.mNoFaceEasy.
     */
    public int updateNoFaceCount(boolean hasFace) {
        if (!hasFace) {
            if (noFaceCount < 5) {
                noFaceCount++;
            }
        } else if (noFaceCount > 0) {
            noFaceCount = 0;
        }
        return noFaceCount;

    }

    /**
     * Resets run state and the three counters and keeps the context used to find the model files;
     * state 0 makes the next pass of run load the model again.
     */
    public void start(Context context) {
        running = true;
        lastResult = -1;
        state = 0;
        missedCount = 0;
        logoCount = 0;
        noFaceCount = 0;
        this.context = context;
    }

    @Override
    public void run() {
        PaddleServerManager paddleServerManager = PaddleServerManager.getInstance();

        while (running) {
            try {
                // Model loading runs on this worker thread during the first pass. state is set to
                // 1 first, so a failed load is not retried.
                if (state == 0) {
                    state = 1;
                    //初始化模型
                    OpencvNative.initPicodetFiles(context);
                    //加载picodet模型
                    String modelFileName = MNUtils.getCachePath(context) + "/models/picodet_s_320_coco_for_cpu_logo";
                    String modelLabelName = MNUtils.getCachePath(context) + "/models/picodet_s_320_coco_for_cpu_logo/coco_label_list.txt";
                    OpencvNative.initPicodet(context, modelFileName, modelLabelName);
                }
                DetectTask task;
                try {
                    // take blocks until a task arrives; an exception here leaves the loop and the
                    // detector is marked ended.
                    task = paddleServerManager.taskQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (task == null) {
                    continue;
                }
                // With detection switched off, the image goes back to the free pool only if the
                // pool holds fewer than two, and no result is touched.
                if (!UnitySDK.mDetectTargetEnble) {
                    try {
                        if (paddleServerManager.freeBuffers.size() < 2) {
                            paddleServerManager.freeBuffers.put(task.image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // missedCount advances only while a no-match streak is open.
                if (logoCount > 0) missedCount++;
                int rectIndex = 0;
                boolean logoMatched = false;
                for (rectIndex = 0; rectIndex < task.results.length; rectIndex++) {
                    // -1 marks a region that was never classified; regions with no area keep it.
                    task.results[rectIndex].resultType = -1;
                    if (task.results[rectIndex].width <= 0 || task.results[rectIndex].height <= 0)
                        continue;
                    frameWidth = task.results[rectIndex].width;
                    frameHeight = task.results[rectIndex].height;
                    if (buffer != null) {
                        buffer = null;
                    }
                    // Three bytes per RGB pixel plus 128 spare bytes, e.g. a 320 x 240 region
                    // needs 230400 + 128 = 230528 bytes.
                    int bufferSize = frameWidth * frameHeight * 3+128;
                    buffer = ByteBuffer.allocateDirect(bufferSize);
                    buffer.clear();
                    // Resets the source buffer position to 0 before the native crop.
                    task.image.data.clear();
                    OpencvNative.clipImgForRGB(task.image.data, buffer, task.image.width, task.image.height, task.results[rectIndex].x, task.results[rectIndex].y, frameWidth, frameHeight);
                    // After the last region is cropped, nothing else needs the source image, so it
                    // is returned before inference.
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
                    task.results[rectIndex].detections = OpencvNative.processPicodet(buffer, frameWidth, frameHeight, "");
                    // Only the first detection is checked. Above 0.75 its h becomes the type;
                    // otherwise the region is a no match (0) and the next region is tried.
                    if(task.results[rectIndex].detections != null && task.results[rectIndex].detections[0].prob > 0.75) {
                        task.results[rectIndex].resultType = task.results[rectIndex].detections[0].h;
                    }else {
                        task.results[rectIndex].resultType = 0;
                    }
                    if (task.results[rectIndex].resultType == 0) {
                        continue;
                    }
                    // A match before the last region ends the loop early, so the image has to be
                    // returned here.
                    if (rectIndex != (task.results.length - 1)) {
                        try {
                            if (paddleServerManager.freeBuffers.size() < 2) {
                                paddleServerManager.freeBuffers.put(task.image);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Category 0 with the new type is sent only on change; repeated frames with
                    // the same type send nothing.
                    if (lastResult != task.results[rectIndex].resultType) {
                        lastResult = task.results[rectIndex].resultType;
                        if (paddleServerManager.resultListener != null) {
                            paddleServerManager.resultListener.finish(0, lastResult);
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
                // A loop that runs to its end leaves rectIndex at results.length, so the first
                // region is used below.
                if (!logoMatched) {
                    //未匹配时使用第一个检测区域
                    rectIndex = 0;
                }

                if (missedCount >= UnitySDK.mLossCount) {
                    logoCount = 0;
                    missedCount = 0;
                }
                // Example with mNoLogoEasy 3: across four no-match frames logoCount goes 1, 2, 3,
                // 4 and missedCount goes 0, 1, 2, 3. If mLossCount is above 3, the fourth frame
                // sends finish(0, 0).
                if (!logoMatched && task.results[rectIndex].resultType != -1) {
                    logoCount++;
                    if (paddleServerManager.resultListener != null &&
                            (noFaceCount > UnitySDK.mNoFaceEasy || logoCount > UnitySDK.mNoLogoEasy)) {
                        logoCount = 0;
                        missedCount = 0;
                        paddleServerManager.resultListener.finish(0,0);
                    }
                    if (FaceRecognizer.getInstance().attentionState != task.results[rectIndex].attentionState) {
                        FaceRecognizer.getInstance().attentionState = task.results[rectIndex].attentionState;
                        try {
                            UnitySDK.RecognizeFaceCallBack(task.results[rectIndex].attentionState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With lastResult at 0, the next matching type is reported as a change.
                    if (lastResult != 0) {
                        lastResult = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks the worker as ended after the loop exits.
        state = 2;
        Log.i(tag,"logo_test_detector_exit AIServerRunnble-----");
    }
}
