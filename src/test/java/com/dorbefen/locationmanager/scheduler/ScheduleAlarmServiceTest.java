/*
 * Drives ScheduleAlarmService under Robolectric and records EventBus posts in lists. The first
 * test delivers a start intent and checks the stored flag, the next alarm, the GPS listener and
 * the event. It then delivers that alarm's own intent to stop tracking. The second test shows that
 * with the scheduler flag off, the service does nothing but stop itself.
 */
package com.dorbefen.locationmanager.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.location.WatchPositionResult;
import com.dorbefen.locationmanager.settings.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmServiceTest {
    /**
     * JUnit builds a fresh instance for each test, so these handles and lists start empty every
     * time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final List<ScheduleEvent> scheduleEvents = new ArrayList<>();
    private final List<WatchPositionResult> positions = new ArrayList<>();

    @Subscribe
    public void onSchedule(ScheduleEvent event) {
        scheduleEvents.add(event);
    }

    @Subscribe
    public void onPosition(WatchPositionResult result) {
        positions.add(result);
    }

    @Before
    public void register() {
        // Registered before each test and unregistered after it, so no test sees another's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void alarmStartsTrackingThenTheNextAlarmStopsIt() throws Exception {
        // A window from 00:00 to 23:59 every day makes the start valid at any hour and puts the
        // next end at the coming 23:59.
        preferences.edit().putBoolean("schedulerEnabled", true).putString("schedule", "[\"1-7 00:00-23:59\"]").commit();

        deliver(new Intent(app, ScheduleAlarmService.class).putExtra("", true));

        assertTrue(preferences.getBoolean("enabled", false));
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // nextAt(23, 59) is today's 23:59, or tomorrow's if that moment has already passed.
        assertEquals(nextAt(23, 59), alarm.triggerAtTime);
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(next.getBooleanExtra("", true));
        // Exactly one GPS listener shows that the start registered a single time.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, scheduleEvents.size());
        assertTrue(scheduleEvents.get(0).getEnabled());
        assertTrue(scheduleEvents.get(0).getState().getBoolean("enabled"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        shadowOf(locationManager).simulateLocation(fix);
        // The fix is queued on the main looper; idle runs the listener so the result is posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, positions.size());
        assertEquals(45.5, positions.get(0).getLocation().getLatitude(), 0);

        // Delivers the alarm's saved intent, as AlarmManager would when it fires.
        deliver(next);

        assertFalse(preferences.getBoolean("enabled", true));
        // With tracking off, the next alarm is the window's next start, 00:00, which is normally
        // tomorrow.
        assertEquals(nextAt(0, 0), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
        // An empty list shows that the stop removed the same listener the start added.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(scheduleEvents.get(1).getEnabled());
    }

    @Test
    public void schedulerOffChangesNothingAndStopsTheService() {
        // No schedulerEnabled value is stored, so the flag reads as its default of false.
        ScheduleAlarmService service = deliver(new Intent(app, ScheduleAlarmService.class).putExtra("", true));

        assertTrue(shadowOf(service).isStoppedBySelf());
        // contains stays false, so the enabled flag was never written, not even as false.
        assertFalse(preferences.contains("enabled"));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(scheduleEvents.isEmpty());
    }

    private ScheduleAlarmService deliver(Intent intent) {
        // handleIntent runs synchronously, and get returns the service instance so its shadow can
        // be inspected.
        return Robolectric.buildIntentService(ScheduleAlarmService.class, intent).create().handleIntent().get();
    }

    private static long nextAt(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Equal counts as passed, matching the strict after in Schedule.next. For example, at
        // 12:00 the call nextAt(0, 0) returns tomorrow's 00:00.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }
}
