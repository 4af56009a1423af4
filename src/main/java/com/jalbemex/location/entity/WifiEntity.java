/*
 * Merges repeated Wi-Fi scan results in one shared map keyed by normalized BSSID, summing signal
 * level and counting sightings. get averages each entry, returns the entries in first-seen order
 * and empties the map, and put, get and clearAp all lock the same instance, so a scan is never
 * read half-merged.
 */
package com.jalbemex.location.entity;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class WifiEntity {

    private static WifiEntity instance;

    private LinkedHashMap<String, MacRssEntity> macEntities = new LinkedHashMap<>();

    private WifiEntity() {
    }

    public static synchronized WifiEntity getInstance() {
        if (instance == null) {
            instance = new WifiEntity();
        }
        return instance;
    }


    public void put(List<ScanResult> scanResults) {
        synchronized (this) {
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    String mac = scanResult.BSSID;
                    // Colons are removed and letters uppercased, so aa:bb:cc:dd:ee:ff and
                    // AA:BB:CC:DD:EE:FF merge under AABBCCDDEEFF.
                    mac = mac.replace(":", "");
                    mac = mac.toUpperCase(Locale.getDefault());
                    int rss = scanResult.level;
                    Type type = Type.channel_24;
                    int frenquency = scanResult.frequency;
                    // ScanResult.frequency is in MHz, so 2412 stays channel_24 while 5180 becomes
                    // channel_5.
                    if (frenquency > 3000) {
                        type = Type.channel_5;
                    }
                    if (macEntities.containsKey(mac)) {
                        // Only the first sighting's type is kept; later results for the same BSSID
                        // add only their level and a count.
                        macEntities.get(mac).rss += rss;
                        macEntities.get(mac).count += 1;
                    } else {
                        MacRssEntity macrss = new MacRssEntity(mac, rss, type);
                        macEntities.put(mac, macrss);
                    }
                }
            }
        }
    }

    public List<MacRssEntity> get() {
        List<MacRssEntity> list = new ArrayList<>();
        synchronized (this) {
            if (macEntities.size() != 0) {
                for (String mac : macEntities.keySet()) {
                    MacRssEntity macRssEntity = macEntities.get(mac);
                    if (macRssEntity != null) {
                        if (macRssEntity.count != 0) {
                            // Averages with integer division, e.g. -131 over 2 gives -65, and then
                            // sets count to 1 on the averaged entry.
                            macRssEntity.rss /= macRssEntity.count;
                            macRssEntity.count=1;
                            list.add(macRssEntity);
                        }

                    }
                }
                macEntities.clear();
            }
        }
        return list;
    }

    /**
     * Synchronized, as put and get are.
     */
    public synchronized void clearAp() {
        macEntities.clear();
    }
}
