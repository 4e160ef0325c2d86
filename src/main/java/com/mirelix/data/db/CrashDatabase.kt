/*
 * Room database holding only CrashStateEntity rows, at schema version 1 with no schema export,
 * reached through crashStateDao.
 */
package com.mirelix.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.mirelix.data.db.dao.CrashStateDao
import com.mirelix.data.db.entities.CrashStateEntity

@Database(
    entities = [CrashStateEntity::class],
    version  = 1,
    exportSchema = false
)
abstract class CrashDatabase : RoomDatabase() {
    abstract fun crashStateDao(): CrashStateDao
}
