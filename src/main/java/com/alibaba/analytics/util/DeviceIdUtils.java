/*
 * Supplies two cached identifiers for analytics. getImei and getImsi first return the Base64 value
 * stored under "_ie" or "_is" in the private "UTCommon" preferences. On a miss they ask
 * TelephonyManager through getDeviceId or getSubscriberId, fall back to a random 16-byte id from
 * getUniqueID, and store whichever they got so later calls read it back. The telephony lookups
 * return null when the runtime disables them, when the context is null, or when the system call
 * throws.
 */
package com.alibaba.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.alibaba.analytics.core.AnalyticsRuntime;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class DeviceIdUtils {
    private static final Random random = new Random();

    public static String getImei(Context context) {
        SharedPreferences sp;
        String ridFromSP = null;
        String rid = null;

        // With a null context neither the cache nor telephony is read and nothing is stored, so
        // each such call returns a new generated id.
        if (context != null) {
            try {
                sp = context.getSharedPreferences("UTCommon", Context.MODE_PRIVATE);
                ridFromSP = sp.getString("_ie", "");
                if (!StringUtils.isEmpty(ridFromSP)) {
                    // NO_WRAP is the same Base64 flag used when writing, so stored values
                    // round-trip; a decode failure falls through to a fresh lookup.
                    String decoded = new String(Base64.decode(ridFromSP.getBytes(), Base64.NO_WRAP), "UTF-8");
                    if (!StringUtils.isEmpty(decoded)) {
                        return decoded;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            // Reached on an empty entry, an empty decode or any exception while reading the cache.
            rid = getDeviceId(context);
        }

        if (StringUtils.isEmpty(rid)) {
            rid = getUniqueID();
        }

        // The value is written back even when it came from telephony, so the next call takes the
        // cache path; commit writes synchronously and its result is ignored.
        if (context != null) {
            try {
                sp = context.getSharedPreferences("UTCommon", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putString("_ie",
                        new String(Base64.encode(rid.getBytes("UTF-8"), Base64.NO_WRAP)));
                spEditor.commit();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return rid;

    }

    public static String getImsi(Context context) {
        SharedPreferences sp;
        String ridFromSP = null;
        String rid = null;

        // Same flow as getImei, using the "_is" entry and the subscriber id.
        if (context != null) {
            try {
                sp = context.getSharedPreferences("UTCommon", Context.MODE_PRIVATE);
                ridFromSP = sp.getString("_is", "");
                if (!StringUtils.isEmpty(ridFromSP)) {
                    String decoded = new String(Base64.decode(ridFromSP.getBytes(), Base64.NO_WRAP), "UTF-8");
                    if (!StringUtils.isEmpty(decoded)) {
                        return decoded;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            rid = getSubscriberId(context);
        }

        if (StringUtils.isEmpty(rid)) {
            rid = getUniqueID();
        }

        if (context != null) {
            try {
                sp = context.getSharedPreferences("UTCommon", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putString("_is",
                        new String(Base64.encode(rid.getBytes("UTF-8"), Base64.NO_WRAP)));
                spEditor.commit();
            } catch (UnsupportedEncodingException e) {
                // ignore
            }

        }
        return rid;

    }

    /**
     * getDeviceId, maybe null
     */
    public static String getDeviceId(Context context) {
        // The runtime flag is checked before the context, so a disabled lookup returns null for
        // any context.
        if (AnalyticsRuntime.getInstance().isDisabled(1L)) {
            return null;
        }

        String id = null;
        if (context == null) {
            return null;
        }

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null, and the telephony call may throw, e.g. without the
            // needed permission; both cases end in null.
            if (mTelephonyManager != null) {
                id = mTelephonyManager.getDeviceId();
            }
        } catch (Throwable t) {
            // ignore
        }
        return id;
    }

    public static String getSubscriberId(Context context) {
        if (AnalyticsRuntime.getInstance().isDisabled(2L)) {
            return null;
        }

        String id = null;
        if (context == null) {
            return null;
        }

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId itself returns null when no subscriber id is available, e.g. with no
            // SIM, which sends the caller to the generated id.
            if (mTelephonyManager != null) {
                id = mTelephonyManager.getSubscriberId();
            }
        } catch (Throwable t) {
            // ignore
        }
        return id;
    }

    /**
     * Builds 16 bytes: seconds since epoch, low 32 bits of nanoTime, and two random ints, each 4
     * bytes, then Base64 without line wraps.
     */
    private static String getUniqueID() {
        int t = (int) (System.currentTimeMillis() / 1000);
        int nt = (int) System.nanoTime();
        int r1 = random.nextInt();
        int r2 = random.nextInt();

        byte tt[] = ByteUtils.getBytes(t);
        byte nnt[] = ByteUtils.getBytes(nt);
        byte rr1[] = ByteUtils.getBytes(r1);
        byte rr2[] = ByteUtils.getBytes(r2);

        // 16 bytes encode to 24 Base64 characters, the last two being = padding.
        byte[] all = new byte[4 + 4 + 4 + 4];
        System.arraycopy(tt, 0, all, 0, 4);
        System.arraycopy(nnt, 0, all, 4, 4);
        System.arraycopy(rr1, 0, all, 8, 4);
        System.arraycopy(rr2, 0, all, 12, 4);

        return Base64.encodeToString(all, Base64.NO_WRAP);
    }
}
