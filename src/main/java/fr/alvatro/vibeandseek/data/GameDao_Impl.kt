/*
 * Implements GameDao over Room's SQLite driver API. The constructor builds one insert adapter and
 * one delete adapter around fixed SQL. Every other method prepares its own statement, binds
 * parameters by index, steps it and closes it in finally. Writes run through performSuspending as
 * non-read-only transactions, getById runs read-only, and getAll returns a Flow from createFlow
 * that re-reads the games table whenever it changes. Rows are mapped column by column into
 * GameEntity, with lastPlayedAt the only nullable column.
 */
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
 * Written by hand in the shape of Room 2.7's KSP output for [GameDao]. Every value is bound as a
 * statement parameter, and the SQL of each @Query is used verbatim.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  /**
   * The database every call goes through; it is set once in init.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfGameEntity: EntityInsertAdapter<GameEntity>

  private val __deleteAdapterOfGameEntity: EntityDeleteOrUpdateAdapter<GameEntity>
  init {
    this.__db = __db
    // OR REPLACE means inserting an entity whose id already exists overwrites that row instead of
    // failing.
    this.__insertAdapterOfGameEntity = object : EntityInsertAdapter<GameEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id (autoGenerate).
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `games` (`id`,`name`,`configJson`,`createdAt`,`lastPlayedAt`) VALUES (nullif(?, 0),?,?,?,?)"

      // Positions 1 to 5 follow the column order of the INSERT above, so reordering either side
      // breaks the mapping.
      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.configJson)
        statement.bindLong(4, entity.createdAt)
        val _tmpLastPlayedAt: Long? = entity.lastPlayedAt
        // A null lastPlayedAt is stored as SQL NULL rather than a number.
        if (_tmpLastPlayedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastPlayedAt)
        }
      }
    }
    // Deletes by primary key alone; the entity's other fields play no part.
    this.__deleteAdapterOfGameEntity = object : EntityDeleteOrUpdateAdapter<GameEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `games` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * The flags are read-only false and in-transaction true. The result is the row id SQLite
   * reports, so an entity inserted with id 0 comes back with its newly assigned id.
   */
  public override suspend fun insert(game: GameEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfGameEntity.insertAndReturnId(_connection, game)
    _result
  }

  /**
   * A game whose id matches no row is not an error; the affected-row count is discarded.
   */
  public override suspend fun delete(game: GameEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGameEntity.handle(_connection, game)
  }

  /**
   * An id with no matching row leaves the table unchanged.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM games WHERE id = ?"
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

  /**
   * The name is bound to the first ? and the id to the second, in the order the SQL uses them; an
   * unknown id updates nothing.
   */
  public override suspend fun rename(id: Long, name: String) {
    val _sql: String = "UPDATE games SET name = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * SQLite sorts NULL lowest, so DESC puts never-played games after played ones. Played games run
   * from most recent first; ties and unplayed games fall back to newest createdAt first.
   */
  public override fun getAll(): Flow<List<GameEntity>> {
    val _sql: String = "SELECT * FROM games ORDER BY lastPlayedAt DESC, createdAt DESC"
    // Re-runs the query whenever the invalidation tracker reports a change to games.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indices are resolved by name once, before the row loop; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfConfigJson: Int = getColumnIndexOrThrow(_stmt, "configJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpConfigJson: String
          _tmpConfigJson = _stmt.getText(_columnIndexOfConfigJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // NULL is checked first because reading it with getLong would give 0 instead of null.
          val _tmpLastPlayedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedAt)) {
            _tmpLastPlayedAt = null
          } else {
            _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          }
          _item = GameEntity(_tmpId,_tmpName,_tmpConfigJson,_tmpCreatedAt,_tmpLastPlayedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): GameEntity? {
    val _sql: String = "SELECT * FROM games WHERE id = ?"
    // Read-only and outside a transaction, unlike the write methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfConfigJson: Int = getColumnIndexOrThrow(_stmt, "configJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        // Only the first row is read; an id with no row yields null.
        val _result: GameEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpConfigJson: String
          _tmpConfigJson = _stmt.getText(_columnIndexOfConfigJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastPlayedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedAt)) {
            _tmpLastPlayedAt = null
          } else {
            _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          }
          _result = GameEntity(_tmpId,_tmpName,_tmpConfigJson,_tmpCreatedAt,_tmpLastPlayedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because GameEntity needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
