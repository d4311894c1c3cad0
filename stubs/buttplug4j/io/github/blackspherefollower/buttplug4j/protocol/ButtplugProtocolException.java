// Small replacement for buttplug4j's ButtplugProtocolException, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol;

/** A frame that is not valid Buttplug JSON (malformed JSON, unknown message, missing field). */
public class ButtplugProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    ButtplugProtocolException(String message) {
        super(message);
    }

    ButtplugProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
