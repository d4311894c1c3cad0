/*
 * Pairs a map position with a distance; GameManager.buildGameResult copies a list of these into
 * its result.
 */
package fr.alvatro.vibeandseek.model

import com.google.android.gms.maps.model.LatLng

data class CheckMarkerInfo(
    val position: LatLng,
    val distance: Float
)
