// Small replacement for buttplug4j's Error message, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** Server reply (or event with Id 0): {"Error": {"Id", "ErrorMessage", "ErrorCode"}}. */
public class Error extends ButtplugMessage {

    /** Buttplug v3 error codes, in wire-code order (0 .. 4). */
    public enum ErrorClass {
        ERROR_UNKNOWN,
        ERROR_INIT,
        ERROR_PING,
        ERROR_MSG,
        ERROR_DEVICE
    }

    private final String errorMessage;
    private final ErrorClass errorCode;

    public Error(String message, ErrorClass errorClass, long id) {
        super(id);
        this.errorMessage = message == null ? "" : message;
        this.errorCode = errorClass == null ? ErrorClass.ERROR_UNKNOWN : errorClass;
    }

    /** An ERROR_UNKNOWN error standing in for a reply that a local failure (e.g. a failed send) prevented. */
    public Error(Exception exception, long id) {
        this(exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName(),
                ErrorClass.ERROR_UNKNOWN, id);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ErrorClass getErrorCode() {
        return errorCode;
    }

    /** Unknown error codes map to ERROR_UNKNOWN. */
    public static Error fromJson(JSONObject fields, long id) throws JSONException {
        String message = fields.getString("ErrorMessage");
        int code = fields.getInt("ErrorCode");
        ErrorClass[] classes = ErrorClass.values();
        return new Error(message, code >= 0 && code < classes.length ? classes[code] : ErrorClass.ERROR_UNKNOWN, id);
    }
}
