/*
 * Holds a string that can be read only within a time window after it is set. Null or empty strings
 * are never valid. An optional delay hides the value for its first delay milliseconds. The
 * timeout, 500 ms by default, then counts from the end of that delay, and a negative timeout keeps
 * the value valid indefinitely.
 */
package com.dallatro.visualrecognition.gaze;

import android.os.SystemClock;

public class TimedValue {
    private String value;
    private long updateTime;
    private long timeout = 500;
    private long delay = -1;

    private void refreshTime() {
        this.updateTime = SystemClock.elapsedRealtime();
    }

    public String getValue() {
        if (!isValid()) return null;
        return value;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setValue(String value) {
        this.value = value;
        refreshTime();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isValid() {
        if (this.value == null || this.value.length() == 0) return false;
        long duration = SystemClock.elapsedRealtime() - updateTime;
        // Example: with delay 200 and timeout 500, set at 0, a read at 100 gives null, a read at
        // 300 gives the value, and a read at 700 gives null again.
        if (this.delay > 0) {
            if (this.delay > duration) return false;
            duration -= this.delay;
        }
        if (timeout < 0) return true;
        return duration < timeout;
    }

    public void onRelease() {
    }
}
