/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.zalsario.module.callback;

public interface BaseCallback {
}
