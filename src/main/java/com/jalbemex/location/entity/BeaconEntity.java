/*
 * Collects Bluetooth beacon sightings in one shared map keyed by MAC, summing RSSI and counting
 * repeats. get turns each entry into an average and empties the map, and put, get and clearBeacon
 * all lock the same instance.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BeaconEntity {

    private static BeaconEntity instance;

    private LinkedHashMap<String, BeaconInfo> beacons = new LinkedHashMap<>();

    private BeaconEntity() {
    }

    public static synchronized BeaconEntity getInstance() {
        if (instance == null) {
            instance = new BeaconEntity();
        }
        return instance;
    }

    public synchronized void put(BeaconInfo beacon) {
        String mac = beacon.mac;
        int rss = beacon.rssi;
        if (beacons.containsKey(mac)) {
            beacons.get(mac).rssi += rss;
            beacons.get(mac).count++;
        } else {
            // The first sighting stores the caller's object itself, so later sums and the
            // averaging in get change that object.
            beacons.put(mac, beacon);
        }
    }

    public synchronized List<BeaconInfo> get() {
        List<BeaconInfo> list = new ArrayList<>();
        for (String mac : beacons.keySet()) {
            BeaconInfo beaconInfo = beacons.get(mac);
            if (beaconInfo.count != 0) {
                // Integer division truncates toward zero, so a summed RSSI of -131 with count 2
                // becomes -65.
                beaconInfo.rssi /= beaconInfo.count;
                list.add(beaconInfo);
            }
        }

        beacons.clear();

        return list;
    }

    /**
     * Synchronized, as put and get are.
     */
    public synchronized void clearBeacon() {
        beacons.clear();
    }
}
