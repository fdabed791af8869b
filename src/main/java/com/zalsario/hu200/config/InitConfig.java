/*
 * Holds the motor serial port path, which keeps a default device path until the setter replaces
 * it.
 */
package com.zalsario.hu200.config;

/**
 * HU200初始化配置类
 */
public class InitConfig {
    private String motorSerialPortPath = "/dev/ttySMT4";

    public String getMotorSerialPortPath() {
        return motorSerialPortPath;
    }

    public void setMotorSerialPortPath(String motorSerialPortPath) {
        this.motorSerialPortPath = motorSerialPortPath;
    }
}
