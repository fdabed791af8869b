/*
 * Describes one frame delivered to UvcDevApi.uvc_stream_callback: eye presence flags, image size,
 * per-eye deveye_info, and the stream bytes with a size and a split position; fields nothing set
 * stay -1 or null.
 */
package com.zalsario;

public class imgDiscInfos {
    public int have_left_eye=-1;
    public int have_right_eye=-1;
    public int imgWidth=-1;
    public int imgHeight=-1;
    public deveye_info leftEyeInfo = null;
    public deveye_info rightEyeInfo = null;
    public int MjpegSplitPos = -1;
    public byte[] StreamBuf = null;
    public int StreamSize = -1;

    @Override
    public String toString() {
        // StreamBuf prints as the array's type and hash, not its bytes, since arrays use
        // Object.toString.
        return "imgDiscInfos{" +
                "have_left_eye=" + have_left_eye +
                ", have_right_eye=" + have_right_eye +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", leftEyeInfo=" + leftEyeInfo +
                ", rightEyeInfo=" + rightEyeInfo +
                ", MjpegSplitPos=" + MjpegSplitPos +
                ", StreamBuf=" + StreamBuf +
                ", StreamSize=" + StreamSize +
                '}';
    }
}
