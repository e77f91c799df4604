/*
 * Lets the signed-in user edit their community profile: display name, avatar, privacy settings and
 * logging out. onCreate shows a privacy notice and calls refreshProfile, which reloads the current
 * user in the background and fills the name field. If the account is flagged as locked, it
 * disables that field and forces the activity closed. Each action starts a background Parse cloud
 * call or user operation, showing the shared progress dialog first and hiding it in the callback.
 * Name and avatar changes are gated by the terms checkbox, and log out runs a server permission
 * check before the actual log out.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnenex.fsutilities.FSParseCloud;
import com.evnenex.fsutilities.FSParseUser;
import com.parse.FunctionCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.RefreshCallback;

import java.util.HashMap;

public class UpdateProfileActivity extends AppCompatActivity {
	
	/**
	 * One progress dialog is shared by every background call; updateProgress creates it on demand
	 * and drops it on hide, so the next show builds a fresh one.
	 */
	private ProgressDialog mProgressDialog;
	private TextView mTextViewPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);

        mTextViewPrivacy = (TextView)findViewById(R.id.textViewPrivacy);
        mTextViewPrivacy.setText(Html.fromHtml("<b>Privacy Notice:</b> Never include personal information in your display name (e.g. name, age & address)."));

		// Reload the profile
		refreshProfile();	
	}
	
	/**
	 * With no signed-in user the activity closes at once; otherwise the user is refreshed in the
	 * background and the form is filled in the callback. An exception thrown while starting the
	 * refresh shows an error dialog whose OK button also closes the activity.
	 */
	public void refreshProfile() {
		try {
			updateProgress(false, "Loading Profile...");
			if (FSParseUser.getCurrentUser() != null) {
				FSParseUser.getCurrentUser().refreshInBackground(new RefreshCallback() {
					
					@Override
					public void done(ParseObject object, ParseException e) {
						// The progress dialog is hidden first, whether or not the refresh failed.
						updateProgress(true, null);

						// Check to see if the account is locked or not
						EditText textFieldDisplayName = (EditText) findViewById(R.id.textFieldDisplayName);
                        // Only a refreshed object with displayNameLocked set true counts as
                        // locked. The dialog cannot be cancelled, so OK, which finishes the
                        // activity, is the only way out.
                        if (object != null && object.has("displayNameLocked") && object.getBoolean("displayNameLocked") == true) {
                            if (textFieldDisplayName != null) {
                                textFieldDisplayName.setEnabled(false);
                            }
                            AlertDialog.Builder builderLocked = new AlertDialog.Builder(UpdateProfileActivity.this);
                            builderLocked.setTitle("Restricted Account");
                            builderLocked.setMessage("Your account has been locked, you can no longer update your username or display picture.");
                            builderLocked.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finish the activity
                                    finish();
                                }

                            });
                            builderLocked.setCancelable(false);
                            builderLocked.show();
                        }

						// The name is read from the current user. A missing or empty displayName
						// leaves the field as it was and is only logged.
						if (textFieldDisplayName != null) {
							
							
							String displayName = "";
							if (FSParseUser.getCurrentUser().has("displayName")) {
								displayName = FSParseUser.getCurrentUser().getString("displayName");
							}
							if (displayName.length() >= 1) {
								textFieldDisplayName.setText(displayName);
							} else {
								Log.v("SkinStudio", "No name set!");
							}
						} else {
							Log.v("SkinStudio", "Can not get EditText");
						}
					}
				});
			} else {
				// No user is logged in
				// Finish the activity
				updateProgress(true, null);
				finish();
			}
		} catch (Exception ex) {

            AlertDialog.Builder builderException = new AlertDialog.Builder(UpdateProfileActivity.this);
            builderException.setTitle("Error");
            builderException.setMessage("Error getting your profile!\n\n" + ex.getMessage());
            builderException.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finish the activity
                    finish();
                }

            });
            builderException.show();
		}
	}
	
	
	/**
	 * Opens the community skins list in local mode with updateProfileMode set, where the avatar is
	 * picked. Nothing opens until the terms box is ticked.
	 */
	public void updateAvatarPressed(View view) {

				// T&C must be agreed to
				if (displayTermsAlertIfRequired() == true) {
					return;
				}

				// Let the user update their avatar
				Intent intent = new Intent(this, CommunitySkinsActivity.class);
				intent.putExtra(CommunitySkinsActivity.LIST_MODE_TAG, CommunitySkinsActivity.LIST_MODE_LOCAL);
				intent.putExtra("updateProfileMode", true);
				startActivity(intent);

	}

    /**
     * Asks for confirmation first: Log Out starts the server check in beginLogOut, and Cancel just
     * closes the dialog.
     */
    public void logOutPressed(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("Do you really want to log out?");
        builder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                beginLogOut();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Sends the value from BdtUtil.getBdt and the current user's object id to the
     * isAllowedToLogoutWithBdt cloud function; the actual log out happens only if the reply allows
     * it. It needs a signed-in user, since getObjectId is called on the current user.
     */
    private void beginLogOut() {

        // Update UI
        updateProgress(false, null);

        // Properties
        String bdt = BdtUtil.getBdt(this);
        String userId = FSParseUser.getCurrentUser().getObjectId();

        // Create the parameters map
        HashMap<String, Object> params = new HashMap<>();
        params.put("bdt", bdt);
        params.put("userId", userId);

        // Captured for the dialogs built inside the callback, where this refers to the callback
        // object.
        final Context context = this;

        // Call the cloud function
        FSParseCloud.fsCallFunctionInBackground(this, "isAllowedToLogoutWithBdt", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                updateProgress(true, null);
                // A null reply, or one without success, is treated as a connection or server
                // failure whatever the exception says.
                if (object != null &&
                        object.get("success") != null) {
                    // success must be a Boolean or the cast throws; message is used only when it
                    // is a non-empty String.
                    boolean isAllowedToLogout = (Boolean) object.get("success");

                    String message = null;
                    if (object.get("message") != null &&
                            object.get("message") instanceof String) {
                        message = object.get("message").toString();
                    }
                    // There are four outcomes. Allowed with a message shows a farewell dialog
                    // whose Continue button logs out. Allowed without a message logs out at once.
                    // Refused with a message shows that message. Refused without one, e.g.
                    // {success: false, message: ""}, shows nothing.
                    if (isAllowedToLogout == true) {
                        if (message != null && message.length() != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("\uD83D\uDE25 We'll miss you \uD83D\uDE25");
                            builder.setMessage(message);
                            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Go ahead and log out
                                    logOutUser();
                                }
                            });
                            builder.show();
                        } else {
                            // Go ahead and log out
                            logOutUser();
                        }
                    } else {
                        if (message != null && message.length() != 0) {
                            // They cannot log out
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("You can not logout yet!");
                            builder.setMessage(message);
                            builder.setPositiveButton("Dismiss", null);
                            builder.show();
                        }
                    }
                } else {
                    // There was an error
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("You can not logout yet!");
                    builder.setMessage("Are you connected to the Internet? If so, it could be a temporary server problem \u2014 try again in a few minutes.");
                    builder.setPositiveButton("Dismiss", null);
                    builder.show();
                }
            }
        });
    }

    /**
     * Performs the log out. On success the activity closes; on failure the exception's message is
     * shown and the user stays on this screen.
     */
    private void logOutUser() {

        // Update UI
        updateProgress(false, null);

        final Context context = this;

        // Log out
        FSParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                updateProgress(true, null);
                if (e != null) {
                    // Something failed, show a reason why it could have occurred
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("You could not be logged out!");
                    builder.setMessage(e.getMessage());
                    builder.setPositiveButton("Dismiss", null);
                    builder.show();
                } else {
                    finish();
                }
            }
        });
    }
	
	/**
	 * Opens the terms page in the browser. The view is not read, so the terms dialog calls this
	 * with null.
	 */
	public void viewTermsPressed(View view) {
		// Let the user view the terms and conditions of use
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://app-terms.example/"));
		startActivity(browserIntent);

	}
	
	/**
	 * Returns true when it has shown the terms alert, telling the caller to stop. It returns false
	 * when the box is ticked or the layout has no such checkbox, so a layout without it applies no
	 * gate.
	 */
	public boolean displayTermsAlertIfRequired() {
		CheckBox termsCheckBox = (CheckBox) findViewById(R.id.checkBoxTerms);
		if (termsCheckBox != null) {
			if (termsCheckBox.isChecked() == false) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            	alertBuilder.setTitle("Terms and Conditions");
            	alertBuilder.setMessage("You must agree to the 'Terms and Conditions' in order to update your profile.");
	             alertBuilder.setPositiveButton("View Terms", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                	// Show the terms and conditions
	                	viewTermsPressed(null);
	                }
	            });
	            alertBuilder.setNegativeButton("Cancel", null);
	            alertBuilder.show();
	            
	            return true;
			}
		}
        
        return false;
	}

    /**
     * Asks the requestTokenizedURL cloud function, with type account, for a privacy settings link
     * and opens it in the browser.
     */
    public void updatePrivacyPressed(View view) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "account");
        final Context context = this;
        FSParseCloud.fsCallFunctionInBackground(this, "requestTokenizedURL", map, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, ParseException e) {
                // A null result returns silently only for the consent error (FSErrorCodeGDPR), whose screen
                // FSParseCloud has already opened; other errors reach the error dialog.
                if (result == null && (e == null || e.getCode() == FSParseCloud.FSErrorCodeGDPR)) {
                    // A null result with no exception also ends here, without any dialog.
                    return;
                }
                // If a URL was returned, open it, otherwise alert the user
                String url = null;
                // A url that is missing or not a String falls through to the error dialog, which
                // adds the exception's message when there is one.
                if (result != null && result.get("url") != null && result.get("url") instanceof String) {
                    url = result.get("url").toString();
                }

                if (url != null) {
                    // Open URL
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Error");
                    if (e != null) {
                        builder.setMessage("Error updating your privacy settings.\n\n" + e.getMessage());
                    } else {
                        builder.setMessage("Error updating your privacy settings.");
                    }
                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.show();
                }
            }
        });
    }
	
	/**
	 * Sends the name field to the updateProfile cloud function after the terms check and a length
	 * check.
	 */
	public void updateNamePressed(View view) {

			// T&C must be agreed to
			if (displayTermsAlertIfRequired() == true) {
				return;
			}
		
		// Attempt to update their display name
        try {
            EditText textFieldDisplayName = (EditText) findViewById(R.id.textFieldDisplayName);
            if (textFieldDisplayName != null) {
                // Length counts the characters of the raw field text, 3 to 16 inclusive: "Ab" is
                // refused, "Abc" and a 16-character name pass, and 17 characters are refused. A
                // refused name shows no progress dialog.
                if (textFieldDisplayName.getText().length() >= 3 && textFieldDisplayName.getText().length() <= 16) {
                    // Update the display name
                    // Update our Parse Cloud code
                    updateProgress(false, "Updating Profile...");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("displayName", textFieldDisplayName.getText().toString());
                    FSParseCloud.fsCallFunctionInBackground(this, "updateProfile", params, new FunctionCallback<String>() {
                        @Override
                        public void done(String object, ParseException e) {
                            updateProgress(true, null);
                            // Success only tells the user the change may take time to spread; the
                            // field is not reloaded.
                            if (e == null) {
                                // Show an alert to say it was updated
                                new AlertDialog.Builder(UpdateProfileActivity.this)
                                        .setTitle("Updated")
                                        .setMessage("It may take up to 30 minutes for your changes to appear worldwide")
                                        .setPositiveButton("OK", null)
                                        .show();
                            } else {
                                // Consent errors (FSErrorCodeGDPR) are not shown here
                                if (e.getCode() != FSParseCloud.FSErrorCodeGDPR) {
                                    new AlertDialog.Builder(UpdateProfileActivity.this)
                                            .setTitle("Error")
                                            .setMessage(e.getMessage())
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                            }
                        }
                    });
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Invalid Name")
                            .setMessage("Display Name must be between 3-16 characters.")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        } catch (Exception ex) {
            // Exceptions here are only logged; the user sees no dialog.
            Log.v("SkinStudio", "Exception trying to update profile: " + ex.getMessage());
        }

	}
	 
	/**
	 * bHide true dismisses and forgets the dialog; false shows it, creating it non-cancelable if
	 * needed so the user cannot close it during a call. A second show while one is already up
	 * reuses that dialog and only replaces its message.
	 */
	private void updateProgress(boolean bHide, String sTitle) {
		if (!bHide) {
			
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
			}
			
			// Determine the title to be displayed - either the title passed
			// or the general loading text
			String msg = (sTitle == null) ? getString(R.string.loading) : sTitle;
			
			// A null title uses the R.string.loading text; in either case "..." is appended to the
			// message.
			msg = String.format("%s...", msg);
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
			 
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

}
