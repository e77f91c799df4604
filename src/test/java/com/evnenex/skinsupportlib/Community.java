/*
 * Creates community skins on the Parse backend and drives CommunitySkinsActivity the way a user
 * would: it opens the list, searches, switches tabs and reads back the listed names. Each driving
 * step ends by waiting, for up to 15 seconds, until getIsLoading turns false, so callers can
 * assert on getSkinObjects straight away. publish stores whatever FSParseUser.getCurrentUser
 * returns as the author, so tests sign up first.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.evnenex.fsutilities.FSParseSkin;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.skinstudio.StandIns;
import com.parse.ParseCloud;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Community skins on the Parse stand-in, and the list screen that shows them.
 */
public final class Community {

    /** A skin saved as ShareSkinActivity saves one, by the signed-in user. */
    public static FSParseSkin publish(String name, boolean featured) throws Exception {
        // The default image is a 64-pixel TestSkins picture, turned into bytes the same way the
        // app stores skins; no context is passed here.
        return publish(name, featured, Skin.byteArrayFromBitmap(null, TestSkins.make(64)));
    }

    public static FSParseSkin publish(String name, boolean featured, byte[] image) throws Exception {
        FSParseSkin skin = new FSParseSkin();
        skin.put("name", name);
        skin.put("description", "A skin called " + name);
        skin.put("skin_image", image);
        skin.put("skin_model", 0);
        skin.put("featured", featured);
        // Vote counts start at zero; like raises them through a cloud function rather than by
        // editing this object.
        skin.put("votes_positive", 0);
        skin.put("user", FSParseUser.getCurrentUser());
        skin.addVersionInfo();
        // save is synchronous, so the skin exists on the server and has an objectId by the time
        // publish returns; like and link tests depend on that.
        skin.save();
        return skin;
    }

    public static void like(String skinId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("skinId", skinId);
        params.put("action", "like");
        // Calls the voteSkin cloud function synchronously with the skin's objectId, so the server
        // changes the counts, not this client.
        ParseCloud.callFunction("voteSkin", params);
    }

    public static CommunitySkinsActivity open(Context context, int listMode, Intent extras) throws Exception {
        Intent intent = new Intent(context, CommunitySkinsActivity.class).putExtra("LIST_MODE", listMode);
        // The app's extras are added before the caller's, so an extra passed by a test overrides
        // any of the same key.
        IntentUtility.addExtras(intent);
        if (extras != null) {
            intent.putExtras(extras);
        }
        CommunitySkinsActivity activity = Robolectric.buildActivity(CommunitySkinsActivity.class, intent).setup().get();
        waitForLoad(activity);
        return activity;
    }

    public static void waitForLoad(CommunitySkinsActivity activity) throws Exception {
        // Polls between looper idles; if loading hasn't finished within 15 seconds it returns
        // quietly, and the assertions that follow report the problem.
        StandIns.idleUntil(() -> !activity.getIsLoading(), 15000);
    }

    /** The list's Search item, from a menu built as the action bar builds it. */
    public static MenuItem searchItem(CommunitySkinsActivity activity) {
        // A bare MenuBuilder receives the items the activity adds, so the Search item and its
        // SearchView action view can be reached without a real action bar.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Matched by visible title; if no item is titled exactly Search this returns null, and
            // submit then fails on the null item.
            if ("Search".equals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    public static void search(CommunitySkinsActivity activity, String term) throws Exception {
        submit(activity, searchItem(activity), term);
    }

    /**
     * Calling setQuery with true submits the query as if the user pressed enter, and the wait then
     * lets the load it starts finish.
     */
    public static void submit(CommunitySkinsActivity activity, MenuItem item, String term) throws Exception {
        ((SearchView) item.getActionView()).setQuery(term, true);
        waitForLoad(activity);
    }

    public static void selectTab(CommunitySkinsActivity activity, int index) throws Exception {
        activity.getSupportActionBar().setSelectedNavigationItem(index);
        waitForLoad(activity);
    }

    public static List<String> names(CommunitySkinsActivity activity) {
        List<String> names = new ArrayList<>();
        // Names are read from the activity's loaded Skin objects in list order, so assertions also
        // check the order the screen shows.
        for (Skin skin : activity.getSkinObjects()) {
            names.add(skin.getString("name"));
        }
        return names;
    }
}
