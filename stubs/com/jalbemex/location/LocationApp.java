package com.jalbemex.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.utils.RMLocationListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the positioning engine, which solves Wi-Fi, beacon and sensor samples into fixes in
 * a native library. This one plays the fixes of a file instead: the file the system property
 * "rtmap.fixes" names, one fix a line, "buildId,floor,x,y" with an optional fifth field, the error
 * (0, a valid fix, when left out). Once started it hands its listeners one fix a second on the
 * main thread, each as a new RMLocation, and repeats the last fix when the file ends. With no file
 * it hands out nothing.
 */
public class LocationApp {

    public static final String FIXES_PROPERTY = "rtmap.fixes";

    private static LocationApp instance;

    private final List<RMLocationListener> listeners = new CopyOnWriteArrayList<RMLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String[]> fixes = new ArrayList<String[]>();
    private String file;
    private int next;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (fixes.isEmpty()) {
                return;
            }
            String[] f = fixes.get(Math.min(next++, fixes.size() - 1));
            for (RMLocationListener listener : listeners) {
                RMLocation location = new RMLocation();
                location.setBuildID(f[0]);
                location.setFloor(f[1]);
                location.setX(Float.parseFloat(f[2]));
                location.setY(Float.parseFloat(f[3]));
                location.setError(f.length > 4 ? Integer.parseInt(f[4].trim()) : 0);
                location.setTimestamp(System.currentTimeMillis());
                listener.onReceiveLocation(location);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized LocationApp getInstance() {
        if (instance == null) {
            instance = new LocationApp();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Starts playing the fix file; a file other than the one playing starts again from its first
     * fix.
     */
    public void start() {
        String name = System.getProperty(FIXES_PROPERTY);
        if (name != null && !name.equals(file)) {
            file = name;
            next = 0;
            fixes.clear();
            try {
                for (String line : Files.readAllLines(Paths.get(name))) {
                    if (!line.trim().isEmpty()) {
                        fixes.add(line.trim().split(","));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void setPersistentMotionDisable() {
    }

    public void registerLocationListener(RMLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(RMLocationListener listener) {
        listeners.remove(listener);
    }
}
