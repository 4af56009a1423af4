package com.jalbemex.location;

/**
 * STAND-IN for the positioning engine's native library (see LocationApp).
 */
public class JNILocation {

    public static String getSoVersion() {
        return "stand-in-1.0";
    }
}
