/*
 * Converts a buffer of one-byte pixel values into an in-memory 8-bit grayscale BMP file. encodeBmp
 * flips and pads the rows into a pooled buffer, then asks three helpers for the 256-entry palette,
 * the 40-byte info header and the 14-byte file header, and concatenates the four parts in file
 * order. Every scratch array comes from ByteArrayPools and is recycled once copied, while the
 * assembled array is handed to the caller.
 */
package com.zalsario.athu200ak;

import com.zalsario.pools.array.ByteArrayPools;

public class BitmapEncoder {
    /**
     * Expects data to hold at least w*h bytes, top row first, one byte per pixel; null, empty data
     * or a non-positive size gives null.
     */
    public static byte[] encodeBmp(byte[] data, int w, int h) {
        if (data == null || data.length == 0 || w <= 0 || h <= 0) {
            return null;
        }

        // Each BMP row is padded to a multiple of 4 bytes.
        int stride = (w + 3) & ~3;
        byte[] temp = ByteArrayPools.getInstance().obtain(stride * h);
        // The info header stores a positive height, which BMP reads as bottom-up, so source row
        // h-1-i becomes output row i; for w=3, h=2 (stride 4), i=0 copies data[3..5] to temp[0..2]
        // and i=1 copies data[0..2] to temp[4..6].
        for (int i = 0; i < h; i++) {
            System.arraycopy(data, w * (h - i - 1), temp, i * stride, w);
        }

        byte[] palette = buildPalette(w, h);
        byte[] bmpInfo = buildInfoHeader(w, h);
        // The file header gets the pixel-data length and the combined size of info header plus
        // palette, from which it derives both the pixel offset and the total file size.
        byte[] bmpHead = buildFileHeader(temp.length, bmpInfo.length + palette.length);

        // Example for w=h=2 (rows padded to 4 bytes): 14+40+1024+8 = 1086 bytes.
        int totalLen = bmpHead.length + bmpInfo.length + palette.length + temp.length;
        byte[] bmp = ByteArrayPools.getInstance().obtain(totalLen);
        System.arraycopy(bmpHead, 0, bmp, 0, bmpHead.length);
        System.arraycopy(bmpInfo, 0, bmp, bmpHead.length, bmpInfo.length);
        System.arraycopy(palette, 0, bmp, bmpHead.length + bmpInfo.length, palette.length);
        System.arraycopy(temp, 0, bmp, bmpHead.length + bmpInfo.length + palette.length, temp.length);

        // The parts are already copied into bmp, so they can go back to the pool; bmp itself now
        // belongs to the caller and is not recycled here.
        ByteArrayPools.getInstance().recycle(temp);
        ByteArrayPools.getInstance().recycle(palette);
        ByteArrayPools.getInstance().recycle(bmpInfo);
        ByteArrayPools.getInstance().recycle(bmpHead);

        return bmp;
    }

    /**
     * Builds the BITMAPINFOHEADER; every multi-byte field is written little-endian, lowest byte
     * first.
     */
    private static byte[] buildInfoHeader(int w, int h) {
        byte[] bmpInfo = ByteArrayPools.getInstance().obtain(40);

        // 40字节信息头大小
        int temp = bmpInfo.length;
        bmpInfo[0] = (byte) ((temp >> 0) & 0xff);
        bmpInfo[1] = (byte) ((temp >> 8) & 0xff);
        bmpInfo[2] = (byte) ((temp >> 16) & 0xff);
        bmpInfo[3] = (byte) ((temp >> 24) & 0xff);

        // 图像宽度
        bmpInfo[4] = (byte) ((w >> 0) & 0xff);
        bmpInfo[5] = (byte) ((w >> 8) & 0xff);
        bmpInfo[6] = (byte) ((w >> 16) & 0xff);
        bmpInfo[7] = (byte) ((w >> 24) & 0xff);

        // 图像高度
        bmpInfo[8] = (byte) ((h >> 0) & 0xff);
        bmpInfo[9] = (byte) ((h >> 8) & 0xff);
        bmpInfo[10] = (byte) ((h >> 16) & 0xff);
        bmpInfo[11] = (byte) ((h >> 24) & 0xff);

        // 图像的颜色平面数，固定为1，高字节在后
        bmpInfo[12] = 0x1;
        bmpInfo[13] = 0x0;

        // 图像的像素位数，高字节在后
        bmpInfo[14] = 0x8;
        bmpInfo[15] = 0x0;

        // 00:不压缩，01:RLE8，02:RLE4
        bmpInfo[16] = 0x0;
        bmpInfo[17] = 0x0;
        bmpInfo[18] = 0x0;
        bmpInfo[19] = 0x0;

        // 图像大小，不压缩时填0
        bmpInfo[20] = 0x0;
        bmpInfo[21] = 0x0;
        bmpInfo[22] = 0x0;
        bmpInfo[23] = 0x0;

        // 水平分辨率
        temp = 0x4E20;
        // 0x4E20 is 20000, and BMP resolution fields count pixels per metre; the same value is
        // reused for the vertical field below.
        bmpInfo[24] = (byte) ((temp >> 0) & 0xff);
        bmpInfo[25] = (byte) ((temp >> 8) & 0xff);
        bmpInfo[26] = (byte) ((temp >> 16) & 0xff);
        bmpInfo[27] = (byte) ((temp >> 24) & 0xff);

        // 垂直分辨率
        bmpInfo[28] = (byte) ((temp >> 0) & 0xff);
        bmpInfo[29] = (byte) ((temp >> 8) & 0xff);
        bmpInfo[30] = (byte) ((temp >> 16) & 0xff);
        bmpInfo[31] = (byte) ((temp >> 24) & 0xff);

        // Colours-used field; zero means all 2^8 = 256 palette entries apply.
        bmpInfo[32] = 0x0;
        bmpInfo[33] = 0x0;
        bmpInfo[34] = 0x0;
        bmpInfo[35] = 0x0;

        // Important-colours field; zero marks every colour as important.
        bmpInfo[36] = 0x0;
        bmpInfo[37] = 0x0;
        bmpInfo[38] = 0x0;
        bmpInfo[39] = 0x0;

        return bmpInfo;
    }

    /**
     * Grayscale palette: entry i is (i, i, i, 0) in blue, green, red, reserved order.
     */
    private static byte[] buildPalette(int w, int h) {
        byte[] palette = ByteArrayPools.getInstance().obtain(256 * 4);

        byte w_byte = 0;
        for (int i = 0; i < 256; i++) {
            palette[i * 4 + 0] = w_byte;
            palette[i * 4 + 1] = w_byte;
            palette[i * 4 + 2] = w_byte;
            palette[i * 4 + 3] = (byte) 0x0;
            // w_byte wraps from 127 to -128, but as a stored byte that is unsigned 128, so entries
            // 128 to 255 still receive levels 128 to 255.
            w_byte++;
        }

        return palette;
    }

    private static byte[] buildFileHeader(int dataLen, int infoByte) {
        byte[] bmpHead = ByteArrayPools.getInstance().obtain(14);

        // temp is the pixel-data offset, 14 + 40 + 1024 = 1078 for the headers built by this
        // class.
        int temp = bmpHead.length + infoByte;

        // BM
        bmpHead[0] = 0x42;
        bmpHead[1] = 0x4D;

        // 位图文件大小，扩展名后4个字节
        bmpHead[2] = (byte) ((dataLen + temp >> 0) & 0xff);
        // Addition binds tighter than >>, so each byte comes from the full file size dataLen +
        // temp; for a 10x10 image the stride is 12, dataLen is 120 and the size is 1198.
        bmpHead[3] = (byte) ((dataLen + temp >> 8) & 0xff);
        bmpHead[4] = (byte) ((dataLen + temp >> 16) & 0xff);
        bmpHead[5] = (byte) ((dataLen + temp >> 24) & 0xff);

        // 保留未用，都为0
        bmpHead[6] = 0x0;
        bmpHead[7] = 0x0;
        bmpHead[8] = 0x0;
        bmpHead[9] = 0x0;

        // 位图数据偏移字节 = bmpHead + bmpInfo + palette长度
        bmpHead[10] = (byte) ((temp >> 0) & 0xff);
        bmpHead[11] = (byte) ((temp >> 8) & 0xff);
        bmpHead[12] = (byte) ((temp >> 16) & 0xff);
        bmpHead[13] = (byte) ((temp >> 24) & 0xff);

        return bmpHead;
    }
}
