/*
 * Calls the getUserSettings cloud function through FSParseCloud and, when a result arrives, writes
 * two permission flags to a private preferences file. canPostSkins and canUseComments read those
 * flags back. Until a successful sync has written a value, both readers return true.
 */
package com.evnenex.fsutilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * The signed-in user's settings, fetched through a cloud function and kept in SharedPreferences.
 * Everything is allowed until the server says otherwise.
 */
public class FSUserSettings {
    public static final String FUNCTION_NAME = "getUserSettings";
    private static final String PREFERENCES = "FSUserSettings";
    private static final String CAN_POST_SKINS = "canPostSkins";
    private static final String CAN_USE_COMMENTS = "canUseComments";

    public static void sync(Context context) {
        sync(context, null);
    }

    public static void sync(final Context context, final FSUserSettingsCallback callback) {
        FSParseCloud.fsCallFunctionInBackground(null, FUNCTION_NAME, null, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, ParseException e) {
                boolean acknowledged = false;
                if (e == null && result != null) {
                    SharedPreferences.Editor editor = preferences(context).edit();
                    // Only an explicit Boolean false turns a flag off; a missing key, null or any
                    // other value stores true. For example, {canPostSkins: false} stores false,
                    // while {} stores true.
                    editor.putBoolean(CAN_POST_SKINS, !Boolean.FALSE.equals(result.get(CAN_POST_SKINS)));
                    editor.putBoolean(CAN_USE_COMMENTS, !Boolean.FALSE.equals(result.get(CAN_USE_COMMENTS)));
                    editor.apply();
                    // acknowledged follows the same rule but is only passed to the callback, never
                    // stored. It stays false when the call fails.
                    acknowledged = !Boolean.FALSE.equals(result.get("acknowledged"));
                }
                if (callback != null) {
                    // synced is true whenever there was no exception, even if the result was null
                    // and nothing was stored.
                    callback.done(e == null, acknowledged, e);
                }
            }
        });
    }

    public static boolean canPostSkins(Context context) {
        return preferences(context).getBoolean(CAN_POST_SKINS, true);
    }

    public static boolean canUseComments(Context context) {
        return preferences(context).getBoolean(CAN_USE_COMMENTS, true);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
