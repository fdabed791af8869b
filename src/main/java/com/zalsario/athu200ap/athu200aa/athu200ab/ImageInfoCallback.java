/*
 * Single-method callback through which an imgDiscInfos value is passed to the implementer.
 */
package com.zalsario.athu200ap.athu200aa.athu200ab;

import com.zalsario.imgDiscInfos;

public interface ImageInfoCallback {
    void onImageInfo(imgDiscInfos info);
}
