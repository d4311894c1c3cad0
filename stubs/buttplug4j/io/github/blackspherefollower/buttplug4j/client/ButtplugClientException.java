// Small replacement for buttplug4j's ButtplugClientException, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.client;

import io.github.blackspherefollower.buttplug4j.protocol.messages.Error;

/** A failed client operation: Error reply, timeout, lost connection or unsupported output. */
public class ButtplugClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public ButtplugClientException(String message) {
        super(message);
    }

    ButtplugClientException(String message, Throwable cause) {
        super(message, cause);
    }

    /** For an Error reply from the server (or a local Error standing in for one). */
    ButtplugClientException(Error error) {
        super(error.getErrorCode() + ": " + error.getErrorMessage());
    }
}
