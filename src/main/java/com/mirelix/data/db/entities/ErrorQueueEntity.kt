/*
 * Room table row recording an error with an optional channel, context text and resolution fields,
 * indexed by time and error code.
 */
package com.mirelix.data.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "error_queue",
    indices = [Index("timestamp"), Index("errorCode")])
/**
 * With the default id of 0, Room assigns the next generated key on insert.
 */
data class ErrorQueueEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val errorCode: String,
    val channelId: String?,
    val message: String,
    val contextJson: String?,
    val resolutionAttempted: String?,
    val resolutionOutcome: String?,
    val timestamp: Long = System.currentTimeMillis(),
)
