package com.jalbemex.common.utils;

import java.util.Locale;

public class RMStringUtils {

    /**
     * Two upper-case hex digits a byte, as WifiEntity writes its keys; null for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xFF makes the byte unsigned, so -1 gives "FF", not "FFFFFFFF".
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The floor code of a floor number: 1 gives "F1", -2 gives "B2".
     */
    public static String floorTransform(int floor) {
        // 0 counts as above ground: it gives "F0".
        return floor < 0 ? "B" + (-floor) : "F" + floor;
    }
}
