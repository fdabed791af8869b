package com.zalsario.module.callback;

import com.zalsario.athu200ac.athu200ab.FrameData;

/**
 * Delivers one FrameData result per call and is asked whether images are wanted.
 */
public interface OnResultCallback {

    boolean onResult(FrameData irisResult);

    boolean isReceiveImage();
}
