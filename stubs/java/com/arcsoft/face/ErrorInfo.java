/*
 * Stand-in for the face engine's ErrorInfo (com.arcsoft.face, not served by any registry): the success code the
 * callers compare with.
 */
package com.arcsoft.face;

public class ErrorInfo {
    public static final int MOK = 0;
}
