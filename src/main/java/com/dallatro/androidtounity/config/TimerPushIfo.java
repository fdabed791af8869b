package com.dallatro.androidtounity.config;

/**
 * One timed push entry of TimerPush, saved with the list as JSON (Gson) in the
 * "timer_push_list.cfg" preferences.
 */
public class TimerPushIfo {
    public int id;
    // TimerPush.PushType_*
    public int type;
    // HH:mm:ss, or yyyy-MM-dd HH:mm:ss for PushType_Once
    public String startTime;
    // ticks to wait in the background before checking the foreground again
    public int duration;
    public String pushTitle;
    public String pushText;
    // -1 means check at the next due tick
    public int tempCount = -1;
    // CommonUtils.getDaysByNow() of the day the entry was handled, -1 for none
    public int lastOpenDay = -1;
    // 1 when an alarm is set for the entry
    public int isAlarm;
}
