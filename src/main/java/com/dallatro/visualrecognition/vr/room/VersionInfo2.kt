/*
 * A single-row versionInfo table that holds the app-level version timestamp.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 数据库版本信息
 */
@Entity(tableName = "versionInfo")
data class VersionInfo2(
    @PrimaryKey val id: Int = 1,
    val versionTimestamp: Long = 0
) : Serializable {
    override fun toString(): String {
        return "VersionInfo(id=" + id + ", versionTimestamp=" + versionTimestamp + ")"
    }
}
