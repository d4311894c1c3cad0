/*
 * Gives callers a thin layer over the play-area DAO from the shared database and forwards every
 * call unchanged. allPlayAreas is a Flow taken once when the repository is built, and writes go
 * through the suspend methods.
 */
package fr.alvatro.vibeandseek.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

class PlayAreaRepository(context: Context) {

    private val dao = PlayAreaDatabase.getDatabase(context).playAreaDao()

    val allPlayAreas: Flow<List<PlayArea>> = dao.getAll()

    suspend fun getById(id: Long): PlayArea? = dao.getById(id)

    suspend fun insert(playArea: PlayArea): Long = dao.insert(playArea)

    suspend fun update(playArea: PlayArea) = dao.update(playArea)

    suspend fun delete(playArea: PlayArea) = dao.delete(playArea)

    suspend fun deleteById(id: Long) = dao.deleteById(id)
}
