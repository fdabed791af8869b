package com.zalsario.athu200aq;

/**
 * One usb-device entry of a device filter XML: the vendor and product id a supported device has.
 */
public class UsbDeviceFilter {
    public final int vendorId;
    public final int productId;

    public UsbDeviceFilter(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public boolean matches(int vendorId, int productId) {
        return this.vendorId == vendorId && this.productId == productId;
    }
}
