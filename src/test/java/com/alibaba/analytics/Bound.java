package com.alibaba.analytics;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.store.LogStoreMgr;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics service bound as a host app binds it, and used through the AIDL proxies, so that
 * every call is marshalled.
 */
public class Bound {

    public final IBinderPoolAidlInterface pool;
    public final IAnalyticsAidlInterface analytics;

    public Bound() throws RemoteException {
        // The binder comes from onBind, as a host app receives it.
        IBinder service = Robolectric.buildService(AnalyticsService.class).create().get().onBind(new Intent());
        // The wrapper has no local interface, so asInterface returns the generated proxy and every
        // call goes through a Parcel.
        pool = IBinderPoolAidlInterface.Stub.asInterface(remote(service));
        pool.initAnalytics();
        analytics = IAnalyticsAidlInterface.Stub.asInterface(remote(pool.queryBinder("com.alibaba.analytics.IAnalyticsImpl")));
    }

    /**
     * The binder as another process sees it: no local interface, each call through transact.
     */
    public static IBinder remote(final IBinder local) {
        // A null binder stays null, so a failed queryBinder is not hidden behind an empty wrapper.
        return local == null ? null : new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The local binder's onTransact runs on this thread with the same data and reply
                // parcels.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Waits until the config server has given the upload host (10 s at most).
     */
    public static void awaitUploadHost() throws InterruptedException {
        // After 10 s this returns without the host; the tests that need it assert on it
        // afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (ConfigManager.getInstance().get("utanalytics_https_host") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * The stored logs whose field has that value, oldest first.
     */
    public static List<JSONObject> stored(String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        // Only the first 10000 stored logs are searched.
        for (Log log : LogStoreMgr.getInstance().getLogStore().get(null, 10000)) {
            JSONObject content = new JSONObject(log.getContent());
            // Logs without the field never match; value must not be null.
            if (value.equals(content.optString(field, null))) {
                found.add(content);
            }
        }
        return found;
    }
}
