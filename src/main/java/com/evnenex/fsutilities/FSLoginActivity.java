/*
 * Reads the user name and password fields in loginClicked, checks that neither is empty and passes
 * them to FSParseUser.fsLogInInBackground. The callback either returns RESULT_OK and closes the
 * screen, or keeps the screen open behind an alert titled "Sign in failed".
 */
package com.evnenex.fsutilities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Signs in with a user name and password; the result is OK once signed in.
 */
public class FSLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fslogin);
    }

    public void loginClicked(View view) {
        EditText editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        // Only the user name is trimmed. The password is used as typed, so leading or trailing
        // spaces are part of it.
        String username = editTextUsername.getText().toString().trim();
        String password = editTextPassword.getText().toString();

        // Each check marks its own field and returns, so one click flags at most one field: the
        // user name first.
        if (username.length() == 0) {
            editTextUsername.setError("Required!");
            return;
        }
        if (password.length() == 0) {
            editTextPassword.setError("Required!");
            return;
        }

        FSParseUser.fsLogInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // A null user with no exception also counts as a failure, and the alert then has
                // no message.
                if (e == null && user != null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    new AlertDialog.Builder(FSLoginActivity.this)
                            .setTitle("Sign in failed")
                            .setMessage(e != null ? e.getMessage() : null)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
    }
}
