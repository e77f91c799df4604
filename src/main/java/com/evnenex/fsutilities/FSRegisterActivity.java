/*
 * registerClicked validates the user name, email and password fields, fills a new FSParseUser with
 * them and signs it up through fsSignUpInBackground. On success the screen returns RESULT_OK and
 * closes. On an error it stays open and shows the exception's message in an alert.
 */
package com.evnenex.fsutilities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SignUpCallback;

/**
 * Creates an account from a user name, email and password and signs it in; the result is OK once
 * signed in.
 */
public class FSRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsregister);
    }

    public void registerClicked(View view) {
        EditText editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmailAddress);
        EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        // The user name and email are trimmed before checking, while the password is kept exactly
        // as typed.
        String username = editTextUsername.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();

        // The checks run in the order user name, email, password, and each returns at its first
        // failure, so only one field shows an error per click.
        if (username.length() == 0) {
            editTextUsername.setError("Required!");
            return;
        }
        // The email must match Android's address pattern, so a blank email fails here too. For
        // example, "not an address" gets this error and no sign-up is attempted.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editTextEmail.setError("Not a valid email address!");
            return;
        }
        if (password.length() == 0) {
            editTextPassword.setError("Required!");
            return;
        }

        FSParseUser user = new FSParseUser();
        user.setUsername(username);
        user.setEmail(email);
        user.setPassword(password);
        user.fsSignUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                // Success depends only on the exception being null, because this callback receives
                // no user object to check.
                if (e == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    new AlertDialog.Builder(FSRegisterActivity.this)
                            .setTitle("Registration failed")
                            .setMessage(e.getMessage())
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
    }
}
