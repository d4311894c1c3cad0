// Small replacement for buttplug4j's DeviceList, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Server reply to RequestDeviceList: {"DeviceList": {"Id", "Devices": [device, ...]}}. */
public class DeviceList extends ButtplugMessage {
    private final List<DeviceInfo> devices;

    private DeviceList(List<DeviceInfo> devices, long id) {
        super(id);
        this.devices = devices;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public static DeviceList fromJson(JSONObject fields, long id) throws JSONException {
        JSONArray arr = fields.getJSONArray("Devices");
        List<DeviceInfo> devices = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            devices.add(DeviceInfo.fromJson(arr.getJSONObject(i)));
        }
        return new DeviceList(devices, id);
    }
}
