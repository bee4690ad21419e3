/*
 * Static check of whether the device can use Bluetooth LE: first the package manager's feature
 * list, then whether the system BluetoothManager has an adapter.
 */
package com.obrazo.reception.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class BluetoothHelper {

    /**
     * Private constructor, since the class holds only static methods.
     */
    private BluetoothHelper() {
    }

    /**
     * True when the device has Bluetooth LE and a Bluetooth adapter.
     */
    public static boolean isBleSupported(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null, and a missing manager counts the same as a missing
        // adapter, so the method returns false.
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        return adapter != null;
    }
}
