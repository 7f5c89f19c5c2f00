package com.welletra.queueup.module.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Utils {

    /**
     * The attached USB device whose device name (e.g. /dev/bus/usb/001/002) is name, or null.
     */
    public static UsbDevice getUsbDeviceFromName(Context context, String name) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // getDeviceList is keyed by device name.
        return manager.getDeviceList().get(name);
    }
}
