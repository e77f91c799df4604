package com.evnenex.skinstudio;

import com.parse.ParseTestReset;

/**
 * The app's own FSApplication, started afresh for each test.
 */
public class TestFSApplication extends FSApplication {
    @Override
    public void onCreate() {
        ParseTestReset.reset();
        super.onCreate();
    }
}
