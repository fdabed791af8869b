package com.zalsario.module.callback;

import com.zalsario.athu200ac.athu200ab.athu200aa;

/**
 * Delivers one athu200aa result per call and is asked whether images are wanted.
 */
public interface OnResultCallback {

    boolean onResult(athu200aa irisResult);

    boolean isReceiveImage();
}
