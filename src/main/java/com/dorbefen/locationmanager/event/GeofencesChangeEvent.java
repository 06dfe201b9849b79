/*
 * Holds only a static getStatus helper, which returns its argument unchanged.
 */
package com.dorbefen.locationmanager.event;

public class GeofencesChangeEvent {
    // One of the string-hiding helpers: decodes nothing here and hands its argument back
    static String getStatus(String str) {
        return str;
    }
}
