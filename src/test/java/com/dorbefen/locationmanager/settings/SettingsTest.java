/*
 * Checks Settings.load and getState. With nothing stored, the defaults come back. Stored booleans
 * and the schedule are read back, and setEnabled writes through to preferences. Schedule text that
 * does not parse becomes the empty array.
 */
package com.dorbefen.locationmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);

    @Test
    public void eachSettingLoadsByItsTypeOrKeepsItsInitialValue() throws Exception {
        Settings.load(app);
        // The key order follows Settings' array of settings, which is why the JSON string can be
        // compared whole.
        assertEquals("{\"enabled\":false,\"schedulerEnabled\":false,\"schedule\":[]}", Settings.getState().toString());

        preferences.edit().putBoolean("schedulerEnabled", true).putString("schedule", "[\"2-6 09:00-17:00\"]").commit();
        Settings.load(app);
        // setEnabled works here only because load has already set the preferences reference.
        Settings.setEnabled(true);
        assertTrue(preferences.getBoolean("enabled", false));
        assertEquals("{\"enabled\":true,\"schedulerEnabled\":true,\"schedule\":[\"2-6 09:00-17:00\"]}", Settings.getState().toString());

        preferences.edit().putString("schedule", "09:00").commit();
        Settings.load(app);
        // "09:00" is not JSON array text, so load logs the failure and falls back to the empty
        // array.
        assertEquals(0, Settings.getSchedule().length());
    }
}
