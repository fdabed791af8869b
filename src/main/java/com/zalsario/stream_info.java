/*
 * Holds the layout of stream frames: widths and heights for five image kinds, and the positions of
 * the eye info, left-eye data, right-eye data and RGB data. Every field starts at -1, so a field
 * still at -1 has not been set. toString prints all fourteen fields in declaration order.
 */
package com.zalsario;

public class stream_info
{
    /**图片宽度*/
    public int img_width = -1;
    /**图片高度*/
    public int img_height = -1;
    /**相机图片宽度*/
    public int uvc_width = -1;
    /**相机图片高度*/
    public int uvc_height = -1;
    /**bg图片宽度*/
    public int bg_width = -1;
    /**bg图片高度*/
    public int bg_height = -1;
    /**虹膜图片宽度*/
    public int iris_width = -1;
    /**虹膜图片高度*/
    public int iris_height = -1;
    /**RGB帧宽度*/
    public int rgb_width = -1;
    /**RGB帧高度*/
    public int rgb_height = -1;
    /**左右眼睛信息坐标*/
    public int eyeinfo_pos = -1;
    /**左眼相机图像数据信息坐标*/
    public int lefteye_data_pos = -1;
    /**右眼相机图像数据信息坐标*/
    public int righteye_data_pos = -1;
    /**RGB帧数据偏移位置.包括左右眼*/
    public int rgb_pos = -1;

    @Override
    public String toString()
    {
        // For a new instance, this gives "stream_info{img_width=-1, img_height=-1, ...}" and
        // continues through rgb_pos=-1.
        return "stream_info{" +
                "img_width=" + img_width +
                ", img_height=" + img_height +
                ", uvc_width=" + uvc_width +
                ", uvc_height=" + uvc_height +
                ", bg_width=" + bg_width +
                ", bg_height=" + bg_height +
                ", iris_width=" + iris_width +
                ", iris_height=" + iris_height +
                ", rgb_width=" + rgb_width +
                ", rgb_height=" + rgb_height +
                ", eyeinfo_pos=" + eyeinfo_pos +
                ", lefteye_data_pos=" + lefteye_data_pos +
                ", righteye_data_pos=" + righteye_data_pos +
                ", rgb_pos=" + rgb_pos +
                '}';
    }
}
