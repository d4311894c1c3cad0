/*
 * Lets the user set access for four steps of a game config (display, zone, victory, treasure)
 * using a pair of visible/locked switches per step, then export it. The config arrives as JSON in
 * the "configJson" argument and is parsed once in onViewCreated. The export button reads all eight
 * switches, builds a StepVisibility from four FieldAccess values and copies the config with only
 * visibilityJson replaced. The result goes to GameConfigUtils.encryptAndShare, and a toast reports
 * success, or failure when parsing gave null.
 */
package fr.alvatro.vibeandseek

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import com.google.android.material.switchmaterial.SwitchMaterial

import fr.alvatro.vibeandseek.model.FieldAccess
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig
import fr.alvatro.vibeandseek.utils.GameConfigUtils

class ShareFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to an empty string, so fromJson is still called; a null
        // result is only acted on when export is pressed.
        val configJson = arguments?.getString("configJson", "") ?: ""
        val originalConfig = TemplateConfig.fromJson(configJson)

        // Boutons switches
        val switchDisplayVisible = view.findViewById<SwitchMaterial>(R.id.switch_display_visible)
        val switchDisplayLocked = view.findViewById<SwitchMaterial>(R.id.switch_display_locked)
        val switchZoneVisible = view.findViewById<SwitchMaterial>(R.id.switch_zone_visible)
        val switchZoneLocked = view.findViewById<SwitchMaterial>(R.id.switch_zone_locked)
        val switchVictoryVisible = view.findViewById<SwitchMaterial>(R.id.switch_victory_visible)
        val switchVictoryLocked = view.findViewById<SwitchMaterial>(R.id.switch_victory_locked)
        val switchTreasureVisible = view.findViewById<SwitchMaterial>(R.id.switch_treasure_visible)
        val switchTreasureLocked = view.findViewById<SwitchMaterial>(R.id.switch_treasure_locked)

        view.findViewById<View>(R.id.btn_export_game).setOnClickListener {
            // Applique les modifications utilisateur
            if (originalConfig != null) {
                // Each FieldAccess takes the step's visible switch first and its locked switch
                // second, read at click time rather than during setup.
                val displayAccess = FieldAccess(switchDisplayVisible.isChecked, switchDisplayLocked.isChecked)
                val zoneAccess = FieldAccess(switchZoneVisible.isChecked, switchZoneLocked.isChecked)
                val victoryAccess = FieldAccess(switchVictoryVisible.isChecked, switchVictoryLocked.isChecked)
                val treasureAccess = FieldAccess(switchTreasureVisible.isChecked, switchTreasureLocked.isChecked)
                val newStepVisibility = StepVisibility(displayAccess, zoneAccess, victoryAccess, treasureAccess)
                val newConfig = originalConfig.copy(visibilityJson = newStepVisibility.toJson())
                GameConfigUtils.encryptAndShare(requireContext(), newConfig)
                // The success toast is shown as soon as encryptAndShare returns, without checking
                // any result from it.
                Toast.makeText(requireContext(), R.string.export_success, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), R.string.import_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
