/*
 * Static JNI bridge to a native gaze-tracking library: GazeTrackerVROpen returns a long handle,
 * and that handle is the pTracker argument of every per-tracker call up to GazeTrackerVRClose. The
 * pooled GazeTrackerVR_* value types carry data across the boundary, and the objects marked as
 * output parameters are filled by the native side. Every method is synchronized static, so all
 * calls share one lock.
 */
package com.zalsario;

public class GazeTrackerVR {
  static {
    // Both libraries load, in this order, when the class is first initialized; a missing library
    // makes System.loadLibrary throw UnsatisfiedLinkError, leaving the class unusable.
    System.loadLibrary("gz_vrtracker");
    System.loadLibrary("jnigz_vrtracker");
  }

  /**
   * A synchronized static method locks GazeTrackerVR.class, so calls on different tracker handles
   * from different threads still run one at a time.
   */
  public synchronized static native String GazeTrackerVRVersion();

  /**
   * 水平翻转相机图像
   * */
  public synchronized static native int GazeTrackerVRHorizontalFlipPlane(
      byte[] data,
      int width,
      int height);

  /**
   * 初始化视线识别器   返回：视线识别器 指针
   * */
  public synchronized static native long GazeTrackerVROpen(String workdir,
                                                           int width,
int height,
int n32CameraPrjHorInMMX10,
                                                           byte[] key,
int length,
String[] app_predr);

  public synchronized static native int GazeTrackerVRConfig(
      long pTracker,
      int u32PupilLeftRatio,
      int u32PupilRightRatio
  );

  public synchronized static native int GazeTrackerVREyeDet(
      long pTracker,// 视线识别器 实例指针
      GazeTrackerVR_gazeInput mInput,// 数据
      GazeTrackerVR_Bbox tBBoxLeft,// 输出参数
      GazeTrackerVR_Bbox tBBoxRight// 输出参数
  );

  public synchronized static native int GazeTrackerVRPredict(
      long pTracker,// 视线识别器 实例指针
      GazeTrackerVR_gazeInput mInput,// 数据
      GazeTrackerVR_gazeOutput gazeOutput// 输出参数
  );

  /**
   * 复位标定
   * */
  public synchronized static native int GazeTrackerVRCalibrateReset(
      long pTracker// 视线识别器 实例指针
  );

  /**
   * 标定专用
   * */
  public synchronized static native int GazeTrackerVRCalibrateStartOnePoint(
      long pTracker,// 视线识别器 实例指针
      GazeTrackerVR_Point tCalibratePoint// 输入参数
  );

  public synchronized static native int GazeTrackerVRCalibrateProcessOnePoint(
      long pTracker,// 视线识别器 实例指针
      GazeTrackerVR_gazeInput mInput,// 数据
      GazeTrackerVR_gazeOutput gazeOutput// 输出参数
  );


  public synchronized static native int GazeTrackerVRCalibrateGetParams(
      long pTracker// 视线识别器 实例指针
  );

  /**
   * 加载左右眼标定参数
   * */
  public synchronized static native int GazeTrackerVRCalibrateLoadLRParams(
      long pTracker,// 视线识别器 实例指针
      byte[] pBaseCalibParamL,// 左眼标定参数
      byte[] pBaseCalibParamR// 右眼标定参数
  );

  /**
   * 导入标定参数
   * */
  public synchronized static native int GazeTrackerVRCalibrateLoadParams(
      long pTracker,// 视线识别器 实例指针
      byte[] pBaseCalibParams// 标定参数
  );

  /**
   * 解析标定参数
   * */
  public synchronized static native int GazeTrackerParseParams(
      long pTracker,// 视线识别器 实例指针
      GazeTrackerVR_CalibParams tCalibParams// 左右标定参数
  );
  /**
   * 导出标定参数
   * */
  public synchronized static native int GazeTrackerVRCalibrateSaveParams(
      long pTracker,// 视线识别器 实例指针
      byte[] baseCalibParams// 输出参数
  );


  /**
   * 关闭识别器
   * */
  public synchronized static native int GazeTrackerVRClose(
      long pTracker// 视线识别器 实例指针
  );

  public synchronized static native int GazeTrackerGetFeatureLength(
      long pTracker// 视线识别器 实例指针
  );

  /**
   * Unlike the tracking calls, this one takes no pTracker handle and returns nothing; the result
   * is written into the caller-supplied Point3D.
   */
  public synchronized static native void GazeTrackerVRFromScreenToCamera(
      GazeTrackerVR_Point tOrigianlPoint,// 输入参数,
      GazeTrackerVR_Point3d Point3D// 输出参数
  );
}
