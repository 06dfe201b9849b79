/*
 * An immutable EventBus message that holds whether tracking was turned on or off and a JSON
 * snapshot of state, both returned exactly as passed in.
 */
package com.dorbefen.locationmanager.scheduler;

import org.json.JSONObject;

/**
 * Posted on EventBus when the schedule starts or stops tracking.
 */
public class ScheduleEvent {
    private final Boolean enabled;
    private final JSONObject state;

    public ScheduleEvent(Boolean enabled, JSONObject state) {
        this.enabled = enabled;
        this.state = state;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public JSONObject getState() {
        return state;
    }
}
