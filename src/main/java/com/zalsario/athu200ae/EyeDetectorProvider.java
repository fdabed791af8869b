/*
 * Lazily creates one shared EyeDetector with double-checked locking; the volatile field makes
 * other threads see the instance only once it is fully constructed.
 */
package com.zalsario.athu200ae;

import com.zalsario.athu200ae.athu200ac.EyeDetector;

public class EyeDetectorProvider {

    private static volatile EyeDetector instance;

    public static EyeDetector getInstance() {
        if (instance == null) {
            synchronized (EyeDetectorProvider.class) {
                if (instance == null) {
                    instance = new com.zalsario.eyedetect.atedaa.EyeDetector();
                }
            }
        }
        return instance;
    }

}
