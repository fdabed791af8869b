/*
 * Receives a pair of IrisImage objects per call and reports whether images are wanted.
 */
package com.zalsario.module.callback;

import com.zalsario.data.irisimage.IrisImage;

public interface OnDualIrisCallback {
    boolean isReceiveImage();

    boolean onIris(IrisImage irImage1, IrisImage irImage2);
}
