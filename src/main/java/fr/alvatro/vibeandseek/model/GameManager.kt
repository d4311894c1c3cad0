package fr.alvatro.vibeandseek.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GameManager {

    /**
     * Null until startNewGame places a treasure; getDistance returns null until then.
     */
    private val _treasureLocation = MutableStateFlow<Location?>(null)

    private val _polygonVertices = MutableStateFlow<List<LatLng>>(emptyList())

    private val _exclusionZones = MutableStateFlow<List<List<LatLng>>>(emptyList())

    private var startTime: Long = 0
    var maxTokens: Int = 0
    var currentTokens: Int = 0
    var treasureHapticsRadius: Float = DEFAULT_TREASURE_HAPTICS_RADIUS  // en mètres
    var treasureRadius: Float = DEFAULT_TREASURE_RADIUS  // en mètres

    val treasureLocation: StateFlow<Location?> = _treasureLocation.asStateFlow()
    val polygonVertices: StateFlow<List<LatLng>> = _polygonVertices.asStateFlow()
    val exclusionZones: StateFlow<List<List<LatLng>>> = _exclusionZones.asStateFlow()

    var totalDistance: Float = 0f
        private set
    var guessCount: Int = 0
        private set
    
    // Historique des positions GPS pour calculer la zone explorée
    val locationHistory = mutableListOf<LatLng>()
    
    // Stats de distance pour résumé de jeu
    var minDistance: Float = Float.MAX_VALUE
        private set
    var distanceSum: Float = 0f   // somme accumulée des distances
        private set
    var distanceSamples: Int = 0  // nombre d'échantillons
        private set
    var firstGuessDistance: Float? = null
        private set
    var lastGuessDistance: Float? = null
        private set
    private var lastLocation: Location? = null

    // ID de la partie chargée
    var loadedGameId: Long? = null

    // ── Paramètres de l'algorithme de feedback ──
    var algoLoopDuration: Long = 3000L
    var moveThreshold: Float = 2f
    var intensityMinPercent: Int = 15
    var intensityMaxPercent: Int = 50

    // ── Configuration de la condition de victoire ─────────────────────
    var victoryConfig: VictoryConfig = VictoryConfig()

    // ── Options d'affichage ───────────────
    var showDistanceText: Boolean = true
    var showIntensityText: Boolean = true
    var showMarkerDistance: Boolean = true

    // ── Nom de la zone de jeu ──────
    var playAreaName: String = ""

    var manualTreasure: Boolean = false
    var showPlayerHapticsArea: Boolean = false
    var showLegendPlayerHapticsArea: Boolean = false
    var showTreasureMarker: Boolean = false

    fun startNewGame(
        polygonVertices: List<LatLng>,
        exclusionZones: List<List<LatLng>>,
        treasureHapticsRadius: Float,
        treasureRadius: Float,
        maxTokens: Int,
        treasureLocation: LatLng?
    ) {
        this.treasureHapticsRadius = treasureHapticsRadius
        this.treasureRadius = treasureRadius
        _polygonVertices.value = polygonVertices
        _exclusionZones.value = exclusionZones

        if (treasureLocation != null) {
            val fixedLocation = Location("")
            fixedLocation.latitude = treasureLocation.latitude
            fixedLocation.longitude = treasureLocation.longitude
            _treasureLocation.value = fixedLocation
        } else {
            _treasureLocation.value = generateRandomLocationInPolygon(polygonVertices, exclusionZones)
        }
        // Set after the treasure is placed, so time spent sampling is not counted as game time.
        startTime = System.currentTimeMillis()
        this.maxTokens = maxTokens
        currentTokens = maxTokens

        totalDistance = 0f
        guessCount = 0
        locationHistory.clear()
        minDistance = Float.MAX_VALUE
        distanceSum = 0f
        distanceSamples = 0
        firstGuessDistance = null
        lastGuessDistance = null
        // Cleared so the first fix of a new game adds no distance from the previous game's last
        // position.
        lastLocation = null
    }
    
    // Appeler chaque fois que la position GPS est mise à jour
    fun onLocationUpdated(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        locationHistory.add(latLng)

        // Calculer la distance parcourue depuis la dernière position
        lastLocation?.let {
            // The first fix only seeds lastLocation; distance accumulates from the second fix on.
            totalDistance += location.distanceTo(it)
        }
        lastLocation = location

        // Mettre à jour les stats de distance
        getDistance(location)?.let { dist ->
            distanceSum += dist
            distanceSamples++
            if (dist < minDistance) minDistance = dist
        }
    }
    
    // Appeler chaque fois qu'une devinette est faite
    fun onGuessMade(location: Location) {
        guessCount++
        val dist = getDistance(location) ?: 0f
        // Only the first guess after startNewGame sets this; later guesses only update
        // lastGuessDistance.
        if (firstGuessDistance == null) firstGuessDistance = dist
        lastGuessDistance = dist
    }

    fun decrementToken() {
        // Not clamped: this goes below zero if called with no tokens left.
        currentTokens--
    }

    // Time since start
    fun getGameTime(): Long {
        // Before startNewGame, startTime is 0, so this returns the raw clock.
        return System.currentTimeMillis() - startTime
    }

    // --- Helpers de calcul de distance ---

    fun getDistance(currentLocation: Location): Float? {
        return _treasureLocation.value?.distanceTo(currentLocation)
    }

    /**
     * Distance effective intégrant la précision GPS et le rayon du trésor.
     *
     * effective = max(0, distance_brute − accuracy_GPS − rayon_trésor)
     */
    fun getEffectiveDistance(distance: Float, currentLocation: Location): Float {
        // Example: 50 m raw, 15 m accuracy and a 10 m radius give 25 m; 20 m raw gives 0.
        return (distance - currentLocation.accuracy - treasureRadius).coerceAtLeast(0f)
    }

    /**
     * Construit un GameResult à partir de l'état courant du GameManager.
     */
    fun buildGameResult(won: Boolean, checkMarkers: List<CheckMarkerInfo> = emptyList()): GameResult {
        val treasure = _treasureLocation.value
        return GameResult(
            won = won,
            timeTaken = getGameTime(),
            totalDistanceMeters = totalDistance,
            guessCount = guessCount,
            tokensUsed = maxTokens - currentTokens,
            maxTokens = maxTokens,
            closestDistanceMeters = if (minDistance == Float.MAX_VALUE) 0f else minDistance,
            averageDistanceMeters = if (distanceSamples > 0) distanceSum / distanceSamples else 0f,
            firstGuessDistanceMeters = firstGuessDistance,
            lastGuessDistanceMeters = lastGuessDistance,
            zoneScannedPercent = calculateScannedPercent(),
            locationHistory = locationHistory.toList(),
            checkMarkers = checkMarkers,
            treasureLocation = LatLng(
                (treasure ?: Location("")).latitude,
                (treasure ?: Location("")).longitude
            ),
            playAreaVertices = _polygonVertices.value,
            exclusionZones = _exclusionZones.value,
            treasureRadius = treasureRadius,
            hapticsRadius = treasureHapticsRadius
        )
    }

    private fun calculateScannedPercent(): Float {
        val polygon = _polygonVertices.value
        // A polygon with fewer than 3 vertices, or no recorded fixes, gives 0%.
        if (polygon.size < 3 || locationHistory.isEmpty()) return 0f

        val minLat = polygon.minOf { it.latitude }
        val maxLat = polygon.maxOf { it.latitude }
        val minLng = polygon.minOf { it.longitude }
        val maxLng = polygon.maxOf { it.longitude }

        // 1 mètre ≈ 1/111320 degrés de latitude ; pas = rayon sonore / 3
        val stepDeg = (treasureHapticsRadius / 111_320.0) / GRID_CELL_DIVISOR
        var totalCells = 0
        var clickedCells = 0

        var lat = minLat
        while (lat <= maxLat) {
            var lng = minLng
            while (lng <= maxLng) {
                val cell = LatLng(lat, lng)
                if (isLocationInPolygonWithExclusions(cell, polygon, _exclusionZones.value)) {
                    totalCells++
                    if (locationHistory.any { haversineDistance(cell, it) <= treasureHapticsRadius }) {
                        clickedCells++
                    }
                }
                lng += stepDeg
            }
            lat += stepDeg
        }

        return if (totalCells == 0) 0f else (clickedCells.toFloat() / totalCells) * 100f
    }

    private fun haversineDistance(p1: LatLng, p2: LatLng): Float {
        val earthRadius = 6_371_000.0 // mètres
        val dLat = Math.toRadians(p2.latitude - p1.latitude)
        val dLng = Math.toRadians(p2.longitude - p1.longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(p1.latitude)) * cos(Math.toRadians(p2.latitude)) *
                sin(dLng / 2) * sin(dLng / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return (earthRadius * c).toFloat()
    }

    private fun generateRandomLocationInPolygon(polygon: List<LatLng>, exclusions: List<List<LatLng>>): Location? {
        val minLat = polygon.minOf { it.latitude }
        val maxLat = polygon.maxOf { it.latitude }
        val minLng = polygon.minOf { it.longitude }
        val maxLng = polygon.maxOf { it.longitude }

        var candidate: LatLng
        var tries = 0
        // Rejection sampling inside the bounding box until a point lands in the polygon and
        // outside every exclusion. minOf/maxOf throw on an empty polygon. After 10,000 misses
        // (exclusions covering the area, or an area of zero size) no treasure is placed.
        do {
            if (tries++ == MAX_SAMPLING_MISSES) return null
            candidate = LatLng(
                Random.nextDouble() * (maxLat - minLat) + minLat,
                Random.nextDouble() * (maxLng - minLng) + minLng
            )
        } while (!isLocationInPolygonWithExclusions(candidate, polygon, exclusions))

        val randomLocation = Location("")
        randomLocation.latitude = candidate.latitude
        randomLocation.longitude = candidate.longitude
        return randomLocation
    }

    fun isLocationInPolygonWithExclusions(
        location: LatLng,
        polygon: List<LatLng>,
        exclusions: List<List<LatLng>>
    ): Boolean {
        if (!isLocationInPolygon(location, polygon)) return false
        for (exclusion in exclusions) {
            // Exclusions with fewer than 3 vertices are ignored.
            if (exclusion.size >= 3 && isLocationInPolygon(location, exclusion)) {
                return false
            }
        }
        return true
    }

    // Ray Casting Algorithm
    fun isLocationInPolygon(location: LatLng, polygon: List<LatLng>): Boolean {
        var result = false
        // j starts at the last vertex so the closing edge (last to first) is tested; an empty
        // polygon returns false.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            // Crossing test with longitude as x and latitude as y; the test requires the two
            // longitudes to differ, so the division never has a zero denominator.
            if ((polygon[i].longitude > location.longitude) != (polygon[j].longitude > location.longitude) &&
                (location.latitude < (polygon[j].latitude - polygon[i].latitude) * (location.longitude - polygon[i].longitude) / (polygon[j].longitude - polygon[i].longitude) + polygon[i].latitude)
            ) {
                result = !result
            }
            j = i
        }
        return result
    }

    companion object {
        const val DEFAULT_MAX_TOKENS = 5

        /** Misses after which sampling a random point inside a zone gives up. */
        const val MAX_SAMPLING_MISSES = 10_000

        /** Rayon par défaut de la zone sonore du trésor (mètres). */
        const val DEFAULT_TREASURE_HAPTICS_RADIUS = 200f

        /** Rayon par défaut de la zone du trésor (mètres). */
        const val DEFAULT_TREASURE_RADIUS = 10f

        /** Diviseur de rayon pour la taille de pas de la grille. */
        private const val GRID_CELL_DIVISOR = 3.0f

        /**
         * Every caller of getInstance shares this one object and its state.
         */
        @JvmField val instance = GameManager()
        fun getInstance(): GameManager = instance
    }

}
