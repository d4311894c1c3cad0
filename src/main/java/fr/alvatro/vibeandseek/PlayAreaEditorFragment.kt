/*
 * Runs a map screen where the user draws a play area polygon, cuts exclusion polygons out of it as
 * holes, edits or deletes vertices and whole polygons, undoes changes, and saves or deletes the
 * area through the repository. Map taps go to onMapClick and marker taps go to onMarkerClick, and
 * each of them branches on editorState. zoneVertices and exclusionZones hold the shape. Markers
 * and drawn polygons are rebuilt from them by refreshZoneMarkers, refreshExclusionMarkers and
 * redrawAll. Each change pushes an EditorAction onto actionHistory for undo, then calls redrawAll,
 * updateSaveButtonState and updateUI in that order. An area can be loaded before the map is ready,
 * so onMapReady redraws it and centres the camera.
 */
package fr.alvatro.vibeandseek

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PlayAreaRepository
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import kotlinx.coroutines.launch

class PlayAreaEditorFragment : BaseMapFragment(), GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener {

    /**
     * Editor modes, starting in DRAWING_ZONE. ZONE_VALIDATED is the hub reached after validation,
     * Done or a load. Exclusions are drawn, selected and edited from there, and the main zone is
     * edited from there too.
     */
    private enum class EditorState {
        DRAWING_ZONE,
        ZONE_VALIDATED,
        DRAWING_EXCLUSION,
        EDITING_ZONE,
        SELECTING_EXCLUSION,
        EDITING_EXCLUSION
    }

    /**
     * Undo records, each holding just enough to reverse one change. Indices refer to positions in
     * the lists as they stood right after the change. Exclusion entries also name which exclusion
     * they changed, and the two DeleteAll variants keep whole snapshots so they can be restored in
     * one step.
     */
    private sealed class EditorAction {
        data class ZoneAppend(val latLng: LatLng) : EditorAction()
        data class ZoneInsert(val index: Int, val latLng: LatLng) : EditorAction()
        data class ZoneDelete(val index: Int, val latLng: LatLng) : EditorAction()
        data class ZoneDeleteAll(val vertices: List<LatLng>, val exclusions: List<List<LatLng>>) : EditorAction()
        data class ExclusionAppend(val latLng: LatLng) : EditorAction()
        data class ExclusionInsert(val exclusion: Int, val index: Int, val latLng: LatLng) : EditorAction()
        data class ExclusionDelete(val exclusion: Int, val index: Int, val latLng: LatLng) : EditorAction()
        data class ExclusionDeleteAll(val index: Int, val vertices: List<LatLng>) : EditorAction()
    }

    private lateinit var nameInput: TextInputEditText
    private lateinit var saveButton: Button
    private lateinit var deleteAreaButton: Button
    private lateinit var undoButton: Button
    private lateinit var validateFab: FloatingActionButton
    private lateinit var addVertexButton: Button
    private lateinit var deleteVertexButton: Button
    private lateinit var doneButton: Button
    private lateinit var editZoneButton: Button
    private lateinit var deletePolygonButton: Button
    private lateinit var editActionsLayout: View
    private lateinit var instructionText: TextView

    /**
     * Read by updateUI, onMapClick, onMarkerClick, onMarkerDragEnd, onDone and onValidate to
     * decide what each tap or button does.
     */
    private var editorState: EditorState = EditorState.DRAWING_ZONE
    /**
     * Index of the marker picked for deletion in the list being edited, or -1 when none. It is
     * reset to -1 after every edit because indices shift.
     */
    private var selectedMarkerIndex: Int = -1
    /**
     * Two-step vertex insertion: the map tap stores the point here, then the first marker tap sets
     * pendingInsertFirstIndex. A second, different marker tap inserts the point between the two
     * markers.
     */
    private var pendingInsertVertex: LatLng? = null
    private var pendingInsertFirstIndex: Int = -1
    /**
     * Delete mode overlays ZONE_VALIDATED: updateUI and onMapClick check it before the normal
     * state handling, and onDone leaves it.
     */
    private var isDeletingPolygon: Boolean = false
    /**
     * Index into exclusionZones of the exclusion shown with editingExclusionMarkers.
     * refreshExclusionMarkers uses getOrNull, so -1 draws no markers.
     */
    private var editingExclusionIndex: Int = -1  // -1 = aucune

    // Historique des actions annulables par Undo
    private val actionHistory = mutableListOf<EditorAction>()

    // Marqueurs de la zone principale (visibles en DRAWING_ZONE / EDITING_ZONE)
    private val zoneMarkers = mutableListOf<Marker>()
    // Vertices de la zone principale
    internal val zoneVertices = mutableListOf<LatLng>()

    // Polygones affichés pour les exclusions
    private val exclusionPolygons = mutableListOf<Polygon>()
    // Polygone affiché pour la zone principale
    private var areaPolygon: Polygon? = null
    // Tous les vertices des exclusions (permanents)
    internal val exclusionZones = mutableListOf<List<LatLng>>()

    // En cours de tracé d'une nouvelle exclusion
    private val currentExclusionVertices = mutableListOf<LatLng>()
    /**
     * Appended together with currentExclusionVertices, so undoing an ExclusionAppend can pop the
     * last entry of each list.
     */
    private val currentExclusionMarkers = mutableListOf<Marker>()
    // Marqueurs de l'exclusion en cours d'édition
    private val editingExclusionMarkers = mutableListOf<Marker>()

    /**
     * Created in onViewCreated, before any load or save coroutine runs.
     */
    internal lateinit var repository: PlayAreaRepository
    /**
     * Stays -1 for a new area. It is set only when a positive play_area_id argument is passed, and
     * only then does the delete button act.
     */
    internal var editingId: Long = -1L
    // true = « Modifier » porte sur la zone principale, false = sur les exclusions
    private var editingZoneNext: Boolean = true
    // true = ouvert depuis la configuration de partie
    internal var gameSetupMode: Boolean = false

    /**
     * Inflates the editor layout; the views are looked up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_play_area_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The repository is built before initMap and before the load coroutine below, because both
        // paths use it.
        repository = PlayAreaRepository(requireContext())
        initMap(R.id.map, R.id.btn_toggle_map_type)
        // A missing argument bundle or key both default to false.
        gameSetupMode = arguments?.getBoolean("gameSetupMode", false) ?: false

        nameInput = view.findViewById(R.id.zone_name_input)
        saveButton = view.findViewById(R.id.btn_save_zone)
        deleteAreaButton = view.findViewById(R.id.btn_delete_zone)
        undoButton = view.findViewById(R.id.btn_undo_vertex)
        validateFab = view.findViewById(R.id.btn_validate)
        addVertexButton = view.findViewById(R.id.btn_add_vertex)
        deleteVertexButton = view.findViewById(R.id.btn_delete_vertex)
        doneButton = view.findViewById(R.id.btn_done)
        editZoneButton = view.findViewById(R.id.btn_edit_zone)
        deletePolygonButton = view.findViewById(R.id.btn_delete_polygon)
        editActionsLayout = view.findViewById(R.id.edit_actions_layout)
        instructionText = view.findViewById(R.id.instruction_text)

        // In game setup mode the save button gets the btn_save_zone label.
        if (gameSetupMode) {
            saveButton.text = getString(R.string.btn_save_zone)
        }

        // Re-evaluates the save button on every name edit, since saving needs both a non-blank
        // name and at least three zone vertices.
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { updateSaveButtonState() }
        })

        undoButton.setOnClickListener { undoLastVertex() }
        validateFab.setOnClickListener { onValidate() }
        addVertexButton.setOnClickListener { startAddVertex() }
        deleteVertexButton.setOnClickListener { deleteSelectedVertex() }
        doneButton.setOnClickListener { onDone() }
        editZoneButton.setOnClickListener { onEditZone() }
        deletePolygonButton.setOnClickListener { onDeletePolygon() }

        saveButton.setOnClickListener {
            // Repeats the enable check from updateSaveButtonState. Trimming first makes a name of
            // only spaces count as empty.
            val name = nameInput.text?.toString()?.trim()
            if (name.isNullOrEmpty() || zoneVertices.size < 3) return@setOnClickListener
            // Disabled until the screen closes, so a second tap cannot save the area again.
            saveButton.isEnabled = false
            lifecycleScope.launch { saveZone(name) }
        }

        deleteAreaButton.setOnClickListener {
            // Only an area that was loaded from storage (positive id) can be deleted. A new area
            // has nothing to remove.
            if (editingId <= 0) return@setOnClickListener
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.btn_delete_zone))
                .setMessage(getString(R.string.delete_zone_confirmation))
                .setPositiveButton(getString(R.string.btn_delete_zone)) { _, _ ->
                    lifecycleScope.launch { deleteZone() }
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .show()
        }

        // Sets the initial enabled state and the DRAWING_ZONE controls before any area is loaded.
        updateSaveButtonState()
        updateUI()

        // Charger la zone existante si un ID est fourni
        val playAreaId = arguments?.getLong("play_area_id", -1L) ?: -1L
        // Loading is asynchronous. If getById returns null nothing is loaded, but editingId is
        // still set.
        if (playAreaId > 0) {
            editingId = playAreaId
            lifecycleScope.launch {
                // loadArea may finish before the map is ready; then its redraw and camera move do
                // nothing, and onMapReady repeats them.
                repository.getById(playAreaId)?.let { loadArea(it) }
            }
        }
    }

    /**
     * Registers this fragment for map taps, marker taps and marker drags once the map exists.
     */
    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        googleMap?.setOnMarkerDragListener(this)
        googleMap?.setOnMarkerClickListener(this)
        googleMap?.setOnMapClickListener(this)
        // Si loadArea a déjà été appelé avant que la carte soit prête, redessiner
        if (zoneVertices.isNotEmpty()) {
            redrawAll()
            // The centre is the plain average of the vertex coordinates. For example, latitudes
            // 48.0, 48.2 and 48.1 give 48.1, shown at zoom 15.
            val centerLat = zoneVertices.map { it.latitude }.average()
            val centerLng = zoneVertices.map { it.longitude }.average()
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(centerLat, centerLng), 15f
                )
            )
        }
    }

    /**
     * Sets each control's visibility from editorState. Undo shows only when there is history or,
     * in the edit states, a pending insertion. Validate shows only once the polygon being drawn
     * has three or more points.
     */
    private fun updateUI() {
        // Delete mode takes priority over the ZONE_VALIDATED layout. Only Done (to leave) and
        // possibly Undo remain visible.
        if (isDeletingPolygon && editorState == EditorState.ZONE_VALIDATED) {
            instructionText.text = getString(R.string.instruction_delete_polygon)
            instructionText.visibility = View.VISIBLE
            undoButton.visibility = if (actionHistory.isEmpty()) View.GONE else View.VISIBLE
            validateFab.visibility = View.GONE
            addVertexButton.visibility = View.GONE
            deleteVertexButton.visibility = View.GONE
            doneButton.visibility = View.VISIBLE
            editActionsLayout.visibility = View.GONE
            return
        }
        when (editorState) {
            EditorState.DRAWING_ZONE -> {
                instructionText.text = getString(R.string.instruction_draw_zone)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = if (actionHistory.isEmpty()) View.GONE else View.VISIBLE
                validateFab.visibility = if (zoneVertices.size >= 3) View.VISIBLE else View.GONE
                addVertexButton.visibility = View.GONE
                deleteVertexButton.visibility = View.GONE
                doneButton.visibility = View.GONE
                editActionsLayout.visibility = View.GONE
            }
            EditorState.ZONE_VALIDATED -> {
                instructionText.text = getString(R.string.instruction_zone_validated)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = if (actionHistory.isEmpty()) View.GONE else View.VISIBLE
                validateFab.visibility = View.GONE
                addVertexButton.visibility = View.GONE
                deleteVertexButton.visibility = View.GONE
                doneButton.visibility = View.GONE
                editActionsLayout.visibility = View.VISIBLE
                // The edit button label follows editingZoneNext, so the user can see whether the
                // next tap on it edits the main zone or the exclusions.
                editZoneButton.text = getString(
                    if (!editingZoneNext && exclusionZones.isNotEmpty()) R.string.btn_edit_exclusions
                    else R.string.btn_edit_zone
                )
                deletePolygonButton.visibility = View.VISIBLE
            }
            EditorState.DRAWING_EXCLUSION -> {
                instructionText.text = getString(R.string.instruction_draw_exclusion)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = if (actionHistory.isEmpty()) View.GONE else View.VISIBLE
                validateFab.visibility = if (currentExclusionVertices.size >= 3) View.VISIBLE else View.GONE
                addVertexButton.visibility = View.GONE
                deleteVertexButton.visibility = View.GONE
                doneButton.visibility = View.GONE
                editActionsLayout.visibility = View.GONE
            }
            EditorState.EDITING_ZONE -> {
                instructionText.text = getString(R.string.instruction_edit_zone)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = if (actionHistory.isEmpty() && pendingInsertVertex == null) View.GONE else View.VISIBLE
                validateFab.visibility = View.GONE
                addVertexButton.visibility = View.VISIBLE
                deleteVertexButton.visibility = if (selectedMarkerIndex >= 0) View.VISIBLE else View.GONE
                doneButton.visibility = View.VISIBLE
                editActionsLayout.visibility = View.GONE
            }
            EditorState.SELECTING_EXCLUSION -> {
                instructionText.text = getString(R.string.instruction_select_exclusion)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = View.GONE
                validateFab.visibility = View.GONE
                addVertexButton.visibility = View.GONE
                deleteVertexButton.visibility = View.GONE
                doneButton.visibility = View.VISIBLE
                editActionsLayout.visibility = View.GONE
            }
            EditorState.EDITING_EXCLUSION -> {
                instructionText.text = getString(R.string.instruction_edit_exclusion)
                instructionText.visibility = View.VISIBLE
                undoButton.visibility = if (actionHistory.isEmpty() && pendingInsertVertex == null) View.GONE else View.VISIBLE
                validateFab.visibility = View.GONE
                addVertexButton.visibility = View.VISIBLE
                deleteVertexButton.visibility = if (selectedMarkerIndex >= 0) View.VISIBLE else View.GONE
                doneButton.visibility = View.VISIBLE
                editActionsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Closes the polygon being drawn. With fewer than three points the tap is ignored, which
     * matches the validate button being hidden.
     */
    private fun onValidate() {
        when (editorState) {
            EditorState.DRAWING_ZONE -> {
                if (zoneVertices.size < 3) return
                // The main zone's markers are removed once it is validated; onEditZone rebuilds
                // them from zoneVertices when needed.
                zoneMarkers.forEach { it.remove() }
                zoneMarkers.clear()
                editorState = EditorState.ZONE_VALIDATED
                // Clearing the history means steps taken before validation can no longer be undone
                // afterwards.
                actionHistory.clear()
                updateUI()
            }
            EditorState.DRAWING_EXCLUSION -> {
                if (currentExclusionVertices.size < 3) return
                // A copy is stored because currentExclusionVertices is cleared on the next line
                // and reused for the next exclusion.
                exclusionZones.add(currentExclusionVertices.toList())
                currentExclusionVertices.clear()
                currentExclusionMarkers.forEach { it.remove() }
                currentExclusionMarkers.clear()
                editorState = EditorState.ZONE_VALIDATED
                actionHistory.clear()
                // redrawAll runs after the state change, so the finished exclusion is drawn as a
                // hole and the in-progress overlay is gone.
                redrawAll()
                updateUI()
            }
            else -> {}
        }
    }

    /**
     * Reverses the newest action: it changes the vertex lists, rebuilds the markers of the current
     * edit state, then redraws and refreshes the buttons.
     */
    private fun undoLastVertex() {
        // Annulation de l'insertion d'un point en mode édition → pas entrée dans la pile
        if ((editorState == EditorState.EDITING_ZONE || editorState == EditorState.EDITING_EXCLUSION) && pendingInsertVertex != null) {
            cancelAddVertex()
            updateUI()
            return
        }
        if (actionHistory.isEmpty()) return
        // Undo is LIFO and index-based. Each entry assumes the list is exactly as it was right
        // after that action. Exclusion vertex entries carry the number of the exclusion they
        // changed, which may no longer be the one being edited.
        val action = actionHistory.removeLast()
        // Any selection is dropped because the undone change may shift vertex indices.
        selectedMarkerIndex = -1
        when (action) {
            is EditorAction.ZoneAppend -> {
                zoneVertices.removeLast()
                zoneMarkers.removeLast().remove()
            }
            is EditorAction.ZoneInsert -> {
                // Only the vertex list changes here. Markers for the edit states are rebuilt from
                // the lists just below.
                zoneVertices.removeAt(action.index)
            }
            is EditorAction.ZoneDelete -> {
                zoneVertices.add(action.index, action.latLng)
            }
            is EditorAction.ZoneDeleteAll -> {
                zoneVertices.clear()
                zoneVertices.addAll(action.vertices)
                exclusionZones.clear()
                // Each restored exclusion is copied into a new list rather than reusing the
                // snapshot's lists.
                exclusionZones.addAll(action.exclusions.map { it.toList() })
                // Restaurer l'état validé
                editorState = EditorState.ZONE_VALIDATED
                // Same rule as onDone: if exclusions exist, the next Modify targets them.
                editingZoneNext = exclusionZones.isEmpty()
            }
            is EditorAction.ExclusionAppend -> {
                currentExclusionVertices.removeLast()
                currentExclusionMarkers.removeLast().remove()
                // With its last point undone, the exclusion was never started.
                if (currentExclusionVertices.isEmpty()) editorState = EditorState.ZONE_VALIDATED
            }
            is EditorAction.ExclusionInsert -> {
                // Exclusions are read-only lists, so each change copies the one involved, edits
                // the copy and puts it back at the same index.
                val zone = exclusionZones[action.exclusion].toMutableList()
                zone.removeAt(action.index)
                exclusionZones[action.exclusion] = zone
            }
            is EditorAction.ExclusionDelete -> {
                val zone = exclusionZones[action.exclusion].toMutableList()
                zone.add(action.index, action.latLng)
                exclusionZones[action.exclusion] = zone
            }
            is EditorAction.ExclusionDeleteAll -> {
                // The exclusion goes back at its original index, so older entries that refer to
                // exclusions by number still point to the right one.
                exclusionZones.add(action.index, action.vertices)
            }
        }
        // Marker lists are rebuilt from the data because their indices must match vertex indices
        // for selection, dragging and insertion.
        if (editorState == EditorState.EDITING_ZONE) refreshZoneMarkers()
        if (editorState == EditorState.EDITING_EXCLUSION) refreshExclusionMarkers()

        redrawAll()
        updateSaveButtonState()
        updateUI()
    }

    /**
     * Resets any selection or earlier pending point. The next map tap in an edit state then
     * becomes the point to insert (see onMapClick).
     */
    private fun startAddVertex() {
        selectedMarkerIndex = -1
        cancelAddVertex()
        when (editorState) {
            EditorState.EDITING_ZONE, EditorState.EDITING_EXCLUSION ->
                instructionText.text = getString(R.string.instruction_place_vertex)
            else -> {}
        }
    }

    private fun deleteSelectedVertex() {
        when (editorState) {
            EditorState.EDITING_ZONE -> {
                // The guard also covers a selection left over from a list that has since shrunk.
                if (selectedMarkerIndex < 0 || selectedMarkerIndex >= zoneVertices.size) return
                val deletedLatLng = zoneVertices[selectedMarkerIndex]
                // The entry is recorded before removal, with the index and position needed to put
                // the vertex back.
                actionHistory.add(EditorAction.ZoneDelete(selectedMarkerIndex, deletedLatLng))
                zoneVertices.removeAt(selectedMarkerIndex)
                selectedMarkerIndex = -1
                refreshZoneMarkers()
                redrawAll()
                updateSaveButtonState()
                updateUI()
            }
            EditorState.EDITING_EXCLUSION -> {
                // Same flow as the zone branch, applied to the copy-and-replace exclusion list.
                if (selectedMarkerIndex < 0 || selectedMarkerIndex >= exclusionZones[editingExclusionIndex].size) return
                val zone = exclusionZones[editingExclusionIndex].toMutableList()
                val deletedLatLng = zone[selectedMarkerIndex]
                actionHistory.add(EditorAction.ExclusionDelete(editingExclusionIndex, selectedMarkerIndex, deletedLatLng))
                zone.removeAt(selectedMarkerIndex)
                exclusionZones[editingExclusionIndex] = zone
                selectedMarkerIndex = -1
                refreshExclusionMarkers()
                redrawAll()
                updateUI()
            }
            else -> {}
        }
    }

    /**
     * Done either leaves delete mode or ends the current edit and returns to ZONE_VALIDATED. It
     * also sets editingZoneNext, so the Modify button alternates between the main zone and the
     * exclusions.
     */
    private fun onDone() {
        if (isDeletingPolygon) {
            isDeletingPolygon = false
            updateUI()
            return
        }
        when (editorState) {
            EditorState.EDITING_ZONE -> {
                zoneMarkers.forEach { it.remove() }
                zoneMarkers.clear()
                selectedMarkerIndex = -1
                // Drops any half-finished insertion and its orange marker so that nothing pending
                // carries over into the validated state.
                cancelAddVertex()
                editorState = EditorState.ZONE_VALIDATED
                // S'il existe des exclusions, le prochain « Modifier » porte sur elles
                editingZoneNext = exclusionZones.isEmpty()
                updateUI()
            }
            EditorState.SELECTING_EXCLUSION -> {
                editorState = EditorState.ZONE_VALIDATED
                // Leaving exclusion selection without picking one hands the next Modify back to
                // the main zone.
                editingZoneNext = true
                updateUI()
            }
            EditorState.EDITING_EXCLUSION -> {
                editingExclusionMarkers.forEach { it.remove() }
                editingExclusionMarkers.clear()
                selectedMarkerIndex = -1
                cancelAddVertex()
                editorState = EditorState.ZONE_VALIDATED
                editingZoneNext = true  // le prochain « Modifier » porte sur la zone principale
                // Redraws so that the edited exclusion's hole reflects its final shape after the
                // markers are gone.
                redrawAll()
                updateUI()
            }
            else -> {}
        }
    }

    /**
     * From ZONE_VALIDATED only: it either goes to exclusion selection (when editingZoneNext is
     * false and exclusions exist) or shows draggable markers for the main zone.
     */
    private fun onEditZone() {
        if (editorState != EditorState.ZONE_VALIDATED) return
        if (!editingZoneNext && exclusionZones.isNotEmpty()) {
            selectedMarkerIndex = -1
            editorState = EditorState.SELECTING_EXCLUSION
        } else {
            cancelAddVertex()
            selectedMarkerIndex = -1
            refreshZoneMarkers()
            editorState = EditorState.EDITING_ZONE
        }
        updateUI()
    }

    /**
     * Only arms delete mode. The next map tap in onMapClick picks what to remove.
     */
    private fun onDeletePolygon() {
        isDeletingPolygon = true
        updateUI()
    }

    /**
     * Clears both insertion steps and the temporary marker. It is called whenever an edit starts,
     * ends or completes.
     */
    private fun cancelAddVertex() {
        pendingInsertVertex = null
        pendingInsertFirstIndex = -1
        pendingInsertMarker?.remove()
        pendingInsertMarker = null
    }

    // Marqueur temporaire affiché à l'emplacement ajouté
    private var pendingInsertMarker: Marker? = null

    /**
     * Handles a map tap according to the mode. In delete mode it removes a polygon. Otherwise it
     * adds a zone vertex, starts or extends an exclusion, stores a pending insertion point, or
     * picks an exclusion to edit.
     */
    override fun onMapClick(latLng: LatLng) {
        if (isDeletingPolygon && editorState == EditorState.ZONE_VALIDATED) {
            // Exclusions are tested first because they lie inside the zone. A tap in an exclusion
            // removes only that exclusion, not the whole area.
            val exIdx = findExclusionAtPoint(latLng)
            if (exIdx >= 0) {
                val deletedVertices = exclusionZones[exIdx]
                actionHistory.add(EditorAction.ExclusionDeleteAll(exIdx, deletedVertices))
                exclusionZones.removeAt(exIdx)
                isDeletingPolygon = false
                redrawAll()
                updateUI()
                return
            }
            // Le tap est sur la zone principale ? → supprimer zone ET toutes les exclusions d'un coup
            if (zoneVertices.size >= 3 && isPointInPolygon(latLng, zoneVertices)) {
                // Snapshots both lists so one undo brings back the zone and all its exclusions
                // together.
                actionHistory.add(EditorAction.ZoneDeleteAll(zoneVertices.toList(), exclusionZones.toList()))
                zoneVertices.clear()
                zoneMarkers.forEach { it.remove() }
                zoneMarkers.clear()
                exclusionZones.clear()
                isDeletingPolygon = false
                editorState = EditorState.DRAWING_ZONE
                redrawAll()
                updateSaveButtonState()
                updateUI()
                return
            }
            // A tap outside every polygon leaves delete mode active.
            return
        }
        when (editorState) {
            EditorState.DRAWING_ZONE -> {
                zoneVertices.add(latLng)
                actionHistory.add(EditorAction.ZoneAppend(latLng))
                // Titles are 1-based: the first vertex gets number 1, because the marker count is
                // read before this marker is added.
                val m = googleMap?.addMarker(
                    MarkerOptions().position(latLng)
                        .draggable(true)
                        .title(getString(R.string.vertex_marker_title, zoneMarkers.size + 1))
                )
                m?.let { zoneMarkers.add(it) }
                redrawAll()
                updateSaveButtonState()
                updateUI()
            }
            // Only a tap inside the zone and outside every existing exclusion starts a new
            // exclusion. Other taps are ignored in this state.
            EditorState.ZONE_VALIDATED -> {
                // Tap DANS la zone principale et hors de toute exclusion existante → nouvelle exclusion
                if (isPointInPolygon(latLng, zoneVertices) && exclusionZones.none { isPointInPolygon(latLng, it) }) {
                    currentExclusionVertices.add(latLng)
                    actionHistory.add(EditorAction.ExclusionAppend(latLng))
                    // Exclusion markers added while drawing are not draggable, so onMarkerDragEnd
                    // only moves exclusion vertices in EDITING_EXCLUSION.
                    val m = googleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .title(getString(R.string.vertex_marker_title, currentExclusionVertices.size))
                    )
                    m?.let { currentExclusionMarkers.add(it) }
                    editorState = EditorState.DRAWING_EXCLUSION
                    redrawAll()
                    updateUI()
                }
            }
            EditorState.DRAWING_EXCLUSION -> {
                if (zoneVertices.size >= 3
                    && isPointInPolygon(latLng, zoneVertices)
                    && exclusionZones.none { isPointInPolygon(latLng, it) }) {
                    currentExclusionVertices.add(latLng)
                    actionHistory.add(EditorAction.ExclusionAppend(latLng))
                    val m = googleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .title(getString(R.string.vertex_marker_title, currentExclusionVertices.size))
                    )
                    m?.let { currentExclusionMarkers.add(it) }
                    redrawAll()
                    updateUI()
                }
            }
            EditorState.EDITING_ZONE -> {
                // Préparer un vertex intermédiaire — placé ensuite entre les deux markers sélectionnés
                if (pendingInsertVertex == null) {
                    pendingInsertVertex = latLng
                    pendingInsertMarker?.remove()
                    pendingInsertMarker = googleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_ORANGE))
                            .title(getString(R.string.vertex_marker_title, zoneVertices.size + 1))
                    )
                    instructionText.text = getString(R.string.instruction_select_markers)
                }
            }
            EditorState.SELECTING_EXCLUSION -> {
                val idx = findExclusionAtPoint(latLng)
                // A tap outside all exclusions does nothing and the mode stays
                // SELECTING_EXCLUSION.
                if (idx >= 0) startEditingExclusion(idx)
            }
            EditorState.EDITING_EXCLUSION -> {
                // Préparer un vertex intermédiaire dans l'exclusion en cours d'édition
                if (pendingInsertVertex == null) {
                    pendingInsertVertex = latLng
                    pendingInsertMarker?.remove()
                    pendingInsertMarker = googleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_ORANGE))
                            .title(getString(R.string.vertex_marker_title, editingExclusionMarkers.size + 1))
                    )
                    instructionText.text = getString(R.string.instruction_select_markers)
                }
            }
        }
    }

    /**
     * Returning true consumes the tap, so the map does not run its default marker behaviour. Taps
     * on markers outside the list being edited return false.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        when (editorState) {
            EditorState.EDITING_ZONE -> {
                val index = zoneMarkers.indexOf(marker)
                if (index < 0) return false
                val pending = pendingInsertVertex
                if (pending != null) {
                    // Vertex intermédiaire en attente — le placer entre deux markers consécutifs
                    if (pendingInsertFirstIndex < 0) {
                        pendingInsertFirstIndex = index
                        // Marquer le premier marker sélectionné (orange pour indiquer le choix)
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_ORANGE))
                    } else if (index != pendingInsertFirstIndex) {
                        insertVertexInZone(pending, pendingInsertFirstIndex, index)
                    }
                } else {
                    // Toggle de sélection d'un marker existant
                    if (selectedMarkerIndex == index) {
                        // Désélectionner en re-cliquant le même marker
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker())
                        selectedMarkerIndex = -1
                    } else {
                        // Désélectionner l'ancien s'il y en avait un
                        if (selectedMarkerIndex >= 0 && selectedMarkerIndex < zoneMarkers.size) {
                            zoneMarkers[selectedMarkerIndex].setIcon(
                                BitmapDescriptorFactory.defaultMarker())
                        }
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_ORANGE))
                        selectedMarkerIndex = index
                    }
                    updateUI()
                }
                return true
            }
            EditorState.EDITING_EXCLUSION -> {
                val index = editingExclusionMarkers.indexOf(marker)
                if (index < 0) return false
                val pending = pendingInsertVertex
                if (pending != null) {
                    // Vertex intermédiaire en attente dans l'exclusion — placer entre deux markers consécutifs
                    if (pendingInsertFirstIndex < 0) {
                        pendingInsertFirstIndex = index
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_ORANGE))
                    } else if (index != pendingInsertFirstIndex) {
                        insertVertexInExclusion(pending, pendingInsertFirstIndex, index)
                    }
                } else {
                    // Toggle de sélection pour suppression
                    if (selectedMarkerIndex == index) {
                        // Exclusion markers return to red rather than the default icon, matching
                        // how refreshExclusionMarkers draws them.
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_RED))
                        selectedMarkerIndex = -1
                    } else {
                        if (selectedMarkerIndex >= 0 && selectedMarkerIndex < editingExclusionMarkers.size)
                            editingExclusionMarkers[selectedMarkerIndex].setIcon(BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_RED))
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_ORANGE))
                        selectedMarkerIndex = index
                    }
                    updateUI()
                }
                return true
            }
            else -> return false
        }
    }

    override fun onMarkerDragStart(marker: Marker) {}

    override fun onMarkerDrag(marker: Marker) {}

    /**
     * Writes the dropped position back to the vertex with the same index. Drags are not added to
     * actionHistory, so undo does not revert a move, and a move does not shift the indices that
     * other entries rely on.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        when (editorState) {
            EditorState.DRAWING_ZONE, EditorState.EDITING_ZONE -> {
                val index = zoneMarkers.indexOf(marker)
                if (index >= 0) {
                    // Zone markers are created in vertex order, so a marker's index in zoneMarkers
                    // is its vertex index.
                    zoneVertices[index] = marker.position
                    redrawAll()
                    updateSaveButtonState()
                }
            }
            EditorState.EDITING_EXCLUSION -> {
                val index = editingExclusionMarkers.indexOf(marker)
                if (index >= 0) {
                    val zone = exclusionZones[editingExclusionIndex].toMutableList()
                    zone[index] = marker.position
                    exclusionZones[editingExclusionIndex] = zone
                    redrawAll()
                }
            }
            else -> {}
        }
    }

    /**
     * Chooses where the new point goes from the two marker indices. Example with n = 5: markers 2
     * and 3 give index 3 (between them); markers 0 and 4 give 5, which appends the point on the
     * closing edge. Otherwise the larger index is used, so markers 1 and 3 insert before vertex 3.
     */
    private fun insertVertexInZone(latLng: LatLng, idxA: Int, idxB: Int) {
        val n = zoneVertices.size
        val insertAt = when {
            idxA == 0 && idxB == n - 1 -> n
            idxA == n - 1 && idxB == 0 -> n
            else -> maxOf(idxA, idxB)
        }
        zoneVertices.add(insertAt, latLng)
        // The entry stores the final index so undo can remove exactly this vertex.
        actionHistory.add(EditorAction.ZoneInsert(insertAt, latLng))
        selectedMarkerIndex = -1
        cancelAddVertex()
        refreshZoneMarkers()
        redrawAll()
        updateSaveButtonState()
        updateUI()
    }

    /**
     * Same index rule as insertVertexInZone, applied to a copy of the edited exclusion. The copy
     * is then stored back at editingExclusionIndex.
     */
    private fun insertVertexInExclusion(latLng: LatLng, idxA: Int, idxB: Int) {
        val zone = exclusionZones[editingExclusionIndex].toMutableList()
        val n = zone.size
        val insertAt = when {
            idxA == 0 && idxB == n - 1 -> n
            idxA == n - 1 && idxB == 0 -> n
            else -> maxOf(idxA, idxB)
        }
        zone.add(insertAt, latLng)
        actionHistory.add(EditorAction.ExclusionInsert(editingExclusionIndex, insertAt, latLng))
        exclusionZones[editingExclusionIndex] = zone
        selectedMarkerIndex = -1
        cancelAddVertex()
        refreshExclusionMarkers()
        redrawAll()
        updateUI()
    }

    /**
     * Returns the index of the first exclusion containing the point, or -1 when the point is in
     * none.
     */
    private fun findExclusionAtPoint(point: LatLng): Int {
        exclusionZones.forEachIndexed { index, zone ->
            if (isPointInPolygon(point, zone)) return index
        }
        return -1
    }

    /**
     * Sets the exclusion index before rebuilding markers, because refreshExclusionMarkers reads
     * that index.
     */
    private fun startEditingExclusion(index: Int) {
        editingExclusionIndex = index
        selectedMarkerIndex = -1
        cancelAddVertex()
        refreshExclusionMarkers()
        editorState = EditorState.EDITING_EXCLUSION
        updateUI()
    }

    /**
     * Rebuilds red draggable markers, numbered from 1, for the exclusion at editingExclusionIndex.
     * This keeps marker indices equal to vertex indices.
     */
    private fun refreshExclusionMarkers() {
        editingExclusionMarkers.forEach { it.remove() }
        editingExclusionMarkers.clear()
        exclusionZones.getOrNull(editingExclusionIndex)?.forEachIndexed { i, ll ->
            val m = googleMap?.addMarker(
                MarkerOptions().position(ll)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_RED))
                    .title(getString(R.string.vertex_marker_title, i + 1))
            )
            m?.let { editingExclusionMarkers.add(it) }
        }
    }

    /**
     * Replaces the editor contents with a stored area, converting its stored vertices and
     * exclusions into LatLng lists. It clears undo history and opens in ZONE_VALIDATED.
     */
    private fun loadArea(area: PlayArea) {
        nameInput.setText(area.name)

        zoneVertices.clear()
        zoneVertices.addAll(
            PolygonVerticesConverter.toList(area.polygonVertices).map { LatLng(it.latitude, it.longitude) }
        )

        exclusionZones.clear()
        PolygonVerticesConverter.exclusionZonesToList(area.exclusionZones).forEach { ex ->
            exclusionZones.add(ex.map { LatLng(it.latitude, it.longitude) })
        }

        // The delete button is shown only for loaded areas, matching the editingId guard in its
        // listener.
        deleteAreaButton.visibility = View.VISIBLE
        updateSaveButtonState()
        actionHistory.clear()
        redrawAll()
        // Démarrer en ZONE_VALIDATED : les boutons Modifier/Supprimer sont visibles
        editorState = EditorState.ZONE_VALIDATED
        updateUI()

        // Uses the same averaged centre as onMapReady. It only takes effect if the map already
        // exists.
        if (zoneVertices.isNotEmpty()) {
            val centerLat = zoneVertices.map { it.latitude }.average()
            val centerLng = zoneVertices.map { it.longitude }.average()
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(centerLat, centerLng),
                    15f
                )
            )
        }
    }

    /**
     * Removes every zone marker and adds one draggable marker per vertex, in vertex order and
     * numbered from 1.
     */
    private fun refreshZoneMarkers() {
        zoneMarkers.forEach { it.remove() }
        zoneMarkers.clear()
        zoneVertices.forEachIndexed { i, latLng ->
            val m = googleMap?.addMarker(
                MarkerOptions().position(latLng)
                    .draggable(true)
                    .title(getString(R.string.vertex_marker_title, i + 1))
            )
            m?.let { zoneMarkers.add(it) }
        }
    }

    /**
     * Removes every drawn polygon and redraws from the data lists, so each call's output depends
     * only on the current state.
     */
    private fun redrawAll() {
        areaPolygon?.remove()
        areaPolygon = null
        exclusionPolygons.forEach { it.remove() }
        exclusionPolygons.clear()

        // Zone principale avec trous (exclusions permanentes uniquement)
        if (zoneVertices.size >= 3) {
            // Exclusions are cut out of the zone as holes, then drawn again below as separate
            // polygons in exclusion colours.
            val holes: List<List<LatLng>> = exclusionZones.map { it.toList() }
            areaPolygon = googleMap?.let { map ->
                val opts = PolygonOptions()
                    .addAll(zoneVertices)
                // Polygons with fewer than three points are skipped, both here for the zone and
                // below for exclusions.
                for (hole in holes) opts.addHole(hole)
                map.addPolygon(
                    opts.strokeColor(MapColors.ZONE_STROKE)
                        .fillColor(MapColors.ZONE_FILL)
                )
            }
        }

        // Exclusions permanentes validées
        exclusionZones.forEach { exZone ->
            if (exZone.size >= 3) {
                val p = googleMap?.addPolygon(
                    PolygonOptions()
                        .addAll(exZone)
                        .strokeColor(MapColors.EXCLUSION_STROKE)
                        .fillColor(MapColors.EXCLUSION_FILL)
                )
                p?.let { exclusionPolygons.add(it) }
            }
        }

        // Exclusion en cours de tracé (visible uniquement en DRAWING_EXCLUSION)
        if (currentExclusionVertices.size >= 3 && editorState == EditorState.DRAWING_EXCLUSION) {
            val p = googleMap?.addPolygon(
                PolygonOptions()
                    .addAll(currentExclusionVertices)
                    .strokeColor(MapColors.EXCLUSION_STROKE)
                    .fillColor(MapColors.EXCLUSION_FILL)
            )
            p?.let { exclusionPolygons.add(it) }
        }
    }

    /**
     * Saving needs at least three zone vertices and a name that is not blank.
     */
    private fun updateSaveButtonState() {
        val name = nameInput.text
        saveButton.isEnabled = zoneVertices.size >= 3 && !name.isNullOrBlank()
    }

    /**
     * Ray-casting test with longitude as x. Each edge whose ends lie on opposite sides of the
     * point's longitude, with the point below the edge at that longitude, flips the result.
     * Example: the square with latitudes and longitudes from 0 to 1 and the point (0.5, 0.5): only
     * the top edge at latitude 1 qualifies, so the result is inside. An empty list returns false.
     */
    private fun isPointInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        var inside = false
        var j = polygon.size - 1
        for (i in polygon.indices) {
            // The straddle check ensures the two longitudes differ, so the division that follows
            // never divides by zero.
            if ((polygon[i].longitude > point.longitude) != (polygon[j].longitude > point.longitude) &&
                point.latitude < (polygon[j].latitude - polygon[i].latitude) * (point.longitude - polygon[i].longitude) / (polygon[j].longitude - polygon[i].longitude) + polygon[i].latitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * Detaches the map-click and marker-click handlers, which use this fragment's views, once
     * those views are destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        googleMap?.setOnMapClickListener(null)
        googleMap?.setOnMarkerClickListener(null)
    }
}
