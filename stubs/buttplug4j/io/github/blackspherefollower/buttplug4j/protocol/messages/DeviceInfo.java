// Small replacement for buttplug4j's device description (DeviceList / DeviceAdded fields), written for
// Vibe And Seek (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device fields shared by DeviceList entries and DeviceAdded:
 * {"DeviceName", "DeviceIndex", "DeviceDisplayName"?, "DeviceMessageTimingGap"?,
 *  "DeviceMessages": {"ScalarCmd": [...], "RotateCmd": [...], "StopDeviceCmd": {}, ...}}.
 */
public class DeviceInfo {
    private final String deviceName;
    private final long deviceIndex;
    private final String displayName;
    private final Long messageTimingGap;
    /** Message name to its attribute array; messages given as a plain object ({}) map to an empty list. */
    private final Map<String, List<DeviceFeature>> deviceMessages;

    public DeviceInfo(String deviceName, long deviceIndex, String displayName, Long messageTimingGap,
                      Map<String, List<DeviceFeature>> deviceMessages) {
        this.deviceName = deviceName == null ? "" : deviceName;
        this.deviceIndex = deviceIndex;
        this.displayName = displayName;
        this.messageTimingGap = messageTimingGap;
        Map<String, List<DeviceFeature>> copy = new LinkedHashMap<>();
        if (deviceMessages != null) {
            for (Map.Entry<String, List<DeviceFeature>> e : deviceMessages.entrySet()) {
                copy.put(e.getKey(), e.getValue() == null
                        ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(e.getValue())));
            }
        }
        this.deviceMessages = Collections.unmodifiableMap(copy);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getDeviceIndex() {
        return deviceIndex;
    }

    /** DeviceDisplayName as sent by the server, or null when absent. */
    public String getDisplayName() {
        return displayName;
    }

    public Long getMessageTimingGap() {
        return messageTimingGap;
    }

    public Map<String, List<DeviceFeature>> getDeviceMessages() {
        return deviceMessages;
    }

    /** The attributes of one message (e.g. "ScalarCmd"); empty when the device does not accept it. */
    public List<DeviceFeature> getFeatures(String messageName) {
        List<DeviceFeature> list = deviceMessages.get(messageName);
        return list == null ? Collections.emptyList() : list;
    }

    void writeFields(JSONObject o) throws JSONException {
        o.put("DeviceName", deviceName);
        o.put("DeviceIndex", deviceIndex);
        if (displayName != null) {
            o.put("DeviceDisplayName", displayName);
        }
        if (messageTimingGap != null) {
            o.put("DeviceMessageTimingGap", messageTimingGap.longValue());
        }
        JSONObject messages = new JSONObject();
        for (Map.Entry<String, List<DeviceFeature>> e : deviceMessages.entrySet()) {
            if (e.getValue().isEmpty()) {
                messages.put(e.getKey(), new JSONObject());
            } else {
                JSONArray features = new JSONArray();
                for (DeviceFeature f : e.getValue()) {
                    features.put(f.toJson());
                }
                messages.put(e.getKey(), features);
            }
        }
        o.put("DeviceMessages", messages);
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        writeFields(o);
        return o;
    }

    static DeviceInfo fromJson(JSONObject o) throws JSONException {
        String displayName = o.has("DeviceDisplayName") && !o.isNull("DeviceDisplayName")
                ? o.getString("DeviceDisplayName") : null;
        Long gap = o.has("DeviceMessageTimingGap") && !o.isNull("DeviceMessageTimingGap")
                ? o.getLong("DeviceMessageTimingGap") : null;
        Map<String, List<DeviceFeature>> messages = new LinkedHashMap<>();
        JSONObject msgs = o.optJSONObject("DeviceMessages");
        if (msgs != null) {
            Iterator<String> keys = msgs.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONArray arr = msgs.optJSONArray(name);
                List<DeviceFeature> features = new ArrayList<>();
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject f = arr.optJSONObject(i);
                        features.add(f == null ? new DeviceFeature("", 0, null) : DeviceFeature.fromJson(f));
                    }
                }
                messages.put(name, features);
            }
        }
        return new DeviceInfo(o.getString("DeviceName"), o.getLong("DeviceIndex"), displayName, gap, messages);
    }
}
