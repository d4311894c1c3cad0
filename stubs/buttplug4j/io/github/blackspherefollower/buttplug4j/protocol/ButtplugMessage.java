// Small replacement for buttplug4j's ButtplugMessage, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Buttplug protocol message (message version 3). On the wire each message is
 * {@code {"<MessageType>": {"Id": n, ...fields}}}; Id 0 is reserved for server events.
 */
public abstract class ButtplugMessage {
    private final long id;

    protected ButtplugMessage(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** Writes the fields other than Id; only the messages a client sends have any. */
    protected void writeFields(JSONObject fields) throws JSONException {
    }

    /** The message type name used as the JSON key, e.g. "ScalarCmd". */
    String getMessageType() {
        return getClass().getSimpleName();
    }

    JSONObject toJsonFields() throws JSONException {
        JSONObject fields = new JSONObject();
        fields.put("Id", id);
        writeFields(fields);
        return fields;
    }
}
