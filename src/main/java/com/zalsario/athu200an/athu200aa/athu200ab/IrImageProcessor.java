/*
 * Processes IR frames between start and stop: each process call receives the current and previous
 * IrImage with their capture IDs and reports success as a boolean.
 */
package com.zalsario.athu200an.athu200aa.athu200ab;

import com.zalsario.data.irimage.IrImage;

public interface IrImageProcessor {

    boolean start();

    boolean process(IrImage irImage, IrImage irPreviousImage, int irImageCaptureID, int irPreviousImageCaptureID);

    boolean stop();
}
