/*
 * DAO over person_info for upserting, deleting, looking up and counting iris records.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface IrisInfoDao {
    /**
     * A row with the same id is replaced, and a null id inserts a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: PersonInfo): Long //返回要插入的行id

    @Query("DELETE FROM person_info")
    fun deleteAll()

    @Query("DELETE FROM person_info WHERE name = :name")
    fun deleteByName(name: String): Int //返回影响的行数

    /**
     * Matches on the primary key, so the entity's id must be set. Returns the number of rows
     * removed.
     */
    @Delete
    fun delete(personInfo: PersonInfo): Int

    /**
     * Without ORDER BY, which of several same-named rows comes back is not fixed. Returns null
     * when none match.
     */
    @Query("SELECT * FROM person_info WHERE name = :name limit 1")
    fun getIrisInfo(name: String): PersonInfo?

    @Query("SELECT * FROM person_info")
    fun getAllIrisInfo(): List<PersonInfo>

    @Query("SELECT COUNT(*) FROM person_info")
    fun getIrisCount(): Int


}
