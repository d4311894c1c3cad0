// Small replacement for buttplug4j's RequestServerInfo, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** First client request of a connection: {"RequestServerInfo": {"Id", "ClientName", "MessageVersion"}}. */
public class RequestServerInfo extends ButtplugMessage {
    private final String clientName;
    private final int messageVersion;

    public RequestServerInfo(String clientName, int messageVersion, long id) {
        super(id);
        this.clientName = clientName;
        this.messageVersion = messageVersion;
    }

    public String getClientName() {
        return clientName;
    }

    public int getMessageVersion() {
        return messageVersion;
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("ClientName", clientName);
        fields.put("MessageVersion", messageVersion);
    }

    public static RequestServerInfo fromJson(JSONObject fields, long id) throws JSONException {
        return new RequestServerInfo(fields.getString("ClientName"), fields.getInt("MessageVersion"), id);
    }
}
