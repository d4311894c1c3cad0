// Small replacement for buttplug4j's ButtplugOutput, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.client;

/** The kinds of output Vibe And Seek drives; each maps to a Buttplug v3 ActuatorType. */
public enum ButtplugOutput {
    VIBRATE("Vibrate"),
    ROTATE("Rotate"),
    OSCILLATE("Oscillate");

    private final String actuatorType;

    ButtplugOutput(String actuatorType) {
        this.actuatorType = actuatorType;
    }

    /** The ActuatorType string used on the wire. */
    String getActuatorType() {
        return actuatorType;
    }
}
