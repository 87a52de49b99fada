/*
 * Holds a Bluetooth device's name and MAC address; the two-argument constructor takes the address
 * first.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model;

public class BlueDeviceModel {
    public String deviceName;
    public String macAddress;

    public BlueDeviceModel() {
    }

    public BlueDeviceModel(String macAddress,String deviceName) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
    }
}
