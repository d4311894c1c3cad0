// Small replacement for buttplug4j's Ok, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;

/** Server reply: the request with the same Id succeeded. */
public class Ok extends ButtplugMessage {
    public Ok(long id) {
        super(id);
    }
}
