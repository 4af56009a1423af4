package com.jalbemex.common.utils;

/**
 * The two halves of an RMAsyncTask: the work, run off the main thread, and what is done with its
 * result, run on the main thread.
 */
public interface RMCallBack {

    Object onCallBackStart(Object... args);

    /**
     * Gets exactly what start returned, null included.
     */
    void onCallBackFinish(Object result);
}
