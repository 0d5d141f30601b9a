// Stand-in for the game SDK's core (no registry serves it): a tracked event, with its default
// name and values and, per channel, its own name, values or a switch that turns it off.
package com.wa.sdk.track.model;

import java.util.HashMap;
import java.util.Map;

public class WAEvent {
    private final String defaultEventName;
    private final Map<String, Object> defaultEventValues;
    private final Map<String, String> channelEventNames = new HashMap<>();
    private final Map<String, Map<String, Object>> channelEventValues = new HashMap<>();
    private final Map<String, Boolean> channelSwitches = new HashMap<>();

    public WAEvent(String defaultEventName, Map<String, Object> defaultEventValues) {
        this.defaultEventName = defaultEventName;
        this.defaultEventValues = defaultEventValues;
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    public void setChannelEventName(String channel, String eventName) {
        channelEventNames.put(channel, eventName);
    }

    public String getChannelEventName(String channel) {
        return channelEventNames.get(channel);
    }

    /** True when the channel sends the default name, having none of its own. */
    public boolean isDefaultEventName(String channel) {
        return channelEventNames.get(channel) == null || channelEventNames.get(channel).isEmpty();
    }

    public void setChannelEventValues(String channel, Map<String, Object> values) {
        channelEventValues.put(channel, values);
    }

    public Map<String, Object> getChannelEventValues(String channel) {
        return channelEventValues.get(channel);
    }

    public void setChannelEnabled(String channel, boolean enabled) {
        channelSwitches.put(channel, enabled);
    }

    public boolean isChannelEnabled(String channel) {
        Boolean enabled = channelSwitches.get(channel);
        return enabled == null || enabled;
    }
}
