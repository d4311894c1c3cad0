// Small replacement for buttplug4j's Error message, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import org.json.JSONException;
import org.json.JSONObject;

/** Server reply (or event with Id 0): {"Error": {"Id", "ErrorMessage", "ErrorCode"}}. */
public class Error extends ButtplugMessage {

    /** Buttplug v3 error codes. */
    public enum ErrorClass {
        ERROR_UNKNOWN(0),
        ERROR_INIT(1),
        ERROR_PING(2),
        ERROR_MSG(3),
        ERROR_DEVICE(4);

        private final int code;

        ErrorClass(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** The class for a wire code; unknown codes map to ERROR_UNKNOWN. */
        public static ErrorClass fromCode(int code) {
            for (ErrorClass c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return ERROR_UNKNOWN;
        }
    }

    private final String errorMessage;
    private final ErrorClass errorCode;
    private final Exception exception;

    public Error(String message, ErrorClass errorClass, long id) {
        super(id);
        this.errorMessage = message == null ? "" : message;
        this.errorCode = errorClass == null ? ErrorClass.ERROR_UNKNOWN : errorClass;
        this.exception = null;
    }

    /** An ERROR_UNKNOWN error carrying a local exception (e.g. a failed send). */
    public Error(Exception exception, long id) {
        super(id);
        String message = exception == null ? null : exception.getMessage();
        if (message == null) {
            message = exception == null ? "Unknown error" : exception.getClass().getSimpleName();
        }
        this.errorMessage = message;
        this.errorCode = ErrorClass.ERROR_UNKNOWN;
        this.exception = exception;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ErrorClass getErrorCode() {
        return errorCode;
    }

    /** The local exception this error was built from, or null for errors sent by the server. */
    public Exception getException() {
        return exception;
    }

    @Override
    protected void writeFields(JSONObject fields) throws JSONException {
        fields.put("ErrorMessage", errorMessage);
        fields.put("ErrorCode", errorCode.getCode());
    }

    public static Error fromJson(JSONObject fields, long id) {
        return new Error(fields.optString("ErrorMessage", ""),
                ErrorClass.fromCode(fields.optInt("ErrorCode", 0)), id);
    }
}
