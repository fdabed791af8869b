/*
 * Reads and writes the app-level version timestamp in versionInfo.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VersionInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun insertOrUpdate(versionInfo: VersionInfo2)

    /**
     * The shown writers always use id 1, so LIMIT 1 reads that one row.
     */
    @Query("SELECT versionTimestamp FROM versionInfo LIMIT 1")
    fun getVersionTimestamp(): Long
}
