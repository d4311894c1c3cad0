/*
 * Deletes the zone being edited from the repository by editingId, then pops the editor off the
 * navigation back stack.
 */
package fr.alvatro.vibeandseek

import androidx.navigation.fragment.findNavController

// ─────────────────────────────────────────────
//  ACTIONS
// ─────────────────────────────────────────────

internal suspend fun PlayAreaEditorFragment.deleteZone() {
    repository.deleteById(editingId)
    findNavController().popBackStack()
}
