/*
 * Lazily builds a single MjpegDecoder and hands it out as the Resolver. The volatile field and the
 * second null check inside the lock make concurrent first calls end up with one shared instance.
 */
package com.zalsario.athu200aj.athu200aa;

import com.zalsario.athu200aj.athu200aa.athu200ac.MjpegDecoder;

public class DecoderHolder {

    private static volatile com.zalsario.athu200aj.athu200aa.athu200ad.Resolver decoder;

    public static com.zalsario.athu200aj.athu200aa.athu200ad.Resolver getDecoder() {
        if (decoder == null) {
            synchronized (DecoderHolder.class) {
                if (decoder == null) {
                    decoder = new MjpegDecoder();
                }
            }
        }
        return decoder;
    }
}
