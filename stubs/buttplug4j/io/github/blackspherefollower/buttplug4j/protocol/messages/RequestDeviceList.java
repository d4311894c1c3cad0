// Small replacement for buttplug4j's RequestDeviceList, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.protocol.messages;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;

/** Client request: the server answers with a DeviceList of its connected devices. */
public class RequestDeviceList extends ButtplugMessage {
    public RequestDeviceList(long id) {
        super(id);
    }
}
