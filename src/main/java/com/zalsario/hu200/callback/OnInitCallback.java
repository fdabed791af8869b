/*
 * Reports the result of initialization: completion, or failure with a code and message.
 */
package com.zalsario.hu200.callback;

public interface OnInitCallback {
    void onInitCompleted();

    void onInitFailed(int errorCode, String errorInfo);
}
