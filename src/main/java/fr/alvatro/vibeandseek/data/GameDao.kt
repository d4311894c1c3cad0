/*
 * Room access to the games table: writes and lookups suspend, while getAll returns a Flow.
 */
package fr.alvatro.vibeandseek.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(game: GameEntity): Long

    @Delete
    suspend fun delete(game: GameEntity)

    @Query("DELETE FROM games WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("UPDATE games SET name = :name WHERE id = :id")
    suspend fun rename(id: Long, name: String)

    /**
     * Never-played games, whose lastPlayedAt is null, sort after played ones under DESC in SQLite;
     * ties fall back to the newest createdAt.
     */
    @Query("SELECT * FROM games ORDER BY lastPlayedAt DESC, createdAt DESC")
    fun getAll(): Flow<List<GameEntity>>

    @Query("SELECT * FROM games WHERE id = :id")
    suspend fun getById(id: Long): GameEntity?
}
