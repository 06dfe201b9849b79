/*
 * Checks Schedule's next start and end across days, week-wrapping ranges and single days, using a
 * fixed Friday 18:00. It then checks that TSScheduleManager sets one alarm at the nearest change
 * for each tracking state, and none when no entries are stored.
 */
package com.dorbefen.locationmanager.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.dorbefen.locationmanager.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    // 2026-12-18 is a Friday
    private static final Calendar FRIDAY_EVENING = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 18, 0);

    @Test
    public void nextStartAndEndRunOverDaysAndTheWeek() {
        Schedule weekdays = new Schedule("2-6 09:00-17:00");
        // Friday 18:00 is past 17:00 and Saturday is outside 2-6, so both the start and the end
        // land on Monday.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 9, 0), weekdays.nextStart(FRIDAY_EVENING));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 17, 0), weekdays.nextEnd(FRIDAY_EVENING));

        Schedule weekend = new Schedule("7-1 10:00-12:00");
        // The range 7-1 wraps, so from Friday evening the next start is Saturday 10:00.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 10, 0), weekend.nextStart(FRIDAY_EVENING));
        Calendar sundayEvening = new GregorianCalendar(2026, Calendar.DECEMBER, 20, 18, 0);
        // From Sunday 18:00, Sunday's 12:00 has passed and Monday to Friday fall outside 7-1, so
        // the end lands on the following Saturday.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 26, 12, 0), weekend.nextEnd(sundayEvening));

        Schedule friday = new Schedule("6 19:00-20:00");
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 19, 0), friday.nextStart(FRIDAY_EVENING));
        // Asked at exactly 19:00, the strict after skips today, and offset 7 gives the next
        // Friday.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 25, 19, 0), friday.nextStart(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 19, 0)));
    }

    @Test
    public void managerSetsTheNearestChangeOrNoAlarmWithoutEntries() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("schedule", "[\"2-6 09:00-17:00\", \"7 08:00-09:00\"]").commit();
        // Reloading Settings is needed because TSScheduleManager reads the schedule from memory,
        // not from the preferences file.
        Settings.load(app);

        TSScheduleManager.getInstance().schedule(app, FRIDAY_EVENING, false);
        // With tracking off the earliest start wins: Saturday 08:00 beats Monday 09:00.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 8, 0).getTimeInMillis(),
                shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
        TSScheduleManager.getInstance().schedule(app, FRIDAY_EVENING, true);
        // With tracking on the earliest end wins: Saturday 09:00 beats Monday 17:00.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 9, 0).getTimeInMillis(),
                shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
        // The second call replaced the first alarm instead of adding one.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // Taking the alarm off the shadow empties the list, so the check below concerns only the
        // next call.
        shadowOf(alarmManager).getNextScheduledAlarm();
        app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove("schedule").commit();
        Settings.load(app);
        TSScheduleManager.getInstance().schedule(app, FRIDAY_EVENING, true);
        // Without stored entries the schedule is the empty initial array, the loop never runs, and
        // no alarm is set.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
