/*
 * Mutable record holding one queued log line: its time, level, key, tag and message. Instances
 * come from obtain, which reuses one from the shared pool when acquire returns one and otherwise
 * creates a new one. The writer calls recycle once the line has been handled, and after that the
 * caller must not touch the instance.
 */
package com.zalsario.athu200am.athu200ab;

import com.zalsario.athu200ao.ObjectPool;

public class LogEntry implements com.zalsario.athu200ao.Poolable {
    private static final ObjectPool<LogEntry> POOL = new ObjectPool(50);
    private long time;
    private String key;
    private int level;
    private String tag;
    private String message;

    private LogEntry() {
        this.time = -1L;
        this.key = null;
        this.level = -1;
        this.tag = null;
        this.message = null;
        this.reset();
    }

    /**
     * Setters are expected to fill the entry after this call, because a reused entry may still
     * hold the values from its last use.
     */
    public static LogEntry obtain() {
        LogEntry entry = obtainPooled();
        return entry == null ? new LogEntry() : entry;
    }

    private static LogEntry obtainPooled() {
        return POOL.acquire();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public int getLevel() {
        return this.level;
    }

    public String getKey() {
        return this.key;
    }

    public String getTag() {
        return this.tag;
    }

    public void recycle() {
        POOL.release(this);
    }

    /**
     * Puts every field back to its unset state: -1 for time and level, null for the others.
     */
    public void reset() {
        this.time = -1L;
        this.key = null;
        this.level = -1;
        this.tag = null;
        this.message = null;
    }

    public void recycleOtherObject() {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }
}
