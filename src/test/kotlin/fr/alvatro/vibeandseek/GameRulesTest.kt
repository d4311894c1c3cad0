/*
 * Checks the game rules by driving GameService through a started AppHarness and by calling
 * GameManager directly. The companion helpers turn metre offsets into LatLng points and Location
 * fixes, with the treasure at 0,0 in most games. Each test builds its own game through startGame
 * or startNewGame. The tests cover effective distance, token checks, the end-of-game result, the
 * scanned share of a zone, point-in-polygon tests and victory media defaults. They also cover the
 * location service's single GPS request and its release on destroy.
 */
package fr.alvatro.vibeandseek

import android.location.Location
import android.location.LocationManager
import com.google.android.gms.maps.model.LatLng
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.model.LocationService
import fr.alvatro.vibeandseek.model.MediaType
import fr.alvatro.vibeandseek.model.VictoryConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules under a game: GameService's distances and tokens, GameManager's stats and geometry.
 * Positions are metres east (x) and north (y) of 0,0 on the equator; the treasure is at 0,0.
 */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    @Test
    fun fixesGiveTheEffectiveDistanceOnlyDuringAGame() {
        val h = AppHarness().start()
        val service = h.gameService
        // A fix sent before any game leaves the state Idle and records nothing in the history.
        service.onLocationUpdated(fix(80.0))
        assertEquals(GameState.Idle, service.gameState.value)
        assertTrue(service.gameManager.locationHistory.isEmpty())
        service.startGame(ZONE, emptyList(), 200f, 10f, 3, m(0.0))
        service.onLocationUpdated(fix(80.0, accuracy = 5f))
        service.onLocationUpdated(fix(40.0, accuracy = 25f))
        val playing = service.gameState.value as GameState.Playing
        // The effective distance is the raw distance minus the fix accuracy minus 10: 40 - 25 - 10
        // = 5. The previous distance keeps the earlier fix: 80 - 5 - 10 = 65.
        assertEquals(40f - 25f - 10f, playing.distance!!, 0.1f)
        assertEquals(80f - 5f - 10f, playing.previousDistance!!, 0.1f)
        service.onLocationUpdated(fix(15.0, accuracy = 10f))
        // 15 - 10 - 10 = -5 is reported as 0, so the distance is floored at zero.
        assertEquals(0f, (service.gameState.value as GameState.Playing).distance!!, 0f)
        h.stop()
    }

    @Test
    fun eachCheckSpendsATokenAndFindingWithTheLastTokenWins() {
        val h = AppHarness().start()
        val service = h.gameService
        service.startGame(ZONE, emptyList(), 200f, 10f, 2, m(0.0))
        // At 11 m the check misses and spends one of the 2 tokens, and the check distance is
        // recorded. At 9 m it finds, so the finding distance lies between them.
        service.checkTreasure(fix(11.0))
        val missed = service.gameState.value as GameState.Playing
        assertEquals(1, missed.tokensRemaining)
        assertEquals(11f, missed.lastCheckDistance!!, 0.1f)
        service.checkTreasure(fix(9.0))
        val won = (service.gameState.value as GameState.Finished).result
        assertTrue(won.won)
        assertEquals(2, won.tokensUsed)
        // A check after the game has finished leaves the token count at 0 and does not push it
        // lower.
        service.checkTreasure(fix(0.0))
        assertEquals(0, service.gameManager.currentTokens)

        // With a single token, one miss ends the game as GameOver with won false.
        service.startGame(ZONE, emptyList(), 200f, 10f, 1, m(0.0))
        service.checkTreasure(fix(50.0))
        assertFalse((service.gameState.value as GameState.GameOver).result.won)
        h.stop()
    }

    @Test
    fun guessDistancesAndResultBuilding() {
        val gm = GameManager()
        gm.startNewGame(ZONE, emptyList(), 200f, 10f, 5, m(0.0))
        // Before any fix or guess, closest and average are 0 and the first guess is null.
        val empty = gm.buildGameResult(false)
        assertEquals(0f, empty.closestDistanceMeters, 0f)
        assertEquals(0f, empty.averageDistanceMeters, 0f)
        assertNull(empty.firstGuessDistanceMeters)

        // The path 100 → 40 → 70 gives a total of 60 + 30 = 90, a closest distance of 40 and an
        // average of 70.
        for (x in listOf(100.0, 40.0, 70.0)) gm.onLocationUpdated(fix(x))
        for (x in listOf(100.0, 40.0, 20.0)) {
            // The token is spent apart from the guess, so tokensUsed counts the decrements and
            // guessCount counts the onGuessMade calls.
            gm.decrementToken()
            gm.onGuessMade(fix(x))
        }
        val result = gm.buildGameResult(true)
        assertEquals(100f, result.firstGuessDistanceMeters!!, 0.1f)
        assertEquals(20f, result.lastGuessDistanceMeters!!, 0.1f)
        assertEquals(3, result.guessCount)
        assertEquals(3, result.tokensUsed)
        assertEquals(60f + 30f, result.totalDistanceMeters, 0.1f)
        assertEquals(40f, result.closestDistanceMeters, 0.1f)
        assertEquals((100f + 40f + 70f) / 3, result.averageDistanceMeters, 0.1f)
        assertEquals(listOf(m(100.0), m(40.0), m(70.0)), result.locationHistory)
        assertEquals(m(0.0), result.treasureLocation)

        // A new game starts afresh: its first fix adds no distance from the last game's.
        gm.startNewGame(ZONE, emptyList(), 200f, 10f, 5, m(0.0))
        // A single fix in the new game adds no walked distance.
        gm.onLocationUpdated(fix(150.0))
        gm.onGuessMade(fix(150.0))
        val next = gm.buildGameResult(false)
        assertEquals(0f, next.totalDistanceMeters, 0f)
        assertEquals(150f, next.firstGuessDistanceMeters!!, 0.1f)
        assertEquals(1, next.guessCount)
    }

    @Test
    fun scannedPercentOnASmallSquare() {
        // 80 m x 20 m, haptics radius 30 m (grid step 10 m): a fix at 15,10 reaches the cells x <= 40.
        val zone = listOf(m(0.0), m(80.0), m(80.0, 20.0), m(0.0, 20.0))
        val gm = GameManager()
        gm.startNewGame(zone, emptyList(), 30f, 5f, 3, m(10.0, 10.0))
        // With no fix yet, nothing is scanned.
        assertEquals(0f, gm.buildGameResult(false).zoneScannedPercent, 0f)
        gm.onLocationUpdated(fix(15.0, 10.0))
        val partly = gm.buildGameResult(false).zoneScannedPercent
        // The bounds are loose because the exact share depends on how cells are counted on the
        // grid.
        assertTrue("$partly", partly > 40f && partly < 75f)
        // With the east part excluded, every cell left to scan was reached.
        val east = listOf(m(45.0, -10.0), m(90.0, -10.0), m(90.0, 30.0), m(45.0, 30.0))
        // The exclusion covers x ≥ 45, so only cells within reach of the fix are left to scan.
        gm.startNewGame(zone, listOf(east), 30f, 5f, 3, m(10.0, 10.0))
        gm.onLocationUpdated(fix(15.0, 10.0))
        assertEquals(100f, gm.buildGameResult(false).zoneScannedPercent, 0.01f)
    }

    @Test
    fun pointInPolygonWithExclusionsAndTheClosingEdge() {
        val gm = GameManager()
        val zone = listOf(m(0.0), m(100.0), m(100.0, 100.0), m(0.0, 100.0))
        val hole = listOf(m(10.0, 10.0), m(20.0, 10.0), m(20.0, 20.0), m(10.0, 20.0))
        assertTrue(gm.isLocationInPolygonWithExclusions(m(50.0, 50.0), zone, listOf(hole)))
        assertFalse(gm.isLocationInPolygonWithExclusions(m(15.0, 15.0), zone, listOf(hole)))
        assertFalse(gm.isLocationInPolygonWithExclusions(m(150.0, 50.0), zone, listOf(hole)))
        // An exclusion of two vertices encloses nothing, so 15,15 counts as inside the zone.
        assertTrue(gm.isLocationInPolygonWithExclusions(m(15.0, 15.0), zone, listOf(hole.take(2))))
        // An empty polygon contains no point.
        assertFalse(gm.isLocationInPolygon(m(1.0, 1.0), emptyList()))
        // The left side of this triangle is its closing edge (last vertex back to the first).
        val triangle = listOf(m(0.0), m(10.0), m(5.0, 10.0))
        // The triangle is (0,0), (10,0), (5,10). Its left edge is x = y/2 and its right edge is x
        // = 10 − y/2. At y = 3, x = 2 > 1.5 is inside. At y = 4, x = 1 < 2 is outside. At y = 8, x
        // = 8 > 6 is outside.
        assertTrue(gm.isLocationInPolygon(m(3.0, 2.0), triangle))
        assertTrue(gm.isLocationInPolygon(m(2.0, 3.0), triangle))
        assertFalse(gm.isLocationInPolygon(m(1.0, 4.0), triangle))
        assertFalse(gm.isLocationInPolygon(m(8.0, 8.0), triangle))
        // A random treasure in a zone that an exclusion covers whole: none is placed, no endless search.
        gm.startNewGame(hole, listOf(zone), 30f, 5f, 3, null)
        assertNull(gm.treasureLocation.value)
    }

    @Test
    fun victoryMediaDefaultsWhenNoneIsConfigured() {
        val music = VictoryConfig.DEFAULT_MUSIC_URL
        // withDefaults fills an empty music or media URL with its default and keeps non-empty
        // values as given.
        assertEquals(VictoryConfig(music, VictoryConfig.DEFAULT_MEDIA_URL, MediaType.IMAGE), VictoryConfig().withDefaults())
        assertEquals(VictoryConfig(music, "clip.mp4", MediaType.VIDEO), VictoryConfig("", "clip.mp4", MediaType.VIDEO).withDefaults())
        assertEquals("song.mp3", VictoryConfig(musicUrl = "song.mp3").withDefaults().musicUrl)
    }

    @Test
    fun locationServiceKeepsOneRequestAndReleasesItAtDestroy() {
        val h = AppHarness()
        // Counts the GPS location requests that Robolectric's LocationManager shadow currently
        // holds.
        val requests = { shadowOf(h.app.getSystemService(LocationManager::class.java)).getLocationRequests(LocationManager.GPS_PROVIDER).size }
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected, so a crash on a background thread
        // fails the test at the final assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // A start command (as a sticky restart) before start(), then start(), then another one.
            val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
            Thread.sleep(300)
            controller.get().start(1000)
            controller.startCommand(0, 2)
            AppHarness.waitFor { requests() > 0 }
            Thread.sleep(300)
            // After two start commands and start(), only one request is registered.
            assertEquals(1, requests())
            h.sendFix(0.5, 0.5)
            AppHarness.waitFor { controller.get().location.value?.latitude == 0.5 }
            controller.destroy()
            // Destroying the service removes its request.
            AppHarness.waitFor { requests() == 0 }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // The previous handler is restored so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    private companion object {
        const val DEG = 111_320.0

        /**
         * Converts metres to degrees, with y as latitude and x as longitude. The same DEG serves
         * both axes because the points lie on the equator.
         */
        fun m(x: Double, y: Double = 0.0) = LatLng(y / DEG, x / DEG)

        /**
         * A 400 m square centred on the treasure.
         */
        val ZONE = listOf(m(-200.0, -200.0), m(200.0, -200.0), m(200.0, 200.0), m(-200.0, 200.0))

        /**
         * The accuracy defaults to 0, so only the fixed 10 is subtracted from the distance.
         */
        fun fix(x: Double, y: Double = 0.0, accuracy: Float = 0f) = Location("test").apply {
            latitude = y / DEG
            longitude = x / DEG
            this.accuracy = accuracy
        }
    }
}
