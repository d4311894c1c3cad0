/*
 * Room access to play_areas; insert replaces any row with the same id, while update changes only a
 * matching row, and neither sets updatedAt by itself.
 */
package fr.alvatro.vibeandseek.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface PlayAreaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(playArea: PlayArea): Long

    @Update
    suspend fun update(playArea: PlayArea)

    @Delete
    suspend fun delete(playArea: PlayArea)

    /**
     * The most recently updated areas come first, and the Flow re-emits on any table change.
     */
    @Query("SELECT * FROM play_areas ORDER BY updatedAt DESC")
    fun getAll(): Flow<List<PlayArea>>

    @Query("SELECT * FROM play_areas WHERE id = :id")
    suspend fun getById(id: Long): PlayArea?

    @Query("DELETE FROM play_areas WHERE id = :id")
    suspend fun deleteById(id: Long)
}
