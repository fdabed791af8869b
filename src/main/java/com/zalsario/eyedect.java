/*
 * Wraps a native eye detector: MMEyeDetOpen returns a long handle that MMEyeDetRun takes for each
 * run and MMEyeDetClose takes last; the static block loads both libraries.
 */
package com.zalsario;

public class eyedect {

    public native static long MMEyeDetOpen(int fileModel, byte[] data, int modelSize, String[] model_files);

    public native static int MMEyeDetRun(long handle, eyeinputinfo inputimg, eyeoutputinfo cordinfo);

    public native static int MMEyeDetClose(long handle);

    public native static String MMEyeGetversion();

    static {
        System.loadLibrary("jni_eye_detect");
        System.loadLibrary("eyeiris_detect");

    }
}
