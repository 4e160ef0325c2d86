/*
 * Main Room database with six entity tables at schema version 5, exposing one DAO per table except
 * devices, whose rows are written through ProfileDao.insertDevice. The four Migration objects each
 * raise the schema by exactly one version. An existing install reaches version 5 only if all of
 * them are registered on the database builder, because Room chains them in order (1→2→3→4→5) and
 * has no path across a missing step.
 */
package com.mirelix.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.mirelix.data.db.dao.ChannelDao
import com.mirelix.data.db.dao.ErrorQueueDao
import com.mirelix.data.db.dao.FavouriteDao
import com.mirelix.data.db.dao.ProfileDao
import com.mirelix.data.db.dao.WatchHistoryDao
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.db.entities.DeviceEntity
import com.mirelix.data.db.entities.ErrorQueueEntity
import com.mirelix.data.db.entities.FavouriteEntity
import com.mirelix.data.db.entities.ProfileEntity
import com.mirelix.data.db.entities.WatchHistoryEntity

@Database(
    entities = [
        DeviceEntity::class,
        ProfileEntity::class,
        ChannelEntity::class,
        WatchHistoryEntity::class,
        FavouriteEntity::class,
        ErrorQueueEntity::class
    ],
    version = 5,
    exportSchema = true
)
abstract class MireLixDatabase : RoomDatabase() {

    abstract fun profileDao(): ProfileDao
    abstract fun channelDao(): ChannelDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun favouriteDao(): FavouriteDao
    abstract fun errorQueueDao(): ErrorQueueDao

    companion object {
        /**
         * IF EXISTS lets this step succeed on a version-1 database that never had a crash_state
         * table.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // crash_state moved to CrashDatabase — drop it from here
                db.execSQL("DROP TABLE IF EXISTS crash_state")
            }
        }

        /** Add resolution tracking columns to the channels table. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The four columns are nullable with no default, so every existing channel row
                // reads null in each of them until it is rewritten.
                db.execSQL("ALTER TABLE channels ADD COLUMN resolvedVia TEXT")
                db.execSQL("ALTER TABLE channels ADD COLUMN resolvedAtEpochMs INTEGER")
                db.execSQL("ALTER TABLE channels ADD COLUMN lastGoodAtEpochMs INTEGER")
                db.execSQL("ALTER TABLE channels ADD COLUMN youtubeLiveVideoId TEXT")
            }
        }

        /** Add the bdStreamUrl / bdStreamHeaders cache columns to the channels table. */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // These columns are also nullable, so channels saved before version 4 start with
                // no cached stream URL or headers.
                db.execSQL("ALTER TABLE channels ADD COLUMN bdStreamUrl TEXT")
                db.execSQL("ALTER TABLE channels ADD COLUMN bdStreamHeaders TEXT")
            }
        }

        /** Add the `bdOnly` flag column to the channels table. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts NOT NULL in ADD COLUMN when a DEFAULT is given, and 0 leaves
                // existing rows with the flag off. Room checks the migrated table against
                // ChannelEntity when it opens the database, so the type, nullability and default
                // here must agree with that entity.
                db.execSQL("ALTER TABLE channels ADD COLUMN bdOnly INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
