// Small replacement for buttplug4j's RequestServerInfo, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** First client request of a connection: {"RequestServerInfo": {"Id", "ClientName", "MessageVersion"}}. */
public class RequestServerInfo extends ButtplugMessage {
    /** The Buttplug message version this implementation speaks. */
    private static final int MESSAGE_VERSION = 3;

    private final String clientName;

    public RequestServerInfo(String clientName, long id) {
        super(id);
        this.clientName = clientName;
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("ClientName", clientName);
        fields.put("MessageVersion", MESSAGE_VERSION);
    }
}
