/*
 * Drives the community list and detail screens end to end against the Parse backend. It covers tab
 * order and search, paging by scroll, and the signed-in user's own skins. It also covers voting,
 * reporting and importing, the long-press menu, a skin whose image bytes don't decode, and opening
 * a skin from a link. Each test makes its names unique with TestUsers.unique, so skins from other
 * tests don't match its searches. It then publishes, opens a list and asserts on the names
 * Community.names reads back.
 */
package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSParseSkin;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.TestUsers;
import com.evnenex.skinstudio.StandIns;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListTheirSkinsInOrderAndSearchNarrows() throws Exception {
        String tag = TestUsers.unique("Tabs");
        TestUsers.signUp("Author " + tag);
        Community.publish(tag + " a", true);
        FSParseSkin b = Community.publish(tag + " b", false);
        Community.publish(tag + " c", false);
        // Only b is liked. After the search, the liked b leads and the unliked c and a follow
        // newest first. Tab 2 orders purely newest first (c, b, a), and tab 0 lists only the
        // featured a.
        Community.like(b.getObjectId());

        CommunitySkinsActivity activity = Community.open(context, 0, null);
        // The search term is lower-cased while the stored names keep the tag's own case, so this
        // also checks that search ignores case.
        Community.search(activity, tag.toLowerCase());
        assertEquals(Arrays.asList(tag + " b", tag + " c", tag + " a"), Community.names(activity));
        Community.selectTab(activity, 2);
        assertEquals(Arrays.asList(tag + " c", tag + " b", tag + " a"), Community.names(activity));
        Community.selectTab(activity, 0);
        assertEquals(Arrays.asList(tag + " a"), Community.names(activity));
        ListView list = activity.findViewById(R.id.listView);
        // getView with no recycled view builds row 0 fresh, so the label shows how the adapter
        // binds the author's name with its "By: " prefix.
        TextView author = list.getAdapter().getView(0, null, list).findViewById(R.id.labelAuthor);
        assertEquals("By: Author " + tag, author.getText().toString());

        Community.selectTab(activity, 2);
        MenuItem item = Community.searchItem(activity);
        // Collapsing the search is followed by a wait in case it reloads the tab; re-expanding and
        // submitting again must still narrow the list to b alone.
        item.collapseActionView();
        Community.waitForLoad(activity);
        item.expandActionView();
        Community.submit(activity, item, tag + " b");
        assertEquals(Arrays.asList(tag + " b"), Community.names(activity));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPage() throws Exception {
        String tag = TestUsers.unique("Page");
        TestUsers.signUp("Pager");
        // 21 skins is one more than the 20-row first page asserted below, so exactly one is left
        // for page two.
        for (int i = 0; i < 21; i++) {
            Community.publish(tag + " " + i, false);
        }
        CommunitySkinsActivity activity = Community.open(context, 0, null);
        Community.search(activity, tag);
        assertEquals(20, activity.getSkinObjects().size());
        assertEquals(1, activity.getCurrentPage());

        ListView list = activity.findViewById(R.id.listView);
        // Row 19 is the last row of the first page; the scroll listener is called directly with an
        // idle state because no real fling happens here, and that call triggers the next-page
        // load.
        list.setSelection(19);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Community.waitForLoad(activity);
        assertEquals(21, activity.getSkinObjects().size());
        // Row 20, the 21st, is skin 0, the oldest, so the second page continues the newest-first
        // order.
        assertEquals(tag + " 0", Community.names(activity).get(20));
    }

    @Test
    public void sharedSkinsTabNeedsSignInAndListsTheUsersOwnSkins() throws Exception {
        // Opened in list mode 1 with no user signed in, so choosing tab 1 must raise the Not
        // Logged In dialog.
        CommunitySkinsActivity signedOut = Community.open(context, 1, null);
        Community.selectTab(signedOut, 1);
        assertEquals("Not Logged In", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        String tag = TestUsers.unique("Mine");
        TestUsers.signUp("Owner");
        Community.publish(tag, false);
        CommunitySkinsActivity activity = Community.open(context, 1, null);
        Community.selectTab(activity, 1);
        assertEquals(Arrays.asList(tag), Community.names(activity));
    }

    @Test
    public void detailShowsTheSkinAndVotesChangeItsCounts() throws Exception {
        String tag = TestUsers.unique("Detail");
        TestUsers.signUp("Painter");
        Community.publish(tag, false);
        CommunitySkinsActivity list = Community.open(context, 0, null);
        Community.search(list, tag);
        ListView listView = list.findViewById(R.id.listView);
        // Clicking row 0 makes the list start the detail screen, and its intent is then used to
        // build a CommunitySkinActivity.
        listView.performItemClick(listView, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();

        CommunitySkinActivity detail = Robolectric.buildActivity(CommunitySkinActivity.class, intent).setup().get();
        Button like = detail.findViewById(R.id.buttonLike);
        // Counts arrive asynchronously, so each check polls until the button text matches. A
        // dislike after a like moves the vote, sending likes back to 0 and dislikes to 1.
        assertTrue(StandIns.idleUntil(() -> like.getText().toString().equals("Likes (0)"), 10000));
        assertEquals(tag, ((TextView) detail.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("By: Painter", ((TextView) detail.findViewById(R.id.textViewAuthor)).getText().toString());
        assertEquals("A skin called " + tag, ((TextView) detail.findViewById(R.id.textViewDescription)).getText().toString());

        detail.castLike(null);
        assertTrue(StandIns.idleUntil(() -> like.getText().toString().equals("Likes (1)"), 10000));
        detail.castDislike(null);
        Button dislike = detail.findViewById(R.id.buttonDislike);
        assertTrue(StandIns.idleUntil(() -> dislike.getText().toString().equals("Dislikes (1)") && like.getText().toString().equals("Likes (0)"), 10000));

        detail.buttonReportSkinClicked(null);
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertTrue(report.getDataString().contains("/report/skin/"));
        // The report link must not carry the session token in its URL; the token goes instead in
        // the X-Parse-Session-Token header of the browser extras.
        assertFalse(report.getDataString().contains(ParseUser.getCurrentUser().getSessionToken()));
        assertEquals(ParseUser.getCurrentUser().getSessionToken(), report.getBundleExtra(Browser.EXTRA_HEADERS).getString("X-Parse-Session-Token"));
        detail.buttonDiscussClicked(null);
        assertEquals(WebActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.upload(null);
        assertEquals(SkinUploadActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.buttonOpenPapercraftClicked(null);
        // Papercraft Studio isn't installed under Robolectric, so the open action shows a
        // not-installed dialog.
        assertEquals("Papercraft Studio is not installed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        detail.buttonEditClicked(null);
        AlertDialog importDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(importDialog).getView()).setText("My copy");
        // Confirming with the typed name saves a local copy under that name, marks it selected and
        // opens body-part editing; the idle lets that work run first.
        importDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("My copy", SkinDb.getSelectedSkin().getName());
        // Pixel (5, 30) comes from the published TestSkins image, so a match shows that the
        // imported bitmap is the downloaded one.
        assertEquals(TestSkins.colorAt(5, 30), TestSkins.read(context, SkinDb.getSelectedSkin()).getPixel(5, 30));

        // Once logged out, voting must ask for a login.
        ParseUser.logOut();
        detail.castLike(null);
        assertEquals("Please login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void longPressOffersViewAndEdit() throws Exception {
        String tag = TestUsers.unique("Long");
        TestUsers.signUp("Presser");
        Community.publish(tag, false);
        CommunitySkinsActivity activity = Community.open(context, 0, null);
        Community.search(activity, tag);
        ListView list = activity.findViewById(R.id.listView);

        // The listener is called directly with a null view: dialog item 0 opens the skin's detail
        // screen, and item 1 imports it into SkinDb and opens the editor.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(CommunitySkinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The import is stored at SkinDb index 0 under the skin's published name.
        assertEquals(tag, new SkinDb(context).get(0).getName());
    }

    @Test
    public void aSkinWhoseImageIsNoPictureIsListedButNotImported() throws Exception {
        String tag = TestUsers.unique("Broken");
        TestUsers.signUp("Breaker");
        // The image bytes aren't a picture: the row falls back to the launcher icon, and importing
        // starts no activity and saves nothing.
        Community.publish(tag, false, "not a picture".getBytes());
        CommunitySkinsActivity activity = Community.open(context, 0, null);
        Community.search(activity, tag);
        ListView list = activity.findViewById(R.id.listView);
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, new SkinDb(context).getSkins().size());
    }

    @Test
    public void linkToASkinLooksItUp() throws Exception {
        TestUsers.signUp("Linker");
        FSParseSkin skin = Community.publish(TestUsers.unique("Linked"), false);
        // The link's path carries the skin's objectId, which MinecraftDotNetActivity must forward
        // as the skinId extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://skins.example/" + skin.getObjectId()));
        MinecraftDotNetActivity start = Robolectric.buildActivity(MinecraftDotNetActivity.class, link).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(skin.getObjectId(), intent.getStringExtra("skinId"));

        // The forwarded intent opens a list that holds only the linked skin.
        CommunitySkinsActivity activity = Robolectric.buildActivity(CommunitySkinsActivity.class, intent).setup().get();
        Community.waitForLoad(activity);
        assertEquals(Arrays.asList(skin.getString("name")), Community.names(activity));
    }
}
