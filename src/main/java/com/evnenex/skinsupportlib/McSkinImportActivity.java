/*
 * Lets the user look up a Minecraft account by username, download its skin image and preview it
 * before handing it to the editor or the papercraft flow. A search runs four asynchronous steps.
 * downloadSkin looks up the profile id, getProfileData reads the profile's base64 "textures"
 * property for the skin URL and model, downloadSkinFromUrl starts a DownloadSkin task, and the
 * task's listener stores the file in mFile and redraws. The static fields mFile, mHelmetOn,
 * modelType and mFaceType hold that state for the preview and the buttons. One progress dialog
 * field is shared by every step: showHud replaces it and hideHud clears it.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Its state fields are static, so they outlive any one instance of the activity; onCreate resets
 * only some of them.
 */
public class McSkinImportActivity extends AppCompatActivity {
    /**
     * Spelling variants numbered in the order downloadSkinLegacy tries them; its retry branch
     * stops once the attempt number is 3 or more.
     */
    private static final int SKIN_DOWNLOAD_ATTEMPT_NORMAL = 0;
    private static final int SKIN_DOWNLOAD_ATTEMPT_CAPITALIZED = 1;
    private static final int SKIN_DOWNLOAD_ATTEMPT_LOWERCASE_AND_CAPITALIZED = 2;
    private static final int SKIN_DOWNLOAD_ATTEMPT_UPPERCASE = 3;
    private static final int SKIN_DOWNLOAD_ATTEMPT_LOWERCASE = 4;
    /**
     * The downloaded skin PNG on external storage, or null before any download succeeds; null
     * makes the preview show the placeholder and Continue show "Not ready yet".
     */
    public static File mFile;
    /**
     * Passed to the preview renderer; the helmet button flips it, and fixKnownUsernames sets it
     * for three names; onCreate sets it false despite this initial true.
     */
    public static Boolean mHelmetOn = true;
    /**
     * Last spelling chosen by downloadSkinLegacy; onCreate sets it to null.
     */
    public static String attemptUsername = "";
    /**
     * Holds the model read from profile metadata, stored lowercase; updatePreview calls equals on
     * it first, so it has to stay non-null.
     */
    public static String modelType = ""; //steve or slim
    /**
     * Side of the character the preview draws; each search resets it to FRONT and the preview
     * button advances it.
     */
    public static FaceType mFaceType = FaceType.FRONT;
    /**
     * Entries shown by the suggestions dialog; a picked entry passes through fixKnownUsernames
     * before the search runs.
     */
    public static String[] usernameSuggestions = {"Notch", "jeb_", "Dinnerbone", "MinecraftChick", "SkythekidRS", "SethBling", "ASFJerome", "BajanCanadian", "BebopVox", "deadlox", "Honeydew", "bluexephos"};
    /**
     * Format templates with one %s each: the username here, the profile id in the next.
     */
    public static String MOJANG_API_ENDPOINT = "https://api.mojang.com/users/profiles/minecraft/%s";
    public static String MINECRAFT_SESSION_SERVER_ENDPOINT = "https://sessionserver.mojang.com/session/minecraft/profile/%s";
    /**
     * The single HUD dialog, null while none is showing.
     */
    public ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_skin_import);
        this.getSupportActionBar().setTitle("Import Character");
        // Clearing mFile makes the first preview show the placeholder; modelType and mFaceType are
        // not reset and keep values from an earlier visit.
        mFile = null;
        mHelmetOn = false;
        attemptUsername = null;
        reloadUi();
    }

    /**
     * Also called with a null view from the suggestions dialog, which works because sender is
     * never read.
     */
    public void buttonSearchPressed(View sender) {

        //grab text field
        EditText txtField = (EditText) findViewById(R.id.editTextUsername);
        // Only an empty field is rejected; a field of spaces passes and becomes an empty name once
        // fixKnownUsernames strips them.
        if (txtField.getText().length() < 1) {
            //fail, alert user
            hideHud();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Enter a username!");
            alert.setMessage("You must enter a Minecraft.net username.");
            alert.setNegativeButton("OK", null);
            alert.show();
            return;
        }

        //dismiss the keyboard
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(txtField.getWindowToken(), 0);

        //fix up the username
        String username = txtField.getText().toString();
        username = fixKnownUsernames(username);

        // This HUD lasts only a moment, because downloadSkin calls showHud again, which dismisses
        // the current one first.
        showHud("Finding Skin...", "Just a moment...");
        // Resetting to FRONT before the redraw means an earlier skin, if mFile is still set, is
        // shown from the front while the new search runs.
        mFaceType = FaceType.FRONT;
        reloadUi();
        downloadSkin(username, SKIN_DOWNLOAD_ATTEMPT_NORMAL);
    }

    /**
     * Removes spaces, then compares the lowercased name against a fixed set of names and aliases
     * and returns the spelling kept for each. Several aliases map to one spelling, and the first
     * three matches also set mHelmetOn, which carries into the next preview.
     */
    public String fixKnownUsernames(String username) {

        // Only the space character is removed; tabs and other whitespace stay.
        username = username.replace(" ", "");

        if (username.toLowerCase().equals("notch")) {
            mHelmetOn = false;
            return "Notch";
        } else if (username.toLowerCase().equals("jeb")) {
            mHelmetOn = true;
            return "jeb_";
        } else if (username.toLowerCase().equals("dinnerbone")) {
            mHelmetOn = true;
            return "Dinnerbone";
        }
        else if (username.toLowerCase().equals("minecraftchick") || username.toLowerCase().equals("lydiawinters")) {
            return "MinecraftChick";
        } else if (username.toLowerCase().equals("skydoesminecraft") || username.toLowerCase().equals("sky")) {
            return "SkythekidRS";
        } else if (username.toLowerCase().equals("skythekidrs") || username.toLowerCase().equals("skythekid")) {
            return "SkythekidRS";
        } else if (username.toLowerCase().equals("antvenom"))
            return "ant1venom";
        else if (username.toLowerCase().equals("ant1venom"))
            return "ant1venom";
        else if (username.toLowerCase().equals("bajancanadian"))
            return "BajanCanadian";
        else if (username.toLowerCase().equals("asfjerome"))
            return "ASFJerome";
        else if (username.toLowerCase().equals("jeromeasf"))
            return "ASFJerome";
        else if (username.toLowerCase().equals("deadlox"))
            return "deadlox";
        else if (username.toLowerCase().equals("bluexephos") || username.toLowerCase().equals("bluezephos") || username.toLowerCase().equals("bluezefos"))
            return "bluexephos";
        else if (username.toLowerCase().equals("honeydew"))
            return "Honeydew";
        else if (username.toLowerCase().equals("sethbling"))
            return "SethBling";
        // Names with no entry come back with spaces gone and case unchanged, e.g. "my Name"
        // becomes "myName".
        return username;
    }

    /**
     * Picks a spelling of the name from the attempt number, stores it in attemptUsername and runs
     * a DownloadSkin task for it. The task's listener either shows the skin or moves to the next
     * attempt.
     */
    public void downloadSkinLegacy(final String username, final int attempt) {

        // For "aBc" the cases give: 0 "aBc", 1 "ABc", 2 "Abc", 3 "ABC", 4 "abc".
        switch (attempt) {
            case SKIN_DOWNLOAD_ATTEMPT_NORMAL:
                //download as is
                attemptUsername = username;
                break;
            case SKIN_DOWNLOAD_ATTEMPT_CAPITALIZED:
                //capitalize first
                StringBuilder capitalizedName = new StringBuilder(username);
                // The name must be non-empty here, since charAt(0) on an empty builder throws.
                capitalizedName.setCharAt(0, Character.toUpperCase(capitalizedName.charAt(0)));
                attemptUsername = capitalizedName.toString();
                break;
            case SKIN_DOWNLOAD_ATTEMPT_LOWERCASE_AND_CAPITALIZED:
                //lowercase and capitalize first
                StringBuilder capitalizedName2 = new StringBuilder(username.toLowerCase());
                capitalizedName2.setCharAt(0, Character.toUpperCase(capitalizedName2.charAt(0)));
                attemptUsername = capitalizedName2.toString();
                break;
            case SKIN_DOWNLOAD_ATTEMPT_LOWERCASE:
                attemptUsername = username.toLowerCase();
                break;
            case SKIN_DOWNLOAD_ATTEMPT_UPPERCASE:
                attemptUsername = username.toUpperCase();
                break;
            // Any other number leaves attemptUsername as the previous call set it.
            default:
                break;
        }

        // A null title leaves the HUD title as it is and only changes the message.
        updateHud(null, String.format("Searching for... %s.", attemptUsername));

        // A new task is made on every call because an AsyncTask instance can be executed only
        // once.
        DownloadSkin task = new DownloadSkin();
        task.setOnSkinDownloadListener(new OnSkinDownloadListener() {
            @Override
            public void onSkinDownloadComplete(Boolean success, File skinFile) {
                // On success the file becomes the current skin, the preview is redrawn and the
                // action buttons are enabled.
                if (success) {
                    hideHud();
                    mFile = skinFile;
                    updatePreview();
                    Bitmap loadedImage = null;
                    if (mFile != null)
                        loadedImage = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                    if (loadedImage != null) {
                        int skinVersion = loadedImage.getHeight();
                    }
                    toggleButtons(true);
                } else {

                    String user = username;
                    // Attempt 3 or higher is the last; the user gets the not-found alert instead
                    // of another try.
                    if (attempt >= SKIN_DOWNLOAD_ATTEMPT_UPPERCASE) {
                        hideHud();
                        AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                        alert.setTitle("Skin not found");
                        alert.setMessage("Your skin could not be found, please try again.  Remember, usernames are CaSe SeNsItIve!\n\nPlease ensure you are connected to the Internet.");
                        alert.setNegativeButton("OK", null);
                        alert.show();
                    } else {
                        // Retries through downloadSkin with the spelling just tried and the next
                        // attempt number.
                        downloadSkin(attemptUsername, attempt + 1);
                    }
                    // Runs on every failure, retrying or not, so the buttons stay disabled until a
                    // download succeeds.
                    toggleButtons(false);
                }
            }
        });
        task.execute(attemptUsername, String.format("%d", attempt));
    }

    /**
     * Dismissing first keeps at most one HUD on screen; non-cancelable so the user cannot close it
     * while a request is pending.
     */
    public void showHud(String title, String message) {
        hideHud();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no HUD is showing; a null argument leaves that part unchanged.
     */
    public void updateHud(String title, String message) {
        if (mProgressDialog != null) {
            if (title != null)
                mProgressDialog.setTitle(title);
            if (message != null)
                mProgressDialog.setMessage(message);
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void hideHud() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Only redraws the preview from the current static state.
     */
    public void reloadUi() {
        updatePreview();
    }

    /**
     * Enabled after a successful download and disabled after a failed attempt in
     * downloadSkinLegacy.
     */
    public void toggleButtons(Boolean state) {
        ((TextView) findViewById(R.id.TextView01)).setEnabled(state);
        ((Button) findViewById(R.id.buttonContinue)).setEnabled(state);
        ((Button) findViewById(R.id.buttonEditSkin)).setEnabled(state);
    }

    /**
     * Needs text in the username field, then asks for a skin name that defaults to that text.
     * Continue decodes mFile, converts 32-pixel-high skins with SkinMigrationAssistant, saves
     * through SkinDb with the current modelType and opens body-part selection. Any exception in
     * that block, including a null mFile when no skin was found, ends in the "Try a different
     * skin" alert.
     */
    public void buttonEditSkinPressed(View sender) {

        EditText txtField = (EditText) findViewById(R.id.editTextUsername);
        String skinName = "My Skin";

        if (txtField.getText().length() == 0) {
            //the user didn't enter a username in the import screen, show an error
            AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
            alert.setTitle("Missing username!");
            alert.setMessage("You must enter a username before importing a skin into Skin Studio.");
            // This alert has no buttons and is closed by back or a touch outside it.
            alert.show();
            return;
        } else {
            skinName = txtField.getText().toString();
        }

        final EditText input = new EditText(this);

        //set the default value
        input.setText(skinName);
        // Selecting all on focus lets typing replace the default name at once.
        input.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Specify skin name");
        builder.setView(input);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Falls back to "My Skin" when the user clears the field; this local hides the
                    // outer skinName.
                    String skinName = "My Skin";

                    if (input.getText() != null) {
                        if (input.getText().length() >= 1) {
                            skinName = input.getText().toString();
                        }
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());

                    // A height of 32 marks the v1 layout, per the log line below; other heights
                    // are saved unchanged.
                    if (bitmap.getHeight() == 32) {
                        //Migrate from v1 to v2 skin
                        Log.v("SkinStudio", "This skin uses v1 skin format.  Migration to v2 is required.");
                        bitmap = SkinMigrationAssistant.convertSkin(McSkinImportActivity.this, bitmap, 2);
                    }

                    // modelType is the static value set by the last profile lookup.
                    SkinDb.SavedSkin savedSkin = SkinDb.createSkinFromBitmap(McSkinImportActivity.this, bitmap, skinName, modelType);
                    openLocalSkinObject(savedSkin);
                    // Closes the import screen once body-part selection has been started.
                    finish();

                } catch (Exception e) {
                    //show error
                    AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                    alert.setTitle("Try a different skin!");
                    alert.setMessage("`There was a problem importing that particular skin. Please try a different search or try again later when the Minecraft.net servers are responding.");
                    alert.show();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copies from this activity's launching intent via IntentUtility.mergeIntent and records the
     * skin with SkinDb.setSelectedSkin before the new activity starts.
     */
    private void openLocalSkinObject(SkinDb.SavedSkin skin) {
        //open body part selection
        Intent intent = new Intent(this, BodyPartSelectionActivity.class);
        IntentUtility.mergeIntent(intent, getIntent());
        SkinDb.setSelectedSkin(skin);
        startActivityForResult(intent, 0);
    }

    public void buttonUsernameSuggestionsClicked(View sender) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Popular Usernames");
        // Picking an entry fills the field with its fixed spelling and starts the search at once,
        // with no extra tap.
        builder.setItems(usernameSuggestions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText txtField = (EditText) findViewById(R.id.editTextUsername);
                txtField.setText(fixKnownUsernames(usernameSuggestions[which]));
                buttonSearchPressed(null);
            }
        });
        builder.show();
    }

    /**
     * Decodes mFile, re-encodes it as PNG bytes for Skin and renders it with SkinPreview for the
     * current face and helmet setting. A front view is also written to a cache file, and the
     * result is put in the image view.
     */
    public void updatePreview() {
        Boolean alexType = (modelType.equals("slim"));
        Log.v("PapercraftStudio", "Model type is " + modelType);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewCharacter);
        // A layout without the preview view skips all drawing.
        if (imageView != null) {
            //load skin
            if (mFile != null) {
                Bitmap loadedImage = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // Here I am compressing the bitmap into png format with 100% quality.
                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, blob);
                // Here I am extracting bytes from "blob".
                Skin sk = new Skin(McSkinImportActivity.this, blob.toByteArray(), modelType);

                // The lowercase model is passed on; a null model would fall back to "steve".
                if (modelType == null)
                    sk.setModelType("steve");
                else {
                    Log.v("SkinStudio", "Setting model type as: " + modelType.toLowerCase());
                    sk.setModelType(modelType.toLowerCase());
                }

                SkinPreview preview = new SkinPreview();
                // A fixed size value passed straight to SkinPreview.preview.
                int imageSize = 20;
                Bitmap bitmap = preview.preview(sk, mFaceType, imageSize, mHelmetOn);

                // Only the front view is cached; other faces are just displayed.
                if (mFaceType == FaceType.FRONT) {
                    //write the skin cache
                    String skinCachePath = Environment.getExternalStorageDirectory().toString();
                    FileOutputStream out = null;
                    try {
                        // The fixed name means each front preview overwrites the same file in the
                        // external storage root; a write error is ignored and the preview is still
                        // shown.
                        out = new FileOutputStream(new File(skinCachePath, "skin_cached.png"));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {

                    }
                }

                imageView.setImageBitmap(bitmap);
            } else {
                //load placeholder
                imageView.setImageResource(R.drawable.steve_placeholder);
            }
        }
    }

    /**
     * Flips the helmet layer and redraws at once.
     */
    public void buttonHelmetPressed(View sender) {
        mHelmetOn = !mHelmetOn;
        reloadUi();
    }

    /**
     * Moves to the face FaceType.next returns for the current one and redraws.
     */
    public void buttonPreviewPressed(View sender) {
        mFaceType = FaceType.next(mFaceType, true);
        reloadUi();
    }

    /**
     * The username check runs before the skin check, so an empty field shows "Missing username!"
     * even when no skin has been downloaded.
     */
    public void buttonContinuePressed(View sender) {

        EditText txtField = (EditText) findViewById(R.id.editTextUsername);

        if (txtField.getText().length() == 0) {
            //the user didn't enter a username in the import screen, show an error
            AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
            alert.setTitle("Missing username!");
            alert.setMessage("You must enter a username before sending a design to Papercraft Studio.");
            alert.show();
            return;
        }

        if (mFile != null) {
            //show the papercraft studio upsell activity
            Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            String skinName = txtField.getText().toString();
            // The field text becomes the skin name passed to UpsellUtil along with the decoded
            // bitmap.
            UpsellUtil.openInPapercraftStudio(this, bitmap, skinName);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
            alert.setTitle("Not ready yet!");
            alert.setMessage("You must search for a skin before continuing.");
            alert.setNegativeButton("OK", null);
            alert.show();
        }
    }

    /**
     * First lookup step: turns a username into a profile id and passes it to getProfileData. The
     * attempt argument is not read here.
     */
    public void downloadSkin(final String username, int attempt) {

        RequestParams params = new RequestParams();
        // The name is inserted as is, with no URL encoding.
        String finalUrl = String.format(MOJANG_API_ENDPOINT, username);

        // Replaces the search HUD with this step's message.
        showHud("Contacting Mojang...", "Finding profile");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(finalUrl, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String bodyString, Throwable e) {
                hideHud();
                AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                alert.setTitle("Communication Error");
                alert.setMessage("There was an issue connecting to the Internet.\n\nPlease ensure your device is connected and try again.  If the problem persists, it may be a problem with the servers - so check back later!");
                alert.setPositiveButton("Dismiss", null);
                alert.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String bodyString) {
                //download profile
                Log.v("PapercraftStudio", "Lookup skin returned " + bodyString);

                try {
                    Gson gson = new Gson();
                    // Parses the body into a generic map; Gson fills it with its own default
                    // types, so the String value type is not checked.
                    Map<String, String> map = gson.fromJson(bodyString, new HashMap<String, String>().getClass());
                    if (map.containsKey("id")) {
                        String id = map.get("id");
                        // The HUD stays up here; getProfileData replaces it with its own.
                        getProfileData(id, username);
                    } else {
                        hideHud();
                        AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                        alert.setTitle("Mojang is unavailable");
                        alert.setMessage("We tried connecting the Mojang Profile API, but it looks like there may be a temporary issue.  Try again in a few moments.");
                        alert.setPositiveButton("Dismiss", null);
                        alert.show();
                    }
                } catch (Exception e) {
                    hideHud();
                    AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                    alert.setTitle("User not found!");
                    alert.setMessage("Sorry, we couldn't find a Minecraft skin with that username.\n\nIf you are pretty sure it's a valid username, try again shortly... you may be talking to the Minecraft servers too frequently.");
                    alert.setPositiveButton("Dismiss", null);
                    alert.show();
                }
            }
        });
    }

    /**
     * Second step: fetches the profile for the id and walks properties, then the "textures" entry,
     * base64 JSON, profileId match, textures.SKIN.url and optional metadata.model. It stores the
     * model and starts the skin download. Each missing piece stops the chain with its own alert,
     * coded P2 to P7.
     */
    public void getProfileData(final String profileId, String username) {

        showHud("Connecting to Minecraft...", "Downloading profile");

        String finalUrl = String.format(MINECRAFT_SESSION_SERVER_ENDPOINT, profileId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(finalUrl, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String bodyString, Throwable e) {
                hideHud();
                AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                alert.setTitle("Too many requests!");
                alert.setMessage("Sorry!  We could not download your profile at this time.  You may be connecting to Minecraft.net too frequently (there is a limit of one skin search every 60 seconds) - try again in a few minutes [code P1].");
                alert.setPositiveButton("Dismiss", null);
                alert.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String bodyString) {
                // The HUD is closed before the image download starts, so that download runs with
                // no progress dialog.
                hideHud();
                Log.v("PapercraftStudio", "Download skin profile: " + bodyString);
                // A successful response with any other status, such as 204, is treated as error
                // P2.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    Map<String, Object> map = gson.fromJson(bodyString, new HashMap<String, String>().getClass());
                    if (map.containsKey("properties")) {

                        String textureData = null;

                        //iterate through properties
                        ArrayList properties = (ArrayList) map.get("properties");
                        Iterator<?> i = properties.iterator();
                        while (i.hasNext()) {
                            Map<String, String> propertyMap = (Map<String, String>) i.next();
                            if (propertyMap.get("name").equals("textures")) {
                                textureData = propertyMap.get("value");
                                Log.v("PapercraftStudio", "Found texture data " + textureData);
                                // Stops at the first property named "textures".
                                break;
                            }
                        }

                        if (textureData != null) {
                            //decode textureData
                            Log.v("PapercraftStudio", "Converting B64 to JSON String...");
                            // Base64.DEFAULT also accepts line breaks in the value; new String
                            // uses the platform default charset.
                            byte[] raw = Base64.decode(textureData, Base64.DEFAULT);
                            String dataString = new String(raw);
                            Map<String, Object> dataMap = gson.fromJson(dataString, new HashMap<String, String>().getClass());
                            if (dataMap.containsKey("profileId")) {
                                // Both ids are compared as strings, so the decoded texture data
                                // must belong to the id looked up in the first step.
                                if (dataMap.get("profileId").toString().equals(profileId.toString())) {
                                    //success!
                                    Map<String, Object> textures = (Map<String, Object>) dataMap.get("textures");
                                    if (textures.containsKey("SKIN")) {
                                        Log.v("PapercraftStudio", "Skin " + textures.toString());
                                        Map<String, Object> skin = (Map<String, Object>) textures.get("SKIN");
                                        String skinUrl = skin.get("url").toString();
                                        // Defaults to "steve" when the skin has no metadata.model;
                                        // this local hides the static field, hence the qualified
                                        // name below.
                                        String modelType = "steve";
                                        // This local hides the method's parameter; the profile's
                                        // own name becomes part of the cache file name.
                                        String username = dataMap.get("profileName").toString();
                                        if (skin.containsKey("metadata")) {
                                            Map<String, Object> metadata = (Map<String, Object>) skin.get("metadata");
                                            if (metadata.containsKey("model")) {
                                                modelType = (String) metadata.get("model");
                                            }
                                        }

                                        Log.v("PapercraftStudio", "The skin URL is " + skinUrl + " and model type is " + modelType);
                                        // Set before the download so updatePreview sees the new
                                        // model when the file arrives.
                                        McSkinImportActivity.modelType = modelType.toLowerCase();
                                        downloadSkinFromUrl(skinUrl, username, modelType);

                                        // Model "slim" labels the button "Alex", which
                                        // setModelTypeText turns into "Create Slim Papercraft";
                                        // "steve" gives "Create Papercraft". Any other model shows
                                        // the warning, but its download has already started.
                                        if (modelType.toLowerCase().endsWith("slim")) {
                                            setModelTypeText("Alex");
                                        } else if (McSkinImportActivity.modelType.equals("steve"))
                                            setModelTypeText("Steve");
                                        else {
                                            //show warning
                                            setModelTypeText("UNSUPPORTED MODEL TYPE!");
                                            AlertDialog.Builder alert1 = new AlertDialog.Builder(McSkinImportActivity.this);
                                            alert1.setTitle("Sorry - Unsupported Model Type");
                                            alert1.setMessage("It looks like the skin you are downloading isn't the Steve or Alex model type.  We're working on adding support for other models.");
                                            alert1.setPositiveButton("Dismiss", null);
                                            alert1.show();
                                        }

                                    } else {
                                        //show error
                                        AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                                        alert.setTitle("Your account doesn't have a skin!");
                                        alert.setMessage("It looks like your account doesn't have a skin yet! Try uploading one with Minecraft Skin Studio [code P7].");
                                        alert.setPositiveButton("Dismiss", null);
                                        alert.show();
                                    }

                                } else {
                                    //invalid profile id, show alert
                                    AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                                    alert.setTitle("Invalid Profile ID");
                                    alert.setMessage("Sorry! The profile we downloaded from Minecraft.net doesn't match the profile ID associated with your account [code P6].");
                                    alert.setPositiveButton("Dismiss", null);
                                    alert.show();
                                }
                            } else {
                                //texture data has no profile id, show alert
                                AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                                alert.setTitle("Minecraft Profile Error");
                                alert.setMessage("Sorry! The texture data associated with your account contained invalid data.  Try again later [code P5].");
                                alert.setPositiveButton("Dismiss", null);
                                alert.show();
                            }
                        } else {
                            //no texture data, show alert
                            Log.v("PapercraftStudio", "For some reason the textureData isn't set...");
                            AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                            alert.setTitle("Minecraft Profile Error");
                            alert.setMessage("Sorry! The texture data associated with your profile could not be read at this time.  Try again in a few moments [code P4].");
                            alert.setPositiveButton("Dismiss", null);
                            alert.show();
                        }
                    } else {
                        //no properties, show alert
                        AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                        alert.setTitle("Minecraft Profile Error");
                        alert.setMessage("Sorry! The Minecraft API didn't return a set of properties associated with your profile.  Try again in a few moments [code P3].");
                        alert.setPositiveButton("Dismiss", null);
                        alert.show();
                    }
                } else {
                    //unexpected status code, show alert
                    AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                    alert.setTitle("Minecraft Profile Error");
                    alert.setMessage("Sorry!  We could not download your profile at this time.  You may be connecting to Minecraft.net too frequently, try again in a few minutes [code P2].");
                    alert.setPositiveButton("Dismiss", null);
                    alert.show();
                }
            }
        });
    }

    /**
     * Runs DownloadSkin for the skin URL. On success the file becomes mFile, the preview is
     * redrawn and the buttons are enabled; on failure mFile keeps its old value.
     */
    public void downloadSkinFromUrl(String url, String username, String modelType) {
        DownloadSkin task = new DownloadSkin();
        task.setOnSkinDownloadListener(new OnSkinDownloadListener() {
            @Override
            public void onSkinDownloadComplete(Boolean success, File skinFile) {
                if (success) {
                    hideHud();
                    mFile = skinFile;
                    updatePreview();
                    toggleButtons(true);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(McSkinImportActivity.this);
                    alert.setTitle("Download Error!");
                    alert.setMessage("Sorry, we couldn't download your skin!  Are you connected to the Internet?\n\nIf you are connected, try searching for your skin in a minute or so.");
                    alert.setNegativeButton("Dismiss", null);
                    alert.show();
                }
            }
        });
        // The order must match doInBackground: username at index 0, URL at 1, model at 2.
        task.execute(username, url, modelType);
    }

    /**
     * Prefixes "Slim " for "alex" in any case or exactly "slim", so "Alex" gives "Create Slim
     * Papercraft" and "Steve" gives "Create Papercraft".
     */
    public void setModelTypeText(String model) {
        Button continueButton = (Button) findViewById(R.id.buttonContinue);

        String skinModelString = "";

        if (continueButton != null) {
            if (model.equalsIgnoreCase("alex"))
                skinModelString = "Slim";
            else if (model.equals("slim"))
                skinModelString = "Slim";

            // The space is added only with a prefix, keeping single spacing in the label.
            if (!skinModelString.equals(""))
                skinModelString = skinModelString + " ";

            continueButton.setText(String.format("Create %sPapercraft", skinModelString));
        }
    }

    /**
     * success is true only for a file that decodes as an image; a failed download passes false
     * with a null file.
     */
    public interface OnSkinDownloadListener {
        void onSkinDownloadComplete(Boolean success, File skinFile);
    }

    /**
     * Downloads the file on a background thread and reports on the UI thread through the listener.
     * As an inner class it holds a reference to the activity.
     */
    class DownloadSkin extends AsyncTask<String, String, File> {

        OnSkinDownloadListener onSkinDownloadListener;

        public OnSkinDownloadListener getOnSkinDownloadListener() {
            return onSkinDownloadListener;
        }

        public void setOnSkinDownloadListener(OnSkinDownloadListener onSkinDownloadListener) {
            this.onSkinDownloadListener = onSkinDownloadListener;
        }

        @Override
        protected File doInBackground(String... f_url) {
            int count;
            String username = f_url[0];
            String url = f_url[1];
            String modelType = f_url[2];
            try {
                // For username "abc" and model "slim" the file is "userskin_abc_slim.png" in the
                // external storage root; a later download for the same pair overwrites it.
                String fileName = String.format("userskin_%s_%s.png", username, modelType);
                URL url1 = new URL(url);
                URLConnection conection = url1.openConnection();
                conection.connect();
                InputStream input = new BufferedInputStream(url1.openStream());
                String skinCachePath = Environment.getExternalStorageDirectory().toString();
                OutputStream output = new FileOutputStream(new File(skinCachePath, fileName));

                byte[] data = new byte[1024];

                // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
                // goes on.
                while ((count = input.read(data, 0, data.length)) >= 0) {
                    output.write(data, 0, count);
                }

                output.close();
                input.close();

                return new File(skinCachePath, fileName);
            } catch (Exception e) {
                Log.e("Papercraft", "Error! " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(File f) {
            if (f != null) {

                // Stays false unless the bounds-only decode reports a width.
                Boolean success = false;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap loadedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // A bounds-only decode gives no bitmap; a readable image sets its width.
                if (options.outWidth > 0) {
                    success = true;
                } else {
                    Log.e("Papercraft", "The file could not be loaded as image");
                }

                // The file is passed even when it failed to decode, with success false; with no
                // listener the result is dropped.
                if (onSkinDownloadListener != null)
                    onSkinDownloadListener.onSkinDownloadComplete(success, f);
            } else {
                if (onSkinDownloadListener != null)
                    onSkinDownloadListener.onSkinDownloadComplete(false, null);
            }
            super.onPostExecute(f);
        }
    }
}
