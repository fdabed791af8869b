/*
 * Contract for an eye engine: GazeTrackerImpl builds one through SingleEyeDetectorFactory and
 * calls init with an InitParam before giving it to its controller, then release tears it down.
 */
package com.zalsario.athu200ae.athu200ad.athu200ad;

import com.zalsario.athu200ae.athu200ad.athu200ab.ResultListener;
import com.zalsario.athu200ae.athu200ad.athu200ac.InitParam;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.eyedetect.single.entity.DetectResult;

public interface IrEngine {
    void init(InitParam initParam);

    void release();

    void authentication(byte[] data, ResultListener authCallback);

    DetectResult eyeDetect(IrImage irImage);
}
