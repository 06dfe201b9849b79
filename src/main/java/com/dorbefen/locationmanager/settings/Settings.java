/*
 * Keeps three settings in static Setting holders, mirrored to a private SharedPreferences file.
 * load must run before anything else: it keeps the preferences reference, reads the booleans
 * directly and parses the schedule from its stored string. Getters read only the values in memory,
 * and only setEnabled writes back. getState gathers all three into one JSON object.
 */
package com.dorbefen.locationmanager.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings, one {@link Setting} per value, kept in the app's SharedPreferences.
 */
public class Settings {
    public static final String PREFERENCES_NAME = "com.dorbefen.locationmanager";

    private static final Setting enabled = new Setting("enabled", Setting.TYPE_BOOLEAN, false);
    private static final Setting schedulerEnabled = new Setting("schedulerEnabled", Setting.TYPE_BOOLEAN, false);
    private static final Setting schedule = new Setting("schedule", Setting.TYPE_OBJECT, new JSONArray());
    /**
     * This order sets the order of loading and, because Android's JSONObject keeps insertion
     * order, the key order in getState.
     */
    private static final Setting[] all = {enabled, schedulerEnabled, schedule};

    /**
     * Stays null until load runs, so setEnabled called before load throws a NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void load(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        for (Setting setting : all) {
            if (setting.type == Setting.TYPE_BOOLEAN) {
                setting.setValue(preferences.getBoolean(setting.name, (Boolean) setting.initialValue));
            } else {
                try {
                    // Any setting that is not boolean is read as JSON array text. When the key is
                    // absent, the initial value's text "[]" is parsed instead.
                    setting.setValue(new JSONArray(preferences.getString(setting.name, setting.initialValue.toString())));
                } catch (JSONException e) {
                    TSLog.logger.error(TSLog.error(setting.name + ": " + e.getMessage()));
                    // Text that does not parse, such as "09:00", is logged, and the setting falls
                    // back to its initial empty array.
                    setting.setValue(setting.initialValue);
                }
            }
        }
    }

    public static Boolean getEnabled() {
        return (Boolean) enabled.getValue();
    }

    public static void setEnabled(Boolean value) {
        enabled.setValue(value);
        // The value in memory changes at once, and apply writes the preferences file
        // asynchronously.
        preferences.edit().putBoolean(enabled.name, value).apply();
    }

    public static Boolean getSchedulerEnabled() {
        return (Boolean) schedulerEnabled.getValue();
    }

    public static JSONArray getSchedule() {
        return (JSONArray) schedule.getValue();
    }

    public static JSONObject getState() {
        JSONObject state = new JSONObject();
        try {
            for (Setting setting : all) {
                state.put(setting.name, setting.getValue());
            }
        } catch (JSONException e) {
            // names are never null, so put does not throw here
        }
        return state;
    }
}
