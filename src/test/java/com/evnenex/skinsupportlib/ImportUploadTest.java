/*
 * Exercises importing a Java Edition skin by player name, and uploading or saving a skin, against
 * the services at StandIns. Import tests type a name, press search and wait until
 * McSkinImportActivity.mFile is set or a titled dialog appears. edit then confirms the import
 * dialog and returns the skin SkinDb marks as selected. Upload tests put a bitmap into SkinDb's
 * selected-skin data before building SkinUploadActivity, which reads its skin from there.
 */
package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnenex.skinstudio.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A progress dialog counts as no answer, just like no dialog at all, so waits keep going
        // until a dialog with a real title appears.
        return dialog == null || dialog instanceof android.app.ProgressDialog ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private McSkinImportActivity search(String name) throws Exception {
        McSkinImportActivity activity = Robolectric.buildActivity(McSkinImportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(name);
        activity.buttonSearchPressed(null);
        // The wait ends on either outcome: a downloaded file in the static mFile, or a titled
        // error dialog. Because mFile is static, a value already there also ends it.
        StandIns.idleUntil(() -> McSkinImportActivity.mFile != null || latestTitle() != null, 15000);
        return activity;
    }

    private static Bitmap shown(McSkinImportActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewCharacter)).getDrawable()).getBitmap();
    }

    private SkinDb.SavedSkin edit(McSkinImportActivity activity) throws Exception {
        activity.buttonEditSkinPressed(null);
        // Confirms the name dialog with its default text; the idle lets the save run before the
        // started activity and the selected skin are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return SkinDb.getSelectedSkin();
    }

    @Test
    public void knownNamePreviewsRotatesTogglesClothingAndEditsAsALocalSkin() throws Exception {
        McSkinImportActivity activity = search("steve_player");
        Bitmap front = shown(activity);
        activity.buttonPreviewPressed(null);
        // Preview turns the model to face right. The helmet toggle must then change the shown
        // picture compared with the bitmap captured before rotating.
        assertEquals(FaceType.RIGHT, McSkinImportActivity.mFaceType);
        activity.buttonHelmetPressed(null);
        assertFalse(shown(activity).sameAs(front));

        SkinDb.SavedSkin saved = edit(activity);
        assertEquals("steve_player", saved.getName());
        assertEquals("steve", saved.getModelType());
        Bitmap image = TestSkins.read(context, saved);
        // The saved image is 64 pixels high, and pixel (12, 12) must hold the expected colour of
        // this player's skin.
        assertEquals(64, image.getHeight());
        assertEquals(0xFFDC1E1E, image.getPixel(12, 12));

        activity.buttonContinuePressed(null);
        // Continue needs Papercraft Studio, which isn't installed here, so it answers with a
        // dialog.
        assertEquals("Papercraft Studio is not installed!", latestTitle());
    }

    @Test
    public void slimAndOldSkinsKeepTheirModelAndBecomeNewFormat() throws Exception {
        McSkinImportActivity slim = search("Alex_Player");
        // A slim model changes the continue button's label and stays slim in the saved skin, while
        // Old_Player's skin comes back 64 pixels high after import.
        assertEquals("Create Slim Papercraft", ((Button) slim.findViewById(R.id.buttonContinue)).getText().toString());
        assertEquals("slim", edit(slim).getModelType());

        SkinDb.SavedSkin old = edit(search("Old_Player"));
        assertEquals(64, TestSkins.read(context, old).getHeight());
    }

    @Test
    public void emptyUnknownAndSuggestedNamesAnswerAsTheLookUpDoes() throws Exception {
        McSkinImportActivity activity = search("");
        // Later searches build fresh activities, and latestTitle reads the newest dialog from any
        // of them; the first activity is kept to test the name helpers.
        assertEquals("Enter a username!", latestTitle());
        search("nobody_here");
        assertEquals("User not found!", latestTitle());
        search("Broken_Player");
        assertEquals("Download Error!", latestTitle());
        // fixKnownUsernames maps a loose spelling to a stored name, as the JEB and sky cases show.
        assertEquals("jeb_", activity.fixKnownUsernames("JEB"));
        assertEquals("SkythekidRS", activity.fixKnownUsernames("sky"));

        activity.buttonUsernameSuggestionsClicked(null);
        // Picking suggestion 0 fills in Notch, and the wait then needs "User not found!", so
        // choosing a suggestion also runs a search that the service answers as unknown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Notch", ((EditText) activity.findViewById(R.id.editTextUsername)).getText().toString());
        assertTrue(StandIns.idleUntil(() -> "User not found!".equals(latestTitle()), 15000));
    }

    private SkinUploadActivity uploadScreen(Bitmap skin) {
        // The screen reads its skin from SkinDb's selected data, so the data must be set before
        // the activity is built; passing null takes the error path below.
        SkinDb.setSelectedSkinData(skin);
        return Robolectric.buildActivity(SkinUploadActivity.class).setup().get();
    }

    @Test
    public void uploadSendsTheSkinThatTheServiceThenServes() throws Exception {
        Bitmap skin = TestSkins.make(64);
        SkinUploadActivity activity = uploadScreen(skin);
        activity.clickedConfirm(null);
        Button button = activity.findViewById(R.id.buttonConfirm);
        // Success shows in the button label, and the viewer intent's url query parameter points at
        // where the service now serves the upload.
        assertTrue(StandIns.idleUntil(() -> button.getText().toString().equals("Upload Success!"), 15000));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        String served = Uri.parse(viewer.getData().toString()).getQueryParameter("url");
        assertTrue(served.startsWith(StandIns.url("/skins/")));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(served).openStream()) {
            in.transferTo(bytes);
        }
        Bitmap back = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        // Downloading that url and decoding it must give back the uploaded bitmap pixel for pixel.
        assertTrue(back.sameAs(skin));

        // SkinUploader is also driven directly. Its listener puts either the url or the error text
        // in answer[0], and only a url under /skins/ passes.
        SkinUploader uploader = new SkinUploader(context, new Skin(context, Skin.byteArrayFromBitmap(context, skin)));
        String[] answer = new String[1];
        uploader.setListener(new SkinUploader.SkinUploaderListener() {
            public void didSkinUploadSucceed(String url) { answer[0] = url; }
            public void didSkinUploadStart() { }
            public void didSkinUploadFail(String error) { answer[0] = error; }
        });
        uploader.upload();
        assertTrue(StandIns.idleUntil(() -> answer[0] != null, 15000));
        assertTrue(answer[0].startsWith(StandIns.url("/skins/")));
        // MD5_Hash is pinned against a fixed digest of the one-letter input "a".
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SkinUploader.MD5_Hash("a"));
    }

    @Test
    public void uploadFailureShowsTheErrorDialog() throws Exception {
        // Pointing the static endpoint at a local port where nothing answers makes the upload
        // fail; the change lasts until something sets the field again.
        SkinUploader.UPLOAD_ENDPOINT = "http://127.0.0.1:9/upload";
        SkinUploadActivity activity = uploadScreen(TestSkins.make(64));
        activity.clickedConfirm(null);
        assertTrue(StandIns.idleUntil(() -> "Upload Error".equals(latestTitle()), 15000));
        // After the failure the button shows its normal label again.
        assertEquals("Upload to Java Edition", ((Button) activity.findViewById(R.id.buttonConfirm)).getText().toString());

        // Clearing the dialogs means the second wait can pass only on a new error, the one raised
        // when no skin is selected.
        ShadowAlertDialog.reset();
        uploadScreen(null).clickedConfirm(null);
        assertTrue(StandIns.idleUntil(() -> "Upload Error".equals(latestTitle()), 15000));
    }

    @Test
    public void pocketEditionSaveNeedsThePermission() throws Exception {
        SkinUploadActivity activity = uploadScreen(TestSkins.make(64));
        activity.clickedPocket(null);
        // The test answers the permission request itself with the code the activity sent: denied
        // shows a problem dialog, and granted writes mcpe_skins/skin.png under external storage.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Problem!", latestTitle());

        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Saved to Photos!", latestTitle());
        File saved = new File(Environment.getExternalStorageDirectory(), "mcpe_skins/skin.png");
        // The file must decode to the same pixels as a fresh make(64), so make must draw the same
        // picture on every call.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(TestSkins.make(64)));
    }
}
