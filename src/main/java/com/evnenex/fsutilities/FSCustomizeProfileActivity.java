/*
 * Collects a display name and sends it to the "updateProfile" cloud function through FSParseCloud.
 * On success it refreshes the current user and shows a confirmation whose OK button returns
 * RESULT_OK; on error it offers to open the profile page in a browser. The loading overlay stays
 * up while the call runs, and the static response field carries the server reply into the success
 * dialog. Back navigation is blocked until didCompleteProfile is set, which happens only when the
 * user picks the browser fallback after a failed save.
 */
package com.evnenex.fsutilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.RefreshCallback;

import java.util.HashMap;

/**
 * Lets the user choose a display name for their profile.
 */
public class FSCustomizeProfileActivity extends AppCompatActivity {

    /**
     * Only the browser fallback sets this; the success path leaves through finish(), so back stays
     * blocked everywhere else.
     */
    private boolean didCompleteProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fscustomize_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Customize Profile");
        }

        // Prefills the field with the display name already stored on the user, if there is one, so
        // editing starts from the current value.
        if (FSParseUser.getCurrentUser() != null && FSParseUser.getCurrentUser().getString("displayName") != null) {
            EditText editTextDisplayName = (EditText) findViewById(R.id.editTextEmailAddress);

            if (editTextDisplayName != null) {
                editTextDisplayName.setText(FSParseUser.getCurrentUser().getString("displayName"));
            }
        }

        // The overlay starts hidden, and the keyboard is dismissed if a view already has focus.
        hideLoader();
    }

    /**
     * Shows the overlay and dismisses the soft keyboard from whichever view has focus.
     */
    public void showLoader() {
        LinearLayout linearLayoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        if (linearLayoutLoading != null) {
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }

        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideLoader() {
        LinearLayout linearLayoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        if (linearLayoutLoading != null) {
            linearLayoutLoading.setVisibility(View.GONE);
        }

        // Uses the same keyboard dismissal as showLoader, so both states leave the keyboard
        // closed.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * User wants to save their new display name
     */
    public void saveClicked(View view) {
        EditText editTextDisplayName = (EditText) findViewById(R.id.editTextEmailAddress);

        if (editTextDisplayName != null) {

            // A name needs at least five characters: "abcd" gets the error and no request is sent,
            // while "abcde" clears any earlier error and goes ahead.
            if (editTextDisplayName.getText().length() >= 5) {
                editTextDisplayName.setError(null);
            } else {
                editTextDisplayName.setError("Too short!");
                return;
            }

            showLoader();

            HashMap<String, Object> params = new HashMap<>();
            // This is the only parameter the caller sends; FSParseCloud writes the bundle version
            // fields into this same map.
            params.put("displayName", editTextDisplayName.getText().toString());

            FSParseCloud.fsCallFunctionInBackground(FSCustomizeProfileActivity.this, "updateProfile", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {

                    if (e == null) {

                        // Stored in the static field before the refresh so the nested dialog can
                        // read it after the asynchronous refresh completes.
                        response = object.toString();

                        // Refreshes the cached user so the new display name shows locally; the
                        // dialog appears whatever the refresh result.
                        FSParseUser.getCurrentUser().refreshInBackground(new RefreshCallback() {

                            @Override
                            public void done(ParseObject parseObject, ParseException e) {


                                final AlertDialog.Builder builder = new AlertDialog.Builder(FSCustomizeProfileActivity.this);

                                builder.setTitle("Profile Updated!")
                                        .setMessage(FSCustomizeProfileActivity.response)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // RESULT_OK tells the launching screen that the
                                                // profile was saved.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FSCustomizeProfileActivity.this);

                        // The server's error message is shown as it is, and the only button offers
                        // to open the profile page in a browser instead.
                        builder.setTitle("Uh-oh...")
                                .setMessage(e.getMessage())
                                .setCancelable(false)
                                .setPositiveButton("Try in browser", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        FSParseUser currentUser = FSParseUser.getCurrentUser();

                                        if (currentUser != null) {
                                            // Marks the profile as handled so back navigation
                                            // works once the user returns from the browser.
                                            didCompleteProfile = true;
                                            // The session token goes in a request header, not the address, so it stays
                                            // out of the browser's history, logs and referrers.
                                            String urlString = "https://profiles.example/api/mc_discussions/profile.php";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                            Bundle headers = new Bundle();
                                            headers.putString("X-Parse-Session-Token", currentUser.getSessionToken());
                                            intent.putExtra(Browser.EXTRA_HEADERS, headers);
                                            startActivity(intent);
                                        }
                                    }
                                }).show();


                        // The overlay is hidden only on error; on success it stays up until the
                        // activity finishes.
                        hideLoader();
                    }

                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // Back leaves only after the browser fallback. Otherwise the user is told a display name
        // is required, and the dialog's OK just dismisses it.
        if (didCompleteProfile) {
            super.onBackPressed();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(FSCustomizeProfileActivity.this);

            builder.setTitle("Profile Incomplete")
                    .setMessage("You need to choose a display name before you can continue!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }
    }

    /** Variable to store for display in success dialog */
    public static String response;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
