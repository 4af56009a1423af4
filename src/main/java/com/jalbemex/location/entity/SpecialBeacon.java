/*
 * Builds a BeaconInfo from a raw BLE advertisement by combining six record bytes with two key
 * bytes into a hex identifier. Records of 26 bytes or fewer give null, and exceptions are printed
 * rather than thrown.
 */
package com.jalbemex.location.entity;

import android.bluetooth.BluetoothDevice;

import com.jalbemex.common.utils.RMStringUtils;

public class SpecialBeacon {


    public static BeaconInfo decodeXbeacon(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        BeaconInfo beacon = null;
        try {
            if (scanRecord.length > 26) {
                byte currentKey = scanRecord[17];
                byte keyFor94 = scanRecord[18];
                byte[] sid = new byte[6];
                for (int c = 0; c < sid.length; c++) {
                    // Each of bytes 19 to 24 is XORed with both byte 17 and byte 18; a length over
                    // 26 guarantees that index 24 exists.
                    sid[c] = (byte) (scanRecord[19 + c] ^ currentKey ^ keyFor94);
                }
                String mac = RMStringUtils.bytesToHexString(sid);

                beacon = new BeaconInfo();
                beacon.mac = mac;
                beacon.rssi = rssi;
                beacon.chennal = Type.X_BEACON;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }
}
