/*
 * DAO over calibrate_data for counting, inserting, looking up by name, listing all rows and
 * deleting by id.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CalibrateDataDao {

    @Query("SELECT COUNT(*) FROM calibrate_data")
    fun getCalibrateDataCount(): Int

    /**
     * With a null id SQLite assigns one, which is returned as the rowid. An existing id makes the
     * insert throw.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(calibrateData: CalibrateData): Long

    /**
     * 以名字查找，返回第一个
     */
    @Query("SELECT * FROM calibrate_data WHERE name = :name limit 1")
    fun getCalibrateData(name: String): CalibrateData?

    /**
     * 获取全部校准数据
     */
    @Query("SELECT * FROM calibrate_data")
    fun getAllCalibrateData(): List<CalibrateData>

    /**
     * Returns how many rows were deleted, 0 when no id matched.
     */
    @Query("DELETE FROM calibrate_data WHERE id = :id")
    fun deleteById(id: Int): Int

}
