package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive one test in Robolectric's sandbox; this
 * clears them so that each test's application initialises Parse as the app does at start.
 */
public final class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
