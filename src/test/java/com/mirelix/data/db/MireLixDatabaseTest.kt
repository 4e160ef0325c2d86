/*
 * Checks the Room database three ways: an old file at any earlier schema version opens through
 * DatabaseModule.provideDatabase with its data intact, the DAO queries sort, filter and
 * soft-delete as their callers expect, and the crash flag in CrashDatabase clears. writeFileAt
 * builds each old file by hand with the framework open helper. It runs V1_SCHEMA, seeds one
 * channel, then replays the app's migrations up to the target version, so every remaining step
 * runs over real old data. The other two tests use fresh in-memory databases and share no state
 * with it.
 */
package com.mirelix.data.db

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.db.entities.CrashStateEntity
import com.mirelix.data.db.entities.DeviceEntity
import com.mirelix.data.db.entities.ErrorQueueEntity
import com.mirelix.data.db.entities.ProfileEntity
import com.mirelix.data.db.entities.WatchHistoryEntity
import com.mirelix.di.DatabaseModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric supplies a real SQLite, and the plain Application keeps the app's own Application
 * class from starting during these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MireLixDatabaseTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Ordered oldest first, so take(n) gives the first n steps. Version 3, for example, takes two:
     * MIGRATION_1_2 and MIGRATION_2_3.
     */
    private val migrations = with(MireLixDatabase) { listOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5) }

    /** A file at [version]: the version 1 tables, then the app's own migrations up to it. */
    private fun writeFileAt(version: Int) {
        // The file is deleted before each call, so the helper always takes onCreate and then
        // stamps the file with version. Room then sees that number and runs only the remaining
        // migrations.
        val callback = object : SupportSQLiteOpenHelper.Callback(version) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                V1_SCHEMA.forEach(db::execSQL)
                // The row names only version 1 columns, so every column a later migration adds
                // must get a value there for the read in the test to succeed.
                db.execSQL("INSERT INTO channels (id, number, name, slug, category, isActive, hasCaptions, validationStatus, isResolverHealthy, updatedAt) VALUES ('c7', 7, 'Seven', 'seven', 'news', 1, 0, 'verified', 1, 0)")
                // For version 1 this takes nothing and the file stays at the bare version 1
                // tables.
                migrations.take(version - 1).forEach { it.migrate(db) }
            }
            // Never reached, because the file is always new when this helper opens it.
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        // The name must match the file DatabaseModule.provideDatabase opens, or Room would create
        // an empty current database and the channel lookup would fail.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name("mirelix.db").callback(callback).build()
        // Opening for writing is what runs onCreate. Closing releases the file before Room opens
        // it.
        FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase.close()
    }

    /**
     * Versions 1 to 4 are every version below the current 5. Each pass checks that channel 7
     * survives all remaining migrations and that the bdOnly column they add reads false.
     */
    @Test
    fun everyEarlierVersionOpensAtTheCurrentOne() = runBlocking {
        for (version in 1..4) {
            context.deleteDatabase("mirelix.db")
            writeFileAt(version)
            val db = DatabaseModule.provideDatabase(context)
            val channel = db.channelDao().getByNumber(7)!!
            assertEquals("Seven", channel.name)
            assertFalse(channel.bdOnly)
            db.close()
        }
    }

    /**
     * Runs each DAO against an in-memory database built from the current entities, so no migration
     * is involved.
     */
    @Test
    fun daoQueriesFollowTheirRules() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, MireLixDatabase::class.java).build()
        val channels = db.channelDao()
        // Inserted out of order (3, 1, 2) so the next assertion proves that getAllActiveSync sorts
        // by channel number rather than by insertion order.
        channels.insertAll(listOf(3, 1, 2).map { channel(it) })
        assertEquals(listOf(1, 2, 3), channels.getAllActiveSync().map { it.channelNumber })
        // Only c2 has a 2 in its name or slug, so the search returns that one row.
        assertEquals(listOf("c2"), channels.search("2").map { it.id })

        val profiles = db.profileDao()
        // The device goes in first because profiles carry a deviceId pointing at devices.
        profiles.insertDevice(DeviceEntity("d"))
        profiles.insert(profile("p1"))
        profiles.insert(profile("p2"))
        // softDelete only flags the row: getByDevice leaves p1 out, but getById still returns it.
        profiles.softDelete("p1")
        assertEquals(listOf("p2"), profiles.getByDevice("d").first().map { it.id })
        assertNotNull(profiles.getById("p1"))

        val history = db.watchHistoryDao()
        // watchedAt values 1, 2 and 3 make c3 the newest.
        listOf("c1" to 1L, "c2" to 2L, "c3" to 3L).forEach { (ch, at) ->
            history.insert(WatchHistoryEntity(profileId = "p2", channelId = ch, vodId = null, watchedAt = at, qualityPlayed = null))
        }
        // Upserting a profile that already has history must leave all three of its history rows in
        // place, as the size check below requires.
        profiles.upsert(profile("p2").copy(name = "Renamed"))
        // Newest first and capped at the limit: of c1 (1), c2 (2) and c3 (3), a limit of 2 gives
        // c3 then c2.
        assertEquals(listOf("c3", "c2"), history.getRecentChannelIds("p2", 2))
        assertEquals(3, history.getByProfile("p2").first().size)

        val errors = db.errorQueueDao()
        // Timestamps are inserted as 30, 10, 20 so that getPending must sort. With limit 2 it
        // returns E10 and E20, and deleting those ids leaves only E30.
        listOf(30L, 10L, 20L).forEach { errors.insert(ErrorQueueEntity(errorCode = "E$it", channelId = null, message = "m", contextJson = null, resolutionAttempted = null, resolutionOutcome = null, timestamp = it)) }
        val oldest = errors.getPending(limit = 2)
        assertEquals(listOf("E10", "E20"), oldest.map { it.errorCode })
        errors.deleteByIds(oldest.map { it.id })
        assertEquals(1, errors.count())
        db.close()
    }

    /**
     * Only crash_state is used here, and its DAO calls block rather than suspend.
     */
    @Test
    fun crashFlagClears() {
        // Room rejects blocking queries on the main thread, which is the thread these tests run
        // on.
        val db = Room.inMemoryDatabaseBuilder(context, CrashDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.crashStateDao()
        dao.upsert(CrashStateEntity(lastChannelId = "c1", crashFlag = true))
        dao.updateLastChannel("c2")
        dao.clearCrashFlag()
        // The expected value keeps every other field at its default, so this also checks that
        // clearCrashFlag sets crashFlag back to that default while keeping the last channel.
        assertEquals(CrashStateEntity(lastChannelId = "c2"), dao.get())
        db.close()
    }

    /**
     * Builds id "c<n>", number n, slug "ch-<n>", in category news.
     */
    private fun channel(n: Int) = ChannelEntity("c$n", n, "Channel $n", null, "ch-$n", "news", null, null, null, null, null, null)

    /**
     * All profiles belong to device "d", the device inserted in daoQueriesFollowTheirRules.
     */
    private fun profile(id: String) = ProfileEntity(id = id, deviceId = "d", name = id, nameBn = null, pinHash = null, defaultSleepMinutes = null)

    private companion object {
        /** The tables of version 1: today's tables less what migrations 2 to 5 add, with crash_state. */
        val V1_SCHEMA = listOf(
            "CREATE TABLE crash_state (id INTEGER NOT NULL, PRIMARY KEY(id))",
            "CREATE TABLE IF NOT EXISTS `devices` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `profiles` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `name` TEXT NOT NULL, `nameBn` TEXT, `avatar` TEXT NOT NULL, `pinHash` TEXT, `language` TEXT NOT NULL, `textSize` TEXT NOT NULL, `highContrast` INTEGER NOT NULL, `defaultSleepMinutes` INTEGER, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`deviceId`) REFERENCES `devices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_profiles_deviceId` ON `profiles` (`deviceId`)",
            "CREATE TABLE IF NOT EXISTS `channels` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `name` TEXT NOT NULL, `nameBn` TEXT, `slug` TEXT NOT NULL, `category` TEXT NOT NULL, `youtubeChannelId` TEXT, `resolved_url` TEXT, `resolvedQualities` TEXT, `last_good_url` TEXT, `fallback_intent_uri` TEXT, `logoUrl` TEXT, `isActive` INTEGER NOT NULL, `hasCaptions` INTEGER NOT NULL, `validationStatus` TEXT NOT NULL, `isResolverHealthy` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` TEXT NOT NULL, `channelId` TEXT, `vodId` TEXT, `timestamp` INTEGER NOT NULL, `endedAt` INTEGER, `durationWatched` INTEGER, `qualityPlayed` TEXT, `wasAudioOnly` INTEGER NOT NULL, `endedBy` TEXT, `isDeleted` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_watch_history_profileId_timestamp` ON `watch_history` (`profileId`, `timestamp`)",
            "CREATE INDEX IF NOT EXISTS `index_watch_history_channelId` ON `watch_history` (`channelId`)",
            "CREATE TABLE IF NOT EXISTS `favourites` (`id` TEXT NOT NULL, `profileId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `channelId`), FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`channelId`) REFERENCES `channels`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_favourites_profileId` ON `favourites` (`profileId`)",
            "CREATE TABLE IF NOT EXISTS `error_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `errorCode` TEXT NOT NULL, `channelId` TEXT, `message` TEXT NOT NULL, `contextJson` TEXT, `resolutionAttempted` TEXT, `resolutionOutcome` TEXT, `timestamp` INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_error_queue_timestamp` ON `error_queue` (`timestamp`)",
            "CREATE INDEX IF NOT EXISTS `index_error_queue_errorCode` ON `error_queue` (`errorCode`)",
        )
    }
}
