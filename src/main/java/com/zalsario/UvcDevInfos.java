/*
 * Carries one flag per optional device feature, passed to UvcDevApi.GetModuleDevInfos, with
 * toString printing every flag in declaration order for logs.
 */
package com.zalsario;

public class UvcDevInfos {
    /**
     * Every field starts at -1, so -1 means no value has been stored since construction; the class
     * has no reset, so a reused object keeps whatever values were stored in it before.
     */
    public int m_have_devInfos = -1;
    public int m_SUPPORT_DISTANCE_GET = -1;
    public int m_SUPPORT_DISTANCE_SET = -1;
    public int m_SUPPORT_MOTOR = -1;
    public int m_SUPPORT_4ColourLights = -1;
    public int m_SUPPORT_IrLights = -1;
    public int m_SUPPORT_TriLights = -1;
    public int m_SUPPORT_RGB = -1;
    public int m_SUPPORT_RESMODE = -1;
    public int m_SUPPORT_MIRRORFLIP = -1;
    public int m_SUPPORT_AFMODECTRL = -1;
    public int m_SUPPORT_MJPEG = -1;
    public int m_SUPPORT_2PASS_IR_IMAGE = -1;
    public int m_SUPPORT_IRBLINK = -1;

    @Override
    public String toString() {
        return "UvcDevInfos{" +
                "m_have_devInfos=" + m_have_devInfos +
                ", m_SUPPORT_DISTANCE_GET=" + m_SUPPORT_DISTANCE_GET +
                ", m_SUPPORT_DISTANCE_SET=" + m_SUPPORT_DISTANCE_SET +
                ", m_SUPPORT_MOTOR=" + m_SUPPORT_MOTOR +
                ", m_SUPPORT_4ColourLights=" + m_SUPPORT_4ColourLights +
                ", m_SUPPORT_IrLights=" + m_SUPPORT_IrLights +
                ", m_SUPPORT_TriLights=" + m_SUPPORT_TriLights +
                ", m_SUPPORT_RGB=" + m_SUPPORT_RGB +
                ", m_SUPPORT_RESMODE=" + m_SUPPORT_RESMODE +
                ", m_SUPPORT_MIRRORFLIP=" + m_SUPPORT_MIRRORFLIP +
                ", m_SUPPORT_AFMODECTRL=" + m_SUPPORT_AFMODECTRL +
                ", m_SUPPORT_MJPEG=" + m_SUPPORT_MJPEG +
                ", m_SUPPORT_2PASS_IR_IMAGE=" + m_SUPPORT_2PASS_IR_IMAGE +
                ", m_SUPPORT_IRBLINK=" + m_SUPPORT_IRBLINK +
                '}';
    }
}
