package com.dallatro.visualrecognition.vr.room

import android.util.Base64
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 虹膜信息实体
 */
@Entity(tableName = "person_info")
class PersonInfo(@PrimaryKey(autoGenerate = true)var id: Int? = null) :
    Serializable {

    var name: String? = null //昵称

    var leftIrisFeature: ByteArray? = null //左眼特征

    var rightIrisFeature: ByteArray? = null //右眼特征


    /**
     * 构造方法
     * @param name 姓名
     * @param leftIrisFeature 左眼，Base64编码
     * @param rightIrisFeature 右眼，Base64编码
     */
    constructor(name: String, leftIrisFeature: String?, rightIrisFeature: String?) : this() {
        this.name = name
        this.leftIrisFeature = decodeFeature(leftIrisFeature)
        this.rightIrisFeature = decodeFeature(rightIrisFeature)
    }

    /**
     * A call like PersonInfo("a", null, null) matches both secondary constructors, so Kotlin
     * rejects it as ambiguous unless the nulls are typed.
     */
    constructor(name: String, leftIrisFeature: ByteArray?, rightIrisFeature: ByteArray?) : this() {
        this.name = name
        this.leftIrisFeature = leftIrisFeature
        this.rightIrisFeature = rightIrisFeature
    }


    companion object {

        /**
         * 将 Base64 编码的字符串解码为 ByteArray
         */
        fun decodeFeature(base64Feature: String?): ByteArray? {
            if (base64Feature == null || base64Feature.isEmpty()) {
                return null
            }
            // android.util.Base64.decode throws IllegalArgumentException on malformed input, and
            // that error reaches the constructor's caller.
            return Base64.decode(base64Feature, Base64.NO_WRAP)
        }

        /**
         * 将 ByteArray 编码为 Base64 字符串
         */
        fun encodeFeature(feature: ByteArray?): String {
            if (feature == null) {
                return ""
            }
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(feature, Base64.NO_WRAP)
        }
    }
}
