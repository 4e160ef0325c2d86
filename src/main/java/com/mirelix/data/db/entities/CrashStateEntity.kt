/*
 * Room row holding the last channel watched and crash markers.
 */
package com.mirelix.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 1, so rows built without one share a single key.
 */
@Entity(tableName = "crash_state")
data class CrashStateEntity(
    @PrimaryKey val id: Int = 1,
    val lastChannelId: String?,
    @ColumnInfo(name = "crashedLastTime") val crashFlag: Boolean = false,
    val crashTimestamp: Long = 0L,
    val crashCount5Min: Int = 0,
    val lastCrashStackTrace: String? = null,
)
