package com.zalsario.athu200ae.athu200ad;

import com.zalsario.eyedetect.single.atedsaa.atedsaa;

public class SingleEyeDetectorFactory {

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static com.zalsario.athu200ae.athu200ad.athu200ad.athu200aa create () {
        return new atedsaa();
    }
}
