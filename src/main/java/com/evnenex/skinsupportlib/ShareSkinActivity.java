/*
 * Publishes the skin selected in SkinDb as an FSParseSkin. onCreate draws a preview and wires live
 * validation of the name and summary fields. Publish needs valid fields and a signed-in user with
 * a display name; otherwise it opens the sign-in or profile activity, and onActivityResult asks
 * for confirmation before trying again. startPublish builds the object in mSkinObject, hashes the
 * image and queries the Skin class for the same hash, so only a unique skin reaches uploadSkin,
 * with updateProgress and showMessage reporting each stage.
 */
package com.evnenex.skinsupportlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSCustomizeProfileActivity;
import com.evnenex.fsutilities.FSParseCloud;
import com.evnenex.fsutilities.FSParseSkin;
import com.evnenex.fsutilities.FSParseUser;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ShareSkinActivity extends AppCompatActivity {

	/**
	 * Both request codes get the same handling, because onActivityResult does not check them.
	 */
	private static final int CUSTOMIZE_PROFILE_CODE = 58;
	private static final int AUTHORIZE_REQUEST_CODE = 57;
	/**
	 * Built by startPublish and saved by uploadSkin, so uploadSkin must only run after
	 * startPublish has filled it.
	 */
	private FSParseSkin mSkinObject = null;
	private ProgressDialog mProgressDialog = null;
	private FaceType mFaceType = FaceType.FRONT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_skin);

		// Needs SkinDb to hold a selected skin and its bitmap, since updatePreview reads both.
		updatePreview();
		setup();
		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setTitle(getString(R.string.share_skin));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void setup() {

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs the full check on every edit, so the too-short errors appear and clear
				// while the user types.
				isValid();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		EditText t = (EditText) findViewById(R.id.textFieldName);
		if (t != null) {
			t.addTextChangedListener(watcher);
		}

		t = (EditText) findViewById(R.id.textFieldSummary);
		if (t != null) {
			t.addTextChangedListener(watcher);
		}

		TextView tv = (TextView) findViewById(R.id.textViewDisclaimer);
		if (tv != null) {
			tv.setText(Html.fromHtml("By pressing Publish, you are confirming that this skin does not violate our <a href='http://bit.ly/13xU3vr'>Terms of Use</a>!!"));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					Toast.makeText(ShareSkinActivity.this, "Clicked link!", Toast.LENGTH_SHORT).show();
					// Not consumed, so the link movement method still opens the link.
					return false;
				}
			});
		}
	}

	/**
	 * Both fields need at least 5 characters: Alpha passes, while Abc fails and shows an error on
	 * its field. The second field is checked even after the first fails, so each field shows its
	 * own error. A field missing from the layout counts as valid.
	 */
	public boolean isValid() {
		TextView t;
		boolean isValid = true;

		t = (TextView) findViewById(R.id.textFieldName);
		if (t != null) {
			if (t.getText().length() < 5) {
				t.setError("Too short!");
				isValid = false;
			} else {
				t.setError(null);
			}
		}

		t = (TextView) findViewById(R.id.textFieldSummary);
		if (t != null) {
			if (t.getText().length() < 5) {
				t.setError("Too short!");
				isValid = false;
			} else {
				t.setError(null);
			}
		}

		return isValid;
	}

	public void buttonPublishClicked(View v) {

		if (isValid() == true) {
			if (FSParseUser.getCurrentUser() != null) {
				// The refresh runs in the background, so the display-name checks below use the
				// user data already held locally.
				FSParseUser.getCurrentUser().fetchInBackground();

				Boolean needsDisplayName = false;

				// A display name that is absent or empty sends the user to the profile screen
				// first.
				if (FSParseUser.getCurrentUser().has("displayName") == false) {
					needsDisplayName = true;
				}
				if (FSParseUser.getCurrentUser().has("displayName") && FSParseUser.getCurrentUser().getString("displayName").length() == 0) {
					needsDisplayName = true;
				}
				if (needsDisplayName == true) {
					Intent i = new Intent(this, FSCustomizeProfileActivity.class);
					startActivityForResult(i, CUSTOMIZE_PROFILE_CODE);
				} else {
					startPublish();
				}

			} else {
				// With no signed-in user, the sign-in screen runs first and onActivityResult picks
				// up from there.
				Intent i = new Intent(this, FBAuthenticateActivity.class);
				startActivityForResult(i, AUTHORIZE_REQUEST_CODE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any returning result with a signed-in user, whatever its code, asks for confirmation.
		// Yes re-enters buttonPublishClicked, which repeats validation and the display-name check,
		// and No closes this activity. Without a user nothing happens.
		if (FSParseUser.getCurrentUser() != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.confirmation));
			builder.setMessage(getString(R.string.share_confirm));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					buttonPublishClicked(null);
				}
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShareSkinActivity.this.finish();
				}
			});
			builder.show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPublish() {

		if (FSParseUser.getCurrentUser() != null) {
			Toast.makeText(this, "Uploading...", Toast.LENGTH_SHORT).show();

			if (SkinDb.getSelectedSkinData() != null) {
				mSkinObject = new FSParseSkin();
				// Name and summary are stored after cleanString, but the bad-word check below
				// reads the raw text.
				mSkinObject.put("name", CommonSkinUtilities.cleanString(getTextViewValue(R.id.textFieldName)));
				mSkinObject.put("description", CommonSkinUtilities.cleanString(getTextViewValue(R.id.textFieldSummary)));
				mSkinObject.put("skin_format", 2);

				if (CommonSkinUtilities.hasBadWords(getTextViewValue(R.id.textFieldName))
						|| CommonSkinUtilities.hasBadWords(getTextViewValue(R.id.textFieldSummary))) {
					// Flagged text is still uploaded, only marked hidden.
					mSkinObject.put("hidden", true);
				}

				mSkinObject.put("user", FSParseUser.getCurrentUser());

				if (FSParseUser.getCurrentUser().getString("displayName") != null) {
					mSkinObject.put("userName", FSParseUser.getCurrentUser().getString("displayName"));
				}

				byte[] skinBytes = Skin.byteArrayFromBitmap(this, SkinDb.getSelectedSkinData());

				// MD5 of the Base64-encoded image, used to detect duplicate uploads
				String encodedSkin;

				String skinMd5 = null;
				try {
					// The hash is taken over the Base64 text rather than the raw bytes, so the
					// NO_WRAP flag and md5 must stay as they are for new hashes to match stored
					// ones.
					encodedSkin = Base64.encodeToString(skinBytes, Base64.NO_WRAP);
					if (encodedSkin != null) {
						skinMd5 = md5(encodedSkin);
					}
					// If md5 returns null, the hash field stays unset and the duplicate query is
					// skipped below.
					if (skinMd5 != null && skinMd5.length() >= 1) {
						mSkinObject.put("hash", skinMd5);
					}
				} catch (Exception e) {
				}

				mSkinObject.put("skin_image", skinBytes);
				mSkinObject.put("skin_model", SkinDb.getSelectedSkin().getModelTypeInt());

				mSkinObject.put("featured", false);
				mSkinObject.put("downloads", 0);
				mSkinObject.put("votes_positive", 0);
				mSkinObject.put("votes_negative", 0);
				mSkinObject.put("platform", "android");

				// Provenance of a derived skin is written under two sets of keys, and the source
				// user is also linked as a _User pointer built from its id.
				if (getIntent().hasExtra("savedSkin")) {
					SkinDb.SavedSkin skinData = (SkinDb.SavedSkin) getIntent().getSerializableExtra("savedSkin");

					if (skinData != null) {
						if (skinData.getSourceObjectId() != null) {
							mSkinObject.put("sourceObjectId", skinData.getSourceObjectId());
							mSkinObject.put("sourceClassType", "Skin");
						}
						if (skinData.getSourceName() != null) {
							mSkinObject.put("sourceName", skinData.getSourceName());
							mSkinObject.put("original_name", skinData.getSourceName());
						}
						if (skinData.getSourceUserId() != null) {
							mSkinObject.put("sourceUserId", skinData.getSourceUserId());
							mSkinObject.put("original_user", ParseObject.createWithoutData("_User", skinData.getSourceUserId()));
						}
						if (skinData.getSourceUserName() != null) {
							mSkinObject.put("sourceUsername", skinData.getSourceUserName());
							mSkinObject.put("original_username", skinData.getSourceUserName());
						}
					}
				}
				mSkinObject.addVersionInfo();

				// Without a hash there is nothing to compare, so the upload goes ahead unchecked;
				// the query below needs only one match to prove a duplicate.
				if (skinMd5 == null) {
					this.uploadSkin();
				} else {
					updateProgress(false, getString(R.string.progress_validating));

					ParseQuery<ParseObject> duplicateSkinCheckQuery = ParseQuery.getQuery("Skin");
					duplicateSkinCheckQuery.whereEqualTo("hash", skinMd5);
					duplicateSkinCheckQuery.setLimit(1);

					duplicateSkinCheckQuery.findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> objects, ParseException e) {

							if (e == null) {

								// A matching hash stops the publish: the progress dialog closes
								// and a duplicate notice appears without closing the activity.
								if (objects.size() >= 1) {
									// Not a unique hash
									updateProgress(true, getString(R.string.progress_error));
									showMessage(getString(R.string.duplicate_skin_title), getString(R.string.duplicate_skin_message), false);
								} else {

									// This skin is unique, so continue
									uploadSkin();
								}

							} else {
								// Error checking hash query
								updateProgress(true, getString(R.string.progress_error));
								// For the consent error only the progress dialog closes; no message
								// is shown.
								if (e.getCode() != FSParseCloud.FSErrorCodeGDPR) {
									showMessage(getString(R.string.error), getString(R.string.error_upload), false);
								}
							}

						}
					});
				}

			} else {
				Toast.makeText(this, "Invalid Skin Data", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void uploadSkin() {
		updateProgress(false, getString(R.string.progress_sharing));

		// The save runs asynchronously. On success, the completion message is shown with
		// finishOnOkay true, so OK closes the activity; on error, the server message is appended
		// unless the code is FSErrorCodeGDPR.
		mSkinObject.fsValidateAndThenSaveInBackground(this,new SaveCallback() {

			@Override
			public void done(ParseException e) {
				if (e == null) {
					showMessage(getString(R.string.share_complete_title),
							getString(R.string.share_complete_message), true);
					updateProgress(true, null);
				} else {
					updateProgress(true, getString(R.string.progress_error));
					if (e.getCode() != FSParseCloud.FSErrorCodeGDPR) {
						showMessage(getString(R.string.error),
								getString(R.string.error_upload) + "\n\n"
										+ e.getMessage(), false);
					}
				}
			}
		});
	}

	public void buttonCancelClicked(View v) {
		finish();
	}

	/**
	 * A missing view, or one that is not a TextView, yields an empty string instead of an
	 * exception.
	 */
	private String getTextViewValue(int element) {

		try {
			TextView tv = (TextView) findViewById(element);
			return tv.getText().toString();
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, two
	 * per byte. For example, byte 0xA5 is -91 as a signed Java byte, yet masking with 0xf0 and
	 * shifting gives 10, written a, and masking with 0x0f gives 5, so the byte becomes a5. Returns
	 * null if MD5 is unavailable.
	 */
	@SuppressLint("DefaultLocale")
	private String md5(String s) {
		MessageDigest digest;
		try {

			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] hashBytes = digest.digest();
			int len = hashBytes.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit((hashBytes[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(hashBytes[i] & 0x0f, 16));
			}

			return sb.toString().toLowerCase();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows or hides one shared progress dialog. The first show creates it as non-cancelable, and
	 * each show sets the text to the message plus three dots, or to the loading string when the
	 * message is null. Hiding dismisses the dialog and drops the reference, so the next show
	 * builds a new one.
	 */
	private void updateProgress(boolean hide, String progress) {

		if (hide == false) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
			}

			if (progress == null) {
				progress = getString(R.string.loading);
			}

			progress = String.format("%s...", progress);

			mProgressDialog.setMessage(progress);
			mProgressDialog.show();
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	private void showMessage(String title, String message, final boolean finishOnOkay) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null title falls back to Message, and OK closes the activity only when finishOnOkay is
		// true.
		if (title == null) {
			title = "Message";
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnOkay) {
					ShareSkinActivity.this.finish();
				}
			}
		});
		builder.show();
	}

	private void updatePreview() {
		// Rebuilds the Skin from the selected bitmap's bytes and model type on every call, and
		// always draws it with the clothing layer on.
		Skin skin = new Skin(this, Skin.byteArrayFromBitmap(this, SkinDb.getSelectedSkinData()), SkinDb.getSelectedSkin().getModelType());
		Bitmap largePreviewBitmap = new SkinPreview().preview(skin, mFaceType, 18, true);
		ImageButton rotateButton = (ImageButton) findViewById(R.id.buttonRotatePreview);
		if (rotateButton != null) {
			rotateButton.setImageBitmap(largePreviewBitmap);
			rotateButton.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buttonPreviewClicked(View v) {
		// Each tap moves the preview one face along FRONT, RIGHT, BACK, LEFT.
		mFaceType = FaceType.next(mFaceType, true);
		updatePreview();
	}
}
