/*
 * Lets the player finish game setup on a map. It draws the play area and exclusion zones held in
 * the shared GameManager, previews the two radius values as circles, and switches between random
 * and manual treasure placement. Drawing runs when the view is created and again in onMapReady,
 * because the map object may not exist yet at view creation. A map tap places a manual treasure
 * only inside the allowed area, and a test button scatters up to 100 sampled points to preview
 * random placement. Starting stores the radii in GameManager, passes the area to the activity's
 * game service, saves the setup as a template in the background and opens the active game screen.
 */
package fr.alvatro.vibeandseek

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.GameRepository
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig

import kotlinx.coroutines.launch

class MapSetupFragment : BaseMapFragment(), GoogleMap.OnMapClickListener {

    private lateinit var placementRadioGroup: RadioGroup
    private lateinit var radioRandom: RadioButton
    private lateinit var radioManual: RadioButton
    private lateinit var manualHint: TextView
    private lateinit var hapticsRadiusInput: EditText
    private lateinit var treasureRadiusInput: EditText
    private lateinit var startGameButton: Button
    private lateinit var simulate100Button: Button

    /**
     * Map marker for the manual treasure; it is removed before a new one is added, so only one is
     * shown at a time.
     */
    private var treasureMarker: Marker? = null
    /**
     * Chosen manual treasure position. It is also written into the saved template, and is null
     * when placement is random.
     */
    private var treasureLocation: LatLng? = null
    private var isManualTreasure: Boolean = false
    /**
     * True only when the navigation arguments carry a non-blank configJson. Only then is a manual
     * treasure restored from GameManager.
     */
    private var importedMode: Boolean = false
    private lateinit var gameRepository: GameRepository
    /**
     * Markers added by the 100-point preview are kept here so the next preview can remove them
     * first.
     */
    private val simulationMarkers = mutableListOf<Marker>()
    /**
     * Raw visibility rules from the arguments. They are applied to the treasure section and copied
     * unchanged into the saved template. A blank value means no rules.
     */
    private var visibilityJson: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives null here, and a blank one gives false, so both count as a
        // fresh setup.
        importedMode = arguments?.getString("configJson", "")?.isNotBlank() == true
        visibilityJson = arguments?.getString("visibilityJson", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_step3_map_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before the listeners below are set. If googleMap is still null here, the later
        // googleMap?. calls add nothing, and onMapReady draws again.
        initMap(R.id.map, R.id.btn_toggle_map_type)

        gameRepository = GameRepository(requireContext())

        placementRadioGroup = view.findViewById(R.id.placement_radio_group)
        radioRandom = view.findViewById(R.id.radio_random)
        radioManual = view.findViewById(R.id.radio_manual)
        manualHint = view.findViewById(R.id.manual_hint)
        hapticsRadiusInput = view.findViewById(R.id.treasure_haptics_radius_input)
        treasureRadiusInput = view.findViewById(R.id.treasure_radius_input)
        startGameButton = view.findViewById(R.id.btn_start_game)
        simulate100Button = view.findViewById(R.id.btn_simulate_100)

        val gm = GameManager.instance

        // Set initial values from GameManager
        hapticsRadiusInput.setText(gm.treasureHapticsRadius.toString())
        treasureRadiusInput.setText(gm.treasureRadius.toString())

        // An imported game keeps its manual placement and its saved treasure point. Any other case
        // starts in random mode.
        if (importedMode && gm.manualTreasure) {
            radioManual.isChecked = true
            manualHint.visibility = View.VISIBLE
            isManualTreasure = true
            gm.treasureLocation.value?.let {
                treasureLocation = LatLng(it.latitude, it.longitude)
            }
        } else {
            radioRandom.isChecked = true
        }

        // Switching to random drops the chosen point and disables nothing. Switching to manual
        // disables Start until onMapClick accepts a point inside the area.
        placementRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            isManualTreasure = checkedId == R.id.radio_manual
            manualHint.visibility = if (isManualTreasure) View.VISIBLE else View.GONE
            startGameButton.isEnabled = !isManualTreasure
            if (!isManualTreasure) {
                treasureMarker?.remove()
                treasureLocation = null
            }
        }

        // Circles are redrawn only when a radius field loses focus, not on every keystroke.
        hapticsRadiusInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) notifyRadiusChanged()
        }

        treasureRadiusInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) notifyRadiusChanged()
        }

        view.findViewById<Button>(R.id.btn_back_step3).setOnClickListener {
            findNavController().popBackStack()
        }

        // Blank or non-numeric radius text falls back to the GameManager defaults. For example,
        // "abc" uses DEFAULT_TREASURE_RADIUS.
        startGameButton.setOnClickListener {
            val hapticsRadius =
                hapticsRadiusInput.text.toString().toFloatOrNull() ?: GameManager.DEFAULT_TREASURE_HAPTICS_RADIUS
            val treasureRadius =
                treasureRadiusInput.text.toString().toFloatOrNull() ?: GameManager.DEFAULT_TREASURE_RADIUS

            val polygon = gm.polygonVertices.value
            val exclusionZones = gm.exclusionZones.value
            // A play area with fewer than three vertices is not a polygon. The tap then does
            // nothing: nothing is stored, started, saved or navigated.
            if (polygon.size < 3) return@setOnClickListener

            gm.treasureHapticsRadius = hapticsRadius
            gm.treasureRadius = treasureRadius
            // In random mode null is passed, even if a point was set earlier, so the service gets
            // no fixed location.
            val manualLoc = if (isManualTreasure) treasureLocation else null
            val service =
                (requireActivity() as MainActivity).gameService
            service?.startGame(polygon, exclusionZones, hapticsRadius, treasureRadius, gm.maxTokens, manualLoc)

            // Auto-save the game template
            autoSaveGame(gm)

            findNavController().navigate(R.id.action_mapSetupFragment_to_activeGameFragment)
        }

        simulate100Button.setOnClickListener {
            simulate100Treasures()
        }

        // Draw the play area box immediately
        drawPlayArea()
        updateCircles()

        // If imported and manual, re-add treasure marker
        if (importedMode && gm.manualTreasure && treasureLocation != null) {
            // Restores the imported treasure marker. If the map is not ready yet, this adds
            // nothing and onMapReady adds it later.
            treasureMarker = googleMap?.addMarker(
                MarkerOptions()
                    .position(treasureLocation!!)
                    .title(getString(R.string.treasure_marker_title))
            )
        }

        applyTreasurePlacementVisibility(view)
    }

    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        // Map taps reach onMapClick only after this registration. onDestroyView clears it again.
        googleMap?.setOnMapClickListener(this)

        // Draw the play area now that GoogleMap is ready
        drawPlayArea()
        updateCircles()
        // A manual treasure restored before the map existed gets its marker now.
        if (isManualTreasure && treasureLocation != null) {
            // The old marker is removed first, so a marker already added in onViewCreated is not
            // doubled.
            treasureMarker?.remove()
            treasureMarker = googleMap?.addMarker(
                MarkerOptions()
                    .position(treasureLocation!!)
                    .title(getString(R.string.treasure_marker_title))
            )
        }

        // Center camera on the play area
        val polygon = GameManager.instance.polygonVertices.value
        if (polygon.isNotEmpty()) {
            // Takes the plain average of the vertices, not the area centroid. For vertices (0,0),
            // (0,2) and (2,0) the centre is about (0.667, 0.667).
            val center = LatLng(
                polygon.map { it.latitude }.average(),
                polygon.map { it.longitude }.average()
            )
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15f))
        }
    }

    override fun onMapClick(latLng: LatLng) {
        // In random mode map taps are ignored.
        if (!isManualTreasure) return

        val gm = GameManager.instance
        val polygon = gm.polygonVertices.value
        val exclusionZones = gm.exclusionZones.value

        // Taps outside the polygon or inside an exclusion zone are dropped silently. The previous
        // marker and location then stay as they were.
        if (polygon.size >= 3 && gm.isLocationInPolygonWithExclusions(
                latLng, polygon, exclusionZones
            )
        ) {
            treasureMarker?.remove()
            treasureMarker = googleMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.treasure_marker_title))
            )
            treasureLocation = latLng
            // The first valid tap enables Start, which the radio listener had disabled in manual
            // mode.
            startGameButton.isEnabled = true
            // The circles stay centred on the area average, not on the treasure. This call only
            // redraws them.
            updateCircles()
        }
    }

    private fun drawPlayArea() {
        // Removing the earlier shapes first keeps repeated calls, from onViewCreated and then
        // onMapReady, from stacking copies on the map.
        playAreaPolygon?.remove()
        // Remove all exclusion zone polygons
        exclusionPolygons.forEach { it.remove() }
        exclusionPolygons.clear()

        val gm = GameManager.instance
        val polygon = gm.polygonVertices.value
        val exclusionZones = gm.exclusionZones.value

        if (polygon.size >= 3) {
            // Zones with fewer than three points are not valid rings. They are left out both as
            // holes and as red overlays.
            val validHoles = exclusionZones.filter { it.size >= 3 }
            playAreaPolygon = googleMap?.addPolygon(
                PolygonOptions()
                    .addAll(polygon)
                    .apply { validHoles.forEach { addHole(it) } }
                    .strokeColor(Color.BLUE)
                    .fillColor(MapColors.ZONE_FILL)
            )
        }

        // Draw exclusion zones on top of the play area
        for (zone in exclusionZones) {
            if (zone.size >= 3) {
                googleMap?.addPolygon(
                    PolygonOptions()
                        .addAll(zone)
                        .strokeColor(Color.RED)
                        .fillColor(MapColors.EXCLUSION_FILL)
                )?.let { exclusionPolygons.add(it) }
            }
        }
    }

    private fun updateCircles() {
        // The old circles are removed even when the polygon is too small. In that case no circles
        // remain.
        hapticsCircle?.remove()
        treasureRadiusCircle?.remove()

        val gm = GameManager.instance
        val polygon = gm.polygonVertices.value
        if (polygon.size < 3) return

        val center = LatLng(
            polygon.map { it.latitude }.average(),
            polygon.map { it.longitude }.average()
        )

        val hapticsRadius =
            hapticsRadiusInput.text.toString().toFloatOrNull() ?: GameManager.DEFAULT_TREASURE_HAPTICS_RADIUS
        val treasureRadius =
            treasureRadiusInput.text.toString().toFloatOrNull() ?: GameManager.DEFAULT_TREASURE_RADIUS

        // Haptics radius preview
        hapticsCircle = googleMap?.addCircle(
            CircleOptions()
                .center(center)
                .radius(hapticsRadius.coerceAtLeast(1f).toDouble())
                .strokeColor(MapColors.HAPTICS_PREVIEW_STROKE)
                .fillColor(MapColors.HAPTICS_PREVIEW_FILL)
                .strokeWidth(2f)
        )

        // Treasure radius preview
        treasureRadiusCircle = googleMap?.addCircle(
            CircleOptions()
                .center(center)
                .radius(treasureRadius.coerceAtLeast(1f).toDouble())
                .strokeColor(MapColors.TREASURE_PREVIEW_STROKE)
                .fillColor(MapColors.TREASURE_PREVIEW_FILL)
                .strokeWidth(2f)
        )
    }

    /**
     * These map objects belong to this fragment. They are declared here but read by the drawing
     * methods above, which remove them before each redraw.
     */
    private var hapticsCircle: Circle? = null
    private var treasureRadiusCircle: Circle? = null
    private var playAreaPolygon: Polygon? = null
    private val exclusionPolygons = mutableListOf<Polygon>()

    /**
     * Both radius fields share this one hook, so each blur triggers a full circle redraw.
     */
    private fun notifyRadiusChanged() {
        updateCircles()
    }

    private fun simulate100Treasures() {
        clearSimulation()
        val gm = GameManager.instance
        val polygon = gm.polygonVertices.value
        val exclusionZones = gm.exclusionZones.value
        if (polygon.size < 3) return

        // Points are drawn from the bounding box of the vertices. Exclusion zones lie inside it,
        // so they only cause rejections.
        val minLat = polygon.minOf { it.latitude }
        val maxLat = polygon.maxOf { it.latitude }
        val minLng = polygon.minOf { it.longitude }
        val maxLng = polygon.maxOf { it.longitude }

        // Rejection sampling inside the bounding box until each point lies in the play area
        val positions = mutableListOf<LatLng>()
        // Each point retries until it lands inside the polygon and outside every exclusion zone.
        // The expected number of tries grows as the allowed area shrinks relative to the bounding
        // box. After 10,000 misses for one point (exclusions covering the area, or an area of
        // zero size) sampling stops and only the points found so far are shown.
        sampling@ for (i in 0 until 100) {
            // Because tries is post-incremented and compared before each draw, each point gets at
            // most MAX_SAMPLING_MISSES attempts before the labelled break ends the whole loop.
            var candidate: LatLng
            var tries = 0
            do {
                if (tries++ == GameManager.MAX_SAMPLING_MISSES) break@sampling
                // Math.random() returns a value in [0, 1). With minLat 0, maxLat 2 and a draw of
                // 0.25, lat is 0.5.
                val lat = minLat + Math.random() * (maxLat - minLat)
                val lng = minLng + Math.random() * (maxLng - minLng)
                candidate = LatLng(lat, lng)
            } while (!gm.isLocationInPolygonWithExclusions(
                    candidate, polygon, exclusionZones
                )
            )
            positions.add(candidate)
        }

        // One icon is built and shared by all preview markers, instead of one bitmap per point.
        val dotIcon = createDotMarker()
        for (p in positions) {
            googleMap?.addMarker(
                MarkerOptions()
                    .position(p)
                    .icon(dotIcon)
                    .anchor(0.5f, 0.5f)
                    .title("Generated treasure")
            )?.let { simulationMarkers.add(it) }
        }
    }

    /**
     * Removes the markers from the map and empties the list, so the next preview starts from
     * nothing.
     */
    private fun clearSimulation() {
        simulationMarkers.forEach { it.remove() }
        simulationMarkers.clear()
    }

    private fun createDotMarker(): BitmapDescriptor {
        // Size is in pixels. The circle has radius 8 around the centre (10, 10), leaving a 2-pixel
        // margin so the anti-aliased edge is not clipped.
        val size = 20
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = MapColors.SIMULATED_DOT
            style = Paint.Style.FILL
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2f, paint)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener stops taps from reaching this fragment after its views are gone,
        // since onMapClick uses startGameButton.
        googleMap?.setOnMapClickListener(null)
    }

    private fun autoSaveGame(gm: GameManager) {
        lifecycleScope.launch {
            // Radii are stored as Double, the media type by its enum name, and polygon data
            // through PolygonVerticesConverter. The treasure coordinates are null in random mode
            // or when no point was chosen.
            val config = TemplateConfig(
                showDistanceText = gm.showDistanceText,
                showIntensityText = gm.showIntensityText,
                showMarkerDistance = gm.showMarkerDistance,
                showPlayerHapticsArea = gm.showPlayerHapticsArea,
                showTreasureMarker = gm.showTreasureMarker,
                treasureHapticsRadius = gm.treasureHapticsRadius.toDouble(),
                treasureRadius = gm.treasureRadius.toDouble(),
                maxTokens = gm.maxTokens,
                playAreaName = gm.playAreaName,
                polygonVertices = PolygonVerticesConverter.fromLatLngList(gm.polygonVertices.value),
                exclusionZones = PolygonVerticesConverter.exclusionZonesFromLatLngList(gm.exclusionZones.value),
                treasureLatitude = treasureLocation?.latitude,
                treasureLongitude = treasureLocation?.longitude,
                manualTreasure = isManualTreasure,
                musicUrl = gm.victoryConfig.musicUrl,
                mediaUrl = gm.victoryConfig.mediaUrl,
                mediaType = gm.victoryConfig.mediaType.name,
                visibilityJson = visibilityJson
            )
            // A blank area name is saved as "Game".
            val name = gm.playAreaName.ifBlank { "Game" }
            val saveId = gm.loadedGameId
            // A positive loaded id overwrites that saved game. A null, zero or negative id inserts
            // a new entry instead.
            if (saveId != null && saveId > 0) {
                gameRepository.save(saveId, name, config.toJson())
            } else {
                val game = GameEntity(
                    name = name,
                    configJson = config.toJson()
                )
                gameRepository.insert(game)
            }
        }
    }

    private fun applyTreasurePlacementVisibility(view: View) {
        // With no rules, the section stays visible and every control stays enabled.
        if (visibilityJson.isBlank()) return
        val steps = StepVisibility.fromJson(visibilityJson)
        val step3 = steps.treasurePlacement
        // A hidden step removes the whole treasure section from the layout, if the layout has one.
        if (!step3.visible) {
            view.findViewById<View?>(R.id.treasure_section)?.let { section ->
                section.visibility = View.GONE
            }
        }
        // A locked step disables each radio button and the preview button, so the placement mode
        // loaded above cannot change. The radius fields and Start stay usable.
        if (step3.locked) {
            view.findViewById<RadioGroup>(R.id.placement_radio_group)?.let { group ->
                for (i in 0 until group.childCount) {
                    group.getChildAt(i).isEnabled = false
                }
            }
            view.findViewById<View?>(R.id.btn_simulate_100)?.isEnabled = false
        }
    }
}
