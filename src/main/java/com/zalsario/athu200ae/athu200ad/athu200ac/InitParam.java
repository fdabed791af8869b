/*
 * Holds an integer code and a name; only the code can be read back.
 */
package com.zalsario.athu200ae.athu200ad.athu200ac;

public class InitParam {
    private int code;
    private String name;

    public InitParam(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }
}
