/*
 * Camera callbacks pass frames to putFrame, which copies the bytes into one ByteBuffer sized to
 * the latest frame and stamps the time. acquireFrame copies those bytes into a pooled array and
 * decodes them, passing in the bitmap cached by the previous decode. A frame 150 ms old or more is
 * not ready, so acquireFrame returns null for it. A returned Frame may carry the pooled array,
 * which the caller hands back through release.
 */
package com.dallatro.visualrecognition.gaze;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.zalsario.pools.array.ByteArrayPools;
import com.dallatro.visualrecognition.units.BitmapUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Holds a copy of the latest camera frame and decodes it into a reused bitmap on demand. putFrame
 * and acquireFrame, including the decode, both lock on this.
 */
public class CameraFrameBuffer {
    private Bitmap bitmap = null;
    private ByteBuffer buffer;
    /**
     * Rotation 1 selects the YUV decode paths in acquireFrame. Any other value goes through
     * BitmapUtils.decodeBytes.
     */
    private int rotation = 1;
    private int width = 0;
    private int height = 0;
    private long lastUpdateTime;
    /**
     * When false, isReady skips both the buffer check and the age check.
     */
    private boolean timeoutEnabled = true;

    private void refreshTime() {
        this.lastUpdateTime = SystemClock.elapsedRealtime();
    }

    public Frame acquireFrame() {
        return acquireFrame(true);
    }

    public synchronized Frame acquireFrame(boolean isNeedBytes) {
        if (!isReady()) return null;
        if(buffer == null)return null;
        Bitmap result = null;
        byte[] bytes = null;
        try {
            int dataSize;
            synchronized (this) {
                // Bytes written since the last clear. After a read, position equals capacity.
                // Because putFrame sizes the buffer to the frame, a second acquire without a new
                // put reads the same frame again.
                dataSize = buffer.capacity() - buffer.remaining();
                bytes = ByteArrayPools.getInstance().obtain(dataSize);
                ((Buffer) buffer).flip();
                ((Buffer) buffer).rewind();
                buffer.get(bytes, 0, dataSize);
            }
            // No data drops the cached bitmap and returns the array to the pool.
            if (dataSize <= 0) {
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
                ByteArrayPools.getInstance().recycle(bytes);
                return null;
            }
            // pSize is width times height, and aSize is 1.5 times that. Example: 640x480 gives
            // pSize 307200 and aSize 460800. 400000 bytes go to decodeYuv, 460800 or more go to
            // convertYuv, and under 307200 leave result null.
            int pSize = width * height;
            if (this.rotation != 1) {
                result = BitmapUtils.decodeBytes(bytes, bitmap);
            } else if (dataSize >= pSize) {
                int aSize = (pSize * 3) / 2;
                if (dataSize < aSize) {
                    result = BitmapUtils.decodeYuv(bytes, this.width, this.height, bitmap);
                } else {
                    result = BitmapUtils.convertYuv(bytes, this.width, this.height, bitmap);
                }
            }
            this.bitmap = result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If decoding threw or yielded nothing, the old cached bitmap is recycled and dropped,
            // so the next decode gets no bitmap to reuse.
            if (this.bitmap != null) {
                if (result != this.bitmap) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
            }
        }
        // No bitmap means the array goes back to the pool and null is returned.
        if (result == null) {
            if (bytes != null) ByteArrayPools.getInstance().recycle(bytes);
            return null;
        }
        byte[] outBytes = null;
        // With isNeedBytes the array travels in the Frame and the caller owns it until release.
        // Otherwise it goes back to the pool now.
        if (isNeedBytes) {
            outBytes = bytes;
        } else {
            ByteArrayPools.getInstance().recycle(bytes);
        }
        return new Frame(outBytes, result);
    }

    public void putFrame(int rotation, byte[] bytes, int width, int height) {
        synchronized (this) {
            try {
                // Clearing makes the next acquire see zero bytes, so it drops the cached bitmap
                // and returns null.
                if ((bytes == null) || (bytes.length == 0)) {
                    ((Buffer) buffer).clear();
                    return;
                }
                int size = bytes.length;
                // A size change reallocates the buffer and drops the cached bitmap, so the decoder
                // does not get it for the new size. It is not recycled, since a caller may still be
                // showing it.
                if (this.buffer == null || this.buffer.capacity() != size) {
                    this.buffer = ByteBuffer.allocate(size);
                    this.bitmap = null;
                }
                ((Buffer) this.buffer).clear();
                this.buffer.put(bytes);
                this.rotation = rotation;
                this.width = width;
                this.height = height;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The time is stamped even on empty input or an exception, so readiness follows
                // the last call, not the last good frame.
                refreshTime();
            }
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Example: a frame put at 1000 ms is ready through 1149 ms and stale from 1150 ms.
     */
    public boolean isReady() {
        if (!timeoutEnabled) return true;
        if (this.buffer == null || this.buffer.capacity() == 0) return false;
        long ct = SystemClock.elapsedRealtime();
        return (ct - lastUpdateTime) < 150;
    }

    /**
     * The bitmap is the same object the buffer keeps and passes into its next decode. The bytes
     * are null when the frame was acquired without them.
     */
    public static class Frame {
        private byte[] bytes;
        private Bitmap bitmap;

        public Frame(byte[] bytes, Bitmap bitmap) {
            this.bytes = bytes;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public byte[] getBytes() {
            return this.bytes;
        }

        /**
         * Hands the byte array back to ByteArrayPools.
         */
        public void release() {
            ByteArrayPools.getInstance().recycle(this.bytes);
        }
    }
}
