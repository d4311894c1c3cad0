// Small replacement for buttplug4j's DeviceRemoved, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** Server event (Id 0): {"DeviceRemoved": {"Id": 0, "DeviceIndex"}}. */
public class DeviceRemoved extends ButtplugMessage {
    private final long deviceIndex;

    private DeviceRemoved(long deviceIndex, long id) {
        super(id);
        this.deviceIndex = deviceIndex;
    }

    public long getDeviceIndex() {
        return deviceIndex;
    }

    public static DeviceRemoved fromJson(JSONObject fields, long id) throws JSONException {
        return new DeviceRemoved(fields.getLong("DeviceIndex"), id);
    }
}
