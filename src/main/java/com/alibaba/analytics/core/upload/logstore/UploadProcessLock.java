/*
 * Guards uploading with an exclusive lock on a file in the app's files directory. acquire returns
 * whether the caller may upload, and release must follow a successful acquire to free the file for
 * other processes.
 */
package com.alibaba.analytics.core.upload.logstore;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Lets one uploader at a time, across the app's processes, through a lock on a file. Releasing
 * what is not held does nothing.
 */
class UploadProcessLock {

    private static FileLock lock;
    private static RandomAccessFile file;

    static synchronized boolean acquire(Context context) {
        // The lock is already held in this process, so a second caller here is refused as well.
        if (lock != null) {
            return false;
        }
        try {
            file = new RandomAccessFile(new File(context.getFilesDir(), "ut_upload.lock"), "rw");
            // tryLock gives null when another process holds the lock and throws
            // OverlappingFileLockException when this process does; both leave lock null.
            lock = file.getChannel().tryLock();
        } catch (IOException | RuntimeException e) {
            lock = null;
        }
        if (lock == null) {
            close();
        }
        return lock != null;
    }

    static synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        lock = null;
        close();
    }

    private static void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }
}
