/*
 * Reports the result of authorization: success, or failure with a code and message.
 */
package com.zalsario.hu200.callback;

public interface OnAuthCallback {
    void onAuthSucceed();

    void onAuthFailed(int errCode, String errInfo);
}
