/*
 * Holds LiveData for device, iris, gaze and settings state and writes iris images, match features
 * and registration features under the app's external files directory. refreshAll loads settings
 * from the AppSettings singleton into their LiveData and builds the directory Files on a new
 * thread. Each setter writes AppSettings first and posts the value only when that write reports
 * success. The save methods call createDirectories themselves while their folder field is null,
 * and return without writing when no external files directory exists.
 */
package com.dallatro.visualrecognition.vr.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalsario.module.state.DeviceState;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.gaze.Status;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.units.FileUtils;
import com.dallatro.visualrecognition.vr.activity.IrisRecognitionActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppViewModel extends AndroidViewModel {
    public MutableLiveData<DeviceState> deviceState = new MutableLiveData<>();
    public MutableLiveData<String> deviceName = new MutableLiveData<>();
    public MutableLiveData<String> tagText = new MutableLiveData<>();
    public MutableLiveData<Status> leftIris = new MutableLiveData<>();
    public MutableLiveData<Status> rightIris = new MutableLiveData<>();
    public MutableLiveData<String> matchName = new MutableLiveData<>();



    public final MutableLiveData<GazeTrackingState> gazeState = new MutableLiveData<>();
    public final MutableLiveData<Integer> selectedEye = new MutableLiveData<>();
    public final MutableLiveData<Integer> irisCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> registerCount = new MutableLiveData<>();
    public final MutableLiveData<Boolean> calibrated = new MutableLiveData<>();

    public MutableLiveData<Integer> brightness = new MutableLiveData<>();
    public MutableLiveData<Boolean> mirrorEnabled = new MutableLiveData<>();
    /**
     * These three hold the save-iris, save-match-data and save-register-data flags from
     * AppSettings, as loaded in refreshAll and written by their setters.
     */
    public MutableLiveData<Boolean> repeatEnabled = new MutableLiveData<>();
    public MutableLiveData<Boolean> autoFocus = new MutableLiveData<>();
    public MutableLiveData<Boolean> torchEnabled = new MutableLiveData<>();
    /**
     * Hold the match pass threshold, minimum quality, target quality and capture timeout, in that
     * order.
     */
    public MutableLiveData<Float> threshold = new MutableLiveData<>();
    public MutableLiveData<Integer> exposure = new MutableLiveData<>();
    public MutableLiveData<Integer> gain = new MutableLiveData<>();
    public MutableLiveData<Long> lastMatchTime = new MutableLiveData<>();


    /**
     * Hold the registration minimum quality, target quality and capture timeout, in that order.
     */
    public MutableLiveData<Integer> contrast = new MutableLiveData<>();
    public MutableLiveData<Integer> sharpness = new MutableLiveData<>();
    public MutableLiveData<Long> lastSaveTime = new MutableLiveData<>();


    /**
     * Hold the match minimum gaze-angle, clarity, integrity and brightness scores, in that order.
     */
    public MutableLiveData<Integer> matchCount = new MutableLiveData<>();
    public MutableLiveData<Integer> pupilDistance = new MutableLiveData<>();
    public MutableLiveData<Integer> rightPupil = new MutableLiveData<>();
    public MutableLiveData<Integer> livenessLevel = new MutableLiveData<>();

    /**
     * Hold the registration minimum gaze-angle, clarity, integrity and brightness scores, in that
     * order.
     */
    public MutableLiveData<Integer> irisLevel = new MutableLiveData<>();
    public MutableLiveData<Integer> quality = new MutableLiveData<>();
    public MutableLiveData<Integer> angle = new MutableLiveData<>();
    public MutableLiveData<Integer> gazeLevel = new MutableLiveData<>();
    public File rootDir = null;
    /**
     * Volatile because refreshAll's background thread sets them while the save methods may read
     * them from another thread; each stays null until createDirectories finds an external files
     * directory.
     */
    public volatile File irisDir = null;
    public volatile File matchDir = null;
    public volatile File registerDir = null;
    public File gazeDir = null;
    /**
     * Millisecond timestamp placed in iris image file names.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");

    public AppViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only builds File objects under Save; nothing here creates the Iris, Match, Register or
     * GazeTracking folders on disk.
     */
    private void createDirectories() {//保存路径设置
        rootDir = getApplication().getExternalFilesDir("Save");
        // getExternalFilesDir returns null when shared storage is unavailable, leaving every
        // folder field null.
        if (rootDir == null)
            return;

        //分区设置存储目录
        irisDir = new File(rootDir, "Iris");
        matchDir = new File(rootDir, "Match");

        registerDir = new File(rootDir, "Register");
        gazeDir = new File(rootDir, "GazeTracking");
    }

    /**
     * Loads both string resources and formats the first with the text of the second as its
     * argument.
     */
    public String formatStrings(int res1 , int res2) {
        String t1 = getApplication().getString(res1);
        String t2 = getApplication().getString(res2);

        return String.format(t1, t2);
    }

    /**
     * Formats one string resource with obj as its single argument.
     */
    public String formatArgs(int res1 , Object obj) {
        String t1 = getApplication().getString(res1);
        return String.format(t1, obj);
    }

    public String formatDirectoryTitle(String path) {
        String t = getApplication().getString(R.string.directory_title_format);

        // String.format would print "null" for a null argument, so a missing path gives an empty
        // title instead.
        if(path == null) {
            path = "";
        }

        return String.format(t, path);
    }

    public void resetState() {

    }

    /**
     * Posts each stored setting to its LiveData and resets both eye statuses; postValue lets this
     * run on any thread, with values delivered on the main thread.
     */
    public void refreshAll() {

        repeatEnabled.postValue(AppSettings.getInstance().isSaveIris());
        autoFocus.postValue(AppSettings.getInstance().isSaveMatchData());
        torchEnabled.postValue(AppSettings.getInstance().isSaveRegisterData());
        resetState();


        leftIris.postValue( new Status(-1));
        rightIris.postValue(new Status(-1));


        threshold.postValue(AppSettings.getInstance().getIrisMatchPassThreshold());
        exposure.postValue(AppSettings.getInstance().getIrisMatchMinQuality());
        gain.postValue(AppSettings.getInstance().getIrisMatchTargetQuality());
        lastMatchTime.postValue(AppSettings.getInstance().getIrisMatchCaptureTimeOut());

        contrast.postValue(AppSettings.getInstance().getIrisRegisterMinQuality());
        sharpness.postValue(AppSettings.getInstance().getIrisRegisterTargetQuality());
        lastSaveTime.postValue(AppSettings.getInstance().getIrisRegisterCaptureTimeOut());

        matchCount.postValue(AppSettings.getInstance().getIrisMatchMinGazeAngleScore());
        pupilDistance.postValue(AppSettings.getInstance().getIrisMatchMinClarityScore());
        rightPupil.postValue(AppSettings.getInstance().getIrisMatchMinIntegrityScore());
        livenessLevel.postValue(AppSettings.getInstance().getIrisMatchMinBrightnessScore());

        irisLevel.postValue(AppSettings.getInstance().getIrisRegisterMinGazeAngleScore());
        quality.postValue(AppSettings.getInstance().getIrisRegisterMinClarityScore());
        angle.postValue(AppSettings.getInstance().getIrisRegisterMinIntegrityScore());
        gazeLevel.postValue(AppSettings.getInstance().getIrisRegisterMinBrightnessScore());




        // Directories are built on a new thread, so the folder fields may still be null when
        // refreshAll returns; the save methods cover that by building them on demand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createDirectories();
            }
        }).start();


    }


    /**
     * Writes the bytes under Iris as left_ or right_ plus the timestamp and
     * IrisRecognitionActivity.mUserId, ending in .bmp; it checks no setting before writing.
     */
    public void saveIrisImage(boolean isLeft, byte[] data) {

        // The second check covers the case where createDirectories found no external storage.
        if (irisDir == null) createDirectories();
        if (irisDir == null) return;
        String folder = irisDir.getAbsolutePath();
        String time = timeFormat.format(new Date(System.currentTimeMillis()));
        String name = isLeft ? "left_" : "right_";

        name += time + "_" + IrisRecognitionActivity.mUserId + ".bmp";

        FileUtils.writeBytes(folder, name, data);
    }


    /**
     * Writes each non-empty feature array to Match as left_<tag>.bin or right_<tag>.bin, then
     * writes one line to log.txt naming the files written.
     */
    public void saveMatchRecord(byte[] leftFeatures, byte[] rightFeatures, float fraction, String name) {

        // One millisecond tag names both feature files and starts the log line, so a line and its
        // files share the same number.
        long tag = System.currentTimeMillis();

        StringBuilder log = new StringBuilder("matchTag:");
        log.append(tag).append(",fraction:").append(fraction).append(",name:").append(name);

        if (matchDir == null) createDirectories();
        // Without a Match folder the whole record, log line included, is dropped.
        if (matchDir == null) return;
        String path = matchDir.getAbsolutePath();

        String tempName = "";
        boolean succ = false;

        log.append(",iris_left:,feature_left:");

        if(leftFeatures != null && leftFeatures.length > 0) {
            String leftName = "left_" + tag + ".bin";
            succ = FileUtils.writeBytes(path, leftName, leftFeatures);
            tempName = succ ? leftName : "";
        }

        log.append(tempName).append(",iris_right:,feature_right:");

        // Reset so the right entry does not inherit the left file name.
        succ = false;
        tempName = "";

        if(rightFeatures != null && rightFeatures.length > 0) {
            String rightName = "right_" + tag + ".bin";
            succ = FileUtils.writeBytes(path, rightName, rightFeatures);
            tempName = succ ? rightName : "";
        }

        log.append(tempName).append("\n");

        FileUtils.writeBytes(path, "log.txt", log.toString().getBytes(), true);
    }


    public void saveFeatures(byte[] leftFeatures, byte[] rightFeatures, String name) {
        // Runs only when torchEnabled holds TRUE, the save-register-data flag; a null value also
        // skips saving.
        if (!Boolean.TRUE.equals(torchEnabled.getValue())) {
            return;
        }

        if (registerDir == null) createDirectories();
        if (registerDir == null) return;
        // name becomes a subfolder of Register holding feature_left.bin and feature_right.bin.
        String path = registerDir.getAbsolutePath() + File.separator + name;

        if(leftFeatures != null && leftFeatures.length > 0) {
            FileUtils.writeBytes(path, "feature_left.bin", leftFeatures);
        }

        if(rightFeatures != null && rightFeatures.length > 0) {
            FileUtils.writeBytes(path, "feature_right.bin", rightFeatures);
        }
    }


    /**
     * Writes the match minimum brightness score to AppSettings and posts it only when the write
     * succeeds; the other setters repeat this pattern for the pairings listed at the fields.
     */
    public boolean setLivenessLevel(int level) {
        boolean ret = AppSettings.getInstance().setIrisMatchMinBrightnessScore(level);
        if (ret) {
            livenessLevel.postValue(level);
        }
        return ret;
    }

    public boolean setRightPupil(int level) {
        boolean ret = AppSettings.getInstance().setIrisMatchMinIntegrityScore(level);
        if (ret) {
            rightPupil.postValue(level);
        }
        return ret;
    }

    public boolean setPupilDistance(int dist) {
        boolean ret = AppSettings.getInstance().setIrisMatchMinClarityScore(dist);
        if (ret) {
            pupilDistance.postValue(dist);
        }
        return ret;
    }

    /**
     * The pass threshold is the only float setting.
     */
    public boolean setThreshold(float threshold) {
        boolean ret = AppSettings.getInstance().setIrisMatchPassThreshold(threshold);
        if (ret) {
            this.threshold.postValue(threshold);
        }
        return ret;
    }
    public boolean setMatchCount(int count) {
        boolean ret = AppSettings.getInstance().setIrisMatchMinGazeAngleScore(count);
        if (ret) {
            matchCount.postValue(count);
        }
        return ret;


    }

    public boolean setGazeLevel(int level) {
        boolean ret = AppSettings.getInstance().setIrisRegisterMinBrightnessScore(level);
        if (ret) {
            this.gazeLevel.postValue(level);
        }
        return ret;
    }



    /**
     * Stores the save-match-data flag.
     */
    public boolean setAutoFocus(boolean open) {
        boolean ret = AppSettings.getInstance().setSaveMatchData(open);
        if (ret) {
            this.autoFocus.postValue(open);
        }
        return ret;
    }

    /**
     * Stores the save-iris flag.
     */
    public boolean setRepeatEnabled(boolean open) {
        boolean ret = AppSettings.getInstance().setSaveIris(open);
        if (ret) {
            repeatEnabled.postValue(open);
        }
        return ret;

    }

    /**
     * Stores the save-register-data flag that saveFeatures checks.
     */
    public boolean setTorchEnabled(boolean open) {
        boolean ret = AppSettings.getInstance().setSaveRegisterData(open);
        if (ret) {
            this.torchEnabled.postValue(open);
        }
        return ret;

    }

    public boolean setExposure(int level) {
        boolean ret = AppSettings.getInstance().setIrisMatchMinQuality(level);
        if (ret) {
            this.exposure.postValue(level);
        }
        return ret;
    }

    public boolean setGain(int level) {
        boolean ret = AppSettings.getInstance().setIrisMatchTargetQuality(level);
        if (ret) {
            this.gain.postValue(level);
        }
        return ret;
    }

    /**
     * Stores the match capture timeout as a long.
     */
    public boolean setLastMatchTime(long time) {
        boolean ret = AppSettings.getInstance().setIrisMatchCaptureTimeOut(time);
        if (ret) {
            this.lastMatchTime.postValue(time);
        }
        return ret;
    }



    public boolean setQuality(int quality) {
        boolean ret = AppSettings.getInstance().setIrisRegisterMinClarityScore(quality);
        if (ret) {
            this.quality.postValue(quality);
        }
        return ret;
    }
    /**
     * Stores the registration minimum gaze-angle score.
     */
    public boolean setIrisLevel(int level) {
        boolean ret = AppSettings.getInstance().setIrisRegisterMinGazeAngleScore(level);
        if (ret) {
            irisLevel.postValue(level);
        }
        return ret;
    }
    public boolean setAngle(int angle) {
        boolean ret = AppSettings.getInstance().setIrisRegisterMinIntegrityScore(angle);
        if (ret) {
            this.angle.postValue(angle);
        }
        return ret;
    }


    public boolean setContrast(int contrast) {
        boolean ret = AppSettings.getInstance().setIrisRegisterMinQuality(contrast);
        if (ret) {
            this.contrast.postValue(contrast);
        }
        return ret;
    }

    public boolean setSharpness(int sharpness) {
        boolean ret = AppSettings.getInstance().setIrisRegisterTargetQuality(sharpness);
        if (ret) {
            this.sharpness.postValue(sharpness);
        }
        return ret;
    }

    /**
     * Stores the registration capture timeout.
     */
    public boolean setLastSaveTime(long time) {
        boolean ret = AppSettings.getInstance().setIrisRegisterCaptureTimeOut(time);
        if (ret) {
            this.lastSaveTime.postValue(time);
        }
        return ret;
    }

}
