/*
 * Gets sync's outcome: success, the server's acknowledged flag and any error.
 */
package com.evnenex.fsutilities;

public interface FSUserSettingsCallback {
    void done(boolean synced, boolean acknowledged, Exception e);
}
