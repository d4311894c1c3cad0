/*
 * Shows the saved games from a repository as a list and lets the user create, import, reopen in
 * the setup wizard, share, rename, delete or immediately start a game. onViewCreated builds the
 * repository and the adapter, then collects repository.allGames and hands every emitted list to
 * the adapter. Row taps and long-press menu items in the adapter call back into the fragment's
 * private handlers. Starting a game directly copies the stored config into the GameManager
 * singleton, asks the host activity's game service to start, then navigates to the active game
 * screen.
 */
package fr.alvatro.vibeandseek

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.GameRepository
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.model.MediaType
import fr.alvatro.vibeandseek.model.TemplateConfig
import fr.alvatro.vibeandseek.model.VictoryConfig
import fr.alvatro.vibeandseek.utils.GameConfigUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so any handler that runs before the view exists would throw on
     * access.
     */
    private lateinit var repository: GameRepository
    private lateinit var gamesAdapter: GamesAdapter

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started. A cancelled picker delivers a null uri, which is ignored.
     */
    private val openDocumentLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> uri?.let { importGame(it) } }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repository = GameRepository(requireContext())

        // Opens a chooser between building a game from scratch and importing one from a file.
        view.findViewById<MaterialButton>(R.id.btn_new_game).setOnClickListener {
            showNewGameDialog()
        }

        // Each adapter callback receives the GameEntity of the row that was tapped or
        // long-pressed.
        gamesAdapter = GamesAdapter(
            onPlay = { loadGame(it) },
            onPlayDirectly = { playGameDirectly(it) },
            onShare = { shareGame(it) },
            onDelete = { deleteGame(it) },
            onRename = { renameGame(it) }
        )

        val recyclerView = view.findViewById<RecyclerView>(R.id.games_recycler)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = gamesAdapter

        // Collecting in the view lifecycle scope stops when the view is destroyed, so the adapter
        // and findViewById are never touched without a view.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.allGames.collect { games ->
                gamesAdapter.submitList(games)
                // The "my games" label is hidden whenever the list is empty.
                view.findViewById<TextView>(R.id.my_games_label).isVisible = games.isNotEmpty()
            }
        }
    }

    private fun showNewGameDialog() {
        val options = arrayOf(
            getString(R.string.new_game_create),
            getString(R.string.new_game_import)
        )
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.btn_new_game))
            .setItems(options) { _, which ->
                when (which) {
                    0 -> startNewGame()
                    // Any MIME type is accepted; whether the file is usable is decided only when
                    // GameConfigUtils parses it.
                    1 -> openDocumentLauncher.launch(arrayOf("*/*"))
                }
            }
            .show()
    }

    private fun startNewGame() {
        // Clears any previously loaded game id so the wizard does not treat the new game as an
        // edit of a stored one.
        GameManager.getInstance().loadedGameId = null
        findNavController().navigate(R.id.action_homeFragment_to_step1VictoryFragment_new)
    }

    private fun importGame(uri: Uri) {
        lifecycleScope.launch {
            val config = GameConfigUtils.importFromUri(requireContext().contentResolver, uri)
            // A null result means the file could not be read or parsed; a snackbar is shown and
            // nothing is inserted.
            if (config == null) {
                Snackbar.make(requireView(), R.string.import_failed, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            // A blank play area name falls back to "Imported Game" for the stored entry.
            val name = config.playAreaName.ifBlank { "Imported Game" }
            val entity = GameEntity(name = name, configJson = config.toJson())
            // The new row id from insert is passed to the wizard as gameId together with the
            // config JSON, so the wizard edits the game just saved.
            val id = repository.insert(entity)
            findNavController().navigate(
                R.id.action_homeFragment_to_step1VictoryFragment_import,
                Bundle().apply {
                    putLong("gameId", id)
                    putString("configJson", config.toJson())
                }
            )
        }
    }

    private fun loadGame(game: GameEntity) {
        val config = TemplateConfig.fromJson(game.configJson)
        // If the stored JSON does not parse, the tap does nothing and no message is shown.
        if (config != null) {
            // Navigate through the wizard
            findNavController().navigate(
                R.id.action_homeFragment_to_step1VictoryFragment_import,
                Bundle().apply {
                    putLong("gameId", game.id)
                    putString("configJson", game.configJson)
                }
            )
        }
    }

    private fun playGameDirectly(game: GameEntity) {
        // Returns without feedback when the JSON does not parse, the vertices cannot be converted,
        // or there are fewer than 3 vertices. This is the same rule canPlayDirectly uses to decide
        // whether the menu item appears.
        val config = TemplateConfig.fromJson(game.configJson) ?: return
        val vertices = try {
            PolygonVerticesConverter.toList(config.polygonVertices)
        } catch (e: Exception) {
            return
        }
        if (vertices.size < 3) return

        // The host must be MainActivity; with any other activity the cast throws.
        val activity = requireActivity() as MainActivity
        // Don't start a new game while one is already running
        if (activity.gameService?.gameState?.value is GameState.Playing) return

        // Unlike the play area, a failed exclusion zone conversion does not abort the start; the
        // game runs with no exclusion zones.
        val exclusionZones = try {
            PolygonVerticesConverter.exclusionZonesToList(config.exclusionZones)
        } catch (e: Exception) {
            emptyList()
        }
        val polygon = vertices.map { LatLng(it.latitude, it.longitude) }
        val exclusionPolygons = exclusionZones.map { zone ->
            zone.map { LatLng(it.latitude, it.longitude) }
        }

        val manager = GameManager.getInstance()
        // valueOf throws for a string that matches no MediaType constant, for example an empty
        // one, and that case falls back to NONE.
        val mediaType = try {
            MediaType.valueOf(config.mediaType)
        } catch (e: Exception) {
            MediaType.NONE
        }
        // Every display and victory setting is copied into the shared GameManager before startGame
        // is called.
        manager.victoryConfig = VictoryConfig(config.musicUrl, config.mediaUrl, mediaType)
        manager.showDistanceText = config.showDistanceText
        manager.showIntensityText = config.showIntensityText
        manager.showMarkerDistance = config.showMarkerDistance
        manager.showPlayerHapticsArea = config.showPlayerHapticsArea
        manager.showTreasureMarker = config.showTreasureMarker
        manager.maxTokens = config.maxTokens
        manager.manualTreasure = config.manualTreasure
        manager.playAreaName = config.playAreaName
        // Recording the stored id ties the running game to its saved entry.
        manager.loadedGameId = game.id

        val treasurePosition = config.treasurePosition
        activity.gameService?.startGame(
            polygon,
            exclusionPolygons,
            config.treasureHapticsRadius.toFloat(),
            config.treasureRadius.toFloat(),
            config.maxTokens,
            treasurePosition
        )
        // Navigates by destination id rather than through a home-screen action.
        findNavController().navigate(R.id.activeGameFragment)
    }

    private fun shareGame(game: GameEntity) {
        findNavController().navigate(
            R.id.action_homeFragment_to_shareFragment,
            Bundle().apply { putString("configJson", game.configJson) }
        )
    }

    private fun deleteGame(game: GameEntity) {
        // Deletion runs only on the positive button; the negative button has no listener and just
        // dismisses the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.confirm_delete_game))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                lifecycleScope.launch { repository.delete(game) }
            }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }

    private fun renameGame(game: GameEntity) {
        val input = TextInputEditText(requireContext())
        input.setText(game.name)
        // Puts the cursor at the end of the current name.
        input.setSelection(game.name.length)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.menu_rename))
            .setView(input)
            .setPositiveButton(getString(R.string.validate)) { _, _ ->
                val newName = input.text?.toString()?.trim()
                // The input is trimmed first, so an empty or whitespace-only entry leaves the name
                // unchanged.
                if (!newName.isNullOrBlank()) {
                    lifecycleScope.launch { repository.rename(game.id, newName) }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    // ---- Adapter -------------------------------------------------------

    private class GamesAdapter(
        private val onPlay: (GameEntity) -> Unit,
        private val onPlayDirectly: (GameEntity) -> Unit,
        private val onShare: (GameEntity) -> Unit,
        private val onDelete: (GameEntity) -> Unit,
        private val onRename: (GameEntity) -> Unit
    ) : RecyclerView.Adapter<GamesAdapter.ViewHolder>() {

        /**
         * Replaced as a whole on each emission from the repository.
         */
        private var items: List<GameEntity> = emptyList()

        fun submitList(list: List<GameEntity>) {
            items = list
            // Every emission rebinds every row, since no per-item change is computed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_game, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        /**
         * A null config or one whose vertices fail to convert counts as not playable; otherwise at
         * least 3 vertices are required to form a polygon.
         */
        private fun canPlayDirectly(config: TemplateConfig?): Boolean {
            if (config == null) return false
            val vertices = try {
                PolygonVerticesConverter.toList(config.polygonVertices)
            } catch (e: Exception) {
                return false
            }
            return vertices.size >= 3
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val nameText: TextView = view.findViewById(R.id.game_name)
            private val subtitleText: TextView = view.findViewById(R.id.game_subtitle)
            private val shareButton: View = view.findViewById(R.id.btn_share)
            private val importedIcon: View = view.findViewById(R.id.iv_imported)

            fun bind(game: GameEntity) {
                nameText.text = game.name
                // Shows the last played time when it is set, otherwise the creation time. Both are
                // epoch milliseconds, as expected by Date(Long).
                subtitleText.text = formatDate(game.lastPlayedAt ?: game.createdAt)
                val config = TemplateConfig.fromJson(game.configJson)
                // The imported icon appears only when the parsed config has a non-blank
                // visibilityJson; an unparseable config hides it.
                importedIcon.isVisible = !config?.visibilityJson.isNullOrBlank()

                itemView.setOnClickListener { onPlay(game) }
                shareButton.setOnClickListener { onShare(game) }
                // Evaluated at bind time, so the long-press menu reflects the config as it was
                // when the row was bound.
                val playable = canPlayDirectly(config)
                itemView.setOnLongClickListener {
                    val context = itemView.context
                    val popup = PopupMenu(context, itemView)
                    // Menu item ids: 1 = rename, 2 = delete, 3 = play directly
                    if (playable) {
                        popup.menu.add(0, 3, 0, context.getString(R.string.menu_play_directly))
                    }
                    popup.menu.add(0, 1, 0, context.getString(R.string.menu_rename))
                    popup.menu.add(0, 2, 0, context.getString(R.string.menu_delete))
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            1 -> {
                                onRename(game)
                                true
                            }
                            2 -> {
                                onDelete(game)
                                true
                            }
                            3 -> {
                                onPlayDirectly(game)
                                true
                            }
                            else -> false
                        }
                    }
                    popup.show()
                    // Returning true consumes the long click, so the row's normal click handler
                    // does not also fire.
                    true
                }
            }

            private fun formatDate(timestamp: Long): String {
                // Formats as day/month/year with 24-hour time, creating a new formatter on every
                // call.
                return SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(timestamp))
            }
        }
    }
}
