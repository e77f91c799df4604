/*
 * Entry screen whose buttons open the login or registration screen for a result. When either one
 * returns and FSParseUser reports a current user, this screen reports RESULT_OK to its own caller
 * and closes. Otherwise it stays open for another attempt.
 */
package com.evnenex.fsutilities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

/**
 * Entry screen that leads to sign in or registration.
 */

public class FBAuthenticateActivity extends AppCompatActivity {
    /**
     * Both the login and the registration launches use this code, so the result handler cannot
     * tell them apart and does not try to.
     */
    public static final int REQUEST_CODE_SIGN_UP = 101;
    public static final int RESULT_PROFILE = 100;

    /**
     * Static, so every instance of this screen shares one toast; showToast cancels it before
     * showing a new one, so a new message replaces the old one instead of queueing behind it.
     */
    private static Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbauthenticate);
    }

    public void buttonSignInClicked(View view) {
        // A user who is already signed in gets a dialog instead of a second login screen.
        if (FSParseUser.getCurrentUser() == null) {
            Intent intentLogin = new Intent(FBAuthenticateActivity.this, FSLoginActivity.class);
            startActivityForResult(intentLogin, REQUEST_CODE_SIGN_UP);

        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(FBAuthenticateActivity.this);

            builder.setTitle("You are already logged in!  Press back to continue.");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    public void buttonLoginClicked(View view) {
        Toast.makeText(FBAuthenticateActivity.this, "Logging in...", Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String message, final int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(FBAuthenticateActivity.this, message, duration);
        mToast.show();
    }

    public void buttonRegisterClicked(View view) {
        Intent intentRegister = new Intent(FBAuthenticateActivity.this, FSRegisterActivity.class);
        startActivityForResult(intentRegister, REQUEST_CODE_SIGN_UP);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The decision rests on the signed-in state alone and ignores requestCode and resultCode;
        // any exception from the check is swallowed and the screen simply stays open.
        try {
            if (FSParseUser.getCurrentUser() != null) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ignored) { }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
