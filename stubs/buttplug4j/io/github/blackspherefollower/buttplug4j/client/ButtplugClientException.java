// Small replacement for buttplug4j's ButtplugClientException, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.client;

import io.github.blackspherefollower.buttplug4j.protocol.messages.Error;

/** A failed client operation: Error reply, timeout, lost connection or unsupported output. */
public class ButtplugClientException extends Exception {
    private static final long serialVersionUID = 1L;

    private final transient Error error;

    public ButtplugClientException(String message) {
        super(message);
        this.error = null;
    }

    public ButtplugClientException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
    }

    /** For an Error reply from the server (or a local Error standing in for one). */
    public ButtplugClientException(Error error) {
        super(error.getErrorCode() + ": " + error.getErrorMessage(), error.getException());
        this.error = error;
    }

    /** The Error reply behind this exception, or null. */
    public Error getError() {
        return error;
    }
}
