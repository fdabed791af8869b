/*
 * Holds a status code with an optional message; the one-argument constructor leaves the message
 * null.
 */
package com.zalsario.module.vr.fun.gazetracking.bean;

/**
 * 状态结果对象
 */
public class StatusResult {
    private final int code;
    private final String msg;
    public StatusResult(int code){
        this.code = code;
        this.msg = null;
    }
    public StatusResult(int code,String msg){
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
