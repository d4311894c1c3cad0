/*
 * Checks the data rules under Home and sharing without any screen. The first test uses the DAO and
 * GameRepository on a fresh database to check list order and save(). The second checks
 * TemplateConfig and StepVisibility JSON on plain values. The first test builds no AppHarness, so
 * it resets the process singletons itself and closes the database at the end. The second needs no
 * app state at all.
 */
package fr.alvatro.vibeandseek

import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.GameRepository
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.model.FieldAccess
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under Home and sharing: saved-game order and overwrite, config and flags JSON. */
@RunWith(RobolectricTestRunner::class)
class GameDataRulesTest {

    @Test
    fun gamesAreOrderedByLastPlayedThenCreatedAndSaveKeepsTheirDates() = runBlocking {
        // Closes and clears any database left from an earlier test in the same process, so
        // getDatabase opens a fresh one.
        AppHarness.resetProcessState()
        val app = RuntimeEnvironment.getApplication()
        val dao = PlayAreaDatabase.getDatabase(app).gameDao()
        val repository = GameRepository(app)
        // Rows go in through the DAO so that createdAt and lastPlayedAt can be set directly.
        for ((name, created, played) in listOf(
            Triple("old, played late", 1L, 50L), Triple("new, never played", 40L, null),
            Triple("mid, played early", 20L, 30L), Triple("oldest, never played", 0L, null)
        )) dao.insert(GameEntity(name = name, configJson = "{}", createdAt = created, lastPlayedAt = played))
        // Played games come first by lastPlayedAt descending (50, then 30). Never-played games
        // follow by createdAt descending (40, then 0).
        assertEquals(
            listOf("old, played late", "mid, played early", "new, never played", "oldest, never played"),
            repository.allGames.first().map { it.name }
        )

        // save() on an existing id overwrites it in place: same id, new content, dates and place kept.
        val played = repository.allGames.first().first()
        // The top game here is the one created at 1 and last played at 50.
        repository.save(played.id, "renamed", """{"maxTokens":3}""")
        val replaced = dao.getById(played.id)!!
        assertEquals("renamed" to """{"maxTokens":3}""", replaced.name to replaced.configJson)
        assertEquals(1L to 50L, replaced.createdAt to replaced.lastPlayedAt)
        // Its dates stay 1 and 50, so the renamed game keeps first place.
        assertEquals(listOf("renamed", "mid, played early"), repository.allGames.first().take(2).map { it.name })
        assertEquals(4, repository.allGames.first().size)
        // save() with id 0 adds a row.
        repository.save(0, "fresh", "{}")
        assertEquals(5, repository.allGames.first().size)
        PlayAreaDatabase.getDatabase(app).close()
    }

    @Test
    fun templateConfigRoundTripsAndFallsBackOnMissingKeysAndBadJson() {
        val flags = StepVisibility(FieldAccess(false, true), FieldAccess(true, true), FieldAccess(false, false), FieldAccess(true, false))
        val full = TemplateConfig(
            showDistanceText = false, showIntensityText = false, showMarkerDistance = false,
            showPlayerHapticsArea = true, showTreasureMarker = true, treasureHapticsRadius = 120.5,
            treasureRadius = 7.5, maxTokens = 9, playAreaName = "Park",
            polygonVertices = """[{"lat":1.0,"lng":2.0}]""", exclusionZones = """[[{"lat":1.5,"lng":2.5}]]""",
            treasureLatitude = 1.25, treasureLongitude = 2.25, manualTreasure = true,
            musicUrl = "m", mediaUrl = "v", mediaType = "VIDEO",
            visibilityJson = flags.toJson()
        )
        // Every field is set away from its default, so a key dropped or misnamed in toJson or
        // fromJson shows up as an inequality.
        assertEquals(full, TemplateConfig.fromJson(full.toJson()))
        assertEquals(flags, full.stepVisibility)

        // Missing keys take the constructor defaults; a lone coordinate gives no treasure.
        assertEquals(TemplateConfig(), TemplateConfig.fromJson("{}"))
        // Only the latitude is given and the longitude keeps its default, so treasurePosition is
        // null.
        val partial = TemplateConfig.fromJson("""{"maxTokens":2,"treasureLatitude":1.0}""")!!
        assertEquals(TemplateConfig(maxTokens = 2, treasureLatitude = 1.0), partial)
        assertNull(partial.treasurePosition)

        // Bad JSON and a non-numeric coordinate give null rather than throwing.
        assertNull(TemplateConfig.fromJson("not json"))
        // A string where a number is expected fails the whole parse, not just that one field.
        assertNull(TemplateConfig.fromJson("""{"treasureLatitude":"north"}"""))

        // Step flags: blank or broken text means all visible and unlocked; missing keys too.
        assertEquals(StepVisibility(), TemplateConfig(visibilityJson = " ").stepVisibility)
        assertEquals(StepVisibility(), StepVisibility.fromJson("{broken"))
        // A partial entry keeps visible at its default of true, while locked is read as given.
        assertEquals(
            StepVisibility(victoryConfig = FieldAccess(visible = true, locked = true)),
            StepVisibility.fromJson("""{"victoryConfig":{"locked":true}}""")
        )
    }
}
