/*
 * Robolectric tests that drive the share, community, consent and profile screens against a Parse
 * backend reached through TestUsers and StandIns, checking started intents, server records and the
 * title of the latest dialog. Each test first creates what the screens read: a saved skin through
 * TestSkins, which shareScreen then takes from SkinDb.getSelectedSkin, and a signed-in user
 * through TestUsers.signUp. Work that finishes later is awaited with StandIns.idleUntil, given a
 * condition and a 10000 limit, and tests assert that it returns true. The usual sequence is to
 * call a button handler directly, wait for a dialog title or a started activity, and then read the
 * server with ParseQuery or fetch.
 */
package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSCustomizeProfileActivity;
import com.evnenex.fsutilities.FSGDPRWebActivity;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.TestUsers;
import com.evnenex.skinstudio.MainMenuFragmentActivity;
import com.evnenex.skinstudio.StandIns;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Native graphics mode gives real bitmap decoding and pixel reads, which the avatar test needs
 * when it checks the face image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndProfileTest {
    /**
     * One application context shared by every test, used to save skins and open screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns null when no dialog has been shown yet. Otherwise the title goes through
     * String.valueOf, so a dialog without a title gives the text "null" and not a null reference.
     */
    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Asks StandIns.idleUntil to check the latest dialog title with a 10000 limit. Callers assert
     * true, so a title that never appears fails the test at that point.
     */
    private static boolean waitForTitle(String title) throws Exception {
        return StandIns.idleUntil(() -> title.equals(latestTitle()), 10000);
    }

    /** The share screen as the upload options of body-part selection open it. */
    private ShareSkinActivity shareScreen() {
        BodyPartSelectionActivity parts = Robolectric.buildActivity(BodyPartSelectionActivity.class).setup().get();
        // The handler is called directly with a null view, just as a click would reach it.
        parts.buttonUploadClicked(null);
        // Item 0 of the upload choices opens the share screen only while the user may post skins;
        // the settings test shows that list shrinking to one entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(parts).getNextStartedActivity();
        assertEquals(ShareSkinActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the recorded intent does not run the caller, so the test adds
        // the savedSkin extra itself.
        intent.putExtra("savedSkin", SkinDb.getSelectedSkin());
        return Robolectric.buildActivity(ShareSkinActivity.class, intent).setup().get();
    }

    /**
     * Setting the text runs the field's validation, which is how the name error already exists
     * before publish is pressed.
     */
    private static void fill(ShareSkinActivity share, String name, String summary) {
        ((EditText) share.findViewById(R.id.textFieldName)).setText(name);
        ((EditText) share.findViewById(R.id.textFieldSummary)).setText(summary);
    }

    @Test
    public void publishingNeedsValidFieldsAnAccountAndANameAndRefusesDuplicates() throws Exception {
        // The skin is saved with a source user id set, and only after that does shareScreen pick
        // it up as the selected skin.
        TestSkins.saved(context, "Shared", "steve").setSourceUserId("o1r2i3g4i5");
        ShareSkinActivity share = shareScreen();
        // A 4-character name is already rejected as "Too short!", while an 11-character summary
        // passes.
        fill(share, "abcd", "long enough");
        assertEquals("Too short!", ((EditText) share.findViewById(R.id.textFieldName)).getError().toString());
        assertNull(((EditText) share.findViewById(R.id.textFieldSummary)).getError());
        // Publishing while a field is invalid starts no activity.
        share.buttonPublishClicked(null);
        assertNull(shadowOf(share).getNextStartedActivity());

        String name = TestUsers.unique("Shared");
        fill(share, name, "My first shared skin");
        // With no one signed in, publishing first sends the user to authenticate.
        share.buttonPublishClicked(null);
        assertEquals(FBAuthenticateActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // A signed-up user without a display name is sent on to customise the profile.
        TestUsers.signUp(null);
        share.buttonPublishClicked(null);
        assertEquals(FSCustomizeProfileActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // Once a display name is set on the current user, the next publish goes through to the
        // server.
        FSParseUser.getCurrentUser().put("displayName", "Sharer");
        share.buttonPublishClicked(null);
        assertTrue(waitForTitle("Published!"));
        // The published Skin record is found by its unique name, and its original_user pointer
        // must point to the _User class.
        ParseObject published = ParseQuery.getQuery("Skin").whereEqualTo("name", name).getFirst();
        assertEquals("_User", published.getParseObject("original_user").getClassName());
        // A new share screen with a different name and summary but the same saved picture is
        // refused, so duplicates are found by the image and not by the text.
        share = shareScreen();
        fill(share, TestUsers.unique("Again"), "The very same picture");
        share.buttonPublishClicked(null);
        assertTrue(waitForTitle("Duplicate Skin"));

        // Community tab 2 lists this skin first, and its user pointer carries the display name
        // that was set before publishing.
        CommunitySkinsActivity latest = Community.open(context, 0, null);
        Community.selectTab(latest, 2);
        assertEquals(name, Community.names(latest).get(0));
        assertEquals("Sharer", latest.getSkinObjects().get(0).getParseUser("user").getString("displayName"));
    }

    @Test
    public void serverSettingsDecideSharingAndDiscussion() throws Exception {
        // Both permission flags are saved to the server record so the app can read them from
        // there.
        FSParseUser user = TestUsers.signUp("Quiet");
        user.put("canPostSkins", false);
        user.put("canUseComments", false);
        user.save();
        // Opening the main menu loads the user settings; the wait ends once FSUserSettings reports
        // that posting is off. Its result is not asserted, so the list check below is the real
        // test.
        Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
        StandIns.idleUntil(() -> !com.evnenex.fsutilities.FSUserSettings.canPostSkins(context), 10000);

        TestSkins.saved(context, "Settings", "steve");
        BodyPartSelectionActivity parts = Robolectric.buildActivity(BodyPartSelectionActivity.class).setup().get();
        parts.buttonUploadClicked(null);
        // With posting off, the upload choices keep only the Java Edition entry, and the share
        // entry that shareScreen selects as item 0 is gone.
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("Upload to Java Edition", options.getAdapter().getItem(0));

        ParseObject skin = Community.publish(TestUsers.unique("Talk"), false);
        // The Parse object travels in the intent wrapped in ParseProxyObject under the "skin" key.
        Intent intent = new Intent(context, CommunitySkinActivity.class).putExtra("skin", new ParseProxyObject(skin));
        CommunitySkinActivity detail = Robolectric.buildActivity(CommunitySkinActivity.class, intent).setup().get();
        // The discuss button is only dimmed to alpha 0.25 and can still be pressed, and pressing
        // it must show "Permission Denied".
        assertEquals(0.25f, detail.findViewById(R.id.buttonDiscuss).getAlpha(), 0.001);
        detail.buttonDiscussClicked(null);
        assertEquals("Permission Denied", latestTitle());
    }

    @Test
    public void consentScreenOpensAndSharingWorksOnceConsentIsRecorded() throws Exception {
        // A signed-in user whose acknowledged flag is false must give consent before publishing.
        FSParseUser user = TestUsers.signUp("Careful");
        user.put("acknowledged", false);
        user.save();
        TestSkins.saved(context, "Consent", "steve");
        ShareSkinActivity share = shareScreen();
        fill(share, TestUsers.unique("Consent"), "Shared after consent");
        share.buttonPublishClicked(null);
        // The consent check finishes later, so the test waits with peek, which leaves the intent
        // queued for the get that follows.
        assertTrue(StandIns.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000));
        Intent consent = shadowOf(share).getNextStartedActivity();
        assertEquals(FSGDPRWebActivity.class.getName(), consent.getComponent().getClassName());

        // Building the consent activity first shows a "Privacy" dialog, and its positive button
        // loads the page.
        FSGDPRWebActivity web = Robolectric.buildActivity(FSGDPRWebActivity.class, consent).setup().get();
        assertEquals("Privacy", latestTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the page load after the click happens before the URL
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView webView = web.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The loaded page must be the /consent address from StandIns.url, and its query is reused
        // below for the accept link.
        assertTrue(page.startsWith(StandIns.url("/consent")));

        // Going back before consent is given shows "Consent needed" and keeps the activity open.
        web.onBackPressed();
        assertTrue(waitForTitle("Consent needed"));
        assertTrue(!web.isFinishing());

        // what the page's accept link does in the web view
        HttpURLConnection accept = (HttpURLConnection) new URL(page.replace("/consent?", "/consent/accept?")).openConnection();
        // Redirects are not followed so the Location header can be read and handed to the web view
        // client by hand.
        accept.setInstanceFollowRedirects(false);
        assertTrue(accept.getHeaderField("Location").contains("closeui.portal.example"));
        // Passing the redirect target to shouldOverrideUrlLoading stands for the web view reaching
        // it, which must finish the consent activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, accept.getHeaderField("Location"));
        assertTrue(StandIns.idleUntil(web::isFinishing, 10000));

        // The share screen built before consent publishes now, without being rebuilt.
        share.buttonPublishClicked(null);
        assertTrue(waitForTitle("Published!"));
    }

    @Test
    public void profileLoadsUpdatesNameAndAvatarOpensPrivacyAndLogsOut() throws Exception {
        // The first sign-up only exists to claim a display name. The name is read back from the
        // current user because it is what the server stored.
        TestUsers.signUp("Taken" + TestUsers.unique(""));
        String taken = FSParseUser.getCurrentUser().getString("displayName");
        // The second sign-up is the current user for the rest of the test.
        FSParseUser user = TestUsers.signUp("Profiled");
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.textFieldDisplayName);
        // The name field fills in later, once the profile has loaded.
        assertTrue(StandIns.idleUntil(() -> name.getText().toString().equals("Profiled"), 10000));

        // Updating while the terms box is unchecked shows the terms dialog first.
        profile.updateNamePressed(null);
        assertEquals("Terms and Conditions", latestTitle());
        ((CheckBox) profile.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // A 2-character name is refused locally as "Invalid Name".
        name.setText("ab");
        profile.updateNamePressed(null);
        assertEquals("Invalid Name", latestTitle());
        // The first user's name is refused by the server, and its exact message is shown in the
        // "Error" dialog.
        name.setText(taken);
        profile.updateNamePressed(null);
        assertTrue(waitForTitle("Error"));
        assertEquals("The display name '" + taken + "' is already taken.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String fresh = TestUsers.unique("Fresh");
        name.setText(fresh);
        profile.updateNamePressed(null);
        assertTrue(waitForTitle("Updated"));
        // Fetching again confirms the new name reached the server and is not only set on the local
        // object.
        user.fetch();
        assertEquals(fresh, user.getString("displayName"));

        TestSkins.saved(context, "Avatar", "steve");
        profile.updateAvatarPressed(null);
        // Updating the avatar starts a skin picker, which is built from that same intent so that
        // it runs in picker mode.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        CommunitySkinsActivity avatars = Robolectric.buildActivity(CommunitySkinsActivity.class, pick).setup().get();
        ListView list = avatars.findViewById(R.id.listView);
        // The first row and the positive button choose the saved skin as the avatar.
        list.performItemClick(list, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForTitle("Success!"));
        // userPicture is a pointer that needs its own fetch before the face bytes can be read.
        ParseObject picture = user.fetch().getParseObject("userPicture").fetch();
        Bitmap face = BitmapFactory.decodeByteArray(picture.getBytes("face"), 0, picture.getBytes("face").length);
        // The face image is 8 pixels wide, the width of the head's front face.
        assertEquals(8, face.getWidth());
        // the front of the head with the clothing layer over it
        assertEquals(TestSkins.colorAt(40, 8), face.getPixel(0, 0));

        // The privacy address is produced later, so the test waits for the started intent and
        // reads its data URI.
        profile.updatePrivacyPressed(null);
        assertTrue(StandIns.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null, 10000));
        String privacy = shadowOf(profile).getNextStartedActivity().getData().toString();
        assertTrue(privacy.startsWith(StandIns.url("/account?token=")));
        // Reading from the account page checks that the token address answers.
        try (InputStream page = new URL(privacy).openStream()) {
            assertNotNull(page.read());
        }

        // Log-out asks for confirmation, then shows a goodbye dialog, and its positive button
        // closes the profile and clears the current user.
        profile.logOutPressed(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForTitle("\uD83D\uDE25 We'll miss you \uD83D\uDE25"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(profile::isFinishing, 10000));
        assertNull(FSParseUser.getCurrentUser());
    }
}
