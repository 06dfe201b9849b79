/*
 * Runs LocationModel against a real LocationDAO database under Robolectric. Object or array text
 * becomes its json value, unlock and destroy change the stored row, and text that does not parse
 * leaves json null without throwing.
 */
package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {
    @Test
    public void storedRecordParsesUnlocksAndIsDestroyed() throws Exception {
        LocationDAO dao = new LocationDAO(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dao.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("uuid", "u1");
        row.put("timestamp", "2026-12-15T10:00:00.000Z");
        row.put("json", "{\"odometer\":12}");
        row.put("locked", 1);
        // The row is inserted locked so that unlock has something to clear; insert returns the new
        // row id.
        int id = (int) db.insert("locations", null, row);

        // The model uses the inserted row's id, so its unlock and destroy act on that row.
        LocationModel model = new LocationModel(dao, id, "u1", "2026-12-15T10:00:00.000Z", "{\"odometer\":12}");
        assertEquals(12, ((JSONObject) model.json).getInt("odometer"));
        // Array text gives a JSONArray, so json is typed only as Object.
        assertEquals(2, ((JSONArray) new LocationModel(dao, id, "u1", "t", "[1,2]").json).length());

        assertTrue(model.unlock());
        try (Cursor cursor = db.rawQuery("SELECT locked FROM locations WHERE id = ?", new String[] {String.valueOf(id)})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }

        assertTrue(model.destroy());
        // The destroyed flag is set once the delete succeeds.
        assertTrue(model.destroyed);
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM locations", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
        // The row is already gone, so the delete counts zero rows and destroy returns false.
        assertFalse(model.destroy());
    }

    @Test
    public void textThatIsNotJsonIsLoggedNotThrown() {
        // A null DAO is accepted here because no storage call is made; bad text gives a null json
        // instead of an exception.
        LocationModel model = new LocationModel(null, 1, "u1", "t", "not json");
        assertNull(model.json);
        assertNull(new LocationModel(null, 1, "u1", "t", "").json);
    }
}
