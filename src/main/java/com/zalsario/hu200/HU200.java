/*
 * Process-wide holder for one HU200Interface, created lazily as a Hu200Module under double-checked
 * locking on the volatile field.
 */
package com.zalsario.hu200;

import com.zalsario.hu200.athu200aa.Hu200Module;
import com.zalsario.hu200.interfaces.HU200Interface;

public class HU200 {
    public static final String TAG = "HU200";

    private static volatile HU200Interface mInstance;

    public static HU200Interface getInstance() {
        if (mInstance == null) {
            synchronized (HU200.class) {
                if (mInstance == null) {
                    mInstance = new Hu200Module();
                }
            }
        }
        return mInstance;
    }

    /**
     * The field is cleared under the lock, but release runs outside it. A later getInstance builds
     * a fresh module.
     */
    public static void destroy() {
        HU200Interface instance;
        synchronized (HU200.class) {
            instance = mInstance;
            mInstance = null;
        }
        if (instance != null) {
            instance.release();
        }
    }
}
