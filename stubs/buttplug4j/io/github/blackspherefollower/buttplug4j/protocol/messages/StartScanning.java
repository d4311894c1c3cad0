// Small replacement for buttplug4j's StartScanning, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;

/** Client request: start looking for devices (answered with Ok, then DeviceAdded events). */
public class StartScanning extends ButtplugMessage {
    public StartScanning(long id) {
        super(id);
    }
}
