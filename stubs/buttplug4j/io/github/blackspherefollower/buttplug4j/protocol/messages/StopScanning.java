// Small replacement for buttplug4j's StopScanning, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;

/** Client request: stop looking for devices (answered with Ok, then ScanningFinished). */
public class StopScanning extends ButtplugMessage {
    public StopScanning(long id) {
        super(id);
    }
}
