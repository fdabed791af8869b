package com.zalsario.athu200ai.athu200ac;

import android.os.Message;

/**
 * Takes an android.os.Message; the boolean result goes back to the caller.
 */
public interface MessageCallback {

    /**
     * 处理消息
     * @param msg 消息
     */
    boolean handleMessage(Message msg);
}
