// Small replacement for buttplug4j's ButtplugClient, written for Vibe And Seek
// (the buttplug4j library is not served by any registry here).
package io.github.blackspherefollower.buttplug4j.client;

import io.github.blackspherefollower.buttplug4j.protocol.ButtplugJsonMessageParser;
import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceAdded;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceRemoved;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Error;
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ok;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestDeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StartScanning;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StopScanning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transport-independent Buttplug client (message version 3). A subclass moves frames: it implements
 * {@link #sendMessage} (register the reply future with {@link #scheduleWait}, then send
 * {@code getParser().formatJson(msg)}), feeds every received frame to {@link #onMessage}, and closes its
 * transport in {@link #cleanup}. Replies are matched to requests by Id; Id 0 carries server events.
 */
public abstract class ButtplugClient {

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    @FunctionalInterface
    public interface IConnectedEvent {
        void onConnected();
    }

    @FunctionalInterface
    public interface IDeviceAddedEvent {
        void deviceAdded(ButtplugClientDevice device);
    }

    @FunctionalInterface
    public interface IDeviceRemovedEvent {
        void deviceRemoved(long deviceIndex);
    }

    /** How long blocking calls (handshake, scanning) wait for their reply. */
    private static final long TIMEOUT_MS = 10_000;

    private static final Logger LOG = Logger.getLogger(ButtplugClient.class.getName());

    private final String clientName;
    private final ButtplugJsonMessageParser parser = new ButtplugJsonMessageParser();
    private final AtomicLong msgId = new AtomicLong(1);
    private final Map<Long, CompletableFuture<ButtplugMessage>> pending = new ConcurrentHashMap<>();
    private final Map<Long, ButtplugClientDevice> devices = new ConcurrentHashMap<>();
    private final Object stateLock = new Object();

    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile IConnectedEvent onConnected;
    private volatile IDeviceAddedEvent deviceAdded;
    private volatile IDeviceRemovedEvent deviceRemoved;

    public ButtplugClient(String clientName) {
        this.clientName = clientName;
    }

    // ---- transport hooks -------------------------------------------------------------------

    /** Sends one message (its Id already set) and returns the future of its reply. */
    protected abstract CompletableFuture<ButtplugMessage> sendMessage(ButtplugMessage msg);

    /** Releases the transport; called by {@link #disconnect()}. */
    protected abstract void cleanup();

    /** Registers the future completed by the reply with that Id; returns the same future. */
    protected CompletableFuture<ButtplugMessage> scheduleWait(long id, CompletableFuture<ButtplugMessage> future) {
        pending.put(id, future);
        // a future completed some other way (send failure) leaves the table too
        future.whenComplete((reply, error) -> pending.remove(id, future));
        return future;
    }

    /** Handles one parsed frame: replies complete their waiting future, Id 0 messages are events. */
    public void onMessage(List<ButtplugMessage> messages) {
        for (ButtplugMessage msg : messages) {
            if (msg.getId() != 0) {
                CompletableFuture<ButtplugMessage> future = pending.remove(msg.getId());
                if (future != null) {
                    future.complete(msg);
                } else {
                    LOG.fine("Reply with no waiting request, Id " + msg.getId());
                }
            } else if (msg instanceof DeviceAdded) {
                addDevice(((DeviceAdded) msg).getDevice());
            } else if (msg instanceof DeviceRemoved) {
                removeDevice(((DeviceRemoved) msg).getDeviceIndex());
            } else if (msg instanceof Error) {
                LOG.warning("Server error: " + ((Error) msg).getErrorMessage());
            }
            // ScanningFinished needs nothing here
        }
    }

    // ---- session ---------------------------------------------------------------------------

    /**
     * Blocking handshake over an open transport: RequestServerInfo / ServerInfo, then RequestDeviceList
     * (each listed device is registered and reported to the added handler), then the connected callback.
     *
     * @throws ButtplugClientException on an Error reply, an unexpected reply or a timeout
     */
    public void doHandshake() throws ButtplugClientException {
        expect(new RequestServerInfo(clientName, nextId()), ServerInfo.class);
        setConnectionState(ConnectionState.CONNECTED);
        DeviceList list = expect(new RequestDeviceList(nextId()), DeviceList.class);
        for (DeviceInfo device : list.getDevices()) {
            addDevice(device);
        }
        IConnectedEvent handler = onConnected;
        if (handler != null) {
            handler.onConnected();
        }
    }

    public void startScanning() throws ButtplugClientException {
        expect(new StartScanning(nextId()), Ok.class);
    }

    public void stopScanning() throws ButtplugClientException {
        expect(new StopScanning(nextId()), Ok.class);
    }

    /** Marks the client DISCONNECTED (pending requests fail, devices are dropped), then calls cleanup(). */
    public void disconnect() {
        setConnectionState(ConnectionState.DISCONNECTED);
        cleanup();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Leaving CONNECTING / CONNECTED for DISCONNECTED fails every waiting request with an Error reply and
     * drops all devices (the removed handler is called for each).
     */
    public void setConnectionState(ConnectionState state) {
        ConnectionState previous;
        synchronized (stateLock) {
            previous = connectionState;
            connectionState = state;
        }
        if (state == ConnectionState.DISCONNECTED && previous != ConnectionState.DISCONNECTED) {
            for (Long id : new ArrayList<>(pending.keySet())) {
                CompletableFuture<ButtplugMessage> future = pending.remove(id);
                if (future != null) {
                    future.complete(new Error("Disconnected", Error.ErrorClass.ERROR_UNKNOWN, id));
                }
            }
            for (Long index : new ArrayList<>(devices.keySet())) {
                removeDevice(index);
            }
        }
    }

    public ButtplugJsonMessageParser getParser() {
        return parser;
    }

    public void setOnConnected(IConnectedEvent onConnected) {
        this.onConnected = onConnected;
    }

    public void setDeviceAddedHandler(IDeviceAddedEvent handler) {
        this.deviceAdded = handler;
    }

    public void setDeviceRemovedHandler(IDeviceRemovedEvent handler) {
        this.deviceRemoved = handler;
    }

    // ---- requests --------------------------------------------------------------------------

    long nextId() {
        return msgId.getAndIncrement();
    }

    /** Sends {@code msg}; the future completes with the reply, or exceptionally when the reply is an Error. */
    CompletableFuture<ButtplugMessage> sendRequest(ButtplugMessage msg) {
        CompletableFuture<ButtplugMessage> result = new CompletableFuture<>();
        try {
            sendMessage(msg).whenComplete((reply, error) -> {
                if (error != null) {
                    result.completeExceptionally(error);
                } else if (reply instanceof Error) {
                    result.completeExceptionally(new ButtplugClientException((Error) reply));
                } else {
                    result.complete(reply);
                }
            });
        } catch (RuntimeException e) {
            result.completeExceptionally(new ButtplugClientException("Sending " + name(msg) + " failed", e));
        }
        return result;
    }

    /** Sends {@code msg} and waits up to the timeout for a reply of that type. */
    private <T extends ButtplugMessage> T expect(ButtplugMessage msg, Class<T> replyType)
            throws ButtplugClientException {
        ButtplugMessage reply;
        try {
            reply = sendRequest(msg).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            pending.remove(msg.getId());
            throw new ButtplugClientException("No reply to " + name(msg) + " within " + TIMEOUT_MS + " ms");
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ButtplugClientException) {
                throw (ButtplugClientException) cause;
            }
            throw new ButtplugClientException(name(msg) + " failed: " + cause, cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ButtplugClientException("Interrupted waiting for the reply to " + name(msg), e);
        }
        if (!replyType.isInstance(reply)) {
            throw new ButtplugClientException("Unexpected reply to " + name(msg) + ": " + name(reply));
        }
        return replyType.cast(reply);
    }

    private static String name(ButtplugMessage msg) {
        return msg.getClass().getSimpleName();
    }

    // ---- devices ---------------------------------------------------------------------------

    private void addDevice(DeviceInfo info) {
        ButtplugClientDevice device = new ButtplugClientDevice(this, info);
        if (devices.put(info.getDeviceIndex(), device) != null) {
            fireDeviceRemoved(info.getDeviceIndex());
        }
        IDeviceAddedEvent handler = deviceAdded;
        if (handler != null) {
            runHandler(() -> handler.deviceAdded(device));
        }
    }

    private void removeDevice(long deviceIndex) {
        if (devices.remove(deviceIndex) != null) {
            fireDeviceRemoved(deviceIndex);
        }
    }

    private void fireDeviceRemoved(long deviceIndex) {
        IDeviceRemovedEvent handler = deviceRemoved;
        if (handler != null) {
            runHandler(() -> handler.deviceRemoved(deviceIndex));
        }
    }

    private void runHandler(Runnable handler) {
        try {
            handler.run();
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Event handler failed", e);
        }
    }
}
