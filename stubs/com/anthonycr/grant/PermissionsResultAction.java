package com.anthonycr.grant;

/**
 * STAND-IN for the Grant permissions library's callback (the library is not served): told once
 * whether the permissions asked for were all granted, or which one was denied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
