/*
 * User subclass that writes the bundle version fields onto itself before saving or signing up;
 * logging in only delegates to ParseUser.
 */
package com.evnenex.fsutilities;

import com.parse.LogInCallback;
import com.parse.ParseClassName;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

/**
 * User object that adds the bundle's version info before saving or signing up.
 */

@ParseClassName("_User")
public class FSParseUser extends ParseUser {

    public void addVersionInfo() {
        put("bundleId", "com.evnenex.fsutilities");
        put("bundleCode", 19);
        put("bundleVersion", "4.9.0");
    }

    public final void fsSaveInBackground(SaveCallback callback) {
        addVersionInfo();
        saveInBackground(callback);
    }

    public void fsSignUpInBackground(final SignUpCallback callback) {
        addVersionInfo();
        signUpInBackground(callback);
    }

    public static void fsLogInInBackground(String identifier, String password, LogInCallback callback) {
        // Adds no version fields; it only passes the credentials and callback through to
        // ParseUser.
        ParseUser.logInInBackground(identifier, password, callback);
    }

    public static FSParseUser getCurrentUser() {
        // Returns null when no one is signed in; the cast assumes the SDK creates the current user
        // as this subclass.
        return (FSParseUser) ParseUser.getCurrentUser();
    }
}
