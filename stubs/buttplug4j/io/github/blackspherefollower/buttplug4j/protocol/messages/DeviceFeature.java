// Small replacement for the device feature attributes of buttplug4j, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a device message attribute array, e.g. one element of
 * {"ScalarCmd": [{"FeatureDescriptor", "StepCount", "ActuatorType"}]}. Its position in that array
 * is the Index used by ScalarCmd / RotateCmd subcommands.
 */
public class DeviceFeature {
    private final String featureDescriptor;
    private final int stepCount;
    private final String actuatorType;

    public DeviceFeature(String featureDescriptor, int stepCount, String actuatorType) {
        this.featureDescriptor = featureDescriptor == null ? "" : featureDescriptor;
        this.stepCount = stepCount;
        this.actuatorType = actuatorType;
    }

    public String getFeatureDescriptor() {
        return featureDescriptor;
    }

    public int getStepCount() {
        return stepCount;
    }

    /** "Vibrate", "Rotate", "Oscillate", "Constrict", "Inflate", "Position", or null when absent. */
    public String getActuatorType() {
        return actuatorType;
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("FeatureDescriptor", featureDescriptor);
        o.put("StepCount", stepCount);
        if (actuatorType != null) {
            o.put("ActuatorType", actuatorType);
        }
        return o;
    }

    static DeviceFeature fromJson(JSONObject o) {
        return new DeviceFeature(o.optString("FeatureDescriptor", ""), o.optInt("StepCount", 0),
                o.has("ActuatorType") && !o.isNull("ActuatorType") ? o.optString("ActuatorType") : null);
    }
}
