/*
 * Runs the first step of game setup, covering victory media, display switches and the token count,
 * and stores the choices in the shared GameManager singleton before moving on to step 2. If a
 * "configJson" argument parses as a TemplateConfig, onCreate copies that template into GameManager
 * and starts a new game before any view exists. onViewCreated then fills the widgets from
 * GameManager, so onCreate must run first. FieldAccess flags from the template lock or hide
 * sections. The next button writes the widget state back to GameManager and passes both JSON
 * strings forward.
 */
package fr.alvatro.vibeandseek

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.switchmaterial.SwitchMaterial
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.FieldAccess
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.MediaType
import fr.alvatro.vibeandseek.model.TemplateConfig
import fr.alvatro.vibeandseek.model.VictoryConfig

class Step1VictoryFragment : Fragment() {

    private lateinit var musicUrlInput: EditText
    private lateinit var mediaUrlInput: EditText
    private lateinit var mediaTypeGroup: RadioGroup
    private lateinit var showDistanceSwitch: SwitchMaterial
    private lateinit var showIntensitySwitch: SwitchMaterial
    private lateinit var showMarkerDistanceSwitch: SwitchMaterial
    private lateinit var showPlayerHapticsAreaSwitch: SwitchMaterial
    private lateinit var showTreasureMarkerSwitch: SwitchMaterial
    private lateinit var maxTokensInput: EditText

    /**
     * Any value other than 0 keeps the maxTokens already held by GameManager instead of resetting
     * it in onViewCreated.
     */
    private var mode = 0
    private var configJson: String = ""
    private var visibilityJson: String = ""
    /**
     * These FieldAccess() defaults stay in place when no template is given or the template fails
     * to parse, so the lock and visibility checks then follow whatever those defaults hold.
     */
    private var displayFieldAccess = FieldAccess()
    private var victoryFieldAccess = FieldAccess()
    private var treasurePlacementFieldAccess = FieldAccess()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to mode 0, an empty configJson and gameId -1.
        mode = arguments?.getInt("mode", 0) ?: 0
        configJson = arguments?.getString("configJson", "") ?: ""
        val gameId: Long = arguments?.getLong("gameId", -1L) ?: -1L
        
        // A non-blank configJson that TemplateConfig.fromJson cannot parse changes nothing, not
        // even loadedGameId, because the else-branch runs only for a blank string.
        if (configJson.isNotBlank()) {
            TemplateConfig.fromJson(configJson)?.let { config ->
                val visibility = config.stepVisibility
                victoryFieldAccess = visibility.victoryConfig
                displayFieldAccess = visibility.displaySettings
                treasurePlacementFieldAccess = visibility.treasurePlacement
                visibilityJson = config.visibilityJson
                
                GameManager.instance.victoryConfig = VictoryConfig(
                    musicUrl = config.musicUrl,
                    mediaUrl = config.mediaUrl,
                    mediaType = try { MediaType.valueOf(config.mediaType) } catch (e: Exception) { MediaType.NONE }
                )
                GameManager.instance.showDistanceText = config.showDistanceText
                GameManager.instance.showIntensityText = config.showIntensityText
                GameManager.instance.showMarkerDistance = config.showMarkerDistance
                GameManager.instance.showPlayerHapticsArea = config.showPlayerHapticsArea
                GameManager.instance.showTreasureMarker = config.showTreasureMarker
                GameManager.instance.maxTokens = config.maxTokens
                GameManager.instance.manualTreasure = config.manualTreasure
                GameManager.instance.playAreaName = config.playAreaName
                // This is stored even when it is -1, unlike the else-branch below, which requires
                // a positive id.
                GameManager.instance.loadedGameId = gameId
                
                val treasure = config.treasurePosition
                // The template's stored vertices and exclusion zones are converted to lists and
                // then mapped to Maps LatLng objects for startNewGame.
                val verticesList = PolygonVerticesConverter.toList(config.polygonVertices)
                val exclusionsList = PolygonVerticesConverter.exclusionZonesToList(config.exclusionZones)
                
                // The flags above are set before the game starts. maxTokens is both assigned as a
                // property and passed here as an argument.
                GameManager.instance.startNewGame(
                    polygonVertices = verticesList.map { LatLng(it.latitude, it.longitude) },
                    exclusionZones = exclusionsList.map { zone -> zone.map { LatLng(it.latitude, it.longitude) } },
                    treasureHapticsRadius = config.treasureHapticsRadius.toFloat(),
                    treasureRadius = config.treasureRadius.toFloat(),
                    maxTokens = config.maxTokens,
                    treasureLocation = treasure
                )
            }
        } else if (gameId > 0) {
            // Without a template, only a positive game id is recorded and every other GameManager
            // value is left as it was.
            GameManager.instance.loadedGameId = gameId
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_step1_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        musicUrlInput = view.findViewById(R.id.music_url_input)
        mediaUrlInput = view.findViewById(R.id.media_url_input)
        mediaTypeGroup = view.findViewById(R.id.media_type_group)
        showDistanceSwitch = view.findViewById(R.id.switch_show_distance)
        showIntensitySwitch = view.findViewById(R.id.switch_show_intensity)
        showMarkerDistanceSwitch = view.findViewById(R.id.switch_show_marker_distance)
        showPlayerHapticsAreaSwitch = view.findViewById(R.id.switch_show_player_haptics_area)
        showTreasureMarkerSwitch = view.findViewById(R.id.switch_show_treasure_marker)
        maxTokensInput = view.findViewById(R.id.max_tokens_input)

        val victorySection = view.findViewById<LinearLayout>(R.id.victory_section)
        val displaySection = view.findViewById<LinearLayout>(R.id.display_section)
        val attemptsSection = view.findViewById<LinearLayout>(R.id.attempts_section)

        val gm = GameManager.instance

        // In mode 0 the default overwrites any maxTokens the template loaded in onCreate, before
        // the input field is filled.
        if (mode == 0) {
            gm.maxTokens = GameManager.DEFAULT_MAX_TOKENS
        }

        // This must follow the findViewById calls, because applyValues writes to the lateinit
        // widget fields.
        applyValues(gm)

        // Apply FieldAccess
        if (victoryFieldAccess.locked) {
            // Locking only disables the inputs. Their current contents are still read and saved by
            // the next button.
            musicUrlInput.isEnabled = false
            mediaUrlInput.isEnabled = false
            for (i in 0 until mediaTypeGroup.childCount) mediaTypeGroup.getChildAt(i).isEnabled = false
        }
        if (displayFieldAccess.locked) {
            showDistanceSwitch.isEnabled = false
            showIntensitySwitch.isEnabled = false
            showMarkerDistanceSwitch.isEnabled = false
            showPlayerHapticsAreaSwitch.isEnabled = false
            showTreasureMarkerSwitch.isEnabled = false
            maxTokensInput.isEnabled = false
        }
        // The display flag also hides the attempts section, which holds the max tokens input.
        // Hidden widgets are still read when the user presses next.
        if (!displayFieldAccess.visible) {
            displaySection.visibility = View.GONE
            attemptsSection.visibility = View.GONE
        }
        if (!victoryFieldAccess.visible) victorySection.visibility = View.GONE
        
        view.findViewById<View>(R.id.btn_next_step1).setOnClickListener {
            val music = musicUrlInput.text.toString().trim()
            val media = mediaUrlInput.text.toString().trim()
            val type = when (mediaTypeGroup.checkedRadioButtonId) {
                R.id.radio_media_image -> MediaType.IMAGE
                R.id.radio_media_video -> MediaType.VIDEO
                else -> MediaType.NONE
            }
            // An empty or non-numeric entry such as "abc" gives DEFAULT_MAX_TOKENS. A signed entry
            // such as "-3" parses to -3 and is kept.
            val tokens = maxTokensInput.text.toString().toIntOrNull() ?: GameManager.DEFAULT_MAX_TOKENS

            // The arguments are positional: music URL, media URL, media type.
            gm.victoryConfig = VictoryConfig(music, media, type)
            gm.showDistanceText = showDistanceSwitch.isChecked
            gm.showIntensityText = showIntensitySwitch.isChecked
            gm.showMarkerDistance = showMarkerDistanceSwitch.isChecked
            gm.showPlayerHapticsArea = showPlayerHapticsAreaSwitch.isChecked
            gm.showTreasureMarker = showTreasureMarkerSwitch.isChecked
            gm.maxTokens = tokens

            // Only the template strings travel in the bundle. The values chosen on this screen
            // reach later steps through GameManager.
            val bundle = Bundle().apply {
                putString("configJson", configJson)
                putString("visibilityJson", visibilityJson)
            }
            findNavController().navigate(R.id.action_step1VictoryFragment_to_step2Fragment, bundle)
        }
    }

    private fun applyValues(gm: GameManager) {
        // Blank URLs are skipped, so they never overwrite text already present in the field.
        gm.victoryConfig.let {
            if (it.musicUrl.isNotBlank()) musicUrlInput.setText(it.musicUrl)
            if (it.mediaUrl.isNotBlank()) mediaUrlInput.setText(it.mediaUrl)
            // The three branches cover IMAGE, VIDEO and NONE, so one radio button always ends up
            // checked.
            when (it.mediaType) {
                MediaType.IMAGE -> mediaTypeGroup.check(R.id.radio_media_image)
                MediaType.VIDEO -> mediaTypeGroup.check(R.id.radio_media_video)
                MediaType.NONE -> mediaTypeGroup.check(R.id.radio_media_none)
            }
        }
        showDistanceSwitch.isChecked = gm.showDistanceText
        showIntensitySwitch.isChecked = gm.showIntensityText
        showMarkerDistanceSwitch.isChecked = gm.showMarkerDistance
        showPlayerHapticsAreaSwitch.isChecked = gm.showPlayerHapticsArea
        showTreasureMarkerSwitch.isChecked = gm.showTreasureMarker
        // The count is written as decimal text, which the next button reads back with toIntOrNull.
        maxTokensInput.setText(gm.maxTokens.toString())
    }


}
