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
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ping;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestDeviceList;
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScanningFinished;
import io.github.blackspherefollower.buttplug4j.protocol.messages.ServerInfo;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StartScanning;
import io.github.blackspherefollower.buttplug4j.protocol.messages.StopScanning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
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

    @FunctionalInterface
    public interface IScanningEvent {
        void scanningFinished();
    }

    @FunctionalInterface
    public interface IErrorEvent {
        void errorReceived(Error error);
    }

    /** How long blocking calls (handshake, scanning) wait for their reply by default. */
    public static final long DEFAULT_TIMEOUT_MS = 10_000;

    private static final Logger LOG = Logger.getLogger(ButtplugClient.class.getName());

    private final String clientName;
    private final ButtplugJsonMessageParser parser = new ButtplugJsonMessageParser();
    private final AtomicLong msgId = new AtomicLong(1);
    private final Map<Long, CompletableFuture<ButtplugMessage>> pending = new ConcurrentHashMap<>();
    private final Map<Long, ButtplugClientDevice> devices = new ConcurrentSkipListMap<>();
    private final Object stateLock = new Object();

    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile ServerInfo serverInfo;
    private volatile long timeoutMs = DEFAULT_TIMEOUT_MS;
    private ScheduledExecutorService pinger;

    private volatile IConnectedEvent onConnected;
    private volatile IDeviceAddedEvent deviceAdded;
    private volatile IDeviceRemovedEvent deviceRemoved;
    private volatile IScanningEvent scanningFinished;
    private volatile IErrorEvent errorReceived;

    public ButtplugClient(String clientName) {
        this.clientName = clientName;
    }

    // ---- transport hooks -------------------------------------------------------------------

    /** Sends one message (its Id already set) and returns the future of its reply. */
    public abstract CompletableFuture<ButtplugMessage> sendMessage(ButtplugMessage msg);

    /** Releases the transport; called by {@link #disconnect()}. */
    protected abstract void cleanup();

    /** Registers the future completed by the reply with that Id; returns the same future. */
    protected CompletableFuture<ButtplugMessage> scheduleWait(long id, CompletableFuture<ButtplugMessage> future) {
        pending.put(id, future);
        // a future completed some other way (send failure, timeout) leaves the table too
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
                    LOG.fine("Reply with no waiting request: " + msg);
                }
            } else if (msg instanceof DeviceAdded) {
                addDevice(((DeviceAdded) msg).getDevice());
            } else if (msg instanceof DeviceRemoved) {
                removeDevice(((DeviceRemoved) msg).getDeviceIndex());
            } else if (msg instanceof ScanningFinished) {
                IScanningEvent handler = scanningFinished;
                if (handler != null) {
                    runHandler(handler::scanningFinished);
                }
            } else if (msg instanceof Error) {
                IErrorEvent handler = errorReceived;
                LOG.warning("Server error: " + ((Error) msg).getErrorMessage());
                if (handler != null) {
                    runHandler(() -> handler.errorReceived((Error) msg));
                }
            } else {
                LOG.fine("Ignored server event: " + msg);
            }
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
        ButtplugMessage reply = sendAndWait(
                new RequestServerInfo(clientName, ButtplugJsonMessageParser.MESSAGE_VERSION, 0));
        if (!(reply instanceof ServerInfo)) {
            throw new ButtplugClientException("Unexpected reply to RequestServerInfo: " + reply.getMessageType());
        }
        ServerInfo info = (ServerInfo) reply;
        serverInfo = info;
        setConnectionState(ConnectionState.CONNECTED);
        startPinging(info.getMaxPingTime());

        reply = sendAndWait(new RequestDeviceList(0));
        if (!(reply instanceof DeviceList)) {
            throw new ButtplugClientException("Unexpected reply to RequestDeviceList: " + reply.getMessageType());
        }
        for (DeviceInfo device : ((DeviceList) reply).getDevices()) {
            addDevice(device);
        }
        IConnectedEvent handler = onConnected;
        if (handler != null) {
            handler.onConnected();
        }
    }

    public void startScanning() throws ButtplugClientException {
        expectOk(new StartScanning(0));
    }

    public void stopScanning() throws ButtplugClientException {
        expectOk(new StopScanning(0));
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
     * Leaving CONNECTING / CONNECTED for DISCONNECTED stops pinging, fails every waiting request with an
     * Error reply and drops all devices (the removed handler is called for each).
     */
    public void setConnectionState(ConnectionState state) {
        ConnectionState previous;
        synchronized (stateLock) {
            previous = connectionState;
            connectionState = state;
        }
        if (state == ConnectionState.DISCONNECTED && previous != ConnectionState.DISCONNECTED) {
            connectionEnded();
        }
    }

    // ---- requests --------------------------------------------------------------------------

    public long getNextMsgId() {
        return msgId.getAndIncrement();
    }

    /**
     * Gives {@code msg} the next Id and sends it. The future completes with the reply, or exceptionally
     * with a ButtplugClientException when the reply is an Error.
     */
    public CompletableFuture<ButtplugMessage> sendRequest(ButtplugMessage msg) {
        msg.setId(getNextMsgId());
        CompletableFuture<ButtplugMessage> result = new CompletableFuture<>();
        CompletableFuture<ButtplugMessage> sent;
        try {
            sent = sendMessage(msg);
        } catch (RuntimeException e) {
            result.completeExceptionally(new ButtplugClientException("Sending " + msg.getMessageType() + " failed", e));
            return result;
        }
        sent.whenComplete((reply, error) -> {
            if (error != null) {
                result.completeExceptionally(error);
            } else if (reply instanceof Error) {
                result.completeExceptionally(new ButtplugClientException((Error) reply));
            } else {
                result.complete(reply);
            }
        });
        return result;
    }

    /** {@link #sendRequest} and wait up to the message timeout for a reply that is not an Error. */
    public ButtplugMessage sendAndWait(ButtplugMessage msg) throws ButtplugClientException {
        CompletableFuture<ButtplugMessage> future = sendRequest(msg);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            CompletableFuture<ButtplugMessage> waiting = pending.remove(msg.getId());
            if (waiting != null) {
                waiting.cancel(false);
            }
            throw new ButtplugClientException("No reply to " + msg.getMessageType() + " within " + timeoutMs + " ms");
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ButtplugClientException) {
                throw (ButtplugClientException) cause;
            }
            throw new ButtplugClientException(msg.getMessageType() + " failed: " + cause, cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ButtplugClientException("Interrupted waiting for the reply to " + msg.getMessageType(), e);
        }
    }

    private void expectOk(ButtplugMessage msg) throws ButtplugClientException {
        ButtplugMessage reply = sendAndWait(msg);
        if (!(reply instanceof Ok)) {
            throw new ButtplugClientException("Unexpected reply to " + msg.getMessageType() + ": " + reply.getMessageType());
        }
    }

    // ---- devices ---------------------------------------------------------------------------

    public List<ButtplugClientDevice> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public ButtplugClientDevice getDevice(long deviceIndex) {
        return devices.get(deviceIndex);
    }

    private void addDevice(DeviceInfo info) {
        ButtplugClientDevice device = new ButtplugClientDevice(this, info);
        ButtplugClientDevice replaced = devices.put(info.getDeviceIndex(), device);
        if (replaced != null) {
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

    private void connectionEnded() {
        synchronized (stateLock) {
            if (pinger != null) {
                pinger.shutdownNow();
                pinger = null;
            }
        }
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

    /** Sends Ping at half the server's MaxPingTime while connected (nothing when it is 0). */
    private void startPinging(long maxPingTime) {
        if (maxPingTime <= 0) {
            return;
        }
        long period = Math.max(maxPingTime / 2, 1);
        synchronized (stateLock) {
            if (pinger != null) {
                pinger.shutdownNow();
            }
            pinger = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "buttplug-ping");
                t.setDaemon(true);
                return t;
            });
            pinger.scheduleAtFixedRate(() -> {
                if (connectionState == ConnectionState.CONNECTED) {
                    sendRequest(new Ping(0));
                }
            }, period, period, TimeUnit.MILLISECONDS);
        }
    }

    private void runHandler(Runnable handler) {
        try {
            handler.run();
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Event handler failed", e);
        }
    }

    // ---- accessors -------------------------------------------------------------------------

    public ButtplugJsonMessageParser getParser() {
        return parser;
    }

    public String getClientName() {
        return clientName;
    }

    /** The ServerInfo of the last handshake, or null. */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public long getMessageTimeout() {
        return timeoutMs;
    }

    public void setMessageTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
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

    public void setScanningFinishedHandler(IScanningEvent handler) {
        this.scanningFinished = handler;
    }

    public void setErrorReceivedHandler(IErrorEvent handler) {
        this.errorReceived = handler;
    }
}
