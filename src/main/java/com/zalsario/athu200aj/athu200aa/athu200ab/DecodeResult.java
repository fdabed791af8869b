/*
 * Carries one decode outcome: a success flag, an error code, the frame size and the pixel bytes.
 * Instances are recycled through a fixed-size object pool. Callers get one from obtainSuccess or
 * obtainError, read the bytes with getData or copyData, then call recycle. The bytes live in a
 * ByteBuffer that is kept across reuses, and setData grows it only when a payload is larger than
 * its capacity. setData and copyData lock on the instance while they touch that buffer.
 */
package com.zalsario.athu200aj.athu200aa.athu200ab;

import com.zalsario.pools.array.ByteArrayPools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 *
 * <p>
 * 解码输出数据
 * </p>
 *
 */
public class DecodeResult implements com.zalsario.athu200ao.Poolable {

    /**
     * Shared by all instances and holds up to five recycled results; obtainInstance builds a new
     * one when the pool gives nothing back.
     */
    private static final com.zalsario.athu200ao.ObjectPool<DecodeResult> pool = new com.zalsario.athu200ao.ObjectPool<>(5);

    /**
     * 是否解码成功
     */
    private boolean success = false;

    /**
     * 错误码
     */
    private int errorCode = -1;

    /**
     * 图像宽
     */
    private int width = -1;

    /**
     * 图像高
     */
    private int height = -1;

    private ByteBuffer buffer;
    private int dataLength;

    public DecodeResult() {
        reset();
    }

    public static DecodeResult obtain(boolean success, int errorCode, int width, int height, byte[] data) {
        DecodeResult decodeResult = obtainInstance();
        decodeResult.success = success;
        decodeResult.errorCode = errorCode;
        decodeResult.width = width;
        decodeResult.height = height;
        decodeResult.setData(data);
        return decodeResult;
    }

    public static DecodeResult obtainInstance() {
        DecodeResult result = pollPool();
        if (result == null) {
            result = new DecodeResult();
        }
        return result;
    }

    private static DecodeResult pollPool() {
        return pool.acquire();
    }

    /**
     * 获取错误解码结果
     *
     * @param errCode 错误码
     * @return DecodeResult 实例
     */
    public static DecodeResult obtainError(int errCode) {
        return obtain(false, errCode, -1, -1, null);
    }

    /**
     * 获取成功的解码结果
     * @param width 宽
     * @param height 高
     * @param data 数据
     * @return DecodeResult 实例
     */
    public static DecodeResult obtainSuccess(int width, int height, byte[] data) {
        return obtain(true, 0, width, height, data);
    }


    /**
     * 解码是否成功
     *
     * @return 结果
     */
    public boolean isSuccess() {
        return success;
    }



    public void recycle() {
        pool.release(this);
    }

    @Override
    public void reset() {
        success = false;
        errorCode = -1;
        width = -1;
        height = -1;
        if (buffer != null) {
            ((Buffer) buffer).clear();
        }
        // A value of -1 makes getData return null until setData runs again.
        dataLength = -1;
    }

    public byte[] getData() {
        return copyData(0, dataLength);
    }

    /**
     * Returns null when no buffer exists or length is negative. The array comes from the shared
     * byte pool, and if fewer than length bytes are stored, it is returned without anything being
     * copied into it.
     */
    public byte[] copyData(int offset, int length) {
        if (buffer == null || length < 0) {
            return null;
        }

        byte[] data = ByteArrayPools.getInstance().obtain(length);

        int max = dataLength;
        if (max >= length) {
            synchronized (this) {
                ((Buffer) buffer).limit(dataLength);
                ((Buffer) buffer).rewind();
                // The limit is set to the bytes stored and reading starts at index 0. offset
                // is where bytes land in the returned array, not a position in the buffer.
                buffer.get(data, offset, length);
            }
        }

        return data;
    }

    public void setData(byte[] data) {
        synchronized (this) {
            if (data != null) {
                int length = data.length;

                boolean create = buffer == null || buffer.capacity() < length;

                if (create) {
                    // Rounds the new capacity up to a multiple of 1024. For example, 3000 bytes
                    // gives tmp 2048 and a 3072-byte buffer, while exactly 2048 stays 2048.
                    int tmp = length / 1024 * 1024;
                    buffer = ByteBuffer.allocate(length > tmp ? tmp + 1024 : tmp);
                }

                if (buffer != null) {
                    ((Buffer) buffer).clear();
                    buffer.put(data);
                }

                dataLength = length;
            } else {
                if (buffer != null){
                    ((Buffer) buffer).clear();
                }

                // Null data keeps the existing buffer for later reuse but records zero stored
                // bytes.
                dataLength = 0;
            }
        }
    }

    @Override
    public void recycleOtherObject() {

    }
}
