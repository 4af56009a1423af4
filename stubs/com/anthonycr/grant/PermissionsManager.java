package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Grant permissions library (not served), written from its callers: it checks
 * which permissions are held, asks the system for the rest, and when the activity passes on the
 * answer (notifyPermissionsChange) tells each waiting action: onGranted once all of its
 * permissions are granted, onDenied at the first one denied.
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    private final Map<PermissionsResultAction, List<String>> waiting = new HashMap<PermissionsResultAction, List<String>>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls onGranted at once when every permission is held; otherwise asks for the missing ones
     * and keeps the action until the answer comes.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        waiting.put(action, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<PermissionsResultAction>(waiting.keySet())) {
            List<String> missing = waiting.get(action);
            for (int i = 0; i < permissions.length; i++) {
                if (!missing.contains(permissions[i])) {
                    continue;
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    waiting.remove(action);
                    action.onDenied(permissions[i]);
                    break;
                }
                missing.remove(permissions[i]);
            }
            if (missing.isEmpty() && waiting.remove(action) != null) {
                action.onGranted();
            }
        }
    }
}
