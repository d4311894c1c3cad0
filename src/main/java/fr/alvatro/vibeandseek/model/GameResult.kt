/*
 * Holds the outcome of a game together with its timing, token and guess counts, distance
 * statistics in meters, and the map geometry needed to show the game afterwards.
 */
package fr.alvatro.vibeandseek.model

import com.google.android.gms.maps.model.LatLng

/**
 * As a data class, two results are equal only when every field matches, including each coordinate
 * list.
 */
data class GameResult(
    val won: Boolean,
    val timeTaken: Long,
    val totalDistanceMeters: Float,
    val guessCount: Int,
    val tokensUsed: Int,
    val maxTokens: Int,
    val closestDistanceMeters: Float,
    val averageDistanceMeters: Float,
    val firstGuessDistanceMeters: Float?,
    val lastGuessDistanceMeters: Float?,
    val zoneScannedPercent: Float,
    val locationHistory: List<LatLng>,
    val checkMarkers: List<CheckMarkerInfo>,
    val treasureLocation: LatLng,
    val playAreaVertices: List<LatLng>,
    val exclusionZones: List<List<LatLng>>,
    val treasureRadius: Float,
    val hapticsRadius: Float
)
