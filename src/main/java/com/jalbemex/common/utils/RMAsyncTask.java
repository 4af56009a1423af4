package com.jalbemex.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a callback's start on a worker thread, then hands its result to the callback's finish on
 * the main thread.
 */
public class RMAsyncTask {

    /**
     * A cached pool gives each run an idle or new thread, so tasks start at once and run in
     * parallel, in no set order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final RMCallBack callBack;

    public RMAsyncTask(RMCallBack callBack) {
        this.callBack = callBack;
    }

    public void run(final Object... params) {
        // Tied to the main looper, so finish runs on the main thread whatever thread called run.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If start throws, the worker ends there and finish is never called.
                final Object result = callBack.onCallBackStart(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onCallBackFinish(result);
                    }
                });
            }
        });
    }
}
