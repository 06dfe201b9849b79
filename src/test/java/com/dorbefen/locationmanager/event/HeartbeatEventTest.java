/*
 * Checks HeartbeatEvent.toJson. With no location it is an empty object. After setLocation it holds
 * exactly one key whose value is TSLocation's JSON, with the UTC timestamp and every coords field.
 */
package com.dorbefen.locationmanager.event;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatEventTest {
    @Test
    public void carriesTheLocationJsonOrNothing() throws Exception {
        HeartbeatEvent event = new HeartbeatEvent();
        assertEquals(0, event.toJson().length());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Epoch milliseconds; the expected string shows the UTC formatting with three-digit
        // milliseconds.
        fix.setTime(1781517600000L);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.6);
        fix.setAccuracy(5f);
        fix.setSpeed(2f);
        fix.setBearing(90f);
        fix.setAltitude(30.0);
        event.setLocation(new TSLocation(fix));

        JSONObject json = event.toJson();
        assertEquals(1, json.length());
        // Reads the only key without naming it, so the assertions do not depend on the key's name.
        JSONObject location = json.getJSONObject(json.keys().next());
        assertEquals("2026-06-15T10:00:00.000Z", location.getString("timestamp"));
        JSONObject coords = location.getJSONObject("coords");
        // A delta of 0 works because latitude and longitude are stored as doubles, and 5, 2 and 90
        // widen from float exactly.
        assertEquals(45.5, coords.getDouble("latitude"), 0);
        assertEquals(-73.6, coords.getDouble("longitude"), 0);
        assertEquals(5.0, coords.getDouble("accuracy"), 0);
        assertEquals(2.0, coords.getDouble("speed"), 0);
        assertEquals(90.0, coords.getDouble("heading"), 0);
        assertEquals(30.0, coords.getDouble("altitude"), 0);
    }
}
