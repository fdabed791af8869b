package com.zalsario.athu200ap.athu200aa.athu200ag;

import com.zalsario.pools.array.ByteArrayPools;

/**
 * Cuts an outW x outH window centred on (cx, cy) out of an 8-bit image of w x h, for the iris
 * crops. Pixels of the window that fall outside the image are 0.
 */
public class CenterCrop {

    /**
     * @param reversal mirror the window left to right
     * @param dst      filled when it holds outW * outH bytes; else the result comes from
     *                 ByteArrayPools and the caller recycles it
     * @return null when the input or a size is empty
     */
    public static byte[] crop(byte[] src, int w, int h, int cx, int cy, int outW, int outH, boolean reversal, byte[] dst) {
        if (src == null || w <= 0 || h <= 0 || outW <= 0 || outH <= 0 || src.length < w * h) {
            return null;
        }
        byte[] out = (dst != null && dst.length >= outW * outH) ? dst : ByteArrayPools.getInstance().obtain(outW * outH);
        int left = cx - outW / 2;
        int top = cy - outH / 2;
        for (int y = 0; y < outH; y++) {
            int sy = top + y;
            int row = y * outW;
            for (int x = 0; x < outW; x++) {
                int sx = left + (reversal ? outW - 1 - x : x);
                out[row + x] = (sy >= 0 && sy < h && sx >= 0 && sx < w) ? src[sy * w + sx] : 0;
            }
        }
        return out;
    }
}
