/*
 * Exposes the iris algorithm API, with status codes returned from most calls and pooled objects
 * recycled after use. init validates the config and stores mode, thread count, NPU type and empty
 * license data in the shared IrisCaptureState singleton, then creates the register handler and
 * subscribes to license events. A license reaches applyLicense either from the license manager or
 * from the caller, mostly on an IrisAuth thread. applyLicense stores the data and checks it
 * through prepareLicense, which writes the extractor's open state into the shared active flag that
 * isAuthorized reads. getFeature fills native input and output structs, runs
 * irisrec.FeatureExtract on an extractor handle and converts the output into an IrisFeature. Match
 * and register captures are created lazily on first use; init must come first, and captures need
 * authorization before they start.
 */
package com.zalsario.iris.algorithm.atirac;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.atirab.IrisMatchCapture;
import com.zalsario.iris.algorithm.atirab.IrisRegisterCapture;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisAlgorithmConfig;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.constants.IrisAlgoNpuType;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;
import com.zalsario.iris_cordinfo;
import com.zalsario.iris_qa;
import com.zalsario.irisinputinfo;
import com.zalsario.irisoutputinfo;
import com.zalsario.irisrec;
import com.zalsario.pools.array.ByteArrayPools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 虹膜算法库实现类
 * 算法库功能API集合
 *
 */
public class IrisAlgorithm implements com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm
{

    private static final String TAG = "IrisAlgo";
    /**
     * Volatile so the double-checked creation in getRegisterCapture hands other threads only a
     * fully started instance. It is null until first requested and again after release.
     */
    private volatile IrisRegisterCapture registerCapture;
    /**
     * Volatile for the same double-checked creation in getMatchCapture. It is null until first
     * needed and again after release.
     */
    private volatile IrisMatchCapture matchCapture;
    /**
     * Created in init and set to null in release; register calls check it together with the
     * initialized flag.
     */
    private com.zalsario.iris.algorithm.atirab.IrisRegisterHandler registerHandler;

    /** 已打开的OpenValue */
    private Map<Long, com.zalsario.iris.algorithm.entity.IrisFeatureMatch> openValues = new HashMap<>();

    /** 是否已初始化 */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Non-null while an authentication thread runs. authenticateAsync ignores new requests while
     * it is set, and the thread itself clears it in finally.
     */
    private Thread authThread = null;

    /**
     * 获取license
     */
    private com.zalsario.iris.algorithm.entity.IrisFeatureExtractor prepareLicense()
    {
        // Returns null before init, and every caller treats null as an unavailable extractor.
        if (!initialized.get())
        {
            return null;
        }
        // The extractor is built from the values init stores through setMode, setStep and
        // setCaptureCount, plus the license data that applyLicense stores through setData.
        com.zalsario.iris.algorithm.entity.IrisFeatureExtractor authEn = com.zalsario.iris.algorithm.entity.IrisFeatureExtractor
                .obtain(com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().getMode(),
                        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().getStep(),
                        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().getCaptureCount(),
                        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().getData());
        // A failed isOpen check is followed by one open call before the result is checked again.
        if (!authEn.isOpen())
        {
            authEn.open();
        }
        // Each preparation writes the latest isOpen result back to the shared config.
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setActive(authEn.isOpen());

        // The caller owns the returned extractor and must recycle it. getAlgorithmVersion,
        // getFeature and checkLicense each do this in a finally block.
        return authEn;
    }
    /**
     * Creates the match capture lazily under the instance lock. The local variable is assigned to
     * the volatile field only after init returns, so a thread that skips the lock never sees an
     * instance that is not yet initialised.
     */
    private IrisMatchCapture getMatchCapture()
    {
        if (matchCapture == null)
        {
            synchronized (IrisAlgorithm.this)
            {
                if (matchCapture == null)
                {
                    IrisMatchCapture capture = new IrisMatchCapture();
                    capture.init();
                    matchCapture = capture;
                }
            }
        }
        return matchCapture;
    }

    /**
     * This listener is passed to requestLicense in init. A change reported as valid is ignored,
     * and any other license goes through authenticateAsync with no callback, so nobody is told the
     * result.
     */
    private com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener createAuthListener()
    {
        return new com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener()
        {
            @Override
            public void onLicenseChanged(boolean valid, byte[] license)
            {
                if (valid)
                {
                    return;
                }
                authenticateAsync(license, null);
            }
        };
    }

    /**
     * Uses the same double-checked pattern as getMatchCapture, but starts the new register capture
     * with start() before publishing it.
     */
    private IrisRegisterCapture getRegisterCapture()
    {
        if (registerCapture == null)
        {
            synchronized (IrisAlgorithm.this)
            {
                if (registerCapture == null)
                {
                    IrisRegisterCapture capture = new IrisRegisterCapture();
                    capture.start();
                    registerCapture = capture;
                }
            }
        }
        return registerCapture;
    }


    /**
     * False when no match capture has been created yet; otherwise the capture's isLeftExtracting
     * flag is reported.
     */
    public boolean isMatchCaptureStarted()
    {
        return this.matchCapture != null && this.matchCapture.isLeftExtracting();
    }

    /**
     * False when no match capture exists; otherwise the capture's isRightExtracting flag is
     * reported.
     */
    public boolean isMatchCaptureActive()
    {
        return this.matchCapture != null && this.matchCapture.isRightExtracting();
    }

    /**
     * Online authorization reports code 2 at once before init. On success the returned license
     * goes through authenticateAsync. On failure a license saved by the manager is applied, giving
     * 0 or 5, and without saved data the mapped error code is reported.
     */
    public void authentication(String appKey, final com.zalsario.iris.algorithm.callback.AuthenticationCallback callback)
    {
        if (!initialized.get())
        {
            if (callback != null)
            {
                callback.onResult(2, null);
            }
            return;
        }

        // 授权并且监听授权
        com.zalsario.athu200aa.athu200aa.LicenseManager.getInstance().authenticate(appKey,
                new com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback()
                {
                    @Override
                    public void onAuthFailed(int errCode, String cause)
                    {
                        // The mapped code is computed up front but only used when no saved license
                        // exists.
                        int ec = mapAuthErrorCode(errCode);

                        // 授权失败时尝试使用已保存的授权数据
                        byte[] authData = com.zalsario.athu200aa.athu200aa.LicenseManager.getInstance()
                                .getAuthData();
                        if (authData != null && authData.length > 0)
                        {
                            // applyLicense runs directly on the callback's thread here, not
                            // through authenticateAsync, so it does not wait for or set
                            // authThread.
                            boolean authSuc = applyLicense(authData);
                            if (callback != null)
                            {
                                if (authSuc)
                                {
                                    callback.onResult(0, null);
                                }
                                else
                                {
                                    callback.onResult(5, cause);
                                }
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                // For example errCode 100002 reaches the caller as 5, and any code
                                // not listed in mapAuthErrorCode reaches it as 6.
                                callback.onResult(ec, cause);
                            }
                        }
                    }

                    @Override
                    public void onAuthSucceed(byte[] license)
                    {
                        authenticateAsync(license, callback);
                    }
                });
    }

    /**
     * Returns 0 and does nothing when no match capture has been created; there is no init check.
     */
    @Override
    public int cleanIrisMatchCapture(boolean recycleBitmap, boolean recycleBuffer)
    {
        if (matchCapture == null)
        {
            return 0;
        }
        return matchCapture.cleanCapture(recycleBitmap, recycleBuffer);
    }

    /**
     * Returns 2 before init or without a handler, 3 when the shared active flag is false, and
     * otherwise the handler's own result.
     */
    @Override
    public int cleanIrisRegister()
    {
        int code;
        if (initialized.get() && this.registerHandler != null)
        {
            if (isAuthorized())
            {
                code = this.registerHandler.cleanRegister();
            }
            else
            {
                code = 3;
            }
        }
        else
        {
            code = 2;
        }
        return code;
    }

    /**
     * Returns 0 and does nothing when no register capture exists; otherwise the capture clears its
     * cache with the given recycle flags.
     */
    @Override
    public int cleanIrisRegisterCapture(boolean recycleBitmap, boolean recycleBuffer)
    {
        if (registerCapture == null)
        {
            return 0;
        }
        return registerCapture.clearRegisterCache(recycleBitmap, recycleBuffer);
    }

    @Override
    public int closeMatchOpenValue(long openValRef)
    {
        // -1 is returned only before init; every other path of this method returns 0.
        if (!initialized.get())
        {
            return -1;
        }

        // Unknown references, and a failed close, still return 0. The entry is removed only after
        // release completes, so a close that throws leaves it in the map.
        if (!openValues.containsKey(openValRef))
        {
            return 0;
        }

        // 关闭获取到的OpenValue
        com.zalsario.iris.algorithm.entity.IrisFeatureMatch openValue = openValues.get(openValRef);
        // The null check sits after containsKey because a key may map to a null value.
        if (openValue == null)
        {
            return 0;
        }

        try
        {
            openValue.release();
            openValues.remove(openValRef);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns 4 when no match capture exists yet. Unlike doIrisMatchCapture, this method never
     * creates one.
     */
    @Override
    public int continueIrisMatchCapture()
    {
        if (matchCapture == null)
        {
            return 4;
        }
        return matchCapture.resumeCapture();
    }

    /**
     * Returns 4 when no register capture exists yet; the capture is not created here.
     */
    @Override
    public int continueIrisRegisterCapture()
    {
        if (registerCapture == null)
        {
            return 4;
        }
        return registerCapture.resumeRegister();
    }

    /**
     * After init, creates the match capture on first use and hands the frame to it. There is no
     * authorization check here, unlike startIrisMatchCapture.
     */
    @Override
    public int doIrisMatchCapture(IrisImage irisImage)
    {
        int code;

        if (!initialized.get())
        {
            code = 2;
        }
        else
        {
            IrisMatchCapture matchCapture = getMatchCapture();
            if (matchCapture != null)
            {
                code = matchCapture.addImage(irisImage);
            }
            else
            {
                code = 2;
            }
        }

        return code;
    }

    /**
     * After init, creates the register capture on first use and passes the image to addIrisImage;
     * 2 is returned before init.
     */
    @Override
    public int doIrisRegisterCapture(IrisImage irisImage)
    {
        int code;

        if (!initialized.get())
        {
            code = 2;
        }
        else
        {
            IrisRegisterCapture registerCapture = getRegisterCapture();
            if (registerCapture != null)
            {
                code = registerCapture.addIrisImage(irisImage);
            }
            else
            {
                code = 2;
            }
        }
        return code;
    }

    /**
     * Wraps encoded image bytes in a pooled input with image type 1000, which getFeature sends as
     * a BMP. Mode is 0, QA and extraction are on, and the target quality is a freshly obtained
     * IrisQualityInfo.
     */
    @Override
    public IrisFeature extractFeatureByBmp(byte[] bmp)
    {
        if (bmp == null || bmp.length == 0)
        {
            return null;
        }

        IrisFeatureInput input = IrisFeatureInput.obtain();
        input.setIrisArray(bmp);
        input.setMode(0);
        input.setImageType(1000);
        input.setEnableQa(true);
        input.setEnableExtractFeature(true);
        input.setTargetQuality(IrisQualityInfo.obtain());

        try
        {
            // inJustDecodeBounds makes BitmapFactory read only the image header to fill outWidth
            // and outHeight, without allocating a bitmap.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bmp, 0, bmp.length, op);
            // getFeature checks that width and height are positive only for image type 1, not for
            // this type 1000 input.
            input.setWidth(op.outWidth);
            input.setHeight(op.outHeight);
        }
        catch (Exception e)
        {
            return null;
        }

        // getFeature takes the input over and recycles it in its finally block.
        return getFeature(input);
    }

    /**
     * Opens a temporary extractor through prepareLicense to get a native handle for GetVersion.
     * Returns null before init, when the extractor is not open, or after an exception, and the
     * extractor is recycled on every path.
     */
    @Override
    public String getAlgorithmVersion()
    {
        String algVersion = null;
        if (!initialized.get())
        {
            return null;
        }

        com.zalsario.iris.algorithm.entity.IrisFeatureExtractor authEn = null;
        try
        {
            authEn = prepareLicense();
            if (authEn != null && authEn.isOpen())
            {
                algVersion = irisrec.GetVersion(authEn.getHandle());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (authEn != null)
            {
                authEn.recycle();
            }
        }

        return algVersion;
    }

    /**
     * Returns the device identity bytes from DeviceIdentity directly, with no init or license
     * check.
     */
    public byte[] getAuthDeviceInfo()
    {
        return com.zalsario.athu200al.athu200aa.DeviceIdentity.getDevinfoBytes();
    }

    /**
     * Validates the input, opens an extractor, fills the pooled native structs, runs
     * FeatureExtract and builds a pooled IrisFeature. Every pooled object, featureParam included,
     * is recycled in the outer finally, so callers must not reuse the input. Any failed check,
     * failed extraction or exception returns null.
     */
    @Override
    public IrisFeature getFeature(IrisFeatureInput featureParam)
    {
        irisinputinfo irisinputinfo = null;
        irisoutputinfo irisoutputinfo = null;
        com.zalsario.iris.algorithm.entity.IrisFeatureExtractor license = null;
        byte[] bRouteImg = null;
        byte[] irisFeature = null;
        try
        {
            if (featureParam == null)
            {
                return null;
            }

            if (!initialized.get())
            {
                return null;
            }

            // 提取虹膜图像及其长宽、图像格式
            int imageType = featureParam.getImageType();
            int width = featureParam.getWidth();
            int height = featureParam.getHeight();
            bRouteImg = featureParam.getIrisArray();

            // 验证图像参数
            if (bRouteImg == null || bRouteImg.length == 0
                    || (imageType == 1 && (width <= 0 || height <= 0)))
            {
                return null;
            }

            // Obtained before the feature buffer, so whenever irisFeature is non-null the finally
            // block can return it to the pool together with this struct.
            irisoutputinfo = irisoutputinfo.obtain();

            // 创建授权信息
            license = prepareLicense();
            if (license == null || !license.isOpen())
            {
                return null;
            }

            // 分配特征内存
            int featureLength = license.getFeatureLength();
            if (featureLength > 0)
            {
                // A pooled buffer that the native call writes the feature into. It goes back to
                // the pool in finally, which is why the result below holds a copy.
                irisFeature = ByteArrayPools.getInstance().obtain(featureLength);

                // 为 true 时只做质量评估，不提取特征
                boolean disableFeatureExtract = !featureParam.getEnableExtractFeature();
                int eMode = featureParam.getMode();

                // 设置质量阈值
                iris_qa nValidThreshold = iris_qa.obtain();
                IrisQualityInfo targetQuality = featureParam.getTargetQuality();
                if (!disableFeatureExtract && targetQuality != null)
                {
                    // Example: targets 120/120/120/120 make large100 true, so no threshold is set
                    // and extraction is switched off. Targets 120/120/80/120 copy all four scores
                    // into the threshold and keep extraction on.
                    boolean large100 = targetQuality.getGazeAngleScore() > 100
                            && targetQuality.getIntegrityScore() > 100
                            && (targetQuality.getClarityScore() > 100
                                    & targetQuality.getBrightnessScore() > 100);
                    // 各项目标质量都大于100时不设置阈值，且不提取特征
                    disableFeatureExtract = large100;
                    if (!large100)
                    {
                        nValidThreshold.gazeAngleScore = targetQuality.getGazeAngleScore();
                        nValidThreshold.clarityScore = targetQuality.getClarityScore();
                        nValidThreshold.integrityScore = targetQuality.getIntegrityScore();
                        nValidThreshold.brightnessScore = targetQuality.getBrightnessScore();
                    }
                }

                boolean enableIrisQa = featureParam.getEnableQa();
                int qaRunMode = featureParam.getQaRunMode();
                int qaStandard = featureParam.getQaStandard();
                IrisCoord finalIrisCoord = featureParam.getIrisCoord();

                // 打开虹膜算法标识
                long openValue = license.getHandle();

                // 构建算法输入参数
                irisinputinfo = irisinputinfo.obtain();
                // 是否为BMP图像
                if (imageType == 1000)
                {
                    irisinputinfo.use_bmp = 1;
                }
                else
                {
                    irisinputinfo.use_bmp = 0;
                }
                irisinputinfo.eMode = eMode;
                irisinputinfo.nValidThreshold = nValidThreshold;
                irisinputinfo.mdata = bRouteImg;

                irisinputinfo.u32Width = width;
                irisinputinfo.u32Height = height;

                // qaRunMode 0 always sends 0. Any other run mode sends 1 when QA is enabled and
                // otherwise the run mode itself; for example, run mode 2 gives 1 with QA on and 2
                // with QA off.
                if (qaRunMode == 0)
                {
                    irisinputinfo.nQaMode = 0;
                }
                else
                {
                    if (enableIrisQa)
                    {
                        irisinputinfo.nQaMode = 1;
                    }
                    else
                    {
                        irisinputinfo.nQaMode = qaRunMode;
                    }
                }
                irisinputinfo.nQaStandard = qaStandard;
                // The native flag is the inverse of disableFeatureExtract: 1 requests extraction,
                // 0 means quality only.
                irisinputinfo.nEnableFeatureExtract = disableFeatureExtract ? 0 : 1;

                iris_cordinfo inputCordinfo = iris_cordinfo.obtain();
                // The caller's coordinates are copied in only when isEffect reports them valid;
                // otherwise the freshly obtained struct goes in unset.
                if (finalIrisCoord != null && finalIrisCoord.isEffect())
                {
                    inputCordinfo.CenterXPupil = finalIrisCoord.getPupilCenterX();
                    inputCordinfo.CenterYPupil = finalIrisCoord.getPupilCenterY();
                    inputCordinfo.pupilAngle = finalIrisCoord.getPupilAngle();
                    inputCordinfo.RadiusPupilMinor = finalIrisCoord.getPupilMinorAxis();
                    inputCordinfo.RadiusPupilMajor = finalIrisCoord.getPupilMajorAxis();
                    inputCordinfo.CenterXIris = finalIrisCoord.getIrisCenterX();
                    inputCordinfo.CenterYIris = finalIrisCoord.getIrisCenterY();

                    inputCordinfo.RadiusIrisMinor = finalIrisCoord.getIrisMinorAxis();
                    inputCordinfo.RadiusIrisMajor = finalIrisCoord.getIrisMajorAxis();
                    inputCordinfo.IrisAngle = finalIrisCoord.getIrisAngle();
                }
                irisinputinfo.iris_cord = inputCordinfo;

                // Output slots the native call fills: feature bytes, detected coordinates and
                // quality scores.
                irisoutputinfo.aIrisFeature = irisFeature;
                irisoutputinfo.iris_cord = iris_cordinfo.obtain();
                irisoutputinfo.nQualityLevel = iris_qa.obtain();

                long result = -1;
                iris_qa qualityLevel = null;
                boolean qualityEffective = false;
                try
                {
                    // If this call throws, result stays -1, so afterwards only the quality-only
                    // path can still build a result.
                    result = irisrec.FeatureExtract(openValue, irisinputinfo, irisoutputinfo);

                    qualityLevel = irisoutputinfo.nQualityLevel;
                    if (qualityLevel != null)
                    {
                        qualityEffective = qualityLevel.isEffect();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Recycled and set to null at once, so the outer finally does not recycle it a
                    // second time.
                    irisinputinfo.recycle();
                    irisinputinfo = null;
                }

                // A result is built when extraction returned 0, or when only quality was
                // requested, whatever the native return code.
                if (disableFeatureExtract || result == 0)
                {
                    final iris_cordinfo cordinfo = irisoutputinfo.iris_cord;
                    // Feature bytes are dropped when extraction was off or the reported quality is
                    // not effective, leaving only quality and coordinates in the result.
                    if (disableFeatureExtract || !qualityEffective)
                    {
                        irisoutputinfo.aIrisFeature = null;
                    }

                    IrisQualityInfo qualityInfo = null;
                    int qualityScore = 0;
                    if (qualityLevel != null)
                    {
                        qualityInfo = IrisQualityInfo.obtain();
                        // Negative native scores are clamped to 0; for example, a clarity score of
                        // -3 is stored as 0.
                        qualityInfo.setGazeAngleScore(
                                Math.max(0, qualityLevel.gazeAngleScore));
                        qualityInfo.setClarityScore(
                                Math.max(0, qualityLevel.clarityScore));
                        qualityInfo.setIntegrityScore(
                                Math.max(0, qualityLevel.integrityScore));
                        qualityInfo.setBrightnessScore(
                                Math.max(0, qualityLevel.brightnessScore));

                        // The shared state turns the four clamped sub-scores into one score; the
                        // score stays 0 when no quality struct came back.
                        qualityScore = com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance()
                                .computeQualityScore(qualityInfo);
                    }

                    // 虹膜位置
                    IrisCoord irisCoord = null;
                    // Coordinates found by the native call come first. Valid coordinates from the
                    // caller are copied as a fallback, and otherwise the result has none.
                    if (cordinfo != null && cordinfo.isEffect())
                    {
                        IrisCoord irisCoordRes = IrisCoord.obtain();
                        irisCoordRes.setPupilCenterX(cordinfo.CenterXPupil);
                        irisCoordRes.setPupilCenterY(cordinfo.CenterYPupil);
                        irisCoordRes.setPupilMinorAxis(cordinfo.RadiusPupilMinor);
                        irisCoordRes.setPupilMajorAxis(cordinfo.RadiusPupilMajor);
                        irisCoordRes.setPupilAngle(cordinfo.pupilAngle);

                        irisCoordRes.setIrisCenterX(cordinfo.CenterXIris);
                        irisCoordRes.setIrisCenterY(cordinfo.CenterYIris);
                        irisCoordRes.setIrisMinorAxis(cordinfo.RadiusIrisMinor);
                        irisCoordRes.setIrisMajorAxis(cordinfo.RadiusIrisMajor);
                        irisCoordRes.setIrisAngle(cordinfo.IrisAngle);
                        irisCoord = irisCoordRes;
                    }
                    else if (finalIrisCoord != null && finalIrisCoord.isEffect())
                    {
                        irisCoord = IrisCoord.copyFromNonNull(finalIrisCoord);
                    }

                    // The feature bytes are copied out of the pooled buffer, because irisFeature
                    // goes back to the pool in finally.
                    final IrisFeature res = IrisFeature.obtain(bRouteImg, imageType, width, height,
                            ByteArrayPools.getInstance().copy(irisoutputinfo.aIrisFeature),
                            qualityScore, irisCoord, qualityInfo);
                    return res;
                }
                return null;
            }
            else
            {
                // 特征大小为0
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (irisinputinfo != null)
            {
                irisinputinfo.recycle();
            }
            if (irisoutputinfo != null)
            {
                irisoutputinfo.recycle();
                ByteArrayPools.getInstance().recycle(irisFeature);
            }
            if (license != null)
            {
                license.recycle();
            }
            // featureParam is recycled here on every exit, including the early returns for null or
            // invalid input.
            if (featureParam != null)
            {
                featureParam.recycle();
            }
        }
        return null;
    }

    /**
     * Creates a match instance and records it in openValues under its handle, so
     * closeMatchOpenValue can release it later. Returns -1 before init.
     */
    @Override
    public long getMatchOpenValue()
    {
        if (!initialized.get())
        {
            return -1L;
        }

        long openValRef = -1L;
        com.zalsario.iris.algorithm.entity.IrisFeatureMatch openValue = null;
        try
        {
            openValue = com.zalsario.iris.algorithm.entity.IrisFeatureMatch.getInstance();
            openValRef = openValue.getHandle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // 获取失败时以 -1 保存，便于之后关闭
            if (openValue != null)
            {
                openValues.put(openValRef, openValue);
            }
        }
        return openValRef;
    }

    /**
     * Returns 0 with no changes once already initialized. Returns 1 for a thread count of 0 or
     * less, or for an NPU type not in IrisAlgoNpuType.NPU_TYPES, and the flag is set only after
     * both checks pass.
     */
    @Override
    public int init(IrisAlgorithmConfig irisAlgorithmConfig)
    {
        if (initialized.get())
        {
            return 0;
        }

        // 检查线程数
        int threadNumber = irisAlgorithmConfig.getThreadNum();
        if (threadNumber <= 0)
        {
            return 1;
        }

        // 检查npu型号
        int npuType = irisAlgorithmConfig.getNpuType();
        boolean isSupportNpu = false;
        for (int supportType : IrisAlgoNpuType.NPU_TYPES)
        {
            if (npuType == supportType)
            {
                isSupportNpu = true;
                break;
            }
        }
        if (!isSupportNpu)
        {
            return 1;
        }

        // Set before the rest of setup, because prepareLicense returns null until this flag is
        // true, and a license event after requestLicense depends on it.
        initialized.set(true);

        // Starts a fresh map, because release sets the field to null.
        openValues = new HashMap<>();

        // 清空授权数据
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setData((byte[]) null);
        // 设置工作模式
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setMode(irisAlgorithmConfig.getUcMode());
        // 设置工作线程数
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setStep(threadNumber);
        // Npu 型号
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setCaptureCount(npuType);
        com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setActive(false);

        // The handler must exist before the license subscription, since applyLicense calls
        // onLicenseChanged on it.
        registerHandler = new com.zalsario.iris.algorithm.atirab.IrisRegisterHandler();
        registerHandler.init();

        // 订阅授权事件
        com.zalsario.athu200aa.athu200aa.LicenseManager.getInstance().requestLicense(1, createAuthListener());
        return 0;
    }

    /**
     * Returns null before init or without a handler; otherwise the handler's result is returned.
     */
    @Override
    public IrisRegister irisRegister(IrisRegisterInput registerParam)
    {
        IrisRegister register = null;
        if (initialized.get() && this.registerHandler != null)
        {
            register = this.registerHandler.register(registerParam);
        }
        else
        {
            // When not initialized, the input is recycled here. Otherwise it is handed to
            // registerHandler.register.
            if (registerParam != null)
            {
                registerParam.recycle();
            }
        }
        return register;
    }

    /**
     * Reads the active flag that prepareLicense writes after each open attempt and that init
     * resets to false.
     */
    @Override
    public boolean isAuthorized()
    {
        return com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isActive();
    }

    /**
     * Null or empty features give 0. A negative native score or an exception also gives 0, while
     * zero and positive scores pass through; for example, -1.0 gives 0 and 0.85 gives 0.85.
     */
    @Override
    public float matchFeature(long openValRef, byte[] feature1, byte[] feature2)
    {
        if (feature1 == null || feature1.length == 0  || feature2 == null || feature2.length == 0)
        {
            return 0;
        }

        float score = 0.0f;
        float result = 0.0f;
        // 特征比对
        try
        {
            result = irisrec.FeatureMatch(openValRef, feature1, feature2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!(result < 0))
        {
            score = result;
        }
        return score;
    }

    /**
     * 获取特征分数，非正分返回0
     *
     * @param search 需要检索的特征
     * @param target 被检索的特征
     * @return 特征分数
     */
    public float matchFeatureNoNullOriginResult(long irisOpenValue, byte[] search, byte[] target)
    {
        // !(score > 0) maps zero, negative scores and a NaN result to 0.0f, and an exception from
        // the native call leaves the score at 0 as well.
        float score = 0.0f;
        // 虹膜评分
        try
        {
            score = irisrec.FeatureMatch(irisOpenValue, search, target);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!(score > 0))
        {
            return 0.0f;
        }
        return score;
    }

    /**
     * Returns 4 when no match capture exists; otherwise the capture's pause result.
     */
    @Override
    public int pauseIrisMatchCapture()
    {
        if (matchCapture == null)
        {
            return 4;
        }
        return matchCapture.pauseCapture();
    }

    /**
     * Returns 4 when no register capture exists; otherwise the result of pause.
     */
    @Override
    public int pauseIrisRegisterCapture()
    {
        if (registerCapture == null)
        {
            return 4;
        }
        return registerCapture.pause();
    }

    /**
     * Clears the flag first, then the open values, the extractor and shared state, the handler,
     * both captures, all match instances, the entity and native struct pools, and the license
     * manager. An exception skips the remaining steps and is only printed. init can run again
     * afterwards, since the flag is false.
     */
    @Override
    public void release()
    {
        try
        {
            initialized.set(false);
            if (openValues != null)
            {
                openValues.clear();
                openValues = null;
            }

            com.zalsario.iris.algorithm.entity.IrisFeatureExtractor.destroy();
            com.zalsario.iris.algorithm.config.IrisCaptureState.clearInstance();
            authThread = null;
            if (registerHandler != null)
            {
                registerHandler.release();
                registerHandler = null;
            }
            if (registerCapture != null)
            {
                registerCapture.stop();
                registerCapture = null;
            }

            if (matchCapture != null)
            {
                matchCapture.release();
                matchCapture = null;
            }

            com.zalsario.iris.algorithm.entity.IrisFeatureMatch.releaseAll();
            IrisFeature.destroy();
            IrisFeatureInput.destroy();
            irisinputinfo.destroy();
            irisoutputinfo.destroy();

            com.zalsario.athu200aa.athu200aa.LicenseManager.getInstance().release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the match capture on first use and forwards the extract flag to it.
     */
    @Override
    public int setIrisMatchCaptureExtractFeatureEnable(boolean enable)
    {
        int res;
        IrisMatchCapture matchCapture = getMatchCapture();
        if (matchCapture != null)
        {
            res = matchCapture.setDoExtractFeature(enable);
        }
        else
        {
            res = 2;
        }
        return res;
    }

    /**
     * A null config gives 1 before the init state is checked; before init the result is 2, and
     * otherwise it is the handler's code.
     */
    @Override
    public int setIrisRegisterConfig(IrisRegisterConfig config)
    {
        if (config == null)
        {
            return 1;
        }
        if (initialized.get() && this.registerHandler != null)
        {
            return this.registerHandler.setConfig(config);
        }
        return 2;
    }

    /**
     * Before init this returns 0 and the callback is not stored, while the register variant
     * returns 2 in the same case.
     */
    @Override
    public int setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback onIrisMatchCaptureCallback)
    {
        if (initialized.get())
        {
            int code;
            IrisMatchCapture irisMatchCapture = getMatchCapture();
            if (irisMatchCapture != null)
            {
                code = irisMatchCapture.setCallback(onIrisMatchCaptureCallback);
            }
            else
            {
                code = 2;
            }
            return code;
        }
        return 0;
    }

    /**
     * Returns 2 before init; otherwise it creates the register capture on first use and installs
     * the callback on it.
     */
    @Override
    public int setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback callback)
    {
        int code;

        if (!initialized.get())
        {
            code = 2;
        }
        else
        {
            IrisRegisterCapture registerCapture = getRegisterCapture();
            if (registerCapture != null)
            {
                code = registerCapture.setCallback(callback);
            }
            else
            {
                code = 2;
            }
        }
        return code;
    }

    /**
     * Checks in order: 2 before init, 3 without authorization, then creates the capture if needed
     * and starts it with the caller's timeout.
     */
    @Override
    public int startIrisMatchCapture(IrisMatchCaptureParam irisMatchCaptureParam, int timeout)
    {
        int code;

        if (!initialized.get())
        {
            code = 2;
        }
        else if (!isAuthorized())
        {
            code = 3;
        }
        else
        {
            IrisMatchCapture matchCapture = getMatchCapture();
            if (matchCapture != null)
            {
                code = matchCapture.start(irisMatchCaptureParam, timeout);
            }
            else
            {
                code = 2;
            }
        }
        return code;
    }

    @Override
    public int startIrisRegisterCapture(IrisRegisterCaptureParam irisRegisterCaptureParam, int timeout)
    {
        int code;

        // Both flags are read once, so the debug log and the checks below see the same values.
        boolean initialized = this.initialized.get();
        boolean isAuthorized = isAuthorized();
        // This debug log is written only when the config's isReady flag is set.
        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady())
        {
            Log.d(TAG, "startIrisRegisterCapture isInit:" + initialized + ",isAuthorized:" + isAuthorized);
        }
        if (!initialized)
        {
            code = 2;
        }
        else if (!isAuthorized)
        {
            code = 3;
        }
        else
        {
            IrisRegisterCapture registerCapture = getRegisterCapture();
            if (registerCapture != null)
            {
                code = registerCapture.startIrisRegisterCapture(irisRegisterCaptureParam, timeout);
            }
            else
            {
                code = 2;
            }
        }
        return code;
    }

    /**
     * Returns 0 when no match capture exists; otherwise the capture's stop result.
     */
    @Override
    public int stopIrisMatchCapture()
    {
        if (matchCapture == null)
        {
            return 0;
        }
        return matchCapture.stopCapture();
    }

    /**
     * Returns 0 when no register capture exists; otherwise the result of cancelRegister.
     */
    @Override
    public int stopIrisRegisterCapture()
    {
        if (registerCapture == null)
        {
            return 0;
        }
        return registerCapture.cancelRegister();
    }

    /**
     * 内部方法,进行授权
     *
     * @return 成功或失败
     */
    private boolean applyLicense(byte[] license)
    {
        // Stores the new data, destroys the extractor, then checks the license; if the check fails
        // the data is cleared again. The handler is notified either way, and an exception skips
        // the remaining steps without clearing anything.
        try
        {
            // 设置授权数据
            com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setData(license);
            com.zalsario.iris.algorithm.entity.IrisFeatureExtractor.destroy();

            boolean hasAuth = checkLicense();
            if (!hasAuth)
            {
                com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().setData((byte[]) null);
            }
            if (registerHandler != null)
            {
                registerHandler.onLicenseChanged();
            }
        }
        catch (Exception e)
        {
        }

        // 返回授权是否成功
        return com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isActive();
    }

    /**
     * With a license supplied by the caller, returns 2 before init; otherwise authenticateAsync
     * takes over, and its callback runs on the IrisAuth thread.
     */
    @Override
    public void authentication(byte[] license, com.zalsario.iris.algorithm.callback.AuthenticationCallback callback)
    {
        if (!initialized.get())
        {
            if (callback != null)
            {
                callback.onResult(2, null);
            }
            return;
        }
        authenticateAsync(license, callback);
    }

    @Override
    public float matchFeature(byte[] feature1, byte[] feature2)
    {
        // A separate open value for this one comparison, closed in the finally block and never put
        // in openValues. If getInstance throws, the exception reaches the caller.
        com.zalsario.iris.algorithm.entity.IrisFeatureMatch openValue = com.zalsario.iris.algorithm.entity.IrisFeatureMatch.getInstance();
        try
        {
            // Delegates to the handle-based overload, so empty features and negative scores give 0
            // here too.
            return matchFeature(openValue.getHandle(), feature1, feature2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            openValue.release();
        }
        return 0;
    }

    private void authenticateAsync(final byte[] license,
            final com.zalsario.iris.algorithm.callback.AuthenticationCallback callback)
    {
        // A null license reports 5 at once, on the caller's thread.
        if (license == null)
        {
            if (callback != null)
            {
                callback.onResult(5, "license is null");
            }
            return;
        }

        // While an earlier IrisAuth thread is still running, the request is dropped and its
        // callback is never called.
        if (authThread != null)
        {
            return;
        }

        // The thread applies the license and reports 0 or 5 from its own thread. authThread is
        // cleared in finally so a later request can start.
        authThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean authenticated = applyLicense(license);
                    if (authenticated)
                    {
                        if (callback != null)
                        {
                            // 授权成功
                            callback.onResult(0, null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onResult(5, "Auth failed");
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    authThread = null;
                }
            }
        });
        authThread.setName("IrisAuth");
        authThread.start();
    }

    /**
     * 验证授权信息
     * 
     * @return 授权是否有效
     */
    private boolean checkLicense()
    {
        // True only when prepareLicense returns an open extractor. It is false before init or
        // after an exception, and the extractor is recycled on every path.
        com.zalsario.iris.algorithm.entity.IrisFeatureExtractor authEn = null;
        try
        {
            authEn = prepareLicense();
            if (authEn != null)
            {
                return authEn.isOpen();
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (authEn != null)
            {
                authEn.recycle();
            }
        }
        return false;
    }

    /**
     * Maps license-manager codes to this API's codes: 0 stays 0, 100001 gives 2, 100002 gives 5,
     * and any other code gives 6.
     */
    private int mapAuthErrorCode(int errCode)
    {
        if (errCode == 0)
        {
            return 0;
        }
        switch (errCode)
        {
            case 100001:
            {
                return 2;
            }
            case 100002:
            {
                // 授权失败
                return 5;
            }
            default:
            {
                return 6;
            }
        }
    }

    /**
     * Returns a fixed string, with no init check, unlike getAlgorithmVersion, which asks the
     * native library.
     */
    public String getVersion()
    {
        return "1.1.6-SNAPSHOT";
    }
}
