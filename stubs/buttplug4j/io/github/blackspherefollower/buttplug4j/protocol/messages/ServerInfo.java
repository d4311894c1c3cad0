// Small replacement for buttplug4j's ServerInfo, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server reply to RequestServerInfo: {"ServerInfo": {"Id", "ServerName", "MessageVersion", "MaxPingTime"}}.
 * Its arrival completes the first handshake step; this client never pings, so MaxPingTime is not kept.
 */
public class ServerInfo extends ButtplugMessage {
    private ServerInfo(long id) {
        super(id);
    }

    /** @throws JSONException when the required MessageVersion is missing or not a number */
    public static ServerInfo fromJson(JSONObject fields, long id) throws JSONException {
        fields.getInt("MessageVersion");
        return new ServerInfo(id);
    }
}
