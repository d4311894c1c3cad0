/*
 * Wraps GameDao from the shared database instance and passes most calls straight through; save
 * merges new fields into an existing row before writing it.
 */
package fr.alvatro.vibeandseek.data

import android.content.Context

import kotlinx.coroutines.flow.Flow

class GameRepository(context: Context) {
    private val dao = PlayAreaDatabase.getDatabase(context).gameDao()
    
    /**
     * Built once; Room re-emits the sorted list whenever the games table changes.
     */
    val allGames: Flow<List<GameEntity>> = dao.getAll()
    
    suspend fun getById(id: Long): GameEntity? = dao.getById(id)
    
    suspend fun insert(game: GameEntity): Long = dao.insert(game)
    /**
     * This overwrites the row through REPLACE, keeping its createdAt and lastPlayedAt. An id of 0
     * inserts a new row.
     */
    suspend fun save(id: Long, name: String, configJson: String) {
        // This is null when no row has this id, so a new entity with default timestamps is built
        // instead.
        val game = dao.getById(id)?.copy(name = name, configJson = configJson)
        dao.insert(game ?: GameEntity(id = id, name = name, configJson = configJson))
    }
    
    suspend fun delete(game: GameEntity) = dao.delete(game)
    
    suspend fun deleteById(id: Long) = dao.deleteById(id)
    
    suspend fun rename(id: Long, name: String) = dao.rename(id, name)
}
