// Small replacement for buttplug4j's ServerInfo, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** Server reply to RequestServerInfo: {"ServerInfo": {"Id", "ServerName", "MessageVersion", "MaxPingTime"}}. */
public class ServerInfo extends ButtplugMessage {
    private final String serverName;
    private final int messageVersion;
    private final long maxPingTime;

    public ServerInfo(String serverName, int messageVersion, long maxPingTime, long id) {
        super(id);
        this.serverName = serverName;
        this.messageVersion = messageVersion;
        this.maxPingTime = maxPingTime;
    }

    public String getServerName() {
        return serverName;
    }

    public int getMessageVersion() {
        return messageVersion;
    }

    /** Milliseconds the server waits for a Ping before dropping the client; 0 = no ping needed. */
    public long getMaxPingTime() {
        return maxPingTime;
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("ServerName", serverName);
        fields.put("MessageVersion", messageVersion);
        fields.put("MaxPingTime", maxPingTime);
    }

    public static ServerInfo fromJson(JSONObject fields, long id) throws JSONException {
        return new ServerInfo(fields.optString("ServerName", ""), fields.getInt("MessageVersion"),
                fields.optLong("MaxPingTime", 0), id);
    }
}
