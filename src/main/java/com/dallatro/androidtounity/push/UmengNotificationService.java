/*
 * Receives push messages as a Umeng UmengMessageService; onMessage only logs that a message
 * arrived and does not read the intent.
 */
package com.dallatro.androidtounity.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;

/**
 * 友盟推送消息接收类
 */
public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i("UMNotificationService", "onMessage");
    }
}
