/*
 * Launches the main menu with an import_skin intent that carries a skin name and Base64 image
 * data, then checks the resulting alert and the saved skins. A valid image is stored under the
 * given name and opened for editing, while data that is not an image saves nothing.
 */
package com.evnenex.skinstudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.evnenex.skinsupportlib.BodyPartSelectionActivity;
import com.evnenex.skinsupportlib.Skin;
import com.evnenex.skinsupportlib.SkinDb;
import com.evnenex.skinsupportlib.TestSkins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportFromAppTest {

    /**
     * Kept so the first test can recreate the activity after the import.
     */
    private ActivityController<MainMenuFragmentActivity> controller;

    private MainMenuFragmentActivity start(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuFragmentActivity.class)
                .putExtra("command", "import_skin").putExtra("skin_name", "Gift").putExtra("skin_data", data);
        controller = Robolectric.buildActivity(MainMenuFragmentActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void sentSkinIsSavedAndOpensForEditing() throws Exception {
        byte[] png = Skin.byteArrayFromBitmap(null, TestSkins.make(32));
        MainMenuFragmentActivity activity = start(Base64.encodeToString(png, Base64.DEFAULT));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Imported Skin!", shadowOf(dialog).getTitle());
        // Confirming the alert opens the body part chooser. Idling the main looper lets the
        // click's posted work run before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SkinDb.SavedSkin saved = SkinDb.getSelectedSkin();
        assertEquals("Gift", saved.getName());
        // Reads the stored image itself rather than only the database row, and expects it to be 64
        // pixels high.
        assertEquals(64, TestSkins.read(activity, saved).getHeight());

        // Recreation delivers the same intent again. Finding exactly one skin shows the import was
        // not repeated.
        controller.recreate();
        assertEquals(1, new SkinDb(activity).getSkins().size());
    }

    @Test
    public void dataThatIsNoImageShowsTheError() {
        // The data is valid Base64 but not an image, so the error alert must appear and nothing
        // may be stored.
        start(Base64.encodeToString("not a picture".getBytes(), Base64.DEFAULT));
        assertEquals("Error importing skin!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, new SkinDb(RuntimeEnvironment.getApplication()).getSkins().size());
    }
}
