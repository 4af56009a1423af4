/*
 * Holds the library version and the version reported by the native library.
 */
package com.jalbemex.location.utils;

import com.jalbemex.location.JNILocation;

public interface RMVersionLocation {
	public String VERSION = "3.5.3";
	public String SO_VERSION = JNILocation.getSoVersion();
}
