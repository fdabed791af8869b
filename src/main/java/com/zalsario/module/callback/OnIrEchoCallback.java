/*
 * Receives one IrImage per call and reports whether images are wanted.
 */
package com.zalsario.module.callback;

import com.zalsario.data.irimage.IrImage;

public interface OnIrEchoCallback {
    boolean onIrEcho(IrImage irImage);

    boolean isReceiveImage();
}
