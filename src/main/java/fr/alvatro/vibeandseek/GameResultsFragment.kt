/*
 * Shows the end-of-game summary screen. On start it starts and binds GameService, then reads the
 * service's game state. A Finished or GameOver state supplies the GameResult, and any other state
 * sends the user to the home screen. The result fills the statistic text views and is drawn on the
 * map from BaseMapFragment as the play area, exclusion holes, treasure circle, trail and markers.
 * The service binding and the map can become ready in either order, so both displayResults and
 * onMapReady draw once the other's data is present.
 */
package fr.alvatro.vibeandseek

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.button.MaterialButton

import fr.alvatro.vibeandseek.model.GameResult
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.GameState

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

class GameResultsFragment : BaseMapFragment() {

    /**
     * Set only in onServiceConnected and cleared only in onServiceDisconnected. The resetGame
     * calls go through ?., so they do nothing before the first connection.
     */
    private var gameService: GameService? = null
    /**
     * Holds bindService's return value from onStart, so onStop unbinds only when the bind
     * succeeded.
     */
    private var isBound = false
    /**
     * Kept so onMapReady can draw a result that arrived before the map did. The back handler also
     * reads it to decide between Victory and Home.
     */
    private var gameResult: GameResult? = null

    // UI Elements
    private lateinit var resultTitle: TextView
    private lateinit var resultSubtitle: TextView
    private lateinit var statTimeValue: TextView
    private lateinit var statDistanceValue: TextView
    private lateinit var statGuessesValue: TextView
    private lateinit var statClosestValue: TextView
    private lateinit var statAverageValue: TextView
    private lateinit var statZoneValue: TextView

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // Assumes the service is in the same process and returns its LocalBinder. Any other
            // binder type would throw ClassCastException here.
            val binder = service as GameService.LocalBinder
            gameService = binder.getService()
            isBound = true

            // If the game is already finished or over, show results
            val currentState = gameService?.gameState?.value
            // Finished and GameOver both carry a result and are handled the same way. Every other
            // state navigates home.
            if (currentState is GameState.Finished) {
                gameResult = currentState.result
                displayResults(currentState.result)
            } else if (currentState is GameState.GameOver) {
                gameResult = currentState.result
                displayResults(currentState.result)
            } else {
                // If we somehow land here without a result, go back to home
                findNavController().navigate(R.id.action_gameResultsFragment_to_homeFragment)
            }
        }

        // Android calls this only when the connection is lost unexpectedly, not after
        // unbindService.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            isBound = false
            gameService = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initMap(R.id.map, R.id.btn_toggle_map_type)

        // Initialize UI elements
        resultTitle = view.findViewById(R.id.result_title)
        resultSubtitle = view.findViewById(R.id.result_subtitle)
        statTimeValue = view.findViewById(R.id.stat_time_value)
        statDistanceValue = view.findViewById(R.id.stat_distance_value)
        statGuessesValue = view.findViewById(R.id.stat_guesses_value)
        statClosestValue = view.findViewById(R.id.stat_closest_value)
        statAverageValue = view.findViewById(R.id.stat_average_value)
        statZoneValue = view.findViewById(R.id.stat_zone_value)

        // Looked up nullable here, and displayResults makes it visible only for a won result.
        val backToVictoryButton = view.findViewById<MaterialButton>(R.id.back_to_victory_button)
        val newGameButton = view.findViewById<MaterialButton>(R.id.new_game_button)

        backToVictoryButton?.setOnClickListener {
            findNavController().popBackStack()
        }

        // Resets the game before leaving, unlike the Victory button, which only pops the back
        // stack.
        newGameButton.setOnClickListener {
            resetAndGoHome()
        }

        // Handle physical back button
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // The callback is registered with viewLifecycleOwner, so it is removed when this
                // fragment's view is destroyed.
                override fun handleOnBackPressed() {
                    // Back goes to Victory if the game was won and there is a previous
                    // screen to return to, otherwise Home.
                    if (gameResult?.won == true && canGoBackToVictory()) {
                        findNavController().popBackStack()
                    } else {
                        resetAndGoHome()
                    }
                }
            }
        )
    }

    /**
     * A non-null previous entry means there is a destination under this screen that popBackStack
     * can return to.
     */
    private fun canGoBackToVictory(): Boolean {
        return findNavController().previousBackStackEntry != null
    }

    /**
     * Draws only if the service already delivered a result. Otherwise displayResults draws once
     * the result arrives.
     */
    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        gameResult?.let { drawMapContent(it) }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(requireContext(), GameService::class.java)
        // Starting the service, not just binding to it, keeps it running after the unbind in
        // onStop.
        ContextCompat.startForegroundService(requireContext(), intent)
        // A false return means the bind failed. isBound then stays false and onStop skips
        // unbindService.
        isBound = requireContext().bindService(intent, connection, Context.BIND_IMPORTANT)
    }

    override fun onStop() {
        super.onStop()
        // Unbinding on every stop means the next onStart reconnects, and onServiceConnected shows
        // and draws the results again.
        if (isBound) {
            requireContext().unbindService(connection)
            isBound = false
        }
    }

    private fun displayResults(result: GameResult) {
        if (result.won) {
            resultTitle.setText(R.string.result_title_won)
            resultSubtitle.setText(R.string.label_won)
            // This is the only place the Victory button is made visible.
            view?.findViewById<MaterialButton>(R.id.back_to_victory_button)?.visibility = View.VISIBLE
        } else {
            resultTitle.setText(R.string.result_title_lost)
            resultSubtitle.setText(R.string.label_lost)
        }

        // Format statistics
        val minutes = TimeUnit.MILLISECONDS.toMinutes(result.timeTaken)
        // Whole minutes are subtracted from total seconds. For example, 125000 ms gives 2 minutes
        // and 125 − 120 = 5 seconds.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(result.timeTaken) - 
                      TimeUnit.MINUTES.toSeconds(minutes)
        statTimeValue.text = getString(R.string.result_time_format, minutes, seconds)
        
        statDistanceValue.text = getString(R.string.result_distance_format, result.totalDistanceMeters)
        statGuessesValue.text = getString(R.string.result_guess_format, result.guessCount)
        statClosestValue.text = getString(R.string.result_distance_value_format, result.closestDistanceMeters)
        statAverageValue.text = getString(R.string.result_distance_value_format, result.averageDistanceMeters)
        statZoneValue.text = getString(R.string.result_percent_format, result.zoneScannedPercent)

        // googleMap is null until the map is ready. In that case onMapReady draws later from
        // gameResult.
        if (googleMap != null) {
            drawMapContent(result)
        }
    }

    private fun drawMapContent(result: GameResult) {
        val mMap = googleMap ?: return
        // The service reconnects after each stop and this draws again, so the old drawings go.
        mMap.clear()

        // Draw Play Area
        val playAreaPolygon = PolygonOptions()
            .addAll(result.playAreaVertices)
        
        // Rings with fewer than 3 points cannot form a polygon and are skipped. The same rings are
        // cut from the blue fill here and drawn again in red below.
        result.exclusionZones.filter { it.size >= 3 }.forEach { hole ->
            playAreaPolygon.addHole(hole)
        }
        mMap.addPolygon(
            playAreaPolygon
                .strokeColor(Color.BLUE)
                .fillColor(MapColors.ZONE_FILL_RESULTS)
        )

        // Draw Exclusion Zones
        result.exclusionZones.forEach { zone ->
            if (zone.size >= 3) {
                val polygon = PolygonOptions()
                    .addAll(zone)
                    .strokeColor(Color.RED)
                    .fillColor(MapColors.EXCLUSION_FILL_RESULTS)
                mMap.addPolygon(polygon)
            }
        }

        // Draw Treasure
        val treasureLoc = result.treasureLocation
        // The circle radius is in metres, as the Maps circle API expects, so treasureRadius is
        // converted to Double.
        mMap.addMarker(
            MarkerOptions()
                .position(treasureLoc)
                .title("Treasure")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
        )
        mMap.addCircle(
            CircleOptions()
                .center(treasureLoc)
                .radius(result.treasureRadius.toDouble())
                .strokeColor(Color.GREEN)
                .fillColor(MapColors.TREASURE_FILL_RESULTS)
        )

        // Draw History
        if (result.locationHistory.size >= 2) {
            // A polyline needs at least two points. A single-point history still gets the Start
            // marker below.
            mMap.addPolyline(
                PolylineOptions()
                    .addAll(result.locationHistory)
                    .color(MapColors.HISTORY_TRAIL)
                    .width(5f)
            )
        }

        // Draw Start
        result.locationHistory.firstOrNull()?.let { startLoc ->
            mMap.addMarker(
                MarkerOptions()
                    .position(startLoc)
                    .title("Start")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            )
        }

        // Draw Check Markers
        result.checkMarkers.forEach { marker ->
            mMap.addMarker(
                MarkerOptions()
                    .position(marker.position)
                    .title("%d m".format(marker.distance.roundToInt()))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
            )
        }

        // Zoom to show everything
        val builder = LatLngBounds.builder()
        // The bounds cover the play area, the trail and the treasure, but not check markers, so a
        // marker outside these can fall off-screen.
        result.playAreaVertices.forEach { builder.include(it) }
        result.locationHistory.forEach { builder.include(it) }
        builder.include(result.treasureLocation)

        // The bounds always hold at least the treasure, so build has a point. moveCamera with
        // newLatLngBounds and padding can throw if the map view has no size yet, and the catch
        // then centres on the treasure at zoom 15.
        try {
            val bounds = builder.build()
            // The padding of 100 is in pixels around the bounds.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
        } catch (e: Exception) {
            // Fallback when the bounds can't be applied
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(result.treasureLocation, 15f))
        }
    }

    /**
     * If the service never connected, gameService is null, so no reset happens and only the
     * navigation runs.
     */
    private fun resetAndGoHome() {
        gameService?.resetGame()
        findNavController().navigate(R.id.action_gameResultsFragment_to_homeFragment)
    }

    /**
     * onStop clears isBound but not gameService, so the reference from the last connection is
     * still used here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Reset the game when the activity is finishing
        if (requireActivity().isFinishing) {
            // isFinishing is false during configuration changes such as rotation, so those keep
            // the game state.
            gameService?.resetGame()
        }
    }
}
