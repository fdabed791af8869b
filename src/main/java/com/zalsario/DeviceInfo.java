/*
 * Plain data holder: four public String fields and no behavior.
 */
package com.zalsario;

public class DeviceInfo {
    public String uuid;
    public String wire_mac;
    public String wlan_mac;
    public String cpu_sn;
}
