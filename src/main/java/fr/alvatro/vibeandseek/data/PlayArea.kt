/*
 * One row of play_areas; vertices and exclusion zones are stored as text, and both timestamps
 * default to construction time in milliseconds.
 */
package fr.alvatro.vibeandseek.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "play_areas")
data class PlayArea(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val polygonVertices: String,
    val exclusionZones: String = "[]",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
