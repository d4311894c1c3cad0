// Small replacement for buttplug4j's DeviceAdded, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** Server event (Id 0): {"DeviceAdded": {"Id": 0, "DeviceName", "DeviceIndex", ..., "DeviceMessages"}}. */
public class DeviceAdded extends ButtplugMessage {
    private final DeviceInfo device;

    private DeviceAdded(DeviceInfo device, long id) {
        super(id);
        this.device = device;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public static DeviceAdded fromJson(JSONObject fields, long id) throws JSONException {
        return new DeviceAdded(DeviceInfo.fromJson(fields), id);
    }
}
