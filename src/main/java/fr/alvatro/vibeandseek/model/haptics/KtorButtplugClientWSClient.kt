package fr.alvatro.vibeandseek.model.haptics

import io.github.blackspherefollower.buttplug4j.client.ButtplugClient
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientException
import io.github.blackspherefollower.buttplug4j.protocol.ButtplugMessage
import io.github.blackspherefollower.buttplug4j.protocol.ButtplugProtocolException
import io.github.blackspherefollower.buttplug4j.protocol.messages.Error
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import java.net.URI
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * WebSocket client implementation for the Intiface Buttplug server using Ktor WebSockets.
 */
class KtorButtplugClientWSClient(clientName: String) : ButtplugClient(clientName) {

    // Connection state
    private var isConnectingInternal = false
    private var session: WebSocketSession? = null

    // Coroutine scope for async operations
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // Ktor HTTP Client with WebSocket support
    private val httpClient = HttpClient(OkHttp) {
        engine {
            config {
                // Connect, read and write each give up after 3 seconds.
                connectTimeout(Duration.ofSeconds(3))
                readTimeout(Duration.ofSeconds(3))
                writeTimeout(Duration.ofSeconds(3))
            }
        }

        install(WebSockets) {
            pingIntervalMillis = PING_INTERVAL_MS
        }
    }

    // Public state flows for UI observation
    private val _connectionStateFlow = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionStateFlow: StateFlow<ConnectionState> = _connectionStateFlow.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _isConnecting = MutableStateFlow(false)
    val isConnectingFlow: StateFlow<Boolean> = _isConnecting.asStateFlow()

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    /**
     * Connects to the Intiface server at the given URI.
     */
    suspend fun connect(url: URI) {
        // Throws only when a session exists and no connect is in progress; a call made while
        // another is still connecting passes this check.
        if (session != null && !isConnectingInternal) {
            throw IllegalStateException("WebSocket is already open")
        }

        // Initialize connection state
        setConnectionState(ConnectionState.CONNECTING)
        // The base-class state and the public flows are updated side by side on every transition;
        // changing one without the other lets the UI disagree with the client.
        _connectionStateFlow.value = ConnectionState.CONNECTING
        _isConnecting.value = true
        isConnectingInternal = true // Update internal tracking

        // Completed normally by the onConnected callback, or exceptionally by the launched
        // connection's catch; connect suspends on it.
        val connectionPromise = CompletableFuture<Unit>()

        // Set up callback for connection completion
        setOnConnected {
            Timber.d("Connection established, completing promise")
            _connectionStateFlow.value = ConnectionState.CONNECTED
            _isConnected.value = true
            _lastError.value = null
            connectionPromise.complete(Unit)
        }

        // Start WebSocket connection
        scope.launch {
            try {
                performConnection(url)
            } catch (e: Exception) {
                Timber.e(e, "Connection failed: %s", e.message)
                setConnectionState(ConnectionState.DISCONNECTED)
                _connectionStateFlow.value = ConnectionState.DISCONNECTED
                _isConnected.value = false
                _lastError.value = e.message ?: "Connection failed"

                if (!connectionPromise.isDone) {
                    connectionPromise.completeExceptionally(e)
                }
            }
        }

        // Wait for connection to complete
        try {
            // The suspend ends only when connectionPromise completes, so connect returns once
            // onConnected fires, not when the socket opens.
            connectionPromise.await()
            // Cleared on both paths so a later connect is not let through as if a connect were
            // still in progress.
            isConnectingInternal = false // Update internal tracking
            _isConnecting.value = false
        } catch (e: Exception) {
            isConnectingInternal = false // Update internal tracking
            _isConnecting.value = false
            _isConnected.value = false
            setConnectionState(ConnectionState.DISCONNECTED)
            _connectionStateFlow.value = ConnectionState.DISCONNECTED
            _lastError.value = e.message ?: "Unknown connection error"
            throw e
        }
    }

    private suspend fun performConnection(url: URI) {
        try {
            Timber.d("Starting WebSocket connection to %s", url)

            // Connect to WebSocket - this call runs until the message receive loop ends
            httpClient.webSocket(url.toString()) {
                session = this
                Timber.d("WebSocket TCP connected, starting message loop and handshake")

                // Start the receive loop in a concurrent coroutine before running the handshake.
                val receiveJob = scope.launch(Dispatchers.Default) {
                    try {
                        Timber.d("Starting message receive loop")
                        for (frame in incoming) {
                            // Stop if this coroutine was cancelled
                            if (!isActive) {
                                Timber.d("Message loop cancelled")
                                break
                            }
                            when (frame) {
                                is Frame.Text -> {
                                    val message = frame.data.decodeToString()
                                    handleIncomingMessage(message)
                                }
                                is Frame.Close -> {
                                    Timber.d("WebSocket close frame received")
                                    break // Exit loop on close
                                }
                                else -> {
                                    Timber.v("Ignoring frame type: %s", frame::class.simpleName)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Error in message loop: %s", e.message)
                        // Only a connected client is torn down here; failures before that are
                        // handled by the handshake catch below.
                        if (connectionState == ConnectionState.CONNECTED) {
                            handleConnectionError(e)
                        }
                    }
                }

                // Replies to the handshake arrive only through receiveJob, which is why it is
                // launched first; without it doHandshake would wait on responses nobody reads.
                try {
                    Timber.d("Executing doHandshake")
                    // Now run the handshake logic.
                    // Responses from the server are consumed by receiveJob above.
                    withContext(Dispatchers.Default) {
                        doHandshake()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Handshake failed: %s", e.message)
                    handleConnectionError(e)
                    // If handshake fails, cancel the receive loop and exit the session
                    receiveJob.cancel()
                    // Leaving the webSocket block ends the Ktor session, so the socket closes
                    // after a failed handshake; rethrowing lets connect fail instead of waiting.
                    throw e
                }

                // Wait for the receive loop to finish (e.g. server closes connection)
                // This keeps 'session' alive and valid while messages are processed
                try {
                    // The webSocket block must not return while messages are processed, because
                    // Ktor closes the session when it returns; joining holds it open until the
                    // receive loop ends.
                    receiveJob.join()
                } finally {
                    // Cleanup state when session block finishes
                    session = null
                    setConnectionState(ConnectionState.DISCONNECTED)
                    _connectionStateFlow.value = ConnectionState.DISCONNECTED
                    _isConnected.value = false
                    _isConnecting.value = false
                    Timber.d("WebSocket closed, state set to DISCONNECTED")
                }
            }

        } catch (e: Exception) {
            // Also reached when the socket never opens, for example after the 3 second connect
            // timeout; rethrowing lets connect's launched catch fail connectionPromise.
            Timber.e(e, "WebSocket connection failed: %s", e.message)
            session = null
            setConnectionState(ConnectionState.DISCONNECTED)
            _connectionStateFlow.value = ConnectionState.DISCONNECTED
            _isConnected.value = false
            _lastError.value = e.message ?: "WebSocket connection failed"
            throw e
        }
    }

    /**
     * Parse and handler errors are logged and swallowed so one bad message does not end the
     * receive loop.
     */
    private suspend fun handleIncomingMessage(message: String) {
        try {
            // Parse the JSON message on the Default dispatcher and trigger onMessage()
            val messages = withContext(Dispatchers.Default) {
                parser.parseJson(message)
            }
            onMessage(messages)
        } catch (e: ButtplugProtocolException) {
            Timber.e(e, "Protocol error parsing message: %s", e.message)
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error handling message: %s", e.message)
        }
    }

    /**
     * disconnect runs in a separate coroutine so the caller, the receive loop or the handshake, is
     * not blocked by the teardown.
     */
    private fun handleConnectionError(cause: Throwable) {
        Timber.e(cause, "WebSocket error: %s", cause.message)
        _lastError.value = cause.message ?: "Unknown WebSocket error"
        _isConnected.value = false

        // Trigger cleanup and disconnection - launch in scope
        scope.launch {
            try {
                disconnect()
            } catch (e: Exception) {
                Timber.e(e, "Error during disconnect after error: %s", e.message)
            }
        }
    }

    /**
     * Sends a message to the Intiface server.
     */
    override fun sendMessage(msg: ButtplugMessage): CompletableFuture<ButtplugMessage> {
        // The future is returned at once; send failures complete it normally with an Error
        // message, never exceptionally.
        val future = scheduleWait(msg.id, CompletableFuture<ButtplugMessage>())

        // Send message asynchronously
        scope.launch {
            try {
                // Read once so the null check and the send use the same session even if another
                // coroutine clears the field.
                val sessionRef = session
                if (sessionRef == null) {
                    Timber.w("Attempted to send message but session not available. State: %s", connectionState)
                    future.complete(Error("WebSocket not connected", Error.ErrorClass.ERROR_UNKNOWN, msg.id))
                    return@launch
                }

                // Format the JSON on the Default dispatcher
                val jsonMessage = withContext(Dispatchers.Default) {
                    parser.formatJson(msg)
                }

                val frame = Frame.Text(jsonMessage)
                sessionRef.send(frame)
            } catch (e: Exception) {
                Timber.e(e, "Failed to send message: %s", e.message)
                future.complete(Error(ButtplugClientException(e.message), msg.id))
            }
        }

        return future
    }

    /**
     * Cleanup any resources before destroying.
     */
    override fun cleanup() {
        Timber.d("Cleaning up KtorButtplugClientWSClient")

        // Close WebSocket connection - launch in scope
        scope.launch {
            try {
                // Runs asynchronously; cleanup returns before the session is closed.
                session?.close()
                session = null
            } catch (e: Exception) {
                Timber.e(e, "Error closing session: %s", e.message)
            }
        }
    }

    /**
     * Destroys the client and cleans up all resources.
     */
    fun destroy() {
        Timber.d("Destroying KtorButtplugClientWSClient")

        try {
            // After the scope is cancelled, coroutines launched in it by sendMessage or cleanup do
            // not run.
            scope.cancel("Client destroyed")
            httpClient.close()
        } catch (e: Exception) {
            Timber.e(e, "Error destroying client: %s", e.message)
        }
    }

    companion object {
        private const val PING_INTERVAL_MS = 10000L
    }
}

/**
 * Cancelling the waiting coroutine leaves the future running, because no cancellation handler is
 * registered.
 */
suspend inline fun <T> CompletableFuture<T>.await(): T = suspendCancellableCoroutine { cont ->
    this.whenComplete { result, error ->
        if (error != null) {
            cont.resumeWithException(error)
        } else {
            cont.resume(result)
        }
    }
}
