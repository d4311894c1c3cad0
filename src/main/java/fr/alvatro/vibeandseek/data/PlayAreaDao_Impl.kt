package fr.alvatro.vibeandseek.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape of Room 2.7's KSP output for [PlayAreaDao]. Every value is bound as
 * a statement parameter, and the SQL of each @Query is used verbatim.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PlayAreaDao_Impl(
  __db: RoomDatabase,
) : PlayAreaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlayArea: EntityInsertAdapter<PlayArea>

  private val __deleteAdapterOfPlayArea: EntityDeleteOrUpdateAdapter<PlayArea>

  private val __updateAdapterOfPlayArea: EntityDeleteOrUpdateAdapter<PlayArea>
  init {
    this.__db = __db
    this.__insertAdapterOfPlayArea = object : EntityInsertAdapter<PlayArea>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id (autoGenerate).
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `play_areas` (`id`,`name`,`polygonVertices`,`exclusionZones`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlayArea) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.polygonVertices)
        statement.bindText(4, entity.exclusionZones)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfPlayArea = object : EntityDeleteOrUpdateAdapter<PlayArea>() {
      protected override fun createQuery(): String = "DELETE FROM `play_areas` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlayArea) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPlayArea = object : EntityDeleteOrUpdateAdapter<PlayArea>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `play_areas` SET `id` = ?,`name` = ?,`polygonVertices` = ?,`exclusionZones` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlayArea) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.polygonVertices)
        statement.bindText(4, entity.exclusionZones)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        statement.bindLong(7, entity.id)
      }
    }
  }

  public override suspend fun insert(playArea: PlayArea): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPlayArea.insertAndReturnId(_connection, playArea)
    _result
  }

  public override suspend fun update(playArea: PlayArea): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPlayArea.handle(_connection, playArea)
  }

  public override suspend fun delete(playArea: PlayArea): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPlayArea.handle(_connection, playArea)
  }

  public override fun getAll(): Flow<List<PlayArea>> {
    val _sql: String = "SELECT * FROM play_areas ORDER BY updatedAt DESC"
    // Re-runs the query whenever the invalidation tracker reports a change to play_areas.
    return createFlow(__db, false, arrayOf("play_areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPolygonVertices: Int = getColumnIndexOrThrow(_stmt, "polygonVertices")
        val _columnIndexOfExclusionZones: Int = getColumnIndexOrThrow(_stmt, "exclusionZones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<PlayArea> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlayArea
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPolygonVertices: String
          _tmpPolygonVertices = _stmt.getText(_columnIndexOfPolygonVertices)
          val _tmpExclusionZones: String
          _tmpExclusionZones = _stmt.getText(_columnIndexOfExclusionZones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = PlayArea(_tmpId,_tmpName,_tmpPolygonVertices,_tmpExclusionZones,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): PlayArea? {
    val _sql: String = "SELECT * FROM play_areas WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPolygonVertices: Int = getColumnIndexOrThrow(_stmt, "polygonVertices")
        val _columnIndexOfExclusionZones: Int = getColumnIndexOrThrow(_stmt, "exclusionZones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: PlayArea?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPolygonVertices: String
          _tmpPolygonVertices = _stmt.getText(_columnIndexOfPolygonVertices)
          val _tmpExclusionZones: String
          _tmpExclusionZones = _stmt.getText(_columnIndexOfExclusionZones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PlayArea(_tmpId,_tmpName,_tmpPolygonVertices,_tmpExclusionZones,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM play_areas WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
