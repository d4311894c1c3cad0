// Small replacement for buttplug4j's RotateCmd, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rotation command: {"RotateCmd": {"Id", "DeviceIndex", "Rotations": [{"Index", "Speed", "Clockwise"}]}}.
 * Index is the position in the device's RotateCmd attribute array; Speed is 0.0 .. 1.0.
 */
public class RotateCmd extends ButtplugMessage {

    public static class RotateSubcommand {
        private final int index;
        private final double speed;
        private final boolean clockwise;

        public RotateSubcommand(int index, double speed, boolean clockwise) {
            this.index = index;
            this.speed = speed;
            this.clockwise = clockwise;
        }
    }

    private final long deviceIndex;
    private final List<RotateSubcommand> rotations;

    public RotateCmd(long deviceIndex, List<RotateSubcommand> rotations, long id) {
        super(id);
        this.deviceIndex = deviceIndex;
        this.rotations = new ArrayList<>(rotations);
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("DeviceIndex", deviceIndex);
        JSONArray arr = new JSONArray();
        for (RotateSubcommand r : rotations) {
            arr.put(new JSONObject().put("Index", r.index).put("Speed", r.speed).put("Clockwise", r.clockwise));
        }
        fields.put("Rotations", arr);
    }
}
