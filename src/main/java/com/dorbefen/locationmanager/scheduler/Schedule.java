/*
 * Parses one schedule entry into a day range and two minutes of the day. nextStart and nextEnd
 * both call next, which steps forward a day at a time from the given moment until the window's
 * start or end falls on a listed day after that moment.
 */
package com.dorbefen.locationmanager.scheduler;

import java.util.Calendar;

/**
 * One entry of the schedule: "D-D HH:mm-HH:mm" or "D HH:mm-HH:mm", with days 1-7 as
 * {@link Calendar#DAY_OF_WEEK} (1 = Sunday): a window from start to end on each of those days.
 */
public class Schedule {
    private final int firstDay;
    private final int lastDay;
    /**
     * Minutes since midnight, for example "09:00" gives 540 and "17:00" gives 1020.
     */
    private final int startMinute;
    private final int endMinute;

    // One of the string-hiding helpers: decodes nothing here and hands its argument back
    static String decodeString(String str) {
        return str;
    }

    public Schedule(String entry) {
        // The first word holds the days and the second the times; an entry with no whitespace
        // throws on parts[1].
        String[] parts = entry.trim().split("\\s+");
        String[] days = parts[0].split("-");
        String[] times = parts[1].split("-");
        firstDay = Integer.parseInt(days[0]);
        // Reading the last element makes a single day such as "6" give 6 as both the first and the
        // last day.
        lastDay = Integer.parseInt(days[days.length - 1]);
        startMinute = minuteOfDay(times[0]);
        endMinute = minuteOfDay(times[1]);
    }

    public Calendar nextStart(Calendar after) {
        return next(after, startMinute);
    }

    public Calendar nextEnd(Calendar after) {
        return next(after, endMinute);
    }

    private static int minuteOfDay(String time) {
        String[] hourAndMinute = time.split(":");
        return Integer.parseInt(hourAndMinute[0]) * 60 + Integer.parseInt(hourAndMinute[1]);
    }

    // The first time at that minute of the day, on one of the entry's days, after the given moment
    private Calendar next(Calendar after, int minute) {
        // Offsets 0 to 7 cover eight days. Offset 0 catches a time later today, and offset 7
        // catches the same weekday a week on once today's time has passed. null comes back only
        // when no day in 1-7 is in range.
        for (int offset = 0; offset <= 7; offset++) {
            Calendar time = (Calendar) after.clone();
            time.add(Calendar.DAY_OF_MONTH, offset);
            time.set(Calendar.HOUR_OF_DAY, minute / 60);
            time.set(Calendar.MINUTE, minute % 60);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // The strict after pushes a moment equal to the window time to the next listed day.
            // For example "6 19:00-20:00" asked at Friday 19:00 returns the following Friday
            // 19:00.
            if (isOn(time.get(Calendar.DAY_OF_WEEK)) && time.after(after)) {
                return time;
            }
        }
        return null;
    }

    // A range such as "7-1" runs over the end of the week
    private boolean isOn(int day) {
        // For "7-1": Saturday (7) passes day >= 7, Sunday (1) passes day <= 1, and Monday (2)
        // fails both.
        return firstDay <= lastDay ? day >= firstDay && day <= lastDay : day >= firstDay || day <= lastDay;
    }
}
