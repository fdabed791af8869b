/*
 * Builds a Room migration for every pair of versions where the end is above the start, up to the
 * given version.
 */
package com.dallatro.visualrecognition.vr.room

import androidx.room.migration.Migration

object MigrationFactory {
    /**
     * 创建 Migration 实例列表
     *
     * @param currentVersion 当前数据库版本
     * @return Migration 数组
     */
    fun createMigrations(currentVersion: Int): Array<Migration> {
        val migrations: MutableList<Migration> = ArrayList()

        // 添加所有版本迁移
        for (startVersion in 1..currentVersion) {
            // For currentVersion 4 this yields (1,2), (1,3), (1,4), (2,3), (2,4) and (3,4), six
            // migrations in total.
            for (eV in startVersion + 1..currentVersion) {
                if (eV > startVersion) {
                    migrations.add(AppMigration(startVersion, eV))
                } // 从每个版本迁移到其后的每个版本
            }
        }

        return migrations.toTypedArray()
    }
}
