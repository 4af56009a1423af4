package com.alibaba.analytics.util;

public class ByteUtils {

    /**
     * The four bytes of an int, high byte first.
     */
    public static byte[] getBytes(int value) {
        // The unsigned shifts and the truncation to byte give 0x01020304 as {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
