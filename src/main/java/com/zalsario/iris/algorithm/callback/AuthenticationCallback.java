/*
 * Callback that receives an authorization outcome as a numeric code plus a message.
 */
package com.zalsario.iris.algorithm.callback;

public interface AuthenticationCallback {
    void onResult(int code, String msg);
}
