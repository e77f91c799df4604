package com.evnenex.fsutilities;

import java.util.UUID;

/**
 * Accounts on the Parse stand-in for the tests, signed up as the app signs them up.
 */
public final class TestUsers {

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs up and signs in a new user; the display name is left unset when null. */
    public static FSParseUser signUp(String displayName) throws Exception {
        FSParseUser user = new FSParseUser();
        String name = unique("user");
        user.setUsername(name);
        user.setEmail(name + "@mail.example");
        user.setPassword("secret-" + name);
        user.addVersionInfo();
        user.signUp();
        if (displayName != null) {
            user.put("displayName", displayName);
            user.save();
        }
        return user;
    }
}
