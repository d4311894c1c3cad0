// Small replacement for buttplug4j's ButtplugJsonMessageParser, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol;

import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceAdded;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceRemoved;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Error;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ok;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScanningFinished;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ServerInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the frames a server sends and writes the ones a client sends (message version 3): a frame is a
 * JSON array of {"MessageType": {"Id": n, ...}} objects.
 */
public class ButtplugJsonMessageParser {

    /**
     * Parses one frame from the server.
     *
     * @throws ButtplugProtocolException on malformed JSON, a message type a server does not send, or a
     *                                   missing / mistyped field
     */
    public List<ButtplugMessage> parseJson(String json) throws ButtplugProtocolException {
        try {
            JSONArray frame = new JSONArray(json);
            List<ButtplugMessage> messages = new ArrayList<>(frame.length());
            for (int i = 0; i < frame.length(); i++) {
                JSONObject wrapper = frame.optJSONObject(i);
                if (wrapper == null || wrapper.length() != 1) {
                    throw new ButtplugProtocolException("Frame element " + i + " is not a {\"Type\": {...}} object");
                }
                String type = wrapper.keys().next();
                JSONObject fields = wrapper.getJSONObject(type);
                messages.add(parseMessage(type, fields, fields.getLong("Id")));
            }
            return messages;
        } catch (JSONException e) {
            throw new ButtplugProtocolException("Malformed Buttplug JSON: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new ButtplugProtocolException("Malformed Buttplug message: " + e, e);
        }
    }

    private ButtplugMessage parseMessage(String type, JSONObject fields, long id)
            throws ButtplugProtocolException, JSONException {
        switch (type) {
            case "Ok":
                return new Ok(id);
            case "Error":
                return Error.fromJson(fields, id);
            case "ServerInfo":
                return ServerInfo.fromJson(fields, id);
            case "DeviceList":
                return DeviceList.fromJson(fields, id);
            case "DeviceAdded":
                return DeviceAdded.fromJson(fields, id);
            case "DeviceRemoved":
                return DeviceRemoved.fromJson(fields, id);
            case "ScanningFinished":
                return new ScanningFinished(id);
            default:
                throw new ButtplugProtocolException("Unknown message type: " + type);
        }
    }

    /** Formats one message as a frame: [{"Type": {...}}]. */
    public String formatJson(ButtplugMessage message) {
        try {
            JSONObject wrapper = new JSONObject();
            wrapper.put(message.getMessageType(), message.toJsonFields());
            return new JSONArray().put(wrapper).toString();
        } catch (JSONException e) {
            // only reachable with non-finite numbers (NaN / infinite levels)
            throw new IllegalArgumentException("Cannot format Buttplug message: " + e.getMessage(), e);
        }
    }
}
