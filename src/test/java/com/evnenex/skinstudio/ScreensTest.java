/*
 * Exercises several screens under Robolectric with native graphics: the main menu's links, the
 * version row's dialog and update offer, the web and push screens, the painting screen's debug
 * files and two plain screens. Each test inspects what an activity started, loaded or wrote,
 * through Robolectric's shadows and the file system.
 */
package com.evnenex.skinstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.TestUsers;
import com.evnenex.skinsupportlib.ColorsActivity;
import com.evnenex.skinsupportlib.R;
import com.evnenex.skinsupportlib.TestActivity;
import com.evnenex.skinsupportlib.UpdateProfileActivity;
import com.evnenex.skinsupportlib.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Clicks the row at the given position and returns the data URI of the intent it started. It
     * returns null when the row started nothing, as when the version row opens a dialog instead.
     */
    private static String clickRow(MainMenuFragmentActivity activity, int row) {
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list, row, row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : String.valueOf(started.getData());
    }

    @Test
    public void menuLinksOpenTheirAddressesAndVersionShowsItsDialog() {
        // Points the update check at an endpoint that does not exist, so no update is found and
        // the version row shows its dialog rather than a store link.
        MainMenuFragmentActivity.UPDATE_CHECK_ENDPOINT = StandIns.url("/no-such-check?%s%s");
        MainMenuFragmentActivity activity = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup().get();
        // Rows 3 and 4 each open a fixed web address.
        assertEquals("http://bit.ly/2NSyJjo", clickRow(activity, 3));
        assertEquals("http://support.studio.example", clickRow(activity, 4));

        assertEquals(null, clickRow(activity, 5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version Details", shadowOf(dialog).getTitle());
        // The dialog's negative button opens the tutorial page. Idling the main looper lets the
        // click's work run before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://sprout.studio.example/public/pages/mcpe_tutorial_android", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void versionRowOffersANewerVersion() throws Exception {
        MainMenuFragmentActivity activity = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup().get();
        // Uses the real update check and waits until the version row, index 5, is flagged.
        // Clicking the row then opens a store link naming one of the two package ids.
        assertTrue(StandIns.idleUntil(() -> MainMenuFragmentActivity.sMenuItems.get(5).getIsUpdateAvailable(), 10000));
        String store = clickRow(activity, 5);
        assertTrue(store, store.contains("com.evnenex.papercraftstudio") || store.contains("com.evnenex.skinstudio"));
    }

    @Test
    public void webScreenLoadsItsAddressAndProfileLinksNeedAnAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://page.example/").putExtra("title", "Page");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://page.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("Page", activity.getSupportActionBar().getTitle());

        // The web screen's client catches profile links. While signed out it starts the
        // authentication screen, and after signing up the same link starts the profile editor.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://page.example/updateprofile");
        assertEquals(FBAuthenticateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestUsers.signUp("Web");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://page.example/updateprofile");
        assertEquals(UpdateProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushScreenOpensThePayloadsAddressWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class)
                .putExtra("com.parse.Data", "{\"alert\":\"New skins!\",\"url\":\"http://news.example/skins\"}");
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        assertEquals("http://news.example/skins", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("New skins!", activity.getSupportActionBar().getTitle());
        WebView web = activity.findViewById(R.id.webView);
        // The mailto link is not overridden, so the WebView handles it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@news.example"));

        // An empty alert and url fall back to a default page and the Notifications title.
        intent.putExtra("com.parse.Data", "{\"alert\":\"\",\"url\":\"\"}");
        PushActivity defaults = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        assertEquals("http://www.google.com", shadowOf((WebView) defaults.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Notifications", defaults.getSupportActionBar().getTitle());
    }

    @Test
    public void debugScreenRendersTheSkinAndEachPartFace() {
        // Creates the directory the painting screen writes into and deletes an old head image, so
        // the size check below proves a new write.
        new File("/mnt/sdcard").mkdirs();
        new File("/mnt/sdcard/debug_head_front.png").delete();
        Robolectric.buildActivity(PaintingActivity.class).setup();
        assertTrue(new File("/mnt/sdcard/woah.png").length() > 0);
        assertTrue(new File("/mnt/sdcard/debug_head_front.png").length() > 0);
        // File names combine the part name and the face name, here the bottom face of the left
        // pants leg.
        assertTrue(new File("/mnt/sdcard/debug_pants left leg_bottom.png").length() > 0);
    }

    @Test
    public void plainScreensOpen() {
        // visible() attaches the window, which isShown needs in order to return true.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
        assertTrue(test.getWindow().getDecorView().isShown());
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class).setup().visible().get();
        assertTrue(colors.getWindow().getDecorView().isShown());
    }
}
