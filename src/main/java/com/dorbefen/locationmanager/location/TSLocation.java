/*
 * Wraps an Android Location and renders it as JSON. The result has a UTC ISO-8601 timestamp and a
 * coords object with position, accuracy, speed, heading and altitude.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The library's own location: one fix from the device, as JSON.
 */
public class TSLocation {
    private final Location location;

    public TSLocation(Location location) {
        this.location = location;
    }

    public JSONObject toJson() throws JSONException {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // UTC makes the literal Z suffix true and keeps the output the same whatever the device's
        // time zone is.
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject coords = new JSONObject();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        coords.put("accuracy", location.getAccuracy());
        coords.put("speed", location.getSpeed());
        // heading is taken from the Location's bearing.
        coords.put("heading", location.getBearing());
        coords.put("altitude", location.getAltitude());

        JSONObject json = new JSONObject();
        json.put("timestamp", iso8601.format(new Date(location.getTime())));
        json.put("coords", coords);
        return json;
    }
}
