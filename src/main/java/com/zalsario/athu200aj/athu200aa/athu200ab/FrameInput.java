/*
 * Pooled input frame for the decoder, holding a ByteBuffer of compressed bytes plus the source
 * width and height; it is taken with obtain and released with recycle.
 */
package com.zalsario.athu200aj.athu200aa.athu200ab;

import java.nio.ByteBuffer;

/**
 *
 * 解码器输入
 *
 */
public class FrameInput implements com.zalsario.athu200ao.Poolable {

    private static final com.zalsario.athu200ao.ObjectPool<FrameInput> pool = new com.zalsario.athu200ao.ObjectPool<>(5);

    private ByteBuffer buffer;

    /**
     * 数据长度
     */
    private int length;

    /**
     * 源图像宽
     */
    private int width = -1;

    /**
     * 源图像高
     */
    private int height = -1;


    public FrameInput() {
        reset();
    }


    public static FrameInput obtain() {
        FrameInput frameInput = obtainFromPool();
        if (frameInput == null) {
            frameInput = new FrameInput();
        }

        return frameInput;
    }

    private static FrameInput obtainFromPool() {
        return pool.acquire();
    }


    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void recycle() {
        pool.release(this);
    }

    @Override
    public void recycleOtherObject() {

    }

    @Override
    public void reset() {
        width = -1;
        height = -1;
        // Drops the buffer reference so that a pooled instance holds on to no caller data.
        buffer = null;
        length = -1;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        if (buffer == null) {
            length = -1;
        } else {
            // Counts the bytes already written, so the buffer must be passed before it is flipped.
            // With capacity 100 and 40 bytes put, 60 remain and length is 40; the same buffer
            // after flip would give 60.
            length = buffer.capacity() - buffer.remaining();
        }
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
