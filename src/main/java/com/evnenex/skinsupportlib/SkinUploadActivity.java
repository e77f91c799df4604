/*
 * Shows the skin selected in SkinDb, rendered by SkinPreview at scale 18, on the rotate button,
 * and re-renders it whenever rotateClicked moves faceDirection to the next face. The confirm
 * button builds a SkinUploader for that skin and starts an upload. The listener's callbacks change
 * the button text, open a viewer page on success and show an alert on failure. The pocket button
 * asks for write-storage permission on API 23 and later, then saveSkin writes the skin to external
 * storage. Upload and save both check Utilities.isKnoxville first and show a store dialog instead
 * when it returns 0. onCreate must set listener before getSkinUploader is used, because every new
 * uploader is given that field.
 */
package com.evnenex.skinsupportlib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class SkinUploadActivity extends AppCompatActivity {
    /**
     * Tag shared by every log call in this activity.
     */
    private static final String LOG_TAG="SkinStudio";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same constant.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Set in onCreate and attached to every uploader that getSkinUploader builds; it is null
     * before onCreate runs.
     */
    private SkinUploader.SkinUploaderListener listener;
    /**
     * The face currently shown in the preview; it starts at FRONT and only rotateClicked changes
     * it.
     */
    private FaceType faceDirection = FaceType.FRONT;

    /**
     * Replaced on every getSkinUploader call; clickedConfirm always works with a freshly built
     * uploader, not a stored one.
     */
    private SkinUploader skinUploader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before preview runs, because preview looks up the rotate button
        // by its id.
        setContentView(R.layout.activity_skin_upload);

        // preview the skin
        preview();

        // SkinUploader calls these from its worker thread, so each runs its work on the main thread.
        listener = new SkinUploader.SkinUploaderListener() {
            @Override
            public void didSkinUploadSucceed(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update upload button
                        ((Button) findViewById(R.id.buttonConfirm)).setText("Upload Success!");

                        // Builds the viewer page address by putting the returned skin url into the
                        // url query parameter.
                        String storeUrl = String.format("http://viewer.example/?url=%s&platform=android", url);

                        // open the uploaded skin page
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });
            }

            @Override
            public void didSkinUploadStart() {
                // The button keeps this text until a success or failure callback replaces it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Button) findViewById(R.id.buttonConfirm)).setText("Uploading...");
                    }
                });
            }

            @Override
            public void didSkinUploadFail(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the button to its idle label so the user can try again, then
                        // shows the error text in a dialog.
                        Log.e(LOG_TAG, String.format("Failed to upload skin... %s", error));

                        // reset upload button
                        ((Button) findViewById(R.id.buttonConfirm)).setText("Upload to Java Edition");

                        // alert of error message
                        new AlertDialog.Builder(SkinUploadActivity.this)
                                .setTitle("Upload Error")
                                .setMessage("Error uploading skin: " + error + "\n\nYou may want to check your connection and ensure your date/time is set correctly on your device.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                });
            }
        };

        // getSupportActionBar returns null when the activity has no action bar, so the title is
        // set only when one exists.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.apply_skin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu gets no items.
        return true;
    }

    /**
     * Each tap moves to the next face and renders the preview again, so the rotate button shows
     * the new side.
     */
    public void rotateClicked(View view){
        // next direction
        faceDirection = FaceType.next(faceDirection, true);

        // refresh
        preview();
    }

    /**
     * If getSkinUploader returned null, the tap would do nothing; as written it always builds a
     * new object.
     */
    public void clickedConfirm(View view){
        // upload the skin
        if(getSkinUploader() != null){

            // getSkinUploader is called twice on this path, so two uploaders are built and only
            // the second one uploads. When isKnoxville returns 0, the store dialog is shown
            // instead of uploading.
            if(Utilities.isKnoxville(SkinUploadActivity.this) == 0){
                new AlertDialog.Builder(SkinUploadActivity.this)
                        .setTitle("Argh me mateys!")
                        .setMessage("We've detected something isn't quite right with this app.  It looks like maybe it wasn't purchased from the official Google Play Store.\n\nYou might want to uninstall this copy first before purchasing the full app.\n\nIf you believe this is in error, please contact support@studio.example")
                        .setPositiveButton("Buy App", new DialogInterface.OnClickListener() {
                            // Opens the store listing through Utilities.showApp; nothing is
                            // uploaded on this path.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // show store page
                                Utilities.showApp(SkinUploadActivity.this,
                                        "com.evnenex.skinstudio",
                                        "Minecraft Skin Studio",
                                        "http://www.studio.example");
                            }
                        }).show();
            } else
                getSkinUploader().upload();
        }
    }

    /**
     * On API 23 and later the save waits for the permission callback; older versions grant the
     * permission at install time, so saveSkin runs at once.
     */
    public void clickedPocket(View view){
        // saves skin to SD Card so can be easily applied
        Log.v(LOG_TAG, "Clicked upload to PE!");

        if (Build.VERSION.SDK_INT >= 23){
            // The result comes back in onRequestPermissionsResult under this request code, and the
            // save happens there rather than here.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION
            );
        } else{
            // save skin to photos
            saveSkin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // Any other request code falls through the switch and is ignored.
        switch(requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted save skin to photos
                    saveSkin();
                } else {
                    // permission denied
                    new AlertDialog.Builder(SkinUploadActivity.this)
                            .setTitle("Permission Problem!")
                            .setMessage("Uh oh! We can not save the skin to your photos because you did not give Minecraft: Skin Studio permission to do so.")
                            .setPositiveButton("OK", null)
                            .show();
                }
                return;
            }
        }
    }

    /**
     * The same isKnoxville check as clickedConfirm; when it returns 0, the store dialog is shown
     * and nothing is written.
     */
    public void saveSkin(){
        // check that this is a full version of the app
        if(Utilities.isKnoxville(SkinUploadActivity.this) == 0){
            new AlertDialog.Builder(SkinUploadActivity.this)
                    .setTitle("Argh me mateys!")
                    .setMessage("We've detected something isn't quite right with this app.  It looks like maybe it wasn't purchased from the official Google Play Store.\n\nYou might want to uninstall this copy first before purchasing the full app.\n\nIf you believe this is in error, please contact support@studio.example")
                    .setPositiveButton("Buy App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // show store page
                            Utilities.showApp(SkinUploadActivity.this,
                                    "com.evnenex.skinstudio",
                                    "Minecraft Skin Studio",
                                    "http://www.studio.example");
                        }
                    }).show();
        }else {
            // Saves the selected skin bitmap from SkinDb, not the scaled preview image.
            SkinUtilities.saveBitmapExternalStorage(SkinUploadActivity.this, SkinDb.getSelectedSkinData(), "");
            new AlertDialog.Builder(SkinUploadActivity.this)
                    .setTitle("Saved to Photos!")
                    .setMessage("We've saved this skin to your photos!\n\nHow to apply: Now open Minecraft Pocket Edition, tap the 'Settings' icon (on the main screen), go to 'Skins' option and then tap 'Browse'.  Then simply select the skin from your Photos.  Easy right?\n\nNote: If you can not find the skin in your photos, check your SD Card in the mcpe_skins directory!")
                    .setPositiveButton("OK", null)
                    .setNegativeButton("View Tutorial", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // View Tutorial opens the tutorial page in a browser; OK only closes
                            // the dialog.
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://tutorials.studio.example/public/pages/mcpe_tutorial_android"));
                            SkinUploadActivity.this.startActivity(i);
                        }
                    }).show();
        }
    }

    /**
     * Calls the four-argument preview with update true, so SkinPreview's defaults apply:
     * background drawn, no border, and armor preferences ignored.
     */
    private void preview(){
        try {
            Bitmap data = SkinDb.getSelectedSkinData();

            // When the data is null, only a log line is written and the rotate button keeps its
            // previous image.
            if (data != null) {
                // get skin object
                Skin skin = Skin.skinFromBitmap(SkinUploadActivity.this, data);

                // generate preview
                Bitmap preview = new SkinPreview().preview(skin, faceDirection, 18, true);

                // On its own errors SkinPreview returns a 1x1 bitmap (red after an exception,
                // blank for a zero-size skin) rather than null, and that tiny image is what gets
                // shown here.
                if (preview != null) {
                    // render on UI
                    ImageButton b2 = ((ImageButton) findViewById(R.id.buttonRotatePreview));
                    b2.setImageBitmap(preview);
                }
            } else {
                Log.e(LOG_TAG, "Error - the skin data is NULL!  Aborting.");
            }
        } catch (Exception e) {
            // Any exception, such as one from skinFromBitmap or the view lookup, ends in a short
            // toast and leaves the preview unchanged.
            Toast.makeText(SkinUploadActivity.this, "Error generating skin preview", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call builds a new SkinUploader from the current SkinDb selection, attaches listener and
     * stores it in skinUploader, so callers never get a cached instance.
     */
    public SkinUploader getSkinUploader() {
        skinUploader = new SkinUploader(this, SkinDb.getSelectedSkinData());
        skinUploader.setListener(this.listener);

        return skinUploader;
    }

    /**
     * Only stores the instance; the next getSkinUploader call overwrites it.
     */
    public void setSkinUploader(SkinUploader skinUploader) {
        this.skinUploader = skinUploader;
    }
}
