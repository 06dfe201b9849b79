/*
 * Reads the schedule entries from Settings and finds the earliest next change: a window end while
 * tracking is on, or a window start while it is off. It then sets one wakeup alarm that starts
 * ScheduleAlarmService with the opposite tracking state. Settings.load must have run first so that
 * getSchedule returns the stored entries.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.settings.Settings;

import org.json.JSONArray;

import java.util.Calendar;

/**
 * Sets the alarm for the schedule's next change of tracking state.
 */
public class TSScheduleManager {
    private static TSScheduleManager instance;

    public static synchronized TSScheduleManager getInstance() {
        if (instance == null) {
            instance = new TSScheduleManager();
        }
        return instance;
    }

    // One of the string-hiding helpers: decodes nothing here and hands its argument back
    static String getEnabled(String str) {
        return str;
    }

    /**
     * With tracking on, the alarm goes off at the nearest end of a window and turns it off; with
     * tracking off, at the nearest start, and turns it on. A new alarm replaces the old one.
     */
    public void schedule(Context context, Calendar now, Boolean enabled) {
        JSONArray entries = Settings.getSchedule();
        Calendar next = null;
        for (int i = 0; i < entries.length(); i++) {
            Schedule entry = new Schedule(entries.optString(i));
            Calendar time = enabled ? entry.nextEnd(now) : entry.nextStart(now);
            // Keeps the earliest time. For example, at Friday 18:00 with tracking off, entries
            // "2-6 09:00-17:00" and "7 08:00-09:00" give Monday 09:00 and Saturday 08:00, and
            // Saturday wins.
            if (next == null || time.before(next)) {
                next = time;
            }
        }
        if (next == null) {
            // With no entries the method returns before touching AlarmManager, so any alarm set
            // earlier stays as it was.
            return;
        }
        Intent intent = new Intent(context, ScheduleAlarmService.class);
        // The extra carries the inverted flag, so each delivered alarm flips tracking from on to
        // off or from off to on.
        intent.putExtra(Schedule.decodeString(getEnabled("")), !enabled);
        // The same request code and intent return the same PendingIntent, and set with an equal
        // PendingIntent replaces the earlier alarm, so at most one alarm is pending.
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
    }
}
