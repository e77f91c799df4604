package com.evnenex.skinstudio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Where the tests reach the stand-ins that stubs/run.sh starts, and a bounded wait for the
 * answers that background work posts to the main looper.
 */
public final class StandIns {
    public static final String BASE = "http://127.0.0.1:" + System.getProperty("stub.port", "1337");

    public static String url(String path) {
        return BASE + path;
    }

    /** Idles the main looper until done is true or the time runs out; returns done's answer. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
