/*
 * Reports whether images are wanted and receives IrImage pairs, returning a boolean.
 */
package com.zalsario.module.callback;

import com.zalsario.data.irimage.IrImage;

public interface OnDualIrEchoCallback {
    boolean isReceiveImage();

    boolean onIrEcho(IrImage irImage1 , IrImage irImage2);
}
