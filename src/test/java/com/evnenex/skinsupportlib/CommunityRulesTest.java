/*
 * Checks rules of the community list that lie off the happy path. It covers how ParseProxyObject
 * copies a Parse object, how an answer to an older request is dropped, and how an empty page ends
 * paging. It also checks that a failed load shows a retry dialog. The Community helpers publish
 * and open the lists.
 */
package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.TestUsers;
import com.evnenex.skinstudio.StandIns;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseTestReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void proxyCopiesPlainValuesAndNestsTheUser() {
        FSParseUser user = new FSParseUser();
        user.put("displayName", "Nested");
        ParseObject skin = ParseObject.create("Skin");
        skin.put("name", "Proxy");
        skin.put("skin_model", 1);
        skin.put("featured", true);
        skin.put("skin_image", new byte[]{1, 2, 3});
        skin.put("published", new Date());
        skin.put("user", user);

        // Per these asserts, the proxy keeps strings, ints, booleans and byte arrays and turns the
        // nested user into its own readable copy, but leaves out the Date; a missing string reads
        // as "" and an unsaved object has a null id.
        ParseProxyObject proxy = new ParseProxyObject(skin);
        assertEquals("Proxy", proxy.getString("name"));
        assertEquals(1, proxy.getInt("skin_model"));
        assertTrue(proxy.getBoolean("featured"));
        assertArrayEquals(new byte[]{1, 2, 3}, proxy.getBytes("skin_image"));
        assertEquals("Nested", proxy.getParseUser("user").getString("displayName"));
        assertFalse(proxy.has("published"));
        assertEquals("", proxy.getString("missing"));
        assertNull(proxy.getObjectId());
    }

    @Test
    public void answersToAnOlderRequestAreIgnoredAndAnEmptyPageEndsTheList() throws Exception {
        String tag = TestUsers.unique("Stale");
        TestUsers.signUp("Stale");
        Community.publish(tag, false);
        CommunitySkinsActivity activity = Community.open(context, 0, null);

        // The list is emptied first, so anything that appears afterwards can only come from the
        // load started next.
        activity.clearSkins();
        activity.loadSkins(activity, tag);
        // Replacing the last request id after that load started makes its answer stale, so the
        // activity must drop it: the list stays empty and the page counter stays at 0.
        activity.setLastRequestUUID("a newer request");
        Community.waitForLoad(activity);
        assertEquals(Collections.emptyList(), Community.names(activity));
        assertEquals(0, activity.getCurrentPage());

        Community.search(activity, tag);
        assertEquals(Arrays.asList(tag), Community.names(activity));
        // The one match is already shown, so the next page comes back empty, and that sets the "No
        // more skins!" label.
        activity.loadSkins(activity);
        Community.waitForLoad(activity);
        assertEquals("No more skins!", ((TextView) activity.findViewById(R.id.textViewLoading)).getText().toString());
        // Once the end is reached, loadSkins returns without starting work: it isn't loading and
        // the page number is unchanged.
        int page = activity.getCurrentPage();
        activity.loadSkins(activity);
        assertFalse(activity.getIsLoading());
        assertEquals(page, activity.getCurrentPage());
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // Parse is reset and pointed at a local port with no server, so the first load fails, as
        // the assertions below expect.
        ParseTestReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(context).applicationId("skinstudio").clientKey("skinstudio-client")
                .server("http://127.0.0.1:9/parse/").build());
        Community.open(context, 0, null);
        // The error dialog appears only after the failed request's answer is posted back, hence
        // the bounded wait instead of an immediate check.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oh no!", shadowOf(dialog).getTitle());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
