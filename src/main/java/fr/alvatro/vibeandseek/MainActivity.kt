/*
 * Hosts the app's navigation and keeps a connection to GameService while the activity is visible.
 * onCreate may leave at once for UpdateActivity when a forced update is required; otherwise it
 * asks for location permission, wires the bottom bar to the NavController and installs a back
 * handler. onStart starts and binds the service and onStop unbinds it, so gameService is null
 * until the connection callback fires and again after a disconnect. The back handler and both
 * navigation listeners read the service's game state to keep the user inside the game graph while
 * a game is under way.
 */
package fr.alvatro.vibeandseek

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import fr.alvatro.vibeandseek.databinding.ActivityMainBinding
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.updater.AppUpdater
import fr.alvatro.vibeandseek.updater.UpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    private lateinit var navController: NavController
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Lazy without locking; the binding is only touched from onCreate on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityMainBinding.inflate(layoutInflater) }
    /**
     * Set by the connection callback and cleared on disconnect. Every reader uses ?. because it is
     * null until binding completes, so game-state checks simply fall through during that window.
     */
    internal var gameService: GameService? = null
    /**
     * Set from bindService's result and again when the service connects; onStop checks it so
     * unbindService is only called for a binding that was made.
     */
    var bound = false
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to requestLocationPermissions.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1


    companion object {
        /**
         * Kept in the companion object, so it survives activity recreation and the optional update
         * check runs at most once per process.
         */
        var versionChecked = false
    }

    /**
     * Background scope on the IO dispatcher for the update check; SupervisorJob keeps one failed
     * child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val gameServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast requires the binder to be a GameService.LocalBinder; any other type throws
            // ClassCastException here.
            val binder = service as GameService.LocalBinder
            gameService = binder.getService()
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            bound = false
            gameService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initActivity(binding.root.rootView)

        // A forced update replaces this activity with UpdateActivity; returning right after
        // finish() skips all navigation setup, so navController is never initialised on this path.
        if(AppUpdater.checkForceUpdate()) {
            val intent = Intent(this, UpdateActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        // The flag is set before the check starts, so a recreation while the check runs does not
        // launch a second one.
        if(!versionChecked) {
            versionChecked = true
            checkNewUpdate()
        }

        requestLocationPermissions()
        // The cast assumes fragment_container holds a NavHostFragment; its controller drives both
        // the bottom bar and back handling.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        navController = navHostFragment.navController
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        setupBottomNavWithNavController(bottomNavigationView, navController)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The parent graph id tells which tab's nested graph the current screen belongs
                // to.
                val graphId = navController.currentDestination?.parent?.id
                if (graphId == R.id.nav_graph_game) {
                    val currentState = gameService?.gameState?.value
                    // Only Playing asks for confirmation; GameOver and Finished take the plain
                    // back behaviour below.
                    if (currentState is GameState.Playing) {
                        AlertDialog.Builder(this@MainActivity)
                            .setTitle(getString(R.string.confirm_exit_title))
                            .setMessage(getString(R.string.confirm_exit_message))
                            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                                gameService?.resetGame()
                                // resetGame runs before the pop; on reaching homeFragment the
                                // destination listener reads the state again, and if it is still
                                // Playing, GameOver or Finished it sends the user back to
                                // activeGameFragment.
                                navController.popBackStack(R.id.homeFragment, false)
                            }
                            .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    } else {
                        // With nothing left to pop, the callback disables itself and
                        // re-dispatches, so the next handler or the activity's default takes the
                        // press instead of this callback catching it again.
                        if (!navController.popBackStack()) {
                            isEnabled = false
                            onBackPressedDispatcher.onBackPressed()
                        }
                    }
                } else {
                    if (!navController.popBackStack()) {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })
    }

    /**
     * Menu item ids double as nested graph ids: the selection listener navigates to item.itemId
     * and the destination listener finds the item by parent graph id, so the two id sets must
     * match.
     */
    private fun setupBottomNavWithNavController(bottomNav: BottomNavigationView, navController: NavController) {
        bottomNav.setOnItemSelectedListener { item ->
            try {
                val currentDestination = navController.currentDestination
                val currentGraphId: Int? = currentDestination?.parent?.id
                // singleTop avoids stacking a second copy of the target and restoreState brings
                // back any saved back stack for that graph.
                val navOptions = NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setRestoreState(true)
                    .build()

                // Reselecting the current tab, e.g. tapping the game tab while inside
                // nav_graph_game, pops to that graph's start destination instead of navigating.
                if (currentGraphId != null && currentGraphId == item.itemId) {

                    if (item.itemId == R.id.nav_graph_game) {
                        val currentState = gameService?.gameState?.value
                        // Returning true here keeps the game tab checked and leaves the screen
                        // where it is.
                        if (currentState is GameState.Playing || currentState is GameState.GameOver || currentState is GameState.Finished) {
                            // On consomme l'événement pour éviter la sortie de jeu.
                            return@setOnItemSelectedListener true
                        }
                    }
                    currentDestination?.parent?.let { parentGraph ->
                        // Déclencher le retour au début du graphe de navigation
                        navController.popBackStack(parentGraph.startDestinationId, false)
                        return@setOnItemSelectedListener true
                    }
                    // Reached only when the current destination has no parent graph; false leaves
                    // the selection unchanged.
                    return@setOnItemSelectedListener false
                }

                navController.navigate(item.itemId, null, navOptions)
                return@setOnItemSelectedListener true
            } catch (e: Exception) {
                // Any navigation failure, such as an unknown destination id, leaves the previous
                // tab selected.
                return@setOnItemSelectedListener false
            }
        }

        // Keeps the checked tab in step with navigation that did not come from the bar, such as
        // back presses or the redirect below.
        navController.addOnDestinationChangedListener { _, dest, _ ->
            dest.parent?.id?.let { graphId ->
                bottomNav.menu.findItem(graphId)?.isChecked = true
            }
            // Landing on homeFragment during Playing, GameOver or Finished redirects to
            // activeGameFragment, with singleTop preventing a duplicate on top. Before the service
            // is bound the state is null and no redirect happens.
            if(dest.id == R.id.homeFragment) {
                val currentState = gameService?.gameState?.value
                if(currentState is GameState.Playing || currentState is GameState.GameOver || currentState is GameState.Finished) {
                    navController.navigate(
                        R.id.activeGameFragment,
                        null,
                        NavOptions.Builder().setLaunchSingleTop(true).build()
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, GameService::class.java)
        // Started as a foreground service as well as bound, so it keeps running after onStop
        // unbinds.
        ContextCompat.startForegroundService(this, intent)
        // The return value only says whether binding was accepted; gameService arrives later
        // through onServiceConnected.
        bound = bindService(intent, gameServiceConnection, Context.BIND_IMPORTANT)
    }

    override fun onStop() {
        super.onStop()
        if (bound) {
            unbindService(gameServiceConnection)
            bound = false
        }
    }


    private fun requestLocationPermissions() {
        // Both permissions are requested if either is missing; the user may still grant only
        // coarse location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return
            }
        }
    }

    private fun checkNewUpdate() {
        scope.launch {
            // A null updateInfo ends the check silently and nothing schedules a retry.
            val updateInfo = AppUpdater.updateInfo ?: return@launch
            // Runs on the IO dispatcher; when needUpdate says so, UpdateActivity opens on top
            // without finishing this activity, unlike the forced path in onCreate.
            if(AppUpdater.needUpdate(this@MainActivity,updateInfo.version_name)) {
                val intent = Intent(this@MainActivity, UpdateActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
