/*
 * Turns GPS updates on and off and forwards every fix to EventBus as a WatchPositionResult.
 * getInstance keeps a single instance for the current application context. startOnSchedule
 * registers that instance's one listener with the LocationManager on the main looper, and
 * stopOnSchedule removes that same listener. Updates stop only when stop is called on the instance
 * that started them.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.location.WatchPositionResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts and stops tracking: location updates from the device, each posted on EventBus as a
 * {@link WatchPositionResult}.
 */
public class BackgroundGeolocation {
    private static BackgroundGeolocation instance;

    private final Context context;
    /**
     * One listener object per instance; removeUpdates matches it by identity, so start and stop
     * must go through the same instance.
     */
    private final LocationListener listener = location -> EventBus.getDefault().post(new WatchPositionResult(location));

    // One instance per application context, so one per process on a device
    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        Context application = context.getApplicationContext();
        // The context check is by identity, so a different application context builds a new
        // instance with its own listener.
        if (instance == null || instance.context != application) {
            instance = new BackgroundGeolocation(application);
        }
        return instance;
    }

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    public void startOnSchedule() {
        // A minimum time and distance of 0 ask for every fix the provider reports, and the
        // callbacks run on the main thread.
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
    }

    public void stopOnSchedule() {
        getLocationManager().removeUpdates(listener);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
