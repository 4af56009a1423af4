/*
 * Keeps one shared buffer of three-axis readings: put formats each reading as text and keeps only
 * the newest 100, and get drains them all into one string. Both methods lock the same instance, so
 * a drain and an insert never interleave.
 */
package com.jalbemex.location.entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AccelerometerEntity {

    private static AccelerometerEntity instance;

    private static final int maxSize = 100;

    private DecimalFormat decimalFormat = new DecimalFormat("###.##");

    private List<String> samples = new ArrayList<>();


    private AccelerometerEntity() {

    }

    public static synchronized AccelerometerEntity getInstance() {
        if (instance == null) {
            instance = new AccelerometerEntity();
        }
        return instance;
    }

    public void put(float[] accs) {
        synchronized (this) {

            // Each value is rounded to at most two decimals, so {1.234, 5.0, 9.8066} is stored as
            // 1.23$5$9.81.
            String accData = decimalFormat.format(accs[0]) + "$" + decimalFormat.format(accs[1]) + "$" + decimalFormat.format(accs[2]);

            samples.add(accData);

            if (samples.size() > maxSize) {
                samples.remove(0);
            }

        }
    }


    public String get() {
        String str = "";
        synchronized (this) {

            for (String data : samples) {

                str = str + "#" + data;

            }

            samples.clear();

        }
        return str;
    }

}
