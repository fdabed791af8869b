/*
 * Exposes a native camera library through one lazily created instance whose native methods are all
 * synchronized, so calls from different threads run one at a time on the same monitor. The static
 * block loads the library when the class is initialized, before any native call can run. Frames
 * come back the other way: native code calls uvc_stream_callback, which forwards each non-null
 * frame description to whatever ImageInfoCallback was last set.
 */
package com.zalsario;

import com.zalsario.athu200ap.athu200aa.athu200ab.ImageInfoCallback;

public class UvcDevApi {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile UvcDevApi mInstance = null;

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private UvcDevApi() {
    }

    public static UvcDevApi getInstance() {
        if (mInstance == null) {
            synchronized (UvcDevApi.class) {
                if (mInstance == null) {
                    mInstance = new UvcDevApi();
                }
            }
        }
        return mInstance;
    }

    public synchronized native String GetDllVersion();

    public synchronized native String GetDevVersion();

    public synchronized native int InitDll();

    public synchronized native void ExitDll();

    public synchronized native void SetLog(int isWriteFile,int loggerLevel);
    public synchronized native void SetModuleLoggerLevel(int loggerLevel);
    public synchronized native void GetModuleLoggerFile(String logFileDescriptor);

    public synchronized native void GetStreamInfo(int width, int height, stream_info streamInfo);

    public synchronized native int StartStream(int width, int height, int spf, int fps);

    public synchronized native void SetUVCFileDescriptor(int uvcFileDescriptor);

    public synchronized native void StopStream();

    public synchronized native int SetImgMirror(int type);

    public synchronized native int SetDis(int dis);

    public synchronized native int GetDis();

    public synchronized native int GetMataStatus();

    public synchronized native int GetMataAngle();

    public synchronized native int SetImgDir(int Dir);


    public synchronized native int GetImgDir();

    public synchronized native int ResetMada();

    public synchronized native int SetMada(int thresh, int scale);

    public synchronized native int GetImgMirror();

    public synchronized native int GetResolution(int vid, int pid, String SN, int[] Width, int[] Height, int[] Format, int[] FrameRate);

    @Deprecated
    public synchronized native int GetUsbDevList(int vid[], int pid[], int bus[], int addr[]);

    public synchronized native int GetModuleDevInfos(UvcDevInfos uvcDevInfos);

    public synchronized native int GetVidPidFromUpdatePackage(String packagePath,String outputPath,int[] vid_pid);

    public synchronized native int UpdateFile(String packagePath);
    public synchronized native int SetVcmCode(int vcmCode);
    public synchronized native int SetCoulor(int device,int mode);
    public synchronized native int SetTriLed(int enable);
    public synchronized native int SetIrBrightness(int mode,int index,int brightness);

    public synchronized native int setAfmodule(int mode);
    public synchronized native void SetEYEImgMirror(int mirrortype);

    public synchronized native int GenSimpleLicense(byte[] mac);

    private volatile ImageInfoCallback uvcImageCallback;

    /**
     * Not synchronized, so setting or clearing the callback does not wait for a native call
     * holding the instance monitor; passing null stops delivery.
     */
    public void setUvcImageCallback(ImageInfoCallback uvcImageCallback) {
        this.uvcImageCallback = uvcImageCallback;
    }

    @Deprecated
    public void sensor_data_callback(int integrityScore, int clearityScore, int gaz_angleScore){

    }

    // Called from native code with each received frame
    public void uvc_stream_callback(imgDiscInfos imgdiscinfos){
        // Reads the volatile field once into a local, so a concurrent setUvcImageCallback(null)
        // between the null check and the call cannot cause a NullPointerException.
        ImageInfoCallback callback = uvcImageCallback;
        if(callback!=null&&imgdiscinfos!=null){
            callback.onImageInfo(imgdiscinfos);
        }
    }

    static {
        System.loadLibrary("AiotUvcCamera");
    }
}
