/*
 * Pooled holder for one frame's bytes, along with type, status, source and error fields, a
 * nanosecond timestamp and a random UUID id. obtain draws from a shared pool and recycle returns
 * to it; setData copies bytes into a reusable buffer and, on the first call after reset, stamps
 * the time and id.
 */
package com.zalsario.athu200ac.athu200ab;

import android.os.SystemClock;

import com.zalsario.athu200ao.ObjectPool;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FrameData implements com.zalsario.athu200ao.Poolable {

    private static final ObjectPool<FrameData> POOL = new ObjectPool<>(10);
    private int type;
    private boolean ready = false;
    private ByteBuffer buffer;
    private int length;
    private int status;
    private int source;
    private int errors;
    private long timestampNs;
    private String id;

    private FrameData() {
        this.timestampNs = -1;
        this.id = null;
        reset();
    }

    public static FrameData obtain() {
        final FrameData instance = obtainFromPool();
        return instance == null ? new FrameData() : instance;
    }

    private static FrameData obtainFromPool() {
        return POOL.acquire();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected void generateId() {
        this.id = UUID.randomUUID().toString();
    }

    protected void updateTimestamp() {
        long systemTime = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Wall time minus time since boot gives the boot instant in ms; e.g. 5000 - 2000 = 3000 ms
        // becomes 3,000,000,000 ns, and adding elapsedRealtimeNanos of about 2,000,000,000 gives
        // about 5,000,000,000 ns.
        long timestampMillis = systemTime - elapsedRealtime;
        this.timestampNs = timestampMillis * 1000000 + SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void reset() {
        this.type = 1;
        // The buffer is cleared but kept, so its capacity serves the next setData.
        if (this.buffer != null) {
            this.buffer.clear();
        }
        this.length = -1;
        this.status = 0;
        this.source = 0;
        this.errors = 0;
        ready = false;
        this.timestampNs = -1;
        this.id = null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void recycle() {
        POOL.release(this);
    }

    @Override
    public void recycleOtherObject() {

    }

    public synchronized void setData(byte[] data, int offset, int dataLen) {
        try {
            // Null data empties the frame to length 0 but still stamps the time and id through
            // finally.
            if (data == null) {
                if (this.buffer != null) {
                    this.buffer.clear();
                }
                this.length = 0;
                return;
            }

            int byteLength = data.length;
            if (this.buffer == null || this.buffer.capacity() < data.length) {

                // 按1024字节对齐分配
                int size = (byteLength / 1024) * 1024;
                // Rounds up to a multiple of 1024: 1500 bytes gives 1024, then 2048, while exactly
                // 2048 stays 2048; the size follows the whole array length, not dataLen.
                size = byteLength > size ? size + 1024 : size;
                this.buffer = ByteBuffer.allocate(size);
            }

            if (this.buffer != null) {
                this.buffer.clear();
                this.buffer.put(data, offset, dataLen);
            }
            this.length = dataLen;
        } catch (Exception ignored) {
            // 复制失败时忽略
        } finally {
            // Time and id are filled only while unset, so repeated setData calls keep the first
            // values until reset.
            if (this.timestampNs <= 0) {
                this.updateTimestamp();
            }

            if (this.id == null || this.id.isEmpty()) {
                this.generateId();
            }

        }

    }

    public void setData(byte[] data) {
        this.setData(data, 0,
                data != null ? data.length : 0);
    }

    public void setSource(int source) {
        this.source = source;
    }

}
