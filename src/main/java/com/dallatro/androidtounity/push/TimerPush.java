/*
 * Keeps a list of timed push entries, stored as JSON in shared preferences, and checks them once a
 * second on a java.util.Timer thread. Callers add, skip or remove entries by id through putData,
 * canceOnceData and deleteData. Each of these first calls initTimerPush, which starts the timer
 * and then loads the stored list through readData. The timer task and the editing methods share
 * that list under mObjectLock and write the whole list back to storage after their changes.
 * Every-day entries are also registered as daily alarms in the system clock app through AlarmClock
 * intents, and exitPush cancels the timer.
 */
package com.dallatro.androidtounity.push;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.Log;

import com.dallatro.androidtounity.config.TimerPushIfo;
import com.dallatro.androidtounity.config.TimerPushInfosEntity;
import com.dallatro.androidtounity.utils.ActivityUtils;
import com.dallatro.androidtounity.utils.CommonUtils;
import com.dallatro.androidtounity.utils.GsonUitl;
import com.dallatro.androidtounity.utils.SharePreferencesUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时(Timer)推送管理类
 */
public class TimerPush {
    // 星期一到星期五（工作日）推送
    public static final int PushType_MondayToFriday = 0;
    // 星期六和星期日（双休日）推送
    public static final int PushType_Weekend = 1;
    // 每天推送
    public static final int PushType_EveryDay = 2;
    // 指定某个时间块推送
    public static final int PushType_Once = 3;

    /**
     * Shared entry list, read by the timer thread and edited by callers; touch it only while
     * holding mObjectLock.
     */
    private volatile TimerPushInfosEntity mTimerPushInfosEntity = new TimerPushInfosEntity();
    private volatile Timer mTimer = null;
    private volatile TimerTask mTimerTask = null;
    private volatile Map<Integer, Integer> mCountPushs = new HashMap<Integer, Integer>();

    /**
     * Stays true until readData has loaded the list, so timer ticks that run earlier, or after
     * exitPush, return at once.
     */
    private volatile boolean mIsStop = true;
    // 是否已经初始化过
    private volatile boolean mIsInit = false;

    /**
     * Guards the entry list, the timer task body and exitPush; initTimerPush synchronizes on the
     * instance instead.
     */
    private Object mObjectLock = new Object();
    private String TAG = "TimerPush";

    private static TimerPush mInstance;

    /**
     * Lazily creates the single shared instance; the class lock keeps two threads from each
     * creating one.
     */
    public static TimerPush getInstance() {
        synchronized (TimerPush.class) {
            if (mInstance == null) {
                mInstance = new TimerPush();
            }
        }
        return mInstance;
    }

    /**
     * 到时间时处理推送：应用程序处于前台则记录当天已处理，
     * 否则进行临时累加，累加到duration后重新判断
     * */
    private void pushMsgToastHandle(TimerPushIfo info, int curDayNum) {
        // A tempCount of -1 means a fresh check: in the foreground the entry is marked done for
        // today, otherwise the count restarts at 0 and rises by one per call until it reaches
        // duration, and then the check repeats. With duration 3 the calls give 0, 1, 2, 3, then a
        // new check, so the foreground test runs every fourth call, about every four seconds with
        // the one-second timer.
        if (info.tempCount == -1 || info.tempCount >= info.duration) {
            info.tempCount = -1;
            // 应用程序处于前台
            if (ActivityUtils.isForeground(UnityPlayer.currentActivity)) {
                // 防止累加多次，进行多次弹出
                info.lastOpenDay = curDayNum;
            } else {
                // 临时累加
                info.tempCount++;
            }
        } else {
            // 临时累加
            info.tempCount++;
        }
        // 更新存储的数据
        SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity, "timer_push_list.cfg",
                "timerpush", GsonUitl.toJson(mTimerPushInfosEntity.timerPushIfos));
    }

    /**
     * 删除指定数据 isCancleAlarmToast:是否取消弹框
     */
    public void deleteData(Context context, int id, boolean isCancleAlarmToast) {
        // 初始化数据
        initTimerPush(context);
        // An id that matches no entry changes nothing, but the list is still written back to
        // storage.
        synchronized (mObjectLock) {
            TimerPushIfo timerPushIfo = null;
            Iterator<TimerPushIfo> iterator = mTimerPushInfosEntity.timerPushIfos.iterator();
            while (iterator.hasNext()) {
                timerPushIfo = iterator.next();
                if (timerPushIfo.id == id) {
                    // Only every-day entries have a clock alarm, and it is found again by its
                    // label, so the pushText stored here must match the one used when the alarm
                    // was set.
                    if (isCancleAlarmToast && timerPushIfo.type == PushType_EveryDay) {
                        dismissAlarm(context, timerPushIfo.pushText);
                    }

                    // The loop breaks right after this removal, so the iterator is never advanced
                    // past the changed list, which would throw ConcurrentModificationException.
                    // Only the first entry with this id is removed.
                    mTimerPushInfosEntity.timerPushIfos.remove(timerPushIfo);
                    break;
                }
            } // while

            // 更新存储的数据
            SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity, "timer_push_list.cfg",
                    "timerpush", GsonUitl.toJson(mTimerPushInfosEntity.timerPushIfos));
        }
    }

    /**
     * 单次取消 isCancleAlarmToast:是否取消弹框
     */
    public void canceOnceData(Context context, int id, boolean isCancleAlarmToast) {
        // 初始化数据
        initTimerPush(context);
        synchronized (mObjectLock) {
            Iterator<TimerPushIfo> iterator = mTimerPushInfosEntity.timerPushIfos.iterator();
            TimerPushIfo timerPushIfo = null;
            while (iterator.hasNext()) {
                timerPushIfo = iterator.next();
                if (timerPushIfo.id == id) {
                    // Setting lastOpenDay to today's day number makes the timer skip this entry
                    // for the rest of the day; the entry itself stays and is checked again on
                    // later days.
                    timerPushIfo.lastOpenDay = CommonUtils.getDaysByNow();
                    break;
                }
            } // while
            // 更新存储的数据
            SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity, "timer_push_list.cfg",
                    "timerpush", GsonUitl.toJson(mTimerPushInfosEntity.timerPushIfos));

        }
    }

    /**
     * 保存推送数据
     * 
     * @param context
     * @param id
     * @param type 0 星期一到星期五 1 星期六和星期日 2 每天 3 指定某个时间块
     * @param startTime 开始时间
     * @param duration 间隔时长
     * @param pushTitle 推送标题
     * @param pushText 推送内容正文
     * */
    public void putData(Context context, int id, int type, String startTime, int duration,
            String pushTitle, String pushText) {
        // 初始化数据
        initTimerPush(context);
        synchronized (mObjectLock) {
            TimerPushIfo timerPushIfo = null;
            // 判断是否存在，如果存在则进行数据的更新
            Iterator<TimerPushIfo> iterator = mTimerPushInfosEntity.timerPushIfos.iterator();
            while (iterator.hasNext()) {
                timerPushIfo = iterator.next();
                if (timerPushIfo.id == id) {
                    break;
                }
                // The variable is reset after each entry that does not match, so it ends as null
                // when the loop runs out without finding this id.
                timerPushIfo = null;
            } // while

            // A new entry starts with isAlarm 0 and lastOpenDay -1. Its startTime is still null,
            // so the block below always fills in its other fields.
            if (timerPushIfo == null) {
                timerPushIfo = new TimerPushIfo();
                timerPushIfo.id = id;
                timerPushIfo.isAlarm = 0;
                timerPushIfo.lastOpenDay = -1;
                mTimerPushInfosEntity.timerPushIfos.add(timerPushIfo);
            }

            // 开始时间有变化时才更新数据
            if (timerPushIfo != null
                    && (timerPushIfo.startTime == null || !timerPushIfo.startTime
                            .equals(startTime))) {
                Log.i("hqqtest", "hqq add putData id=" + id + ",type=" + type + ",startTime="
                        + startTime + ",duration" + duration + ",title=" + pushTitle + ",text="
                        + pushText);
                timerPushIfo.startTime = startTime;
                timerPushIfo.type = type;
                timerPushIfo.duration = duration;
                timerPushIfo.pushTitle = pushTitle;
                timerPushIfo.pushText = pushText;

                timerPushIfo.tempCount = -1;

                // isAlarm is set to 1 so that readData does not set the same alarm again on the
                // next load.
                if (timerPushIfo.type == PushType_EveryDay) {
                    // 设置标识位已经设置了闹钟
                    timerPushIfo.isAlarm = 1;
                    setAlarmMsg(context, timerPushIfo.startTime, timerPushIfo.pushText);
                }
            }
            // 更新存储的数据
            SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity, "timer_push_list.cfg",
                    "timerpush", GsonUitl.toJson(mTimerPushInfosEntity.timerPushIfos));
        }
    }

    private void readData(Context context) {
        synchronized (mObjectLock) {
            // Replaces the in-memory list with the stored copy; an empty stored value, or a null
            // result from jsonToList, leaves the list empty.
            mTimerPushInfosEntity.timerPushIfos.clear();
            String jsonData = SharePreferencesUtils.getStrValue(context, "timer_push_list.cfg",
                    "timerpush");
            if (!TextUtils.isEmpty(jsonData)) {
                List<TimerPushIfo> list = GsonUitl.jsonToList(jsonData, TimerPushIfo.class);
                if (list != null) {
                    mTimerPushInfosEntity.timerPushIfos.addAll(list);
                }
            }

            // Every loaded entry starts with tempCount -1, and any stored isAlarm other than 1 is
            // turned into 0.
            for (TimerPushIfo timerPushIfo : mTimerPushInfosEntity.timerPushIfos) {
                timerPushIfo.tempCount = -1;
                if (timerPushIfo.isAlarm != 1) {
                    // 只保留值为1的标识，其余一律置为0
                    timerPushIfo.isAlarm = 0;
                }
                // Every-day entries whose alarm is not yet set get it set on load.
                if (timerPushIfo.type == PushType_EveryDay && timerPushIfo.isAlarm != 1) {
                    timerPushIfo.isAlarm = 1;
                    setAlarmMsg(context, timerPushIfo.startTime, timerPushIfo.pushText);
                }
            }

            mCountPushs.clear();

            // Clearing mIsStop only after the list is loaded is what lets the timer task start
            // checking entries.
            mIsStop = false;
            Log.i(TAG, "hqq add timerPushIfos count=" + mTimerPushInfosEntity.timerPushIfos.size());
        }
    }

    /**
     * 设置闹钟消息
     * */
    public void setAlarmMsg(Context context, String startTime, String pushText) {
        // startTime must hold an hour and a minute separated by a colon: "08:30" gives hour 8 and
        // minute 30. Text without a colon fails on the index, and non-digit parts fail in
        // parseInt.
        String[] time = startTime.split(":");
        ArrayList<Integer> days = new ArrayList<Integer>();
        // Calendar.SUNDAY through Calendar.SATURDAY covers all seven days, so the clock app
        // repeats the alarm daily.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; ++day) {
            days.add(day);
        }
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, Integer.parseInt(time[0]));
        intent.putExtra(AlarmClock.EXTRA_MINUTES, Integer.parseInt(time[1]));
        intent.putExtra(AlarmClock.EXTRA_DAYS, days);
        // pushText becomes the alarm label, and dismissAlarm later uses that label to find the
        // alarm.
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, pushText);
        // Asks the clock app to set the alarm without showing its own screen.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        // NEW_TASK is required when the context used to start the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 取消闹钟消息
     * */
    public void dismissAlarm(Context context, String pushText) {
        Intent intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
        // Label search mode matches alarms whose label equals pushText, which is the label
        // setAlarmMsg set.
        intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, pushText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 初始化定时推送模块
     * 
     * @param context 上下文
     * */
    public synchronized void initTimerPush(Context context) {
        // 防止重复初始化
        if (mIsInit) {
            return;
        }

        // The task is scheduled before readData runs; mIsStop is still true then, so early ticks
        // return until the list is loaded.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mObjectLock) {
                    if (mIsStop) {
                        return;
                    }
                    TimerPushIfo timerPushIfo = null;
                    String curDateShort = "";
                    String curTimeShort = "";
                    // Read once per tick and compared with each entry's lastOpenDay, so entries
                    // already handled or cancelled today are skipped.
                    int curDayNum = CommonUtils.getDaysByNow();
                    for (int i = 0; i < mTimerPushInfosEntity.timerPushIfos.size(); ++i) {
                        timerPushIfo = mTimerPushInfosEntity.timerPushIfos.get(i);

                        // A type outside 0 to 3 matches no case and is never acted on.
                        switch (timerPushIfo.type) {
                            case PushType_MondayToFriday:
                                if (curDayNum == timerPushIfo.lastOpenDay) {
                                    // 当天已经打开不进行任何操作
                                    break;
                                }
                                curDateShort = CommonUtils.getStringDateShort();
                                curTimeShort = CommonUtils.getTimeShort();
                                // Weekday entries act only when getWeekToInt returns 5 or less and
                                // compareDateShort of the current time and startTime is true.
                                if (CommonUtils.getWeekToInt(curDateShort) <= 5) {
                                    if (CommonUtils.compareDateShort(curTimeShort, timerPushIfo.startTime)) {
                                        pushMsgToastHandle(timerPushIfo, curDayNum);
                                    }
                                }
                                break;
                            case PushType_Weekend:
                                if (curDayNum == timerPushIfo.lastOpenDay) {
                                    // 当天已经打开不进行任何操作
                                    break;
                                }
                                curDateShort = CommonUtils.getStringDateShort();
                                curTimeShort = CommonUtils.getTimeShort();
                                // Weekend entries use the opposite range, 6 and above.
                                if (CommonUtils.getWeekToInt(curDateShort) >= 6) {
                                    if (CommonUtils.compareDateShort(curTimeShort, timerPushIfo.startTime)) {
                                        pushMsgToastHandle(timerPushIfo, curDayNum);
                                    }
                                }
                                break;
                            case PushType_EveryDay:
                                if (curDayNum == timerPushIfo.lastOpenDay) {
                                    // 当天已经打开不进行任何操作
                                    break;
                                }
                                // Every-day entries skip the weekday test and compare only the
                                // current time with startTime.
                                curTimeShort = CommonUtils.getTimeShort();
                                if (CommonUtils.compareDateShort(curTimeShort, timerPushIfo.startTime)) {
                                    pushMsgToastHandle(timerPushIfo, curDayNum);
                                }
                                break;
                            case PushType_Once:
                                if (curDayNum == timerPushIfo.lastOpenDay) {
                                    // 当天已经打开不进行任何操作
                                    break;
                                }
                                // Once entries use getNowTime and compareDateLong in place of the
                                // short time pair used by the other types.
                                curTimeShort = CommonUtils.getNowTime();
                                if (CommonUtils.compareDateLong(curTimeShort, timerPushIfo.startTime)) {
                                    pushMsgToastHandle(timerPushIfo, curDayNum);
                                }
                                break;
                        }
                    } // for
                } // synchronized
            }
        };
        // 延迟100毫秒后每隔1秒执行一次
        mTimer.schedule(mTimerTask, 100, 1000);

        // 读取推送信息
        readData(context);

        // 设置初始化状态
        mIsInit = true;
    }

    /**
     * 退出推送
     * */
    public void exitPush() {
        // Taking mObjectLock waits for a running tick to finish before the timer is cancelled.
        // mIsInit stays true, so a later initTimerPush call returns without starting a new timer.
        synchronized (mObjectLock) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mIsStop = true;
        }
    }

}
