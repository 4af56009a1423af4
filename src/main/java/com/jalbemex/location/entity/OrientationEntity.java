/*
 * Keeps the newest 30 orientation arrays in one shared instance; get hands back a snapshot list
 * and empties the buffer, both under the instance lock.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

public class OrientationEntity {

    private static OrientationEntity instance;

    private static final int maxSize = 30;

    private List<float[]> samples = new ArrayList<>();


    private OrientationEntity() {

    }

    public static synchronized OrientationEntity getInstance() {
        if (instance == null) {
            instance = new OrientationEntity();
        }
        return instance;
    }

    public void put(float[] orientation) {

        synchronized (this) {
            // The caller's array is stored as is, so later changes the caller makes to it also
            // show in the buffer.
            samples.add(orientation);

            if (samples.size() > maxSize) {
                samples.remove(0);
            }
        }


    }


    public List<float[]> get() {
        List<float[]> list = new ArrayList<>();
        synchronized (this) {
            list.addAll(samples);
            samples.clear();
        }
        return list;
    }

}
