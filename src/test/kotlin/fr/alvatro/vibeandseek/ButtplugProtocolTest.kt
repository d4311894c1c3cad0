package fr.alvatro.vibeandseek

import fr.alvatro.vibeandseek.model.haptics.KtorButtplugClientWSClient
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import io.github.blackspherefollower.buttplug4j.client.ButtplugClient.ConnectionState
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientException
import io.github.blackspherefollower.buttplug4j.client.ButtplugOutput
import io.github.blackspherefollower.buttplug4j.protocol.messages.DeviceList
import io.github.blackspherefollower.buttplug4j.protocol.messages.Error
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ok
import io.github.blackspherefollower.buttplug4j.protocol.messages.Ping
import io.github.blackspherefollower.buttplug4j.protocol.messages.RequestDeviceList
import io.github.blackspherefollower.buttplug4j.protocol.messages.ScalarCmd
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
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
    private val added = CopyOnWriteArrayList<Long>()
    private val removed = CopyOnWriteArrayList<Long>()

    @After
    fun tearDown() {
        client.destroy()
        intiface.stop()
    }

    private fun connectAndScan() {
        client.setDeviceAddedHandler { added += it.deviceIndex }
        client.setDeviceRemovedHandler { removed += it }
        runBlocking { withTimeout(10_000) { client.connect(URI(intiface.url)) } }
        assertTrue(client.isConnected.value)
        assertEquals("Protocol test", intiface.lastClientName)
        client.startScanning()
        waitUntil { added.size == 3 }
    }

    private fun <T> failureOf(future: java.util.concurrent.Future<T>): ButtplugClientException = try {
        future.get(5, TimeUnit.SECONDS)
        throw AssertionError("expected an error reply")
    } catch (e: ExecutionException) {
        e.cause as ButtplugClientException
    }

    @Test
    fun repliesAreMatchedToTheirRequestsByIdAndAnErrorReplyFailsOnlyItsRequest() {
        connectAndScan()
        // Three requests in flight at once, each answered by a different kind of reply.
        val list = RequestDeviceList(0)
        val bad = ScalarCmd(7, listOf(ScalarCmd.ScalarSubcommand(0, 0.5, "Vibrate")), 0)
        val ping = Ping(0)
        val listReply = client.sendRequest(list)
        val badReply = client.sendRequest(bad)
        val pingReply = client.sendRequest(ping)
        assertEquals(3, setOf(list.id, bad.id, ping.id).size)

        val devices = listReply.get(5, TimeUnit.SECONDS)
        assertTrue(devices is DeviceList)
        assertEquals(list.id, devices.id)
        assertEquals(listOf(0L, 1L, 2L), (devices as DeviceList).devices.map { it.deviceIndex })
        val pong = pingReply.get(5, TimeUnit.SECONDS)
        assertTrue(pong is Ok)
        assertEquals(ping.id, pong.id)
        val error = failureOf(badReply).error
        assertEquals(Error.ErrorClass.ERROR_DEVICE, error.errorCode)
        assertEquals(bad.id, error.id)
        assertTrue(error.errorMessage, "Unknown device 7" in error.errorMessage)

        // A level the server refuses fails that command; the connection goes on.
        val toy = client.getDevice(0)
        assertTrue(failureOf(toy.runVibrateFloat(1.5f)).message!!.contains("outside 0..1"))
        assertTrue(toy.runVibrateFloat(0.25f).get(5, TimeUnit.SECONDS) is Ok)
        assertEquals(mapOf("Vibrate" to 0.25), intiface.levels(0))
        assertEquals(ConnectionState.CONNECTED, client.connectionState)
    }

    @Test
    fun deviceEventsAndMalformedFramesLeaveTheConnectionUp() {
        connectAndScan()
        assertEquals(listOf(0L, 1L, 2L), added)
        assertEquals(listOf("Stand-in Dual Vibrator", "Rotating Toy", "Stand-in Stroker"), client.devices.map { it.displayName })
        assertEquals(2, client.getDevice(0).getOutputCount(ButtplugOutput.VIBRATE))
        assertTrue(client.getDevice(1).hasOutput(ButtplugOutput.ROTATE))

        // DeviceRemoved event: the toy leaves the client and the handler hears of it.
        assertTrue(intiface.removeDevice(1))
        waitUntil { removed == listOf(1L) }
        assertEquals(listOf(0L, 2L), client.devices.map { it.deviceIndex })

        // Malformed frames, unknown messages and stray replies are ignored; the connection stays up.
        intiface.sendRaw("not json")
        intiface.sendRaw("""[{"Bogus":{"Id":0}}]""")
        intiface.sendRaw("""[{"DeviceAdded":{"Id":0}}]""")
        intiface.sendRaw("""[{"Ok":{"Id":9999}}]""")
        assertTrue(client.sendRequest(Ping(0)).get(5, TimeUnit.SECONDS) is Ok)
        assertTrue(client.isConnected.value)
        assertEquals(listOf(0L, 2L), client.devices.map { it.deviceIndex })
        assertEquals(listOf(0L, 1L, 2L), added)

        // The server going away drops the connection and every toy.
        intiface.stop()
        waitUntil { !client.isConnected.value && removed.size == 3 }
        assertTrue(client.devices.isEmpty())
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 10 s")
            Thread.sleep(10)
        }
    }
}
