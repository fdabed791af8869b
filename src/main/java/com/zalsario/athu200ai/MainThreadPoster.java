/*
 * Lazily created singleton that schedules Runnables on the main thread's Looper; every post
 * variant ends in postAtTime, with relative delays turned into absolute uptime first.
 */
package com.zalsario.athu200ai;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MainThreadPoster {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile MainThreadPoster instance;
    private final Handler handler;

    private MainThreadPoster() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadPoster getInstance() {
        if (instance == null) {
            synchronized (MainThreadPoster.class) {
                if (instance == null) {
                    instance = new MainThreadPoster();
                }
            }
        }
        return instance;
    }

    public boolean postDelayed(Runnable runnable, Object token, long delay) {
        if (runnable == null) {
            return false;
        }
        if (delay < 0) {
            delay = 0;
        }
        // Uses uptime, not wall-clock time; at uptime 10000 a delay of 250 schedules for 10250,
        // and a negative delay becomes immediate.
        long uptimeMillis = SystemClock.uptimeMillis() + delay;
        return postAtTime(runnable, token, uptimeMillis);
    }

    public boolean postAtTime(Runnable runnable, Object token, long uptimeMillis) {
        if (runnable == null) {
            return false;
        }
        if (uptimeMillis < 0) {
            uptimeMillis = 0;
        }
        return handler.postAtTime(runnable, token, uptimeMillis);
    }

    public boolean post(Runnable runnable, Object token) {
        return postDelayed(runnable, token, 0L);
    }

    public boolean post(Runnable runnable) {
        // Uses this poster as the token, so all posts made this way share one token.
        return post(runnable, this);
    }

}
