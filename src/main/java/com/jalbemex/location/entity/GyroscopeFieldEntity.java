/*
 * Buffers three-component float readings in one shared instance: put formats each as text and
 * keeps the newest 100, and get drains them into a single string and then records in time when
 * that drain happened.
 */
package com.jalbemex.location.entity;

import com.jalbemex.location.utils.UtilLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GyroscopeFieldEntity {

    private static final int maxSize = 100;

    private static GyroscopeFieldEntity instance;

    public long time;

    private DecimalFormat decimalFormat = new DecimalFormat("###.##");

    private List<String> samples = new ArrayList<>();


    private GyroscopeFieldEntity() {
    }

    public static synchronized GyroscopeFieldEntity getInstance() {
        if (instance == null) {
            instance = new GyroscopeFieldEntity();
        }
        return instance;
    }

    public void put(float[] mags) {
        synchronized (this) {

            String magData = decimalFormat.format(mags[0]) + "$" + decimalFormat.format(mags[1]) + "$" + decimalFormat.format(mags[2]);
            samples.add(magData);
            if (samples.size() > maxSize) {
                // Removing index 0 discards the oldest sample once the 101st arrives.
                samples.remove(0);
            }

        }
    }

    public String get() {
        String str = "";
        synchronized (this) {
            for (String data : samples) {
                // Every sample is prefixed with '#', so two samples give
                // '#1.2$3.45$9.81#1.3$3.4$9.8' and an empty buffer gives ''.
                str = str + "#" + data;
            }
            samples.clear();
        }

        time = UtilLoc.getUtcTime();

        return str;
    }
}
