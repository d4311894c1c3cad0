// Small replacement for buttplug4j's ScanningFinished, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;

/** Server event (Id 0): scanning has ended. */
public class ScanningFinished extends ButtplugMessage {
    public ScanningFinished(long id) {
        super(id);
    }
}
