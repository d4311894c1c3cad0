/*
 * One row of the games table; the config is kept as a JSON string, and lastPlayedAt stays null
 * until set.
 */
package fr.alvatro.vibeandseek.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "games")
data class GameEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val configJson: String,
    val createdAt: Long = System.currentTimeMillis(),
    val lastPlayedAt: Long? = null
)
