/*
 * Collects pressure values in one shared instance and keeps at most the newest 30; get returns
 * them oldest first in a new list and clears the buffer.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

public class PressureEntity {

    private static PressureEntity instance;

    private static final int maxSize = 30;

    private List<Float> pressures = new ArrayList<>();


    private PressureEntity() {

    }

    public static synchronized PressureEntity getInstance() {
        if (instance == null) {
            instance = new PressureEntity();
        }
        return instance;
    }

    public void put(float pressure) {
        synchronized (this) {

            pressures.add(pressure);

            if (pressures.size() > maxSize) {
                // With 30 stored, adding a 31st drops the first, so the list never holds more than
                // 30.
                pressures.remove(0);
            }

        }
    }


    public List<Float> get() {
        List<Float> pressureList = new ArrayList<>();
        synchronized (this) {
            pressureList.addAll(pressures);
            pressures.clear();
        }
        return pressureList;
    }

}
