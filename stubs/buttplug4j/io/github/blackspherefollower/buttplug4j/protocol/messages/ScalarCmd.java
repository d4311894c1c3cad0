// Small replacement for buttplug4j's ScalarCmd, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level command: {"ScalarCmd": {"Id", "DeviceIndex", "Scalars": [{"Index", "Scalar", "ActuatorType"}]}}.
 * Index is the position in the device's ScalarCmd attribute array; Scalar is 0.0 .. 1.0.
 */
public class ScalarCmd extends ButtplugMessage {

    public static class ScalarSubcommand {
        private final int index;
        private final double scalar;
        private final String actuatorType;

        public ScalarSubcommand(int index, double scalar, String actuatorType) {
            this.index = index;
            this.scalar = scalar;
            this.actuatorType = actuatorType;
        }
    }

    private final long deviceIndex;
    private final List<ScalarSubcommand> scalars;

    public ScalarCmd(long deviceIndex, List<ScalarSubcommand> scalars, long id) {
        super(id);
        this.deviceIndex = deviceIndex;
        this.scalars = new ArrayList<>(scalars);
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("DeviceIndex", deviceIndex);
        JSONArray arr = new JSONArray();
        for (ScalarSubcommand s : scalars) {
            arr.put(new JSONObject().put("Index", s.index).put("Scalar", s.scalar).put("ActuatorType", s.actuatorType));
        }
        fields.put("Scalars", arr);
    }
}
