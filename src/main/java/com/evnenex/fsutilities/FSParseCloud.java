/*
 * Wraps cloud function calls by adding bundleId, bundleCode and bundleVersion to the parameters,
 * then checks a map result for a "code" entry. If the code equals FSErrorCodeGDPR, it starts
 * FSGDPRWebActivity with the result's url, messages and alert maps as extras and turns the reply
 * into an error for the callback. Any other result or error reaches the callback unchanged.
 */
package com.evnenex.fsutilities;

import android.app.Activity;
import android.content.Intent;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls cloud functions with the bundle's version info attached and
 * opens the GDPR screen when the server answers with the GDPR error code.
 */
public class FSParseCloud {
    public static final int FSErrorCodeGDPR = 5701;

    public static <T> void fsCallFunctionInBackground(final Activity activity, String function, Map<String, Object> params, final FunctionCallback<T> callback) {
        if (params == null) {
            // Null params are replaced by a new map; a map from the caller is written into, and
            // its three version keys are overwritten.
            params = new HashMap<String, Object>();
        }

        params.put("bundleId", "com.evnenex.fsutilities");
        params.put("bundleCode", 19);
        params.put("bundleVersion", "4.9.0");

        ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<T>() {
            @Override
            public void done(T object, ParseException e) {

                if (object instanceof HashMap<?, ?>) {

                    HashMap<?, ?> result = (HashMap<?, ?>) object;

                    // A map without a "code" entry counts as 0 and passes through untouched.
                    int code = result.get("code") != null ? (Integer) result.get("code") : 0;

                    switch (code) {
                        case FSErrorCodeGDPR: {
                            String urlString = result.get("url") != null ? result.get("url").toString() : null;

                            // The screen opens only when there is both an activity and a url; the
                            // callback below is turned into an error either way.
                            if (activity != null && urlString != null) {
                                Intent intentProfile;

                                intentProfile = new Intent(activity, FSGDPRWebActivity.class);
                                intentProfile.putExtra("userAction", result.get("userAction").toString());
                                intentProfile.putExtra("userMessage", result.get("userMessage").toString());
                                intentProfile.putExtra("action", result.get("action").toString());
                                intentProfile.putExtra("url", result.get("url").toString());

                                // Alert maps are forwarded only if they are maps, matching the
                                // type checks FSGDPRWebActivity makes on them.
                                if (result.get("alertCancel") instanceof HashMap<?, ?>) {
                                    HashMap<String, String> alert = (HashMap<String, String>) result.get("alertCancel");
                                    intentProfile.putExtra("alertCancel", alert);
                                }

                                if (result.get("alertPrompt") instanceof HashMap<?, ?>) {
                                    HashMap<String, String> alert = (HashMap<String, String>) result.get("alertPrompt");
                                    intentProfile.putExtra("alertPrompt", alert);
                                }

                                intentProfile.putExtra("reason", result.get("reason").toString());
                                intentProfile.putExtra("code", code);
                                activity.startActivity(intentProfile);
                            }

                            if (callback != null) {
                                // A successful call that carries the GDPR code becomes an error
                                // with code FSErrorCodeGDPR and the userMessage as its text, and
                                // the object is dropped to null; an error that already exists is
                                // passed on as it is.
                                if (e == null) {
                                    e = new ParseException(code, result.get("userMessage").toString());
                                }

                                callback.done(null, e);
                                // Returning here makes the callback run only once; without a
                                // callback, execution falls through to the final null check, which
                                // does nothing.
                                return;
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.done(object, e);
                }
            }
        });
    }
}
