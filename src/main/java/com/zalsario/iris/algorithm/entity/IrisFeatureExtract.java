/*
 * Wraps a native feature-extraction session kept as a long handle. open() fills an init record
 * from the constructor's mode, thread and model-type values. It then asks the native library for a
 * handle up to five times, 30 ms apart, passing the license and the device keys, and on success
 * reads and stores the feature length. close() ends the session and calls reset(), which also
 * clears the license, so a later open() on the same object returns -1.
 */
package com.zalsario.iris.algorithm.entity;

import android.util.Log;

import com.zalsario.athu200al.athu200aa.DeviceIdentity;
import com.zalsario.iris_initinfo;
import com.zalsario.irisrec;

public class IrisFeatureExtract
{
    public static final String TAG = "HHIrisRFeatureExtract";
    private int retryCount=5;
    private int threadNum;
    private int ucMode;
    private int cnnType;
    private long handle;
    private int featureLength = 0;
    private byte[] license;

    public IrisFeatureExtract(int ucMode, int threadNum,
                       int cnnType, byte[] license) {
        this.handle=-1;
        this.ucMode = ucMode;
        this.threadNum = threadNum;
        this.cnnType = cnnType;
        this.license = license;
    }

    public int close()
    {
        Log.d(TAG,"close initFeatureExtract:"+handle);
        // This check sits outside the try, so an instance that was never opened returns -1 without
        // running reset().
        if(!isValidHandle(handle))return -1;
        Log.d(TAG,"close 1");
        try
        {
            if(!isValidHandle(handle))return -1;
            return irisrec.ExtractClose(handle);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally {
            reset();
        }
    }


    public int getFeatureLength()
    {
        return featureLength;
    }

    public long getHandle()
    {

        return handle;
    }

    public boolean isOpen()
    {

        return isValidHandle(handle);
    }

    public int open()
    {
        boolean opened=false;
        try
        {
            if(isValidHandle(handle))
                return 0;
            iris_initinfo initinfo=new iris_initinfo();
            initinfo.ucMode=ucMode;
            initinfo.cnn_type=cnnType;
            initinfo.thread_num=threadNum;
            initinfo.so_path="/";
            Log.d(TAG,"cnnType:"+cnnType+",threadNum:"+threadNum+",ucMode:"+ucMode);
            // With no license, or an empty one, open() returns -1 without calling native code.
            if(license!=null&&license.length!=0)
            {
                for (int i = 0; i < retryCount; i++) {
                    if(i>0)
                        Thread.sleep(30);
                    String extinfo[]=DeviceIdentity.getDeviceKeys();
                    handle = irisrec.InitFeatureExtract(
                            initinfo,
                            license,
                            license.length,
                            extinfo
                    );
                    Log.d(TAG, "InitFeatureExtract:" + handle + ",license:" + license + ",cnnType:" + cnnType);

                    if (!isValidHandle(handle))
                        continue;
                    opened = true;
                    featureLength = irisrec.GetFeatureLength(handle);
                    // Only a positive length gets 16 added, e.g. 512 is stored as 528; zero or a
                    // negative result is kept as is.
                    if (featureLength > 0)
                        featureLength += 16;
                    Log.d(TAG, "GetFeatureLength:" + featureLength);

                    break;
                }
                if(!opened)
                {
                    opened=isValidHandle(handle);
                    if(opened)
                        return 0;
                    // After every try fails the license is dropped, so later open() calls on this
                    // object return -1 at once.
                    this.license=null;
                    return -1;
                }
                return 0;
            }
            return -1;
        } catch (Exception e)
        {
            e.printStackTrace();
            handle = -1;
            return -1;
        }finally {
            Log.d(TAG,"isOpen:"+isValidHandle(handle)+",value:"+handle);
        }
    }

    /**
     * Restores defaults that differ from what the constructor was given: mode 0, one thread, model
     * type 1.
     */
    public void reset()
    {
        handle = -1;
        featureLength =0;
        ucMode=0;
        threadNum=1;
        cnnType=1;
        license=null;
    }

    private boolean isValidHandle(long handle)
    {
        // Valid means 0 or above, or below -6; -1 to -6 count as not open, e.g. -3 fails and -7
        // passes.
        return handle<-6||handle> -1;
    }
}
