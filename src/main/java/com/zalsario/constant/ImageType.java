package com.zalsario.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 数据类型定义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ImageType {

    /**
     * Raw YUV values are 1-2, encoded formats 1000+, and RGB 2000.
     */
    int NV21 = 1;//NV21数据
    int NV12 = 2;//NV12数据

    int BMP = 1000;//BMP格式
    int JPG = 1001;//JPG格式
    int PNG = 1002;//PNG格式

    int RGB = 2000; //底层数据，RGB格式
}
