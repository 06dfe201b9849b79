/*
 * Handles each delivered alarm intent on the IntentService worker thread: it reads a boolean extra
 * and reloads settings. If the scheduler is enabled, it stores that flag, books the next alarm
 * from the current time, starts or stops tracking to match, and posts a ScheduleEvent.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.IntentService;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles a scheduled alarm by starting or stopping tracking.
 */
public class ScheduleAlarmService extends IntentService
{
    public static String serviceName = Schedule.decodeString(TSScheduleManager.getEnabled(""));

    public ScheduleAlarmService() {
        super(Schedule.decodeString(TSScheduleManager.getEnabled("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra defaults to false, so such an alarm is handled as a stop.
        Boolean enabled = intent.getBooleanExtra(Schedule.decodeString(TSScheduleManager.getEnabled("")), false);

        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(getApplicationContext(), intent);
        // Loaded before the scheduler check below so that check reads stored values.
        Settings.load(getApplicationContext());

        if (!Settings.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(Schedule.decodeString(TSScheduleManager.getEnabled(""))));
            // With the scheduler off, no further alarm is booked and tracking is left as it was.
            this.stopSelf();
        } else {
            TSLog.logger.info(TSLog.header(Schedule.decodeString(TSScheduleManager.getEnabled("")) + enabled));

            Settings.setEnabled(enabled);
            // Rescheduling from now keeps the alarm chain going, using the flag just stored.
            TSScheduleManager.getInstance().schedule(getApplicationContext(), Calendar.getInstance(Locale.US), Settings.getEnabled());

            if (enabled) {
                bgGeo.startOnSchedule();
            } else {
                bgGeo.stopOnSchedule();
            }

            // Posted after the start or stop call, so the state it carries follows that change.
            EventBus.getDefault().post(new ScheduleEvent(enabled, Settings.getState()));
        }
    }
}
