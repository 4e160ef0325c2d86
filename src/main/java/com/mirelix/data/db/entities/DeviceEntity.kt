package com.mirelix.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The device that profiles belong to; a profile row needs its device row first.
 */
@Entity(tableName = "devices")
data class DeviceEntity(
    @PrimaryKey val id: String,
)
