package com.dallatro.visualrecognition.vr.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 校准数据实体
 */
@Entity(tableName = "calibrate_data")
class CalibrateData(@PrimaryKey(autoGenerate = true)var id: Int? = null) : Serializable {
    /**
     * Names are not unique, and lookups by name return a single row.
     */
    var name: String? = null //昵称

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    var calibrateData: ByteArray? = null //校准数据

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    var leftEyeCalibrateData: ByteArray? = null //左眼校准数据

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    var rightEyeCalibrateData: ByteArray? = null //右眼校准数据

}
