/*
 * Shows the haptics connection screen. While the fragment is started it binds to GameService, and
 * once the binder arrives it collects the hapticsManager's device list, connection, scanning and
 * error flows to refresh the views. Binding starts in onStart, after onViewCreated has filled the
 * lateinit views that the collectors write to. The buttons act through the bound service's
 * hapticsManager and do nothing while no service is bound, and one more button either launches a
 * companion app by package name or opens its store page.
 */
package fr.alvatro.vibeandseek

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.alvatro.vibeandseek.model.GameService
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DeviceSettingsFragment : Fragment() {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every handler reaches
     * the manager through it with a safe call.
     */
    private var gameService: GameService? = null
    /**
     * Set from bindService's result in onStart, set again on connection, and cleared on
     * disconnection or unbind.
     */
    private var isBound = false

    private lateinit var serverAddressInput: TextInputEditText
    private lateinit var scanButton: MaterialButton
    private lateinit var connectionStatus: TextView
    private lateinit var connectedDevicesText: TextView
    private lateinit var devicesList: RecyclerView
    private lateinit var testAllButton: MaterialButton
    private lateinit var intifaceButton: MaterialButton

    /**
     * Built once with the fragment; a tap tests that one device through whichever service is bound
     * at that moment, and does nothing if none is.
     */
    private val deviceAdapter = DeviceListAdapter { device ->
        gameService?.hapticsManager?.testDevice(device)
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast only holds for a binder returned by GameService in the same process; any
            // other binder type would throw ClassCastException here.
            val binder = service as GameService.LocalBinder
            gameService = binder.getService()
            isBound = true
            // Each start rebinds, so the collectors of the previous connection are cancelled first.
            viewLifecycleOwner.lifecycleScope.coroutineContext.cancelChildren()

            // Observer les appareils connectés
            viewLifecycleOwner.lifecycleScope.launch {
                gameService?.hapticsManager?.connectedDevices?.collect { devices ->
                    deviceAdapter.submitList(devices.toList())
                    // An empty list shows the placeholder text in place of the RecyclerView, so
                    // only one of the two is visible at a time.
                    if (devices.isEmpty()) {
                        connectedDevicesText.text = getString(R.string.no_device_connected)
                        connectedDevicesText.visibility = View.VISIBLE
                        devicesList.visibility = View.GONE
                    } else {
                        connectedDevicesText.visibility = View.GONE
                        devicesList.visibility = View.VISIBLE
                    }
                }
            }

            // Observer l'état de la connexion pour mettre à jour l'UI
            viewLifecycleOwner.lifecycleScope.launch {
                // The emitted value is ignored because updateUI reads both isConnected and
                // connectionError itself, so a change in either flow recomputes the status from
                // both.
                gameService?.hapticsManager?.isConnected?.collect {
                    updateUI()
                }
            }

            // Observer l'état du scan
            viewLifecycleOwner.lifecycleScope.launch {
                gameService?.hapticsManager?.isScanning?.collect { isScanning ->
                    scanButton.text = if (isScanning) getString(R.string.btn_stop_scan) else getString(R.string.btn_scan)
                }
            }
            // Observer l'erreur de connexion
            viewLifecycleOwner.lifecycleScope.launch {
                gameService?.hapticsManager?.connectionError?.collect {
                    updateUI()
                }
            }
        }

        // Clearing the reference makes the buttons and the device tap callback no-ops until the
        // service connects again.
        override fun onServiceDisconnected(className: ComponentName?) {
            isBound = false
            gameService = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        serverAddressInput = view.findViewById(R.id.server_address_input)
        scanButton = view.findViewById(R.id.btn_scan)
        connectionStatus = view.findViewById(R.id.connection_status)
        connectedDevicesText = view.findViewById(R.id.connected_devices_text)
        devicesList = view.findViewById(R.id.devices_list)
        testAllButton = view.findViewById(R.id.btn_test_all)
        intifaceButton = view.findViewById(R.id.btn_intiface_central)

        devicesList.layoutManager = LinearLayoutManager(requireContext())
        devicesList.adapter = deviceAdapter

        scanButton.setOnClickListener {
            val manager = gameService?.hapticsManager ?: return@setOnClickListener
            // Scanning is stopped only when connected and scanning at once; any other state, for
            // example disconnected while isScanning is still true, starts a new connectAndScan.
            if (manager.isConnected.value && manager.isScanning.value) {
                manager.stopScanning()
            } else {
                // The default address applies when the field is empty.
                val address = serverAddressInput.text?.toString()?.ifEmpty { null } ?: "ws://127.0.0.1:12345/buttplug"
                manager.connectAndScan(address)
            }
        }

        testAllButton.setOnClickListener {
            val manager = gameService?.hapticsManager ?: return@setOnClickListener
            manager.testDevices()
        }

        intifaceButton.setOnClickListener {
            openOrInstallIntiface()
        }
    }

    private fun openOrInstallIntiface() {
        // Returns null when the package is not installed or has no launchable activity, which
        // selects the store fallback below.
        val launchIntent = requireContext().packageManager
            .getLaunchIntentForPackage("com.nonpolynomial.intiface_central")
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            val playStoreIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.nonpolynomial.intiface_central")
            )
            startActivity(playStoreIntent)
        }
    }

    private fun updateUI() {
        val manager = gameService?.hapticsManager ?: return
        val isConnected = manager.isConnected.value
        val error = manager.connectionError.value

        // A live connection takes priority, so a leftover error stays hidden; the error is shown
        // only when disconnected, e.g. isConnected false with a non-null error formats it into
        // status_error.
        if (isConnected) {
            connectionStatus.text = getString(R.string.status_connected)
            connectionStatus.setTextColor(Color.parseColor("#00AA00"))
        } else {
            connectionStatus.setTextColor(Color.parseColor("#AA0000"))
            if (error != null) {
                connectionStatus.text = getString(R.string.status_error, error)
            } else {
                connectionStatus.text = getString(R.string.status_disconnected)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(requireContext(), GameService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; each onStart binds anew,
        // which is why the collectors are restarted on every connection.
        isBound = requireContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // isBound holds bindService's result, so unbinding is skipped only if the bind failed.
        if (isBound) {
            requireContext().unbindService(connection)
            // Reset so a second onStop without a new bind does not unbind again.
            isBound = false
        }
    }
}
