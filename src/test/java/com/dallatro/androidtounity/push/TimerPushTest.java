/*
 * Runs TimerPush end to end on a Robolectric activity and reads back what it saves in the
 * timer_push_list.cfg preferences under timerpush, a JSON array of entries keyed by id. The single
 * test runs in order. It loads an entry left by an earlier run, adds entries and lets the tick
 * handle a due one. It then cancels and deletes entries, checks the alarm clock intents for
 * every-day entries and stops the tick with exitPush. Each step depends on the state the previous
 * ones left, so the steps can't be split or reordered.
 */
package com.dallatro.androidtounity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.dallatro.androidtounity.utils.CommonUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerPushTest {

    /**
     * Parses the stored array afresh on each call, so it shows what was saved rather than what
     * TimerPush holds in memory; returns null when no entry has the id.
     */
    private static JSONObject stored(Context context, int id) throws Exception {
        JSONArray list = new JSONArray(context.getSharedPreferences("timer_push_list.cfg", Context.MODE_PRIVATE)
                .getString("timerpush", "[]"));
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms until lastOpenDay is no longer -1 or millis have elapsed, then returns
     * the last value read. It throws if the entry is missing, since stored then returns null.
     */
    private static int waitForLastOpenDay(Context context, int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int day = stored(context, id).getInt("lastOpenDay");
        while (day == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            day = stored(context, id).getInt("lastOpenDay");
        }
        return day;
    }

    @Test
    public void entriesArePersistedHandledCancelledAndStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Today's day number, the value the tick writes into lastOpenDay for an entry it handles.
        int today = CommonUtils.getDaysByNow();
        // saved by an earlier run: its run-only counter and an unknown alarm flag are reset on load
        activity.getSharedPreferences("timer_push_list.cfg", Context.MODE_PRIVATE).edit().putString("timerpush",
                "[{\"id\":1,\"type\":3,\"startTime\":\"2099-01-01 00:00:00\",\"duration\":0,"
                        + "\"tempCount\":5,\"lastOpenDay\":-1,\"isAlarm\":7}]").commit();

        TimerPush push = TimerPush.getInstance();
        push.initTimerPush(activity);
        // due every day from midnight: the app is in the foreground, so the next tick marks today handled
        push.putData(activity, 2, TimerPush.PushType_EveryDay, "00:00:00", 3, "title", "text");
        push.putData(activity, 3, TimerPush.PushType_Once, "2099-01-01 08:00:00", 0, "once", "later");

        // Loading reset entry 1: tempCount went from 5 to -1 and isAlarm from 7 to 0. Entry 2, an
        // every-day entry, was saved with isAlarm 1.
        JSONObject loaded = stored(activity, 1);
        assertEquals(-1, loaded.getInt("tempCount"));
        assertEquals(0, loaded.getInt("isAlarm"));
        assertEquals(1, stored(activity, 2).getInt("isAlarm"));
        assertEquals(today, waitForLastOpenDay(activity, 2, 3000));
        // Entry 3 falls due only far in the future, so the tick leaves its lastOpenDay at -1.
        assertEquals(-1, stored(activity, 3).getInt("lastOpenDay"));

        // Cancelling a once entry keeps it in the list but marks it as handled today instead of
        // removing it.
        push.canceOnceData(activity, 3, false);
        assertEquals(today, stored(activity, 3).getInt("lastOpenDay"));
        // deleteData removes only entry 1; entry 3 keeps its other fields, such as its title.
        push.deleteData(activity, 1, false);
        assertEquals(null, stored(activity, 1));
        assertEquals("once", stored(activity, 3).getString("pushTitle"));

        // an every-day entry sets the clock's alarm and, deleted with isCancleAlarmToast, dismisses it; others neither
        shadowOf(activity).clearNextStartedActivities();
        push.putData(activity, 5, TimerPush.PushType_EveryDay, "08:30:00", 0, "daily", "come back");
        push.putData(activity, 6, TimerPush.PushType_Weekend, "09:00:00", 0, "weekend", "play");
        Intent alarm = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(8, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // Seven days in EXTRA_DAYS means the alarm repeats on every day of the week.
        assertEquals(7, alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS).size());
        assertEquals("come back", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // The weekend entry started no activity, so one alarm intent is all there is.
        assertNull(shadowOf(activity).getNextStartedActivity());
        push.deleteData(activity, 6, true);
        // Deleting the weekend entry with isCancleAlarmToast set still starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        push.deleteData(activity, 5, true);
        Intent dismiss = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, dismiss.getAction());
        assertEquals("come back", dismiss.getStringExtra(AlarmClock.EXTRA_MESSAGE));

        // after exitPush entries are still saved but no tick handles them
        push.exitPush();
        push.putData(activity, 4, TimerPush.PushType_EveryDay, "00:00:00", 0, "title", "text");
        assertEquals(-1, waitForLastOpenDay(activity, 4, 1500));
    }
}
