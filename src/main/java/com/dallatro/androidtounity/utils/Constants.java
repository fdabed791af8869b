/*
 * Declares two string constants naming .cfg files as static finals.
 */
package com.dallatro.androidtounity.utils;

public class Constants {

    //任务表
    public static final String DB_TIMERPUSH_INFO = "timer_push_list.cfg";

    public static final String DB_UMENG_INFO = "umeng.cfg";
}
