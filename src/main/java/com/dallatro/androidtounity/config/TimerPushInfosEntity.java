package com.dallatro.androidtounity.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of timed push entries TimerPush keeps in memory.
 */
public class TimerPushInfosEntity {
    public List<TimerPushIfo> timerPushIfos = new ArrayList<TimerPushIfo>();
}
