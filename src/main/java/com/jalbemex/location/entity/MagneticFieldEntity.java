/*
 * Holds a shared, bounded buffer of three-axis readings: put formats each reading to text and
 * evicts the oldest past 100 entries, and get joins and clears them, then sets time from
 * UtilLoc.getUtcTime().
 */
package com.jalbemex.location.entity;

import com.jalbemex.location.utils.UtilLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MagneticFieldEntity {

    private static final int maxSize = 100;

    private static MagneticFieldEntity instance;

    public long time;

    private DecimalFormat decimalFormat = new DecimalFormat("###.##");

    private List<String> samples = new ArrayList<>();


    private MagneticFieldEntity() {

    }

    public static synchronized MagneticFieldEntity getInstance() {
        if (instance == null) {
            instance = new MagneticFieldEntity();
        }
        return instance;
    }

    public synchronized void put(float[] magdatas) {

        // Only indexes 0 to 2 are read; an array shorter than three throws
        // ArrayIndexOutOfBoundsException before anything is stored.
        String magData = decimalFormat.format(magdatas[0]) + "$" + decimalFormat.format(magdatas[1]) + "$" + decimalFormat.format(magdatas[2]);
        samples.add(magData);
        if (samples.size() > maxSize) {
            samples.remove(0);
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

        // time is updated even when the drained string is empty.
        time = UtilLoc.getUtcTime();

        return str;
    }


}
