/*
 * Sets up app-wide state in onCreate, before any activity runs: the static context, then the Parse
 * subclasses, then the Parse connection.
 */
package com.evnenex.skinstudio;

import android.app.Application;
import android.content.Context;

import com.evnenex.fsutilities.FSParseSkin;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.FSParseUserPicture;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Registers the Parse subclasses and connects Parse to the server named in the resources.
 */
public class FSApplication extends Application {

    /**
     * Null until onCreate runs. It holds the application context rather than an activity, so the
     * static reference keeps no screen alive.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // Registration comes before Parse.initialize, which is the order the Parse SDK expects for
        // subclasses.
        ParseObject.registerSubclass(FSParseUser.class);
        ParseObject.registerSubclass(FSParseSkin.class);
        ParseObject.registerSubclass(FSParseUserPicture.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
