/*
 * Lazily created singleton that runs its own HandlerThread and turns scheduled message ids into
 * listener callbacks on that thread. Callers take an id from nextId, register a MessageCallback,
 * then call sendDelayed. When the empty message arrives, dispatchMessage offers it to listeners in
 * the order they were added until one returns true, and cancel drops pending messages by id. The
 * byte-array lock guards the listener list for add, remove and dispatch.
 */
package com.zalsario.athu200ai;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageDispatcher {
    /**
     * Static and shared by all callers, so ids are unique within the process; the first nextId
     * call returns 1.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);

    /**
     * 处理消息
     */
    private final Handler handler;
    private final List<com.zalsario.athu200ai.athu200ac.MessageCallback> listeners;
    private static volatile MessageDispatcher instance;
    private final byte[] lock = new byte[0];

    private MessageDispatcher() {
        HandlerThread handlerThread = new HandlerThread("DelayHandlerThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on DelayHandlerThread, so listener code executes off the main thread.
                MessageDispatcher.this.dispatchMessage(msg);
            }
        };
        synchronized (lock) {
            listeners = new ArrayList<>();
        }
    }

    public int nextId() {
        return sequence.incrementAndGet();
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 移除Message消息监听
     */
    public void removeListener(com.zalsario.athu200ai.athu200ac.MessageCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            // Matches by identity and also prunes null entries along the way, removing every
            // occurrence rather than just the first.
            Iterator<com.zalsario.athu200ai.athu200ac.MessageCallback> iterable = listeners.iterator();
            while (iterable.hasNext()) {
                com.zalsario.athu200ai.athu200ac.MessageCallback item = iterable.next();
                if (item == null) {
                    iterable.remove();
                } else if (listener == item) {
                    iterable.remove();
                }
            }
        }
    }

    /**
     * 添加Message消息监听
     */
    public void addListener(com.zalsario.athu200ai.athu200ac.MessageCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            // contains compares with equals, so a listener equal to one already registered is
            // skipped.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
    }

    /**
     * 消息通知
     */
    private void dispatchMessage(Message msg) {
        // The lock is held while listeners run, so add or remove calls from other threads wait
        // until this dispatch finishes.
        synchronized (lock) {
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            Iterator<com.zalsario.athu200ai.athu200ac.MessageCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                com.zalsario.athu200ai.athu200ac.MessageCallback item = iterator.next();
                if (item == null) {
                    iterator.remove();
                } else {
                    boolean shouldBreak = item.handleMessage(msg);
                    // A true result consumes the message, and listeners after this one are not
                    // called for it.
                    if (shouldBreak) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 发送延迟消息
     */
    public boolean sendDelayed(int id, long delay) {
        if (delay < 0) {
            delay = 0;
        }
        if (handler == null) {
            return false;
        }
        // The id becomes the message's what field with no payload, so two sends with one id
        // deliver two separate messages.
        return handler.sendEmptyMessageDelayed(id, delay);
    }

    public void cancel(int id) {
        if (handler == null) {
            return;
        }
        // Removes every pending message with this id, not only the latest one.
        handler.removeMessages(id);
    }

}
