package fr.alvatro.vibeandseek

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PlayAreaRepository
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig

import kotlinx.coroutines.launch

/**
 * Step 2: Setup Player Field
 * Allows user to select or create a game zone, then view it on the map
 */
class Step2Fragment : BaseMapFragment(), GoogleMap.OnMapClickListener {

    private lateinit var repository: PlayAreaRepository
    private lateinit var zoneSpinner: Spinner
    private var playAreas: List<PlayArea> = emptyList()
    private var selectedPlayArea: PlayArea? = null
    private var playAreaPolygon: Polygon? = null
    private val exclusionPolygons = mutableListOf<Polygon>()
    private var playAreaVertices = emptyList<LatLng>()
    private var exclusionZones = emptyList<List<LatLng>>()
    private var editorOpenedForNoZone = false
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_step2_setup, container, false)
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initMap(R.id.map, R.id.btn_toggle_map_type)
        
        repository = PlayAreaRepository(requireContext())
        zoneSpinner = view.findViewById(R.id.zone_spinner)
        
        // Back button
        view.findViewById<Button>(R.id.btn_back_step2).setOnClickListener {
            findNavController().popBackStack()
        }
        
        // Next button
        view.findViewById<Button>(R.id.btn_next_step2).setOnClickListener {
            // An imported zone lets the user continue without a stored zone selected. In that case
            // the game is set up again from the template, as step 1 did, dropping a stored zone
            // that an earlier Next handed to GameManager.
            val importedJson = arguments?.getString("configJson", "") ?: ""
            val template = if (importedJson.isNotBlank()) TemplateConfig.fromJson(importedJson) else null
            val hasImportedZone = (template?.polygonVertices ?: "[]") != "[]"
            
            if (selectedPlayArea == null && !hasImportedZone) {
                return@setOnClickListener
            }
            
            // Start new game with the selected zone
            selectedPlayArea?.let { playArea ->
                GameManager.getInstance().playAreaName = playArea.name
                // The new game keeps the haptics radius, treasure radius and token count already
                // held by GameManager.
                startNewGameWithZone(playArea)
            } ?: template?.let { imported ->
                val gm = GameManager.getInstance()
                gm.playAreaName = imported.playAreaName
                gm.startNewGame(playAreaVertices, exclusionZones, gm.treasureHapticsRadius,
                    gm.treasureRadius, gm.maxTokens, imported.treasurePosition)
            }
            
            val bundle = Bundle()
            // The template and its visibility settings are passed on to the next step.
            bundle.putString("configJson", importedJson)
            bundle.putString("visibilityJson", arguments?.getString("visibilityJson", "") ?: "")
            findNavController().navigate(R.id.action_step2Fragment_to_mapSetupFragment, bundle)
        }
        
        // New zone button
        view.findViewById<Button>(R.id.btn_new_zone).setOnClickListener {
            findNavController().navigate(R.id.action_step2Fragment_to_gamePlayAreaEditorFragment)
        }
        
        observeZoneEditorResult()
        setupZoneSpinner()
        tryApplyImportedZone()
    }
    
    /**
     * The zone may have been parsed before the map existed, when googleMap was null and
     * nothing was drawn, so it is drawn again here.
     */
    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        // Draw zone if already loaded from spinner selection or templates
        drawPlayArea()
        // The camera centre is the plain mean of the vertices, not the area centroid. For example,
        // (0,0), (0,2) and (2,0) give about (0.667, 0.667).
        if (playAreaVertices.size >= 3) {
            val centerLat = playAreaVertices.map { it.latitude }.average()
            val centerLng = playAreaVertices.map { it.longitude }.average()
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(centerLat, centerLng), 15f))
        }
    }
    
    override fun onMapClick(latLng: LatLng) {
        // Map clicks are not handled in this step
    }
    
    private fun startNewGameWithZone(playArea: PlayArea) {
        val vertices = PolygonVerticesConverter.toList(playArea.polygonVertices)
        val exclusionZones = PolygonVerticesConverter.exclusionZonesToList(playArea.exclusionZones)
        
        // Convert to game-friendly format (List<LatLng>)
        val gameVertices = vertices.map { LatLng(it.latitude, it.longitude) }
        val gameExclusionZones = exclusionZones.map { zone ->
            zone.map { LatLng(it.latitude, it.longitude) }
        }
        
        GameManager.getInstance().startNewGame(
            gameVertices,
            gameExclusionZones,
            GameManager.getInstance().treasureHapticsRadius,
            GameManager.getInstance().treasureRadius,
            GameManager.getInstance().maxTokens,
            null
        )
    }
    
    /** When returning from the zone editor with a saved zone, pick it in the spinner. */
    private fun observeZoneEditorResult() {
        // The editor result is read from this destination's own back-stack entry. Without a
        // current entry, nothing is observed.
        val savedState = findNavController().currentBackStackEntry?.savedStateHandle ?: return
        savedState.getLiveData<Long>("saved_zone_id")?.observe(viewLifecycleOwner) { zoneId ->
            if (zoneId == null || zoneId <= 0) return@observe
            // Remove the key so the saved zone is applied only once and is not picked up again
            // when the view is recreated.
            savedState.remove<Long>("saved_zone_id")
            lifecycleScope.launch {
                repository.getById(zoneId)?.let { zone ->
                    selectedPlayArea = zone
                    selectInSpinner(zone)
                    loadPlayAreaOnMap(zone)
                }
            }
        }
    }
    
    /** Selects the given zone in the spinner by matching its id. */
    private fun selectInSpinner(zone: PlayArea) {
        // The imported entry, when there is one, comes before the stored zones in the spinner.
        val offset = (zoneSpinner.adapter?.count ?: playAreas.size) - playAreas.size
        for (i in playAreas.indices) {
            if (playAreas[i].id == zone.id) {
                zoneSpinner.setSelection(i + offset)
                return
            }
        }
    }
    
    /** If configJson carries an imported zone, apply and display it without using the full editor. */
    private fun tryApplyImportedZone() {
        val importedJson = arguments?.getString("configJson", "") ?: ""
        if (importedJson.isBlank()) return
        
        val template = TemplateConfig.fromJson(importedJson) ?: return
        if (template.polygonVertices == "[]") return
        
        playAreaVertices = PolygonVerticesConverter.toList(template.polygonVertices)
            .map { LatLng(it.latitude, it.longitude) }
        exclusionZones = PolygonVerticesConverter.exclusionZonesToList(template.exclusionZones)
            .map { zone -> zone.map { LatLng(it.latitude, it.longitude) } }
        
        drawPlayArea()
        
        // Center camera on imported zone
        if (playAreaVertices.isNotEmpty()) {
            val centerLat = playAreaVertices.map { it.latitude }.average()
            val centerLng = playAreaVertices.map { it.longitude }.average()
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(centerLat, centerLng), 15f))
        }
    }
    
    /** Displays the selected play area polygon + exclusion zones on the map. */
    private fun loadPlayAreaOnMap(playArea: PlayArea) {
        playAreaVertices = PolygonVerticesConverter.toList(playArea.polygonVertices)
            .map { LatLng(it.latitude, it.longitude) }
        exclusionZones = PolygonVerticesConverter.exclusionZonesToList(playArea.exclusionZones)
            .map { zone -> zone.map { LatLng(it.latitude, it.longitude) } }
        
        drawPlayArea()
        
        // Center camera on play area
        if (playAreaVertices.isNotEmpty()) {
            val centerLat = playAreaVertices.map { it.latitude }.average()
            val centerLng = playAreaVertices.map { it.longitude }.average()
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(centerLat, centerLng), 15f))
        }
    }

    private fun drawPlayArea() {
        // Remove the previous overlays first so repeated calls replace the drawing instead of
        // stacking polygons.
        playAreaPolygon?.remove()
        exclusionPolygons.forEach { it.remove() }
        exclusionPolygons.clear()
        
        if (playAreaVertices.size >= 3) {
            // Exclusion zones with fewer than 3 points cannot form a ring and are left out. The
            // valid ones are cut as holes here and also drawn on their own in red below.
            val validExclusionZones = exclusionZones.filter { it.size >= 3 }
            playAreaPolygon = googleMap?.addPolygon(
                PolygonOptions()
                    .addAll(playAreaVertices)
                    .apply {
                        validExclusionZones.forEach { hole -> addHole(hole) }
                    }
                    .strokeColor(Color.BLUE)
                    .fillColor(MapColors.ZONE_FILL)
            )
        }
        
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
    
    private fun setupZoneSpinner() {
        viewLifecycleOwner.lifecycleScope.launch {
            repository.allPlayAreas.collect { zones ->
                playAreas = zones
                val displayNames = mutableListOf<String>()
                
                // Check if config has an imported zone to show in spinner
                val importedJson = arguments?.getString("configJson", "") ?: ""
                // If the JSON fails to parse, this falls back to "[]", so no imported entry is
                // added.
                val importedPolygonVertices = if (importedJson.isBlank()) null
                    else TemplateConfig.fromJson(importedJson)?.polygonVertices ?: "[]"
                if (!importedPolygonVertices.isNullOrBlank() && importedPolygonVertices != "[]") {
                    val importedName = TemplateConfig.fromJson(importedJson)?.playAreaName
                        ?.takeIf { it.isNotBlank() } ?: "Imported Zone"
                    displayNames.add(importedName)
                }
                
                displayNames.addAll(zones.map { it.name })
                
                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    displayNames
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                zoneSpinner.adapter = adapter
                
                if (displayNames.isNotEmpty()) {
                    // Every emission from the repository rebuilds the list. The zone already
                    // chosen stays selected while it is stored; otherwise the selection goes to
                    // the first entry. This fires onItemSelected, which loads the first stored
                    // zone when there is no imported one.
                    val kept = zones.find { it.id == selectedPlayArea?.id }
                    if (kept != null) selectInSpinner(kept) else zoneSpinner.setSelection(0)
                }
                
                // Auto-redirect to editor only when there are truly no zones (DB or imported), and
                // only once, so backing out of the editor stays on this step.
                if (!editorOpenedForNoZone && zones.isEmpty() && (importedPolygonVertices.isNullOrBlank() || importedPolygonVertices == "[]")) {
                    val zoneSection = view?.findViewById<View>(R.id.zone_section)
                    if (zoneSection == null || zoneSection.visibility != View.GONE) {
                        editorOpenedForNoZone = true
                        findNavController().navigate(R.id.action_step2Fragment_to_gamePlayAreaEditorFragment)
                    }
                }
            }
        }
        
        zoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Determine if position 0 is the imported zone or a DB zone
                val importedJson = arguments?.getString("configJson", "") ?: ""
                // This must match the check in setupZoneSpinner, or the position offset and the
                // spinner entries will disagree.
                val importedPolygonVertices = if (importedJson.isBlank()) null
                    else TemplateConfig.fromJson(importedJson)?.polygonVertices ?: "[]"
                val hasImported = !importedPolygonVertices.isNullOrBlank() && importedPolygonVertices != "[]"
                
                // When an imported zone exists it takes spinner position 0, so stored zones are
                // shifted by one. For example, position 2 maps to playAreas[1]. Position 0 gives
                // dbIndex -1: no stored zone is selected and the imported zone is drawn again.
                val dbIndex = position - (if (hasImported) 1 else 0)
                
                if (dbIndex >= 0 && dbIndex < playAreas.size) {
                    val selected = playAreas[dbIndex]
                    selectedPlayArea = selected
                    loadPlayAreaOnMap(selected)
                } else if (dbIndex < 0) {
                    // A stored zone chosen before is dropped; Next then sets the game up from the
                    // template.
                    selectedPlayArea = null
                    tryApplyImportedZone()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        
        // Apply step visibility
        val visibilityJson = arguments?.getString("visibilityJson", "") ?: ""
        if (visibilityJson.isNotBlank()) {
            val vis = StepVisibility.fromJson(visibilityJson)
            val zoneSection = view?.findViewById<View>(R.id.zone_section)
            // A locked play area disables both choosing a zone and creating a new one.
            if (vis.playArea.locked) {
                zoneSpinner.isEnabled = false
                view?.findViewById<Button>(R.id.btn_new_zone)?.isEnabled = false
            }
            // A hidden section also stops the automatic redirect to the editor when there are no
            // zones.
            if (!vis.playArea.visible && zoneSection != null) {
                zoneSection.visibility = View.GONE
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the click listener so the map keeps no reference to this fragment once its view
        // is gone.
        googleMap?.setOnMapClickListener(null)
    }
}
