/*
 * Reports a firmware update outcome: success with no data, or failure with an integer code.
 */
package com.zalsario.module.callback;

public interface OnUpdateFirmwareCallback {
    void updateSucceed();

    void updateFailed(int code);
}
