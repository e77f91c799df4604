package com.evnenex.fsutilities;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * A user's profile picture, which adds the bundle's version info before saving.
 */

@ParseClassName("UserPicture")
public class FSParseUserPicture extends ParseObject {

    public void addVersionInfo() {
        put("bundleId", "com.evnenex.fsutilities");
        put("bundleCode", 19);
        put("bundleVersion", "4.9.0");
    }

    public final void fsSaveInBackground(SaveCallback callback) {
        addVersionInfo();
        saveInBackground(callback);
    }
}
