/*
 * Checks the sensor buffers that gather samples between drains. The Wi-Fi and beacon buffers merge
 * repeat sightings by averaging their signal strength. The motion buffers write samples as
 * delimited strings and keep only the newest ones, and the pressure buffer also keeps only the
 * newest readings. Each get empties its buffer, and since each buffer is a singleton, every test
 * drains what it fills.
 */
package com.jalbemex.location.entity;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SampleBuffersTest {

    private static ScanResult scan(String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    @Test
    public void wifiSightingsAreAveragedPerAccessPointAndDrained() {
        WifiEntity wifi = WifiEntity.getInstance();
        wifi.put(Arrays.asList(scan("aa:bb:cc:dd:ee:0f", -50, 2412), scan("11:22:33:44:55:66", -70, 5180)));
        // The same access point written in upper case merges with the first sighting: MACs are
        // compared without case or colons, and (-50 + -61) / 2 = -55.5 is truncated to -55.
        wifi.put(Arrays.asList(scan("AA:BB:CC:DD:EE:0F", -61, 2412)));
        // A null scan list is accepted without error and adds nothing.
        wifi.put(null);

        List<MacRssEntity> aps = wifi.get();
        assertEquals(2, aps.size());
        assertEquals("AABBCCDDEE0F", aps.get(0).mac);
        assertEquals(-55, aps.get(0).rss);
        // 2412 MHz maps to the 2.4 GHz type and 5180 MHz maps to the 5 GHz type.
        assertEquals(Type.channel_24, aps.get(0).type);
        assertEquals("112233445566", aps.get(1).mac);
        assertEquals(-70, aps.get(1).rss);
        assertEquals(Type.channel_5, aps.get(1).type);
        assertTrue(wifi.get().isEmpty());
    }

    @Test
    public void xBeaconRecordsDecodeToAnIdAndAverageTheirRssi() {
        byte[] record = new byte[30];
        record[17] = 0x0F;
        record[18] = (byte) 0xF0;
        for (int i = 0; i < 6; i++) {
            // The six id bytes are stored bitwise inverted, and the decoder returns the uninverted
            // values as the id.
            record[19 + i] = (byte) ~(0xA1 + i);
        }
        BeaconInfo first = SpecialBeacon.decodeXbeacon(null, -60, record);
        assertEquals("A1A2A3A4A5A6", first.mac);
        assertEquals(Type.X_BEACON, first.chennal);
        // A shorter, all-zero record decodes to null.
        assertNull(SpecialBeacon.decodeXbeacon(null, -60, new byte[26]));

        BeaconEntity beacons = BeaconEntity.getInstance();
        beacons.put(first);
        beacons.put(SpecialBeacon.decodeXbeacon(null, -71, record));
        // With byte 17 cleared, the third record becomes a separate entry instead of merging with
        // the first two.
        record[17] = 0;
        beacons.put(SpecialBeacon.decodeXbeacon(null, -80, record));

        List<BeaconInfo> seen = beacons.get();
        assertEquals(2, seen.size());
        // The two readings of the first beacon average to (-60 + -71) / 2 = -65.5, which is
        // truncated to -65.
        assertEquals(-65, seen.get(0).rssi);
        assertEquals(-80, seen.get(1).rssi);
        assertTrue(beacons.get().isEmpty());
    }

    @Test
    public void motionSamplesAreFormattedCappedAndDrained() {
        AccelerometerEntity acc = AccelerometerEntity.getInstance();
        acc.put(new float[]{1.234f, -9.8f, 0f});
        acc.put(new float[]{0.005f, 2f, 3.5f});
        // Each sample is written as #x$y$z with at most two decimals and no trailing zeros, so
        // 1.234 becomes 1.23, and both 0f and 0.005f become 0.
        assertEquals("#1.23$-9.8$0#0$2$3.5", acc.get());
        assertEquals("", acc.get());

        MagneticFieldEntity mag = MagneticFieldEntity.getInstance();
        for (int i = 0; i < 105; i++) {
            mag.put(new float[]{i, 0, 0});
        }
        long before = System.currentTimeMillis();
        String drained = mag.get();
        // Only 100 samples are kept, so the first five of 105 are dropped and the drain starts at
        // 5; one is subtracted from the split count for the empty text before the first #.
        assertTrue(drained.startsWith("#5$0$0#6$0$0"));
        assertEquals(100, drained.split("#").length - 1);
        // Draining stamps the buffer's time field.
        assertTrue(mag.time >= before);

        GyroscopeFieldEntity gyro = GyroscopeFieldEntity.getInstance();
        gyro.put(new float[]{0.1f, 0.25f, -0.333f});
        assertEquals("#0.1$0.25$-0.33", gyro.get());

        PressureEntity pressure = PressureEntity.getInstance();
        for (int i = 0; i < 31; i++) {
            pressure.put(1000f + i);
        }
        List<Float> pressures = pressure.get();
        // Pressure keeps 30 readings, so out of 31 the oldest, 1000, is dropped.
        assertEquals(30, pressures.size());
        assertEquals(1001f, pressures.get(0), 0f);
        assertTrue(pressure.get().isEmpty());
    }
}
