/*
 * Keeps one random per-install identifier in private shared preferences and creates it on first
 * request. It also derives an MD5 hash from that identifier plus a fixed suffix.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BdtUtil {
    public static String getBdt(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("BDT", Context.MODE_PRIVATE);
            if (preferences.contains("bdt"))
                return preferences.getString("bdt", _generateBdt(context));
            else {
                String bdt = _generateBdt(context);
                SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("BDT", Context.MODE_PRIVATE).edit();
                preferencesEditor.putString("bdt", bdt);
                // commit() writes synchronously, so the new id is stored before it is returned and
                // later calls read back the same value.
                preferencesEditor.commit();
                return bdt;
            }

        } catch (Exception e) {
            // Any exception ends here, and this sentinel is returned in place of an id; getBdtHash
            // then hashes the sentinel.
            return "NO_SUCH_BDT_EXCEPTIION";
        }
    }

    public static String getBdtHash(Context context) {
        return Utilities.md5(String.format("%s-3xpl0rer!", getBdt(context)));
    }

    public static String _generateBdt(Context context) {
        // "AND-" plus a 36-character random UUID string gives a 40-character id.
        return "AND-" + UUID.randomUUID().toString();
    }

}
