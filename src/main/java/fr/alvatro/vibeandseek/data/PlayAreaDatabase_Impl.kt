/*
 * Sets up the Room database for play areas and games. It gives Room an open delegate that holds
 * the schema, an invalidation tracker over both tables, and DAOs that are built lazily. On a fresh
 * file Room creates the tables through createAllTables. Before use it checks the on-disk schema
 * with onValidateSchema, and on each open it hooks up the tracker. The names play_areas and games
 * must match across the SQL, the validation info, the tracker and clearAllTables. No foreign keys,
 * indices, auto-migrations or migration specs are declared.
 */
package fr.alvatro.vibeandseek.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class PlayAreaDatabase_Impl : PlayAreaDatabase() {
  /**
   * Lazy, so each DAO is built once on first access and is bound to this database instance.
   */
  private val _playAreaDao: Lazy<PlayAreaDao> = lazy {
    PlayAreaDao_Impl(this)
  }

  private val _gameDao: Lazy<GameDao> = lazy {
    GameDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash is the same string that createAllTables writes into room_master_table. Room
    // compares the two, together with version 5, when opening an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "f9703ec87648a7f58a1ec2135f8dbffe", "90f0443d9cd51fc6eb993520654bc86a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL except lastPlayedAt in games, and the validation below expects
        // exactly this nullability.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `play_areas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `polygonVertices` TEXT NOT NULL, `exclusionZones` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `configJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `lastPlayedAt` INTEGER)")
        // Stores the identity hash so later opens can check that the file matches this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9703ec87648a7f58a1ec2135f8dbffe')")
      }

      // Drops only the two entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `play_areas`")
        connection.execSQL("DROP TABLE IF EXISTS `games`")
      }

      // Registers the tracker's bookkeeping on this connection so writes to play_areas or games
      // can be detected.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step, ahead of schema changes.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with what is read from the
      // live file. The first mismatch returns false with an expected/found message, so games is
      // checked only if play_areas matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPlayAreas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, notNull, primary-key position and default value; id is key
        // position 1, and every other column uses 0.
        _columnsPlayAreas.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayAreas.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayAreas.put("polygonVertices", TableInfo.Column("polygonVertices", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayAreas.put("exclusionZones", TableInfo.Column("exclusionZones", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayAreas.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayAreas.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlayAreas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlayAreas: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlayAreas: TableInfo = TableInfo("play_areas", _columnsPlayAreas, _foreignKeysPlayAreas, _indicesPlayAreas)
        val _existingPlayAreas: TableInfo = read(connection, "play_areas")
        // The comparison covers columns, foreign keys and indices, so a difference in a single
        // type or nullability fails validation.
        if (!_infoPlayAreas.equals(_existingPlayAreas)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |play_areas(fr.alvatro.vibeandseek.data.PlayArea).
              | Expected:
              |""".trimMargin() + _infoPlayAreas + """
              |
              | Found:
              |""".trimMargin() + _existingPlayAreas)
        }
        val _columnsGames: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGames.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("configJson", TableInfo.Column("configJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The only column with notNull false, matching the nullable lastPlayedAt in CREATE TABLE.
        _columnsGames.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGames: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGames: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGames: TableInfo = TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames)
        val _existingGames: TableInfo = read(connection, "games")
        if (!_infoGames.equals(_existingGames)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |games(fr.alvatro.vibeandseek.data.GameEntity).
              | Expected:
              |""".trimMargin() + _infoGames + """
              |
              | Found:
              |""".trimMargin() + _existingGames)
        }
        // Both tables matched the expected schema.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because no FTS tables or views are declared; the
   * tracker watches only the two named tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "play_areas", "games")
  }

  public override fun clearAllTables() {
    // The false flag tells performClear that no table has foreign keys, which matches the empty
    // foreign-key sets above.
    super.performClear(false, "play_areas", "games")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO's converter list is registered under its interface class so Room can check that
    // those converters were supplied.
    _typeConvertersMap.put(PlayAreaDao::class, PlayAreaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GameDao::class, GameDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no auto-migrations, so upgrades depend on migrations added elsewhere.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance on every call.
   */
  public override fun playAreaDao(): PlayAreaDao = _playAreaDao.value

  public override fun gameDao(): GameDao = _gameDao.value
}
