/*
 * Creates a Handler bound to a newly started HandlerThread with the caller's name, so posted work
 * runs on that thread.
 */
package com.zalsario.athu200aq.athu200ae;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundHandler extends Handler {

  private BackgroundHandler(final Looper looper) {
    super(looper);
  }

  public static final BackgroundHandler create(String name) {
    final HandlerThread thread = new HandlerThread(name);
    thread.start();
    return new BackgroundHandler(thread.getLooper());
  }
}
