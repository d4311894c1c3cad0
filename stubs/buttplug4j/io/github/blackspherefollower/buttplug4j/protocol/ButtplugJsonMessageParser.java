// Small replacement for buttplug4j's ButtplugJsonMessageParser, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol;

import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceAdded;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceRemoved;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Error;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ok;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ping;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestDeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RotateCmd;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScalarCmd;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScanningFinished;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StartScanning;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StopScanning;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes Buttplug JSON frames (message version 3): a frame is a JSON array of
 * {"MessageType": {"Id": n, ...}} objects.
 */
public class ButtplugJsonMessageParser {

    /** The Buttplug message version this implementation speaks. */
    public static final int MESSAGE_VERSION = 3;

    /**
     * Parses one frame.
     *
     * @throws ButtplugProtocolException on malformed JSON, a message type this implementation does not know,
     *                                   or a missing / mistyped field
     */
    public List<ButtplugMessage> parseJson(String json) throws ButtplugProtocolException {
        if (json == null) {
            throw new ButtplugProtocolException("Empty frame");
        }
        try {
            JSONArray frame = new JSONArray(json);
            List<ButtplugMessage> messages = new ArrayList<>(frame.length());
            for (int i = 0; i < frame.length(); i++) {
                JSONObject wrapper = frame.optJSONObject(i);
                if (wrapper == null || wrapper.length() != 1) {
                    throw new ButtplugProtocolException("Frame element " + i + " is not a {\"Type\": {...}} object");
                }
                Iterator<String> keys = wrapper.keys();
                String type = keys.next();
                JSONObject fields = wrapper.optJSONObject(type);
                if (fields == null) {
                    throw new ButtplugProtocolException("Message " + type + " has no field object");
                }
                if (!fields.has("Id")) {
                    throw new ButtplugProtocolException("Message " + type + " has no Id");
                }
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
            case "Ping":
                return new Ping(id);
            case "RequestServerInfo":
                return RequestServerInfo.fromJson(fields, id);
            case "ServerInfo":
                return ServerInfo.fromJson(fields, id);
            case "RequestDeviceList":
                return new RequestDeviceList(id);
            case "DeviceList":
                return DeviceList.fromJson(fields, id);
            case "DeviceAdded":
                return DeviceAdded.fromJson(fields, id);
            case "DeviceRemoved":
                return DeviceRemoved.fromJson(fields, id);
            case "StartScanning":
                return new StartScanning(id);
            case "StopScanning":
                return new StopScanning(id);
            case "ScanningFinished":
                return new ScanningFinished(id);
            case "ScalarCmd":
                return ScalarCmd.fromJson(fields, id);
            case "RotateCmd":
                return RotateCmd.fromJson(fields, id);
            default:
                throw new ButtplugProtocolException("Unknown message type: " + type);
        }
    }

    /** Formats one message as a frame: [{"Type": {...}}]. */
    public String formatJson(ButtplugMessage message) {
        return formatJson(Collections.singletonList(message));
    }

    /** Formats several messages as one frame. */
    public String formatJson(List<ButtplugMessage> messages) {
        try {
            JSONArray frame = new JSONArray();
            for (ButtplugMessage m : messages) {
                JSONObject wrapper = new JSONObject();
                wrapper.put(m.getMessageType(), m.toJsonFields());
                frame.put(wrapper);
            }
            return frame.toString();
        } catch (JSONException e) {
            // only reachable with non-finite numbers (NaN / infinite levels)
            throw new IllegalArgumentException("Cannot format Buttplug message: " + e.getMessage(), e);
        }
    }
}
