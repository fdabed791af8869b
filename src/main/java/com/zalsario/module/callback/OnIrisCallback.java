/*
 * Receives IrisImage results either singly or as a pair, through two overloads of onIris.
 */
package com.zalsario.module.callback;

import com.zalsario.data.irisimage.IrisImage;

public interface OnIrisCallback {
    boolean onIris(IrisImage irisImage);

    boolean isReceiveImage();

    boolean onIris(IrisImage irisImage1, IrisImage irisImage2);
}
