// Test stand-in for Intiface Central (the Buttplug server that drives the toys), which is a host and not
// rebuilt here: a plain websocket server on 127.0.0.1 speaking Buttplug JSON message version 3.
package fr.alvatro.vibeandseek.stubs.intiface

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Simulated Intiface server at [url] (`ws://127.0.0.1:<port>/buttplug`, a free port).
 *
 * Protocol (Buttplug v3, every frame a JSON array of `{"Type": {"Id": n, ...}}`):
 * RequestServerInfo (MessageVersion must be 3) -> ServerInfo; RequestDeviceList -> DeviceList of the toys
 * announced so far (none until a scan); StartScanning -> Ok, then DeviceAdded for each toy not yet announced;
 * StopScanning -> Ok, then ScanningFinished; ScalarCmd / RotateCmd -> Ok, recording the levels. Anything else
 * (malformed JSON, unknown message, message before the handshake, unknown device, bad feature index / actuator
 * type, level outside 0..1) -> Error.
 */
class IntifaceStandIn {
    /**
     * A toy: [scalarActuators] are the ActuatorTypes of its ScalarCmd features, in feature Index order;
     * [rotators] is the number of its RotateCmd features.
     */
    private class SimulatedToy(
        val index: Long,
        val name: String,
        val displayName: String? = null,
        val scalarActuators: List<String> = emptyList(),
        val rotators: Int = 0,
    )

    /** One level the server received; [output] is "Vibrate", "Oscillate" or "Rotate" (RotateCmd records "Rotate"). */
    data class LevelCommand(val deviceIndex: Long, val output: String, val featureIndex: Int, val level: Double)

    private class Client(val ws: DefaultWebSocketServerSession) {
        @Volatile var handshaken = false
    }

    /** Toy 0: two Vibrate motors; toy 1: Vibrate + one RotateCmd rotator (with a display name); toy 2: Oscillate. */
    private val toys = listOf(
        SimulatedToy(0, "Stand-in Dual Vibrator", null, listOf("Vibrate", "Vibrate")),
        SimulatedToy(1, "Stand-in Rotator", "Rotating Toy", listOf("Vibrate"), rotators = 1),
        SimulatedToy(2, "Stand-in Stroker", null, listOf("Oscillate")),
    )

    private val lock = Any()
    private val clients = CopyOnWriteArrayList<Client>()
    private val announced = LinkedHashMap<Long, SimulatedToy>() // guarded by lock
    private val lastLevels = HashMap<Long, MutableMap<String, Double>>() // guarded by lock
    private val history = ArrayList<LevelCommand>() // guarded by lock
    private val frames = ArrayList<String>() // guarded by lock
    private var server: EmbeddedServer<*, *>? = null
    @Volatile private var port = -1

    val url: String
        get() = "ws://127.0.0.1:$port/buttplug"

    fun start(): IntifaceStandIn {
        check(server == null) { "already started" }
        val engine = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            install(WebSockets)
            routing {
                webSocket("/buttplug") { serve(this) }
            }
        }
        engine.start(wait = false)
        port = runBlocking { engine.engine.resolvedConnectors().first().port }
        server = engine
        return this
    }

    fun stop() {
        server?.stop(gracePeriodMillis = 100, timeoutMillis = 2000)
        server = null
        clients.clear()
    }

    // ---- what a test reads --------------------------------------------------------------------

    /** Last level per output ("Vibrate", "Rotate", "Oscillate") received for that toy. */
    fun levels(deviceIndex: Long): Map<String, Double> = synchronized(lock) {
        HashMap(lastLevels[deviceIndex] ?: emptyMap())
    }

    /** Every level received, oldest first. */
    fun history(): List<LevelCommand> = synchronized(lock) { ArrayList(history) }

    /** Every text frame received from clients, oldest first. */
    fun receivedFrames(): List<String> = synchronized(lock) { ArrayList(frames) }

    // ---- what a test does ---------------------------------------------------------------------

    /** Drops an announced toy and sends DeviceRemoved to the connected clients; false if it was not announced. */
    fun removeDevice(index: Long): Boolean {
        synchronized(lock) {
            if (announced.remove(index) == null) return false
        }
        runBlocking { broadcast(message("DeviceRemoved", JSONObject().put("Id", 0).put("DeviceIndex", index))) }
        return true
    }

    /** Sends [text] as-is to every connected client (e.g. a malformed frame). */
    fun sendRaw(text: String) {
        runBlocking { clients.forEach { runCatching { it.ws.send(Frame.Text(text)) } } }
    }

    // ---- protocol -----------------------------------------------------------------------------

    private suspend fun serve(ws: DefaultWebSocketServerSession) {
        val client = Client(ws)
        clients.add(client)
        try {
            for (frame in ws.incoming) {
                when (frame) {
                    is Frame.Text -> handleFrame(client, frame.readText())
                    is Frame.Binary -> send(client, error(0, ERROR_MSG, "Binary frames are not supported"))
                    else -> {}
                }
            }
        } finally {
            clients.remove(client)
        }
    }

    private suspend fun handleFrame(client: Client, text: String) {
        synchronized(lock) { frames.add(text) }
        val array = try {
            JSONArray(text)
        } catch (e: Exception) {
            send(client, error(0, ERROR_MSG, "Malformed JSON: ${e.message}"))
            return
        }
        for (i in 0 until array.length()) {
            val wrapper = array.optJSONObject(i)
            if (wrapper == null || wrapper.length() != 1) {
                send(client, error(0, ERROR_MSG, "Frame element $i is not a {\"Type\": {...}} object"))
                continue
            }
            val type = wrapper.keys().next()
            val fields = wrapper.optJSONObject(type)
            val id = fields?.optLong("Id", 0L) ?: 0L
            if (fields == null || id <= 0L) {
                send(client, error(0, ERROR_MSG, "$type needs an object with an Id above 0"))
                continue
            }
            try {
                handleMessage(client, type, id, fields)
            } catch (e: Exception) {
                send(client, error(id, ERROR_MSG, "Malformed $type: ${e.message}"))
            }
        }
    }

    private suspend fun handleMessage(client: Client, type: String, id: Long, fields: JSONObject) {
        if (!client.handshaken && type != "RequestServerInfo") {
            send(client, error(id, ERROR_INIT, "RequestServerInfo must come first"))
            return
        }
        when (type) {
            "RequestServerInfo" -> {
                fields.getString("ClientName") // required, else Error
                val version = fields.getInt("MessageVersion")
                when {
                    client.handshaken -> send(client, error(id, ERROR_INIT, "Handshake already done"))
                    version != MESSAGE_VERSION ->
                        send(client, error(id, ERROR_INIT, "Only message version $MESSAGE_VERSION is spoken here, got $version"))
                    else -> {
                        client.handshaken = true
                        send(client, message("ServerInfo", JSONObject().put("Id", id).put("ServerName", "Intiface stand-in")
                            .put("MessageVersion", MESSAGE_VERSION).put("MaxPingTime", 0)))
                    }
                }
            }
            "RequestDeviceList" -> {
                val devices = JSONArray()
                synchronized(lock) { announced.values.toList() }.forEach { devices.put(deviceJson(it, JSONObject())) }
                send(client, message("DeviceList", JSONObject().put("Id", id).put("Devices", devices)))
            }
            "StartScanning" -> {
                send(client, ok(id))
                val found = synchronized(lock) {
                    toys.filter { it.index !in announced }.onEach { announced[it.index] = it }
                }
                for (toy in found) {
                    broadcast(message("DeviceAdded", deviceJson(toy, JSONObject().put("Id", 0))))
                }
            }
            "StopScanning" -> {
                send(client, ok(id))
                send(client, message("ScanningFinished", JSONObject().put("Id", 0)))
            }
            "ScalarCmd", "RotateCmd" -> levelCommand(client, id, fields, type)
            else -> send(client, error(id, ERROR_MSG, "Unknown message type $type"))
        }
    }

    /** ScalarCmd / RotateCmd: every subcommand is checked before any level is recorded. */
    private suspend fun levelCommand(client: Client, id: Long, fields: JSONObject, type: String) {
        val deviceIndex = fields.getLong("DeviceIndex")
        val toy = synchronized(lock) { announced[deviceIndex] }
        if (toy == null) {
            send(client, error(id, ERROR_DEVICE, "Unknown device $deviceIndex"))
            return
        }
        val commands = ArrayList<LevelCommand>()
        val list = fields.getJSONArray(if (type == "ScalarCmd") "Scalars" else "Rotations")
        for (i in 0 until list.length()) {
            val sub = list.getJSONObject(i)
            val index = sub.getInt("Index")
            val problem: String?
            if (type == "ScalarCmd") {
                val level = sub.getDouble("Scalar")
                val actuator = sub.getString("ActuatorType")
                problem = when {
                    index !in toy.scalarActuators.indices -> "${toy.name} has no ScalarCmd feature $index"
                    toy.scalarActuators[index] != actuator ->
                        "Feature $index of ${toy.name} is ${toy.scalarActuators[index]}, not $actuator"
                    level !in 0.0..1.0 -> "Scalar $level is outside 0..1"
                    else -> null
                }
                commands.add(LevelCommand(deviceIndex, actuator, index, level))
            } else {
                val speed = sub.getDouble("Speed")
                sub.getBoolean("Clockwise") // required, else Error
                problem = when {
                    index !in 0 until toy.rotators -> "${toy.name} has no RotateCmd feature $index"
                    speed !in 0.0..1.0 -> "Speed $speed is outside 0..1"
                    else -> null
                }
                commands.add(LevelCommand(deviceIndex, "Rotate", index, speed))
            }
            if (problem != null) {
                send(client, error(id, ERROR_DEVICE, problem))
                return
            }
        }
        if (commands.isEmpty()) {
            send(client, error(id, ERROR_MSG, "$type without subcommands"))
            return
        }
        synchronized(lock) {
            for (command in commands) {
                history.add(command)
                lastLevels.getOrPut(command.deviceIndex) { HashMap() }[command.output] = command.level
            }
        }
        send(client, ok(id))
    }

    private fun deviceJson(toy: SimulatedToy, into: JSONObject): JSONObject {
        into.put("DeviceName", toy.name).put("DeviceIndex", toy.index)
        if (toy.displayName != null) into.put("DeviceDisplayName", toy.displayName)
        val messages = JSONObject()
        if (toy.scalarActuators.isNotEmpty()) {
            val scalars = JSONArray()
            toy.scalarActuators.forEachIndexed { i, actuator ->
                scalars.put(JSONObject().put("FeatureDescriptor", "$actuator ${i + 1}").put("StepCount", 20)
                    .put("ActuatorType", actuator))
            }
            messages.put("ScalarCmd", scalars)
        }
        if (toy.rotators > 0) {
            val rotators = JSONArray()
            repeat(toy.rotators) { i ->
                rotators.put(JSONObject().put("FeatureDescriptor", "Rotator ${i + 1}").put("StepCount", 20))
            }
            messages.put("RotateCmd", rotators)
        }
        return into.put("DeviceMessages", messages)
    }

    private fun message(type: String, fields: JSONObject): String =
        JSONArray().put(JSONObject().put(type, fields)).toString()

    private fun ok(id: Long) = message("Ok", JSONObject().put("Id", id))

    private fun error(id: Long, code: Int, text: String) =
        message("Error", JSONObject().put("Id", id).put("ErrorMessage", text).put("ErrorCode", code))

    private suspend fun send(client: Client, text: String) {
        client.ws.send(Frame.Text(text))
    }

    private suspend fun broadcast(text: String) {
        clients.filter { it.handshaken }.forEach { runCatching { it.ws.send(Frame.Text(text)) } }
    }

    private companion object {
        const val MESSAGE_VERSION = 3
        const val ERROR_INIT = 1
        const val ERROR_MSG = 3
        const val ERROR_DEVICE = 4
    }
}
