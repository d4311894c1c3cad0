// Small replacement for buttplug4j's ButtplugClientDevice, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.client;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RotateCmd;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScalarCmd;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * A device announced by the server (DeviceList / DeviceAdded). The run*Float methods send one level
 * to every feature of that kind and return at once: the future completes with the server's Ok, or
 * exceptionally with a ButtplugClientException when the server answers Error or the connection ends.
 */
public class ButtplugClientDevice {
    private final ButtplugClient client;
    private final DeviceInfo info;

    ButtplugClientDevice(ButtplugClient client, DeviceInfo info) {
        this.client = client;
        this.info = info;
    }

    public long getDeviceIndex() {
        return info.getDeviceIndex();
    }

    /** DeviceDisplayName when the server sent a non-empty one, else DeviceName. */
    public String getDisplayName() {
        String display = info.getDisplayName();
        return display == null || display.trim().isEmpty() ? info.getDeviceName() : display;
    }

    /** True when the device has ScalarCmd actuators of that type (or, for ROTATE, RotateCmd features). */
    public boolean hasOutput(ButtplugOutput output) {
        return !scalarIndexes(output).isEmpty() || (output == ButtplugOutput.ROTATE && info.getRotatorCount() > 0);
    }

    public CompletableFuture<ButtplugMessage> runVibrateFloat(float level) throws ButtplugClientException {
        return runOutputFloat(ButtplugOutput.VIBRATE, level);
    }

    /** Rotates clockwise at that speed (RotateCmd features, and ScalarCmd actuators of type Rotate). */
    public CompletableFuture<ButtplugMessage> runRotateFloat(float level) throws ButtplugClientException {
        return runOutputFloat(ButtplugOutput.ROTATE, level);
    }

    public CompletableFuture<ButtplugMessage> runOscillateFloat(float level) throws ButtplugClientException {
        return runOutputFloat(ButtplugOutput.OSCILLATE, level);
    }

    /**
     * Sends {@code level} (0.0 .. 1.0; the server rejects other values) to every feature of that kind.
     *
     * @throws ButtplugClientException when the device has no such output or the level is not a number
     */
    private CompletableFuture<ButtplugMessage> runOutputFloat(ButtplugOutput output, float level)
            throws ButtplugClientException {
        if (Float.isNaN(level) || Float.isInfinite(level)) {
            throw new ButtplugClientException("Level is not a finite number: " + level);
        }
        // via the decimal string, so 0.3f goes out as 0.3 rather than 0.30000001192092896
        double value = Double.parseDouble(Float.toString(level));
        List<CompletableFuture<ButtplugMessage>> sent = new ArrayList<>();

        List<Integer> scalarIndexes = scalarIndexes(output);
        if (!scalarIndexes.isEmpty()) {
            List<ScalarCmd.ScalarSubcommand> scalars = new ArrayList<>();
            for (int index : scalarIndexes) {
                scalars.add(new ScalarCmd.ScalarSubcommand(index, value, output.getActuatorType()));
            }
            sent.add(client.sendRequest(new ScalarCmd(getDeviceIndex(), scalars, client.nextId())));
        }
        if (output == ButtplugOutput.ROTATE && info.getRotatorCount() > 0) {
            List<RotateCmd.RotateSubcommand> rotations = new ArrayList<>();
            for (int i = 0; i < info.getRotatorCount(); i++) {
                rotations.add(new RotateCmd.RotateSubcommand(i, value, true));
            }
            sent.add(client.sendRequest(new RotateCmd(getDeviceIndex(), rotations, client.nextId())));
        }
        if (sent.isEmpty()) {
            throw new ButtplugClientException("Device " + getDisplayName() + " (" + getDeviceIndex()
                    + ") has no " + output.getActuatorType() + " output");
        }
        if (sent.size() == 1) {
            return sent.get(0);
        }
        CompletableFuture<ButtplugMessage> last = sent.get(sent.size() - 1);
        return CompletableFuture.allOf(sent.toArray(new CompletableFuture<?>[0])).thenCompose(ignored -> last);
    }

    private List<Integer> scalarIndexes(ButtplugOutput output) {
        List<Integer> indexes = new ArrayList<>();
        List<String> actuators = info.getScalarActuators();
        for (int i = 0; i < actuators.size(); i++) {
            if (output.getActuatorType().equals(actuators.get(i))) {
                indexes.add(i);
            }
        }
        return indexes;
    }
}
