/*
 * Passes init and the full alarm request straight through to NotificationManager, with every
 * argument in the same order and no checks here.
 */
package com.calrodex.gamesdk.Notification;

import android.app.Activity;

public class NotificationSdk {

    public static void init(Activity activity) {
        NotificationManager.init(activity);
    }

    public static void sendAlarmRemind(String remindText, int[] alarmHHMM, int alarmIntervalTime, int alarmTimeLang, int alarmStartHHMM, int alarmEndHHMM, int alarmHour, int alarmMinute, int secondDelay, int[]year) {
        NotificationManager.sendAlarmRemind(remindText, alarmHHMM, alarmIntervalTime, alarmTimeLang, alarmStartHHMM, alarmEndHHMM, alarmHour, alarmMinute, secondDelay,year);
    }

    /**
     * This overload has an empty body, so calling it schedules nothing.
     */
    public static void sendAlarmRemind(int[] specificTime, int secondDelay, int reserved) {
    }

}
