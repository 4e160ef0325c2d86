/*
 * Room table of per-device profiles with display names, an optional PIN hash, and language and
 * display preferences.
 */
package com.mirelix.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting the owning device row removes its profiles, and the deviceId index serves that foreign
 * key.
 */
@Entity(tableName = "profiles",
    foreignKeys = [ForeignKey(entity = DeviceEntity::class,
        parentColumns = ["id"], childColumns = ["deviceId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("deviceId")])
/**
 * isDeleted flags a profile while keeping the row, so cascades to its children only run when the
 * row itself is deleted.
 */
data class ProfileEntity(
    @PrimaryKey val id: String,
    val deviceId: String,
    val name: String,
    val nameBn: String?,
    val avatar: String = "default",
    val pinHash: String?,
    val language: String = "bn",
    val textSize: String = "normal",
    val highContrast: Boolean = false,
    val defaultSleepMinutes: Int?,
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
)
