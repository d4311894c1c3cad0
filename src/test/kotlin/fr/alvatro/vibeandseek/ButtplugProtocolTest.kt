package fr.alvatro.vibeandseek

import fr.alvatro.vibeandseek.model.haptics.KtorButtplugClientWSClient
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import io.github.blackspherefollower.buttplug4j.client.ButtplugClient.ConnectionState
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientDevice
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientException
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Buttplug protocol rules the app's client (KtorButtplugClientWSClient on the buttplug4j
 * replacement) rests on, against the Intiface stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ButtplugProtocolTest {
    private val intiface = IntifaceStandIn().start()
    private val client = KtorButtplugClientWSClient("Protocol test")
    /**
     * CopyOnWriteArrayList is used because the handlers append from the client's threads while the
     * test thread reads and polls.
     */
    private val added = CopyOnWriteArrayList<ButtplugClientDevice>()
    private val removed = CopyOnWriteArrayList<Long>()
    private var refusingServer: EmbeddedServer<*, *>? = null

    @After
    fun tearDown() {
        client.destroy()
        intiface.stop()
        // This is null unless the handshake test ran; the grace period and timeout keep teardown
        // bounded.
        refusingServer?.stop(gracePeriodMillis = 100, timeoutMillis = 2000)
    }

    /**
     * runBlocking bridges the suspending connect into the test, and withTimeout turns a hang into
     * a failure after 10 s.
     */
    private fun connect(url: String) = runBlocking { withTimeout(10_000) { client.connect(URI(url)) } }

    /** Connects, scans (startScanning returns on the server's Ok) and returns the toys 0, 1, 2 as announced. */
    private fun connectAndScan(): List<ButtplugClientDevice> {
        // The handlers are set before connecting so no DeviceAdded sent during the scan is missed.
        client.setDeviceAddedHandler { added += it }
        client.setDeviceRemovedHandler { removed += it }
        connect(intiface.url)
        client.startScanning()
        waitUntil { added.size == 3 }
        // The list is sorted by index because announcements can arrive in any order. The
        // destructuring in the first test relies on indexes 0, 1 and 2 being the dual vibrator,
        // the rotating toy and the stroker.
        return added.sortedBy { it.deviceIndex }
    }

    /**
     * A future that completes normally got an Ok reply, so it throws here instead. A failed future
     * yields the Error text carried by its ButtplugClientException. Waiting is capped at 5 s.
     */
    private fun errorOf(future: Future<*>): String = try {
        future.get(5, SECONDS)
        throw AssertionError("expected an Error reply")
    } catch (e: ExecutionException) {
        (e.cause as ButtplugClientException).message!!
    }

    @Test
    fun eachReplyCompletesItsOwnRequestAndAnErrorFailsOnlyThatOne() {
        val (dual, rotating, stroker) = connectAndScan()
        // The client still holds its object for toy 1, so a later command to it reaches the server
        // and is refused there.
        assertTrue(intiface.removeDevice(1))
        waitUntil { removed == listOf(1L) }

        // Commands in flight at once on different toys: a refused level and a toy the server dropped get
        // their own Error, the others their own Ok.
        val vibrate = dual.runVibrateFloat(0.2f)
        val droppedToy = rotating.runRotateFloat(0.4f)
        // The level 1.5 is outside the accepted range, so this request fails while the next one on
        // the same toy still succeeds.
        val refused = stroker.runOscillateFloat(1.5f)
        val oscillate = stroker.runOscillateFloat(0.6f)
        assertTrue(errorOf(droppedToy), "Unknown device 1" in errorOf(droppedToy))
        assertTrue(errorOf(refused), "outside 0..1" in errorOf(refused))
        // Different ids show that the two Ok replies went to two distinct requests.
        assertNotEquals(vibrate.get(5, SECONDS).id, oscillate.get(5, SECONDS).id)
        assertEquals(mapOf("Vibrate" to 0.2), intiface.levels(0))
        assertEquals(mapOf("Oscillate" to 0.6), intiface.levels(2))
        // Neither refused command left any trace in the server's history.
        assertTrue(intiface.history().none { it.deviceIndex == 1L || it.level > 1.0 })

        // The connection goes on: scanning requests are still answered.
        client.stopScanning()
        assertEquals(ConnectionState.CONNECTED, client.connectionState)
    }

    @Test
    fun deviceEventsReachTheHandlersAndMalformedFramesAreIgnored() {
        connectAndScan()
        assertEquals(listOf("Stand-in Dual Vibrator", "Rotating Toy", "Stand-in Stroker"), added.map { it.displayName })

        // Each frame is bad in its own way: not JSON, an unknown message type, a DeviceAdded with
        // only an index, a DeviceRemoved with no index, and an Ok whose id matches no pending
        // request.
        intiface.sendRaw("not json")
        intiface.sendRaw("""[{"Bogus":{"Id":0}}]""")
        intiface.sendRaw("""[{"DeviceAdded":{"Id":0,"DeviceIndex":5}}]""")
        intiface.sendRaw("""[{"DeviceRemoved":{"Id":0}}]""")
        intiface.sendRaw("""[{"Ok":{"Id":9999}}]""")
        // Frames are handled in order, so once this Ok is back every bad frame before it was dropped.
        client.stopScanning()
        // The level is read back for toy 2, so this expects the stroker to be the last toy added.
        added.last().runOscillateFloat(0.7f).get(5, SECONDS)
        assertEquals(mapOf("Oscillate" to 0.7), intiface.levels(2))
        // The count is still three and there are no removals, so the bogus DeviceAdded and
        // DeviceRemoved were not applied.
        assertEquals(3, added.size)
        assertTrue(removed.isEmpty())
        assertTrue(client.isConnected.value)

        // The server going away ends the connection: every toy is reported removed, and requests now fail.
        intiface.stop()
        // All three removals must arrive, and they are sorted because their order is not fixed.
        waitUntil { !client.isConnected.value && removed.sorted() == listOf(0L, 1L, 2L) }
        assertThrows(ButtplugClientException::class.java) { client.stopScanning() }
    }

    @Test
    fun anErrorReplyToTheHandshakeMakesConnectFail() {
        // Port 0 lets the system pick a free port, which is read back below through
        // resolvedConnectors.
        val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            install(WebSockets)
            routing {
                webSocket("/") {
                    // Waits for the client's first frame, the handshake, and answers it with an
                    // Error whose Id 1 is expected to match that request.
                    incoming.receive()
                    send(Frame.Text("""[{"Error":{"Id":1,"ErrorMessage":"refused","ErrorCode":1}}]"""))
                    for (frame in incoming) { /* keep the socket open */ }
                }
            }
        }
        // The server is kept in a field so tearDown stops it even when an assertion fails.
        refusingServer = server.start(wait = false)
        val port = runBlocking { server.engine.resolvedConnectors().first().port }

        val failure = assertThrows(ButtplugClientException::class.java) { connect("ws://127.0.0.1:$port/") }
        assertTrue(failure.message, "refused" in failure.message!!)
        assertFalse(client.isConnected.value)
    }

    /**
     * Polls on the test thread every 10 ms for up to 10 s. Unlike AppHarness.waitFor, it never
     * runs the main looper, since no Android UI is involved here.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 10 s")
            Thread.sleep(10)
        }
    }
}
