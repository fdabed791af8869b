/*
 * Pairs an integer code with an optional message. Only the code has a getter.
 */
package com.dallatro.visualrecognition.gaze;

public class Status {
    private int code;
    private String message;

    public Status(int code) {
        this.code = code;
    }

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
