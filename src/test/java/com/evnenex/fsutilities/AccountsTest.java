/*
 * Drives the sign-in, registration and profile screens under Robolectric against the Parse
 * backend. The tests check local field validation, the server's error text and the user that ends
 * up signed in. Each test creates accounts with unique names through TestUsers, and waits through
 * idleUntil before reading the results of background calls.
 */
package com.evnenex.fsutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Browser;
import android.widget.EditText;

import com.evnenex.skinstudio.StandIns;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the message text of the newest alert, which is where both account activities put the
     * error text.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        // Starts from the authentication screen and feeds the intent from its register button to
        // FSRegisterActivity, so the test follows the screen's own navigation.
        FBAuthenticateActivity start = Robolectric.buildActivity(FBAuthenticateActivity.class).setup().get();
        start.buttonRegisterClicked(null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        FSRegisterActivity register = Robolectric.buildActivity(FSRegisterActivity.class, intent).setup().get();

        // With nothing typed, only the user name gets an error, because registerClicked stops at
        // the first failed check.
        register.registerClicked(null);
        assertNotNull(((EditText) register.findViewById(R.id.editTextUsername)).getError());
        String name = TestUsers.unique("reg");
        type(register, R.id.editTextUsername, name);
        type(register, R.id.editTextEmailAddress, "not an address");
        type(register, R.id.editTextPassword, "pw");
        register.registerClicked(null);
        assertNotNull(((EditText) register.findViewById(R.id.editTextEmailAddress)).getError());
        // The bad email stops registration before any sign-up, so nobody is signed in.
        assertNull(FSParseUser.getCurrentUser());

        type(register, R.id.editTextEmailAddress, name + "@mail.example");
        register.registerClicked(null);
        // Sign-up runs in the background. idleUntil waits, with 10000 as its limit, until the
        // callback has finished the activity.
        assertTrue(StandIns.idleUntil(register::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(name, FSParseUser.getCurrentUser().getUsername());
        // 19 is the bundleCode carried by the version info, so this check shows the sign-up path
        // stored it on the user.
        assertEquals(19, FSParseUser.getCurrentUser().getInt("bundleCode"));
    }

    @Test
    public void signInShowsTheServersErrorThenSignsIn() throws Exception {
        FSParseUser user = TestUsers.signUp(null);
        String name = user.getUsername();
        // The account exists, but the screen must now sign in on its own.
        ParseUser.logOut();

        FSLoginActivity login = Robolectric.buildActivity(FSLoginActivity.class).setup().get();
        login.loginClicked(null);
        assertNotNull(((EditText) login.findViewById(R.id.editTextUsername)).getError());
        type(login, R.id.editTextUsername, name);
        type(login, R.id.editTextPassword, "wrong");
        login.loginClicked(null);
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // A wrong password shows the server's own message in the alert.
        assertEquals("Invalid username/password.", latestMessage());

        // TestUsers.signUp builds each password from a fixed prefix and the user name, so this is
        // the right one.
        type(login, R.id.editTextPassword, "secret-" + name);
        login.loginClicked(null);
        assertTrue(StandIns.idleUntil(login::isFinishing, 10000));
        assertEquals(name, FSParseUser.getCurrentUser().getUsername());

        FBAuthenticateActivity start = Robolectric.buildActivity(FBAuthenticateActivity.class).setup().get();
        start.buttonSignInClicked(null);
        // Once the user is signed in, the authentication screen answers its sign-in button with
        // this alert.
        assertEquals("You are already logged in!  Press back to continue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void displayNameIsCheckedThenSetThroughTheCloud() throws Exception {
        TestUsers.signUp(null);
        FSCustomizeProfileActivity activity = Robolectric.buildActivity(FSCustomizeProfileActivity.class).setup().get();
        type(activity, R.id.editTextEmailAddress, "abcd");
        activity.saveClicked(null);
        // The display name is typed into the field with the email address id, and four characters
        // are rejected locally.
        assertEquals("Too short!", ((EditText) activity.findViewById(R.id.editTextEmailAddress)).getError().toString());

        String name = TestUsers.unique("Name");
        type(activity, R.id.editTextEmailAddress, name);
        activity.saveClicked(null);
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Profile Updated!", shadowOf(dialog).getTitle());
        // A unique name goes through the cloud and ends up in the current user's displayName.
        assertEquals("Your display name is now '" + name + "'.", latestMessage());
        assertEquals(name, FSParseUser.getCurrentUser().getString("displayName"));

        // A second account now saves the same name, which is still in the field, and gets the
        // Uh-oh alert.
        TestUsers.signUp(null);
        activity.saveClicked(null);
        assertTrue(StandIns.idleUntil(() -> "Uh-oh...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that alert starts a browser intent for the profile page, with the current
        // session token sent as a request header.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://profiles.example/api/mc_discussions/profile.php", browser.getDataString());
        assertEquals(FSParseUser.getCurrentUser().getSessionToken(), browser.getBundleExtra(Browser.EXTRA_HEADERS).getString("X-Parse-Session-Token"));
    }
}
