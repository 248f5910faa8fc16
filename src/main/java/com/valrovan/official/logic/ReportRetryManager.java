/*
 * Keeps one pending Runnable per tag on a main-looper Handler. start replaces any task already
 * under that tag; each run calls the listener and reposts itself, and the map entry is removed
 * when the count runs out or on cancel. run touches the unsynchronized map on the main thread, so
 * start and cancel belong on that thread too.
 */
package com.valrovan.official.logic;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tagged tasks on the main looper every period, a given number of times (-1: until cancelled).
 */
public class ReportRetryManager {

    private static ReportRetryManager sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mTasks = new HashMap<>();

    public static synchronized ReportRetryManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportRetryManager();
        }
        return sInstance;
    }

    public interface ScheduleListener {
        void schedule();
    }

    public void start(final String tag, final long periodMs, final int times, boolean now, final ScheduleListener listener) {
        cancel(tag);
        Runnable task = new Runnable() {
            private int remaining = times;

            @Override
            public void run() {
                listener.schedule();
                // Example with times 3: the runs leave remaining at 2 and then 1, and the third
                // run brings it to 0 and stops. Times of 0 or 1 still run once, and any negative
                // times repeats until cancelled.
                if (times < 0 || --remaining > 0) {
                    mHandler.postDelayed(this, periodMs);
                } else {
                    mTasks.remove(tag);
                }
            }
        };
        mTasks.put(tag, task);
        // With now set the delay is zero, but the first run still waits for the current
        // main-thread message to finish.
        mHandler.postDelayed(task, now ? 0 : periodMs);
    }

    public void cancel(String tag) {
        Runnable task = mTasks.remove(tag);
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }

    public void destroy() {
        // Cancels every tag at once; the instance stays usable for new starts.
        for (Runnable task : mTasks.values()) {
            mHandler.removeCallbacks(task);
        }
        mTasks.clear();
    }
}
