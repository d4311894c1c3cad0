// Small replacement for buttplug4j's device description (DeviceList / DeviceAdded fields), written for
// Vibe And Seek (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device fields shared by DeviceList entries and DeviceAdded:
 * {"DeviceName", "DeviceIndex", "DeviceDisplayName"?, "DeviceMessages": {"ScalarCmd": [{..., "ActuatorType"}],
 * "RotateCmd": [{...}], ...}}. A feature's position in its array is the Index its commands use.
 */
public class DeviceInfo {
    private final String deviceName;
    private final long deviceIndex;
    private final String displayName;
    private final List<String> scalarActuators;
    private final int rotatorCount;

    private DeviceInfo(String deviceName, long deviceIndex, String displayName, List<String> scalarActuators,
                       int rotatorCount) {
        this.deviceName = deviceName;
        this.deviceIndex = deviceIndex;
        this.displayName = displayName;
        this.scalarActuators = Collections.unmodifiableList(scalarActuators);
        this.rotatorCount = rotatorCount;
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

    /** The ActuatorType of each ScalarCmd feature, in Index order (empty when ScalarCmd is not accepted). */
    public List<String> getScalarActuators() {
        return scalarActuators;
    }

    /** The number of RotateCmd features. */
    public int getRotatorCount() {
        return rotatorCount;
    }

    static DeviceInfo fromJson(JSONObject o) throws JSONException {
        String displayName = o.isNull("DeviceDisplayName") ? null : o.getString("DeviceDisplayName");
        JSONObject messages = o.getJSONObject("DeviceMessages");
        List<String> scalarActuators = new ArrayList<>();
        JSONArray scalars = messages.optJSONArray("ScalarCmd");
        for (int i = 0; scalars != null && i < scalars.length(); i++) {
            scalarActuators.add(scalars.getJSONObject(i).getString("ActuatorType"));
        }
        JSONArray rotators = messages.optJSONArray("RotateCmd");
        return new DeviceInfo(o.getString("DeviceName"), o.getLong("DeviceIndex"), displayName, scalarActuators,
                rotators == null ? 0 : rotators.length());
    }
}
