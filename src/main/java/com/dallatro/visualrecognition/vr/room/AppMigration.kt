/*
 * A Room migration that runs the schema step for every version number from its start to its end,
 * both ends included. The loop also visits the start version itself, whose step runs again.
 */
package com.dallatro.visualrecognition.vr.room

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class AppMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        var startVersion = startVersion
        val endVersion = endVersion

        // 如果 startVersion 大于或等于 endVersion，什么也不做
        if (startVersion >= endVersion) {
            return
        }


        // For example, AppMigration(2, 4) runs i=2 (creates person_info only if it is missing),
        // then 3 (no-op), then 4 (adds the two eye columns).
        for (i in startVersion..endVersion) {
            when (i) {
                1 -> {}
                2 -> migrateVersion1To2(database)
                3 -> migrateVersion2To3(database)
                4 -> migrateVersion3To4(database)

            }
        }
    }

    companion object {
        private const val TAG = "e"
    }

    private fun migrateVersion1To2(database: SupportSQLiteDatabase) {
        Log.i(TAG, "version1To2")
        // IF NOT EXISTS lets this step run again on a database that already has the table.
        database.execSQL("CREATE TABLE IF NOT EXISTS `person_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `leftIrisFeature` BLOB, `rightIrisFeature` BLOB)")
    }

    private fun migrateVersion2To3(database: SupportSQLiteDatabase) {
    }

    private fun migrateVersion3To4(database: SupportSQLiteDatabase) {
        Log.i(TAG, "version3To4")

        // 将左右眼校准数据列添加到 calibrate_data 表中
        database.execSQL("ALTER TABLE calibrate_data ADD COLUMN leftEyeCalibrateData BLOB")
        // SQLite rejects ADD COLUMN for a column that already exists, so this step must run at
        // most once per database.
        database.execSQL("ALTER TABLE calibrate_data ADD COLUMN rightEyeCalibrateData BLOB")

    }
}
