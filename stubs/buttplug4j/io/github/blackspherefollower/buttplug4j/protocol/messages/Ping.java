// Small replacement for buttplug4j's Ping, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONObject;

/** Client request sent regularly when the server's MaxPingTime is not 0; answered with Ok. */
public class Ping extends ButtplugMessage {
    public Ping(long id) {
        super(id);
    }

    @Override
    protected void writeFields(JSONObject fields) {
        // no fields besides Id
    }
}
