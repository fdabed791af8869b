/*
 * Room database at schema version 4 with three tables, reached through a lazily built,
 * process-wide instance. The build registers migrations between every pair of versions up to 4,
 * then makes sure the versionInfo row exists. Apart from Room's own schema version, it keeps an
 * app-level version timestamp in that single row. The instance methods read the companion's
 * instance field, so getDatabase must run first or they throw at the !! operator.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dallatro.visualrecognition.context.AppContext

@Database(
    entities = [PersonInfo::class, CalibrateData::class, VersionInfo2::class],
    version = 4,
    exportSchema = true,
)
abstract class AppRoomDatabase : RoomDatabase() {
    abstract fun getIrisDbInfoDao(): IrisInfoDao
    abstract fun getCalibrateDataDao(): CalibrateDataDao
    abstract fun versionInfoDao(): VersionInfoDao

    /**
     * 初始化版本信息记录
     */
    fun initializeVersionInfo(versionInfoDao: VersionInfoDao) {
        // Any failure of the read becomes null, and null leads to writing the default row.
        val versionInfo = try {
            versionInfoDao.getVersionTimestamp()
        } catch (e: Exception) {
            null // 认为是空则插入
        }

        if (versionInfo == null) {
            // The default row has id 1 and timestamp 0, and the REPLACE insert overwrites any row
            // with id 1.
            val initialInfo = VersionInfo2()
            versionInfoDao.insertOrUpdate(initialInfo)
            println("初始化版本信息: ${initialInfo.versionTimestamp}")
        } else {
            println("已有版本信息: ${versionInfo}")
        }
    }

    companion object {
        private var instance: AppRoomDatabase? = null

        /**
         * 获取数据库实例，包含所有 Migration
         */
        fun getDatabase(): AppRoomDatabase {
            if (instance == null) {
                // allowMainThreadQueries lets the DAO calls below run on the calling thread,
                // including the main thread. createMigrations(4) supplies six migrations.
                instance = Room.databaseBuilder(
                    AppContext.getApplication(),
                    AppRoomDatabase::class.java,
                    "app_demo"
                )
                    .allowMainThreadQueries()
                    .addMigrations(
                        *MigrationFactory.createMigrations(4)
                    )
                    .build()

                // 直接初始化版本信息记录
                instance!!.initializeVersionInfo(instance!!.versionInfoDao())
            }
            return instance!!
        }

    }


    // 检查数据库版本方法
    fun isDatabaseUpToDate(expectedVersion: Long): Boolean {
        val currentVersion = instance!!.versionInfoDao().getVersionTimestamp()
        println("数据库当前版本: ${currentVersion}，期望版本: ${expectedVersion}")
        // Returns true when the stored timestamp is lower than the expected one. For example,
        // stored 100 and expected 200 give true.
        return currentVersion < expectedVersion
    }

    // 更新数据库版本方法
    fun updateDatabaseVersion(version: Long) {
        // VersionInfo2's id defaults to 1, so this REPLACE overwrites the single row.
        instance!!.versionInfoDao().insertOrUpdate(
            VersionInfo2(
                versionTimestamp = version
            )
        )
        println("数据库版本已更新为: ${version}")
    }

    fun getVersion(): Long {
        val currentVersion = instance!!.versionInfoDao().getVersionTimestamp()
        println("数据库当前版本: ${currentVersion}")
        return currentVersion
    }
}
