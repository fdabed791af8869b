/*
 * Receives an IrImage pair plus a width and height, returning a boolean.
 */
package com.zalsario.module.callback;

import com.zalsario.data.irimage.IrImage;

public interface OnDualIrEchoSizeCallback {
    boolean isReceiveImage();

    boolean onIrEcho(IrImage irImage1, IrImage irImage2, int width, int height);
}
