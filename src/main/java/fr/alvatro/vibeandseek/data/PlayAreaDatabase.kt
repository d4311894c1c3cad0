/*
 * Room database holding play areas and games, handed out as one lazily built instance per process.
 * The @Volatile field is read without a lock and checked again inside it, so only one thread
 * builds the database, from the application context.
 */
package fr.alvatro.vibeandseek.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PlayArea::class, GameEntity::class], 
    version = 2, 
    exportSchema = false
)
abstract class PlayAreaDatabase : RoomDatabase() {
    abstract fun playAreaDao(): PlayAreaDao
    abstract fun gameDao(): GameDao

    companion object {
        @Volatile
        private var INSTANCE: PlayAreaDatabase? = null

        fun getDatabase(context: Context): PlayAreaDatabase {
            return INSTANCE ?: synchronized(this) {
                // Because synchronized is inline, this return leaves getDatabase itself with the
                // instance another thread built.
                INSTANCE?.let { return it }
                // fallbackToDestructiveMigration makes a version change with no migration drop
                // every table and its rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    PlayAreaDatabase::class.java,
                    "play_area_database"
                )
                .fallbackToDestructiveMigration() // Recréer la DB si schéma change
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
