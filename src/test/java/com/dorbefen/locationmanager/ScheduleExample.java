/*
 * Runs the scheduler end to end under Robolectric and prints what happens instead of asserting. It
 * seeds the preferences the library reads and hands one start intent to ScheduleAlarmService. It
 * then prints the stored state and the alarm the service left behind, and feeds one GPS fix so
 * that the listener's WatchPositionResult reaches onPosition.
 */
package com.dorbefen.locationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.location.WatchPositionResult;
import com.dorbefen.locationmanager.scheduler.ScheduleAlarmService;
import com.dorbefen.locationmanager.scheduler.ScheduleEvent;
import com.dorbefen.locationmanager.settings.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;

/**
 * The start: Robolectric stands in for Android. The app turns the scheduler on and writes a
 * schedule, the schedule's alarm starts ScheduleAlarmService, and the device reports one fix.
 * Run with the README's example command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleExample {
    @Subscribe
    public void onSchedule(ScheduleEvent event) {
        System.out.println("ScheduleEvent: enabled=" + event.getEnabled() + " state=" + event.getState());
    }

    @Subscribe
    public void onPosition(WatchPositionResult result) {
        System.out.println("WatchPositionResult: " + result.getLocation());
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering before the service runs lets the ScheduleEvent it posts reach onSchedule.
        EventBus.getDefault().register(this);

        // The app's part: the scheduler flag and a schedule, every day from 08:00 to 20:00
        app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("schedulerEnabled", true)
                .putString("schedule", "[\"1-7 08:00-20:00\"]")
                .commit();

        // The alarm's part: it delivers its intent to the service, here to start tracking
        Intent alarm = new Intent(app, ScheduleAlarmService.class).putExtra("", true);
        // handleIntent runs the service's intent handling on the test thread, so its preference
        // writes and its alarm exist on the next line.
        Robolectric.buildIntentService(ScheduleAlarmService.class, alarm).create().handleIntent();

        System.out.println("Stored state: "
                + app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE).getAll());
        // peek leaves the alarm in place. With tracking now on, the service is expected to have
        // set it for the window's next end with the extra false, as ScheduleAlarmServiceTest
        // checks.
        ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        System.out.println("Next alarm: " + new Date(next.triggerAtTime) + ", enabled="
                + shadowOf(next.operation).getSavedIntent().getBooleanExtra("", false));

        // The device's part: one fix while tracking
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5017);
        fix.setLongitude(-73.5673);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is delivered on the main looper; idling it runs the listener, which posts the
        // result before unregister.
        shadowOf(Looper.getMainLooper()).idle();

        // Unregistering keeps this subscriber from receiving events posted by later tests in the
        // same process.
        EventBus.getDefault().unregister(this);
    }
}
