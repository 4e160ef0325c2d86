/*
 * Supplies the app-wide Hilt component with two Room databases and the DAOs read from them. The
 * main store, mirelix.db, and the separate crash.db are each built once per singleton component.
 * Every DAO provider pulls its DAO from one of those two instances, so all DAOs of a database
 * share the same database object.
 */
package com.mirelix.di

import android.content.Context
import androidx.room.Room
import com.mirelix.data.db.CrashDatabase
import com.mirelix.data.db.MireLixDatabase
import com.mirelix.data.db.dao.ChannelDao
import com.mirelix.data.db.dao.CrashStateDao
import com.mirelix.data.db.dao.ErrorQueueDao
import com.mirelix.data.db.dao.FavouriteDao
import com.mirelix.data.db.dao.ProfileDao
import com.mirelix.data.db.dao.WatchHistoryDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MireLixDatabase {
        // Room chains the listed migrations to reach the schema version declared on
        // MireLixDatabase, running only the steps between the file's current version and that
        // target. No destructive fallback is set, so a missing step makes opening fail rather than
        // wiping data.
        return Room.databaseBuilder(
            context,
            MireLixDatabase::class.java,
            "mirelix.db"
        )
            .addMigrations(
                MireLixDatabase.MIGRATION_1_2,
                MireLixDatabase.MIGRATION_2_3,
                MireLixDatabase.MIGRATION_3_4,
                MireLixDatabase.MIGRATION_4_5
            )
            .build()
    }

    /**
     * Main-thread access is enabled on this instance only, so mirelix.db keeps Room's main-thread
     * check. No migrations are registered for this file.
     */
    @Provides
    @Singleton
    fun provideCrashDatabase(@ApplicationContext context: Context): CrashDatabase {
        // Separate database that may be queried on the main thread.
        return Room.databaseBuilder(context, CrashDatabase::class.java, "crash.db")
            .allowMainThreadQueries()
            .build()
    }

    /**
     * These DAO providers are unscoped, so each injection site asks the singleton database for its
     * DAO again rather than caching one here.
     */
    @Provides fun provideChannelDao(db: MireLixDatabase): ChannelDao = db.channelDao()
    @Provides fun provideProfileDao(db: MireLixDatabase): ProfileDao = db.profileDao()
    @Provides fun provideFavouriteDao(db: MireLixDatabase): FavouriteDao = db.favouriteDao()
    @Provides fun provideErrorQueueDao(db: MireLixDatabase): ErrorQueueDao = db.errorQueueDao()
    /**
     * This DAO comes from crash.db, not mirelix.db.
     */
    @Provides fun provideCrashStateDao(db: CrashDatabase): CrashStateDao = db.crashStateDao()
    @Provides fun provideWatchHistoryDao(db: MireLixDatabase): WatchHistoryDao = db.watchHistoryDao()
}
