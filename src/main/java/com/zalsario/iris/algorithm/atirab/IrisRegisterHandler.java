package com.zalsario.iris.algorithm.atirab;

import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.iris.algorithm.config.IrisCaptureState;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.entity.IrisFeatureExtract;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;
import com.zalsario.iris_cordinfo;
import com.zalsario.iris_qa;
import com.zalsario.irisrec;
import com.zalsario.irisreg_init;
import com.zalsario.irisreg_input;
import com.zalsario.irisreg_output;
import com.zalsario.pools.array.ByteArrayPools;

/**
 * Runs iris registration on native register sessions, one per eye (0 left, 1 right), each on its
 * own extract handle opened with the license held by IrisCaptureState. InitRegister applies the
 * register config to a session and IrisRegister feeds it one image at a time. A session is set up
 * again after setConfig, cleanRegister or a license change.
 */
public class IrisRegisterHandler {

    private boolean started = false;
    private IrisRegisterConfig config = null;
    private final IrisFeatureExtract[] extracts = new IrisFeatureExtract[2];
    /**
     * True while the eye's session has had InitRegister with the current config.
     */
    private final boolean[] registerReady = new boolean[2];

    public synchronized int init() {
        started = true;
        return 0;
    }

    public synchronized void release() {
        started = false;
        config = null;
        closeSessions();
    }

    /**
     * The license changed: sessions opened with the old one are closed, and the next register
     * opens them again with the new one.
     */
    public synchronized void onLicenseChanged() {
        closeSessions();
    }

    /**
     * Drops what both sessions collected so far; the next register starts a new registration.
     */
    public synchronized int cleanRegister() {
        if (!started) {
            return 2;
        }
        registerReady[0] = false;
        registerReady[1] = false;
        return 0;
    }

    /**
     * True when config differs from the last one applied, or none has been applied yet.
     */
    public synchronized boolean isConfigChanged(IrisRegisterConfig config) {
        return config != null && config.isIrisRegisterConfigChanged(this.config);
    }

    /**
     * Applies config to both sessions and keeps a copy of it. Returns 2 before init, 1 for a null
     * config or one InitRegister refuses, 3 when no licensed session can be opened; on a non-zero
     * result the previous config stays.
     */
    public synchronized int setConfig(IrisRegisterConfig config) {
        if (!started) {
            return 2;
        }
        if (config == null) {
            return 1;
        }
        IrisRegisterConfig copy = new IrisRegisterConfig(config.getRegisterFrameCount(),
                config.getRegisterReferenceFrameCount(), config.getTargetQuality(), config.isFeatureExtractEnable());
        copy.setMinGazeAngleScore(config.getMinGazeAngleScore());
        copy.setMinClarityScore(config.getMinClarityScore());
        copy.setMinIntegrityScore(config.getMinIntegrityScore());
        copy.setMinBrightnessScore(config.getMinBrightnessScore());
        for (int eyeType = 0; eyeType < 2; eyeType++) {
            registerReady[eyeType] = false;
            int code = openSession(eyeType, copy);
            if (code != 0) {
                registerReady[0] = false;
                return code;
            }
        }
        this.config = copy;
        return 0;
    }

    /**
     * Registers one image and always recycles input. Returns null before init, without a config,
     * for a bad input, when no licensed session can be opened or when IrisRegister fails.
     */
    public synchronized IrisRegister register(IrisRegisterInput input) {
        if (input == null) {
            return null;
        }
        irisreg_input regInput = null;
        irisreg_output regOutput = null;
        byte[] featureBuffer = null;
        try {
            int eyeType = input.getEyeType();
            byte[] irisData = input.getIrisData();
            if (!started || config == null || (eyeType != 0 && eyeType != 1)
                    || irisData == null || irisData.length == 0) {
                return null;
            }
            if (!registerReady[eyeType] && openSession(eyeType, config) != 0) {
                return null;
            }
            IrisFeatureExtract extract = extracts[eyeType];

            regInput = irisreg_input.obtain(eyeType, irisData);
            // 1000 marks BMP input, as in getFeature.
            regInput.use_bmp = input.getImageType() == 1000 ? 1 : 0;
            regInput.u32Width = input.getWidth();
            regInput.u32Height = input.getHeight();
            regInput.nQaMode = input.getQaRunMode();
            regInput.nQaStandard = input.getQaStandard();
            regInput.nValidThreshold = toThreshold(config);
            regInput.iris_cord = iris_cordinfo.obtain();
            IrisCoord inputCoord = input.getIrisCoord();
            if (inputCoord != null && inputCoord.isEffect()) {
                regInput.iris_cord.CenterXPupil = inputCoord.getPupilCenterX();
                regInput.iris_cord.CenterYPupil = inputCoord.getPupilCenterY();
                regInput.iris_cord.pupilAngle = inputCoord.getPupilAngle();
                regInput.iris_cord.RadiusPupilMinor = inputCoord.getPupilMinorAxis();
                regInput.iris_cord.RadiusPupilMajor = inputCoord.getPupilMajorAxis();
                regInput.iris_cord.CenterXIris = inputCoord.getIrisCenterX();
                regInput.iris_cord.CenterYIris = inputCoord.getIrisCenterY();
                regInput.iris_cord.RadiusIrisMinor = inputCoord.getIrisMinorAxis();
                regInput.iris_cord.RadiusIrisMajor = inputCoord.getIrisMajorAxis();
                regInput.iris_cord.IrisAngle = inputCoord.getIrisAngle();
            }

            regOutput = irisreg_output.obtain();
            int featureLength = extract.getFeatureLength();
            if (featureLength > 0) {
                featureBuffer = ByteArrayPools.getInstance().obtain(featureLength);
            }
            regOutput.aIrisFeature = featureBuffer;
            regOutput.QualityLevel = iris_qa.obtain();
            regOutput.iris_cord = iris_cordinfo.obtain();
            regOutput.currentQuality = iris_qa.obtain();
            regOutput.currentIrisCord = iris_cordinfo.obtain();

            if (irisrec.IrisRegister(extract.getHandle(), regInput, regOutput) != 0) {
                return null;
            }

            // The input frame's own quality and position, reported whether or not the
            // registration finished with it.
            IrisRegisterIrisInfo inputIrisInfo = IrisRegisterIrisInfo.obtain();
            inputIrisInfo.setEyeType(eyeType);
            IrisQualityInfo inputQualityInfo = toQualityInfo(regOutput.currentQuality);
            inputIrisInfo.setQualityInfo(inputQualityInfo);
            inputIrisInfo.setQuality(IrisCaptureState.getInstance().computeQualityScore(inputQualityInfo));
            inputIrisInfo.setIrisCoord(toIrisCoord(regOutput.currentIrisCord, inputCoord));

            // reg_success -1 means extraction is switched off, which still counts as a
            // registration; 0 comes with the feature.
            boolean finished = regOutput.finished != 0;
            boolean succeed = finished && regOutput.QualityLevel.isEffect()
                    && (regOutput.reg_success == 0 || regOutput.reg_success == -1);
            byte[] featureData = succeed && regOutput.reg_success == 0
                    ? ByteArrayPools.getInstance().copy(regOutput.aIrisFeature) : null;
            IrisQualityInfo qualityInfo = toQualityInfo(regOutput.QualityLevel);
            int quality = IrisCaptureState.getInstance().computeQualityScore(qualityInfo);
            return IrisRegister.obtain(quality, eyeType, finished, succeed, input.getWidth(), input.getHeight(),
                    irisData, input.getImageType(), featureData, toIrisCoord(regOutput.iris_cord, inputCoord),
                    qualityInfo, inputIrisInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (regInput != null) {
                regInput.recycle();
            }
            if (regOutput != null) {
                regOutput.recycle();
            }
            ByteArrayPools.getInstance().recycle(featureBuffer);
            input.recycle();
        }
    }

    /**
     * Opens the eye's session if needed and runs InitRegister on it with config. Returns 0, 3
     * without a licensed session, or 1 when InitRegister refuses.
     */
    private int openSession(int eyeType, IrisRegisterConfig config) {
        IrisFeatureExtract extract = extracts[eyeType];
        if (extract == null || !extract.isOpen()) {
            IrisCaptureState state = IrisCaptureState.getInstance();
            if (!state.isActive()) {
                return 3;
            }
            extract = new IrisFeatureExtract(state.getMode(), state.getStep(), state.getCaptureCount(), state.getData());
            if (extract.open() != 0) {
                return 3;
            }
            extracts[eyeType] = extract;
        }
        irisreg_init initInfo = new irisreg_init();
        initInfo.nEnableFeatureExtract = config.isFeatureExtractEnable() ? 1 : 0;
        initInfo.nNumOfReference = config.getRegisterReferenceFrameCount();
        initInfo.nNumOfRegister = config.getRegisterFrameCount();
        initInfo.nQualityThreshold = toThreshold(config);
        // 1 left eye, 2 right eye
        initInfo.nEyeType = eyeType + 1;
        try {
            if (irisrec.InitRegister(extract.getHandle(), initInfo) != 0) {
                return 1;
            }
        } finally {
            initInfo.nQualityThreshold.recycle();
        }
        registerReady[eyeType] = true;
        return 0;
    }

    private void closeSessions() {
        for (int eyeType = 0; eyeType < 2; eyeType++) {
            registerReady[eyeType] = false;
            if (extracts[eyeType] != null) {
                extracts[eyeType].close();
                extracts[eyeType] = null;
            }
        }
    }

    private static iris_qa toThreshold(IrisRegisterConfig config) {
        iris_qa threshold = iris_qa.obtain();
        threshold.gazeAngleScore = config.getMinGazeAngleScore();
        threshold.clarityScore = config.getMinClarityScore();
        threshold.integrityScore = config.getMinIntegrityScore();
        threshold.brightnessScore = config.getMinBrightnessScore();
        return threshold;
    }

    /**
     * Negative native scores count as 0, as in getFeature.
     */
    private static IrisQualityInfo toQualityInfo(iris_qa qa) {
        IrisQualityInfo qualityInfo = IrisQualityInfo.obtain();
        qualityInfo.setGazeAngleScore(Math.max(0, qa.gazeAngleScore));
        qualityInfo.setClarityScore(Math.max(0, qa.clarityScore));
        qualityInfo.setIntegrityScore(Math.max(0, qa.integrityScore));
        qualityInfo.setBrightnessScore(Math.max(0, qa.brightnessScore));
        return qualityInfo;
    }

    /**
     * The native position when it found one, else a copy of the caller's, else null.
     */
    private static IrisCoord toIrisCoord(iris_cordinfo cordinfo, IrisCoord inputCoord) {
        if (cordinfo == null || !cordinfo.isEffect()) {
            return inputCoord != null && inputCoord.isEffect() ? IrisCoord.copyFromNonNull(inputCoord) : null;
        }
        IrisCoord irisCoord = IrisCoord.obtain();
        irisCoord.setPupilCenterX(cordinfo.CenterXPupil);
        irisCoord.setPupilCenterY(cordinfo.CenterYPupil);
        irisCoord.setPupilMinorAxis(cordinfo.RadiusPupilMinor);
        irisCoord.setPupilMajorAxis(cordinfo.RadiusPupilMajor);
        irisCoord.setPupilAngle(cordinfo.pupilAngle);
        irisCoord.setIrisCenterX(cordinfo.CenterXIris);
        irisCoord.setIrisCenterY(cordinfo.CenterYIris);
        irisCoord.setIrisMinorAxis(cordinfo.RadiusIrisMinor);
        irisCoord.setIrisMajorAxis(cordinfo.RadiusIrisMajor);
        irisCoord.setIrisAngle(cordinfo.IrisAngle);
        return irisCoord;
    }
}
