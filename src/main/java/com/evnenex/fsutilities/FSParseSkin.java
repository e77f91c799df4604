/*
 * Skin object that writes the bundle version fields onto itself before saving. One save path first
 * calls the "doesRequireValidation" cloud function through FSParseCloud and saves only if that
 * call returns no error.
 */
package com.evnenex.fsutilities;

import android.app.Activity;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.HashMap;

/**
 * Skin object that adds the bundle's version info before saving.
 */

@ParseClassName("Skin")
public class FSParseSkin extends ParseObject {

    public void addVersionInfo() {
        put("bundleId", "com.evnenex.fsutilities");
        put("bundleCode", 19);
        put("bundleVersion", "4.9.0");
    }

    public final void fsValidateAndThenSaveInBackground(final Activity activity, final SaveCallback callback) {
        // The fields are written before the cloud call, so they are set locally even when the save
        // is skipped.
        addVersionInfo();

        FSParseCloud.fsCallFunctionInBackground(activity, "doesRequireValidation", null, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                // Any error, including the one FSParseCloud builds for the GDPR code, skips the
                // save and goes to the callback.
                if (e != null) {
                    if (callback != null) {
                        callback.done(e);
                    }
                } else {
                    saveInBackground(callback);
                }
            }
        });
    }

    public final void fsSaveInBackground(SaveCallback callback) {
        addVersionInfo();
        saveInBackground(callback);
    }
}
