package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinDesignerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private CommunitySkinsActivity mySkins() {
        Intent intent = new Intent(context, CommunitySkinsActivity.class).putExtra("LIST_MODE", 1);
        IntentUtility.addExtras(intent);
        return Robolectric.buildActivity(CommunitySkinsActivity.class, intent).setup().get();
    }

    private static Bitmap shown(ImageButton button) {
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    @Test
    public void emptyListOffersToCreateThenTemplateMakesASkin() throws Exception {
        CommunitySkinsActivity activity = mySkins();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewError).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAction).getVisibility());

        activity.findViewById(R.id.buttonAction).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        Dialog templates = ShadowDialog.getLatestDialog();
        ListView list = templates.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SkinDb.SavedSkin created = new SkinDb(context).get(0);
        assertEquals("Alex", created.getName());
        assertEquals("slim", created.getModelType());
        Bitmap image = TestSkins.read(context, created);
        assertEquals(64, image.getHeight());
        assertEquals(0xFF388E3C, image.getPixel(10, 10));
        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsNewestFirstDeletesAndSwitchesPreviewType() throws Exception {
        TestSkins.saved(context, "Older", "steve");
        SkinDb.SavedSkin newer = TestSkins.saved(context, "Newer", "steve");
        CommunitySkinsActivity activity = mySkins();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, activity.getSkinObjects().size());
        assertEquals("Newer", activity.getSkinObjects().get(0).getSavedSkin().getName());
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, new SkinDb(context).getSkins().size());
        assertFalse(context.getFileStreamPath(newer.getFilename()).exists());
        assertEquals("Older", activity.getSkinObjects().get(0).getSavedSkin().getName());

        shadowOf(activity).clickMenuItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(context.getSharedPreferences("PreviewPreferences", 0).contains("do_not_render_second_layer"));
        shadowOf(activity).clickMenuItem(1);
        assertEquals(1, activity.getSkinObjects().size());
    }

    @Test
    public void partButtonsShowTheirPartAndOpenItsFaces() throws Exception {
        TestSkins.saved(context, "Parts", "steve");
        BodyPartSelectionActivity activity = Robolectric.buildActivity(BodyPartSelectionActivity.class).setup().get();
        assertEquals("Tip: You can now edit the clothing layer!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Bitmap head = shown(activity.findViewById(R.id.ButtonHead));
        assertEquals(TestSkins.colorAt(12, 12), head.getPixel(head.getWidth() / 2, head.getHeight() / 2));
        Bitmap arm = shown(activity.findViewById(R.id.ButtonArmLeft));
        assertEquals(TestSkins.colorAt(46, 26), arm.getPixel(arm.getWidth() / 2, arm.getHeight() / 2));

        activity.findViewById(R.id.ButtonArmLeft).performClick();
        Intent faces = shadowOf(activity).getNextStartedActivity();
        assertEquals(BodyPartType.toInteger(BodyPartType.ARM_RIGHT), faces.getIntExtra("bodyPartType", -1));
        activity.findViewById(R.id.ButtonHelmet).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("armor_edit_mode"));

        BodyPartFaceSelectionActivity faceScreen = Robolectric.buildActivity(BodyPartFaceSelectionActivity.class, faces).setup().get();
        Bitmap front = shown(faceScreen.findViewById(R.id.faceFront));
        assertEquals(TestSkins.colorAt(46, 26), front.getPixel(front.getWidth() / 2, front.getHeight() / 2));
        faceScreen.findViewById(R.id.faceBack).performClick();
        assertEquals(FaceType.BACK.toInt(), shadowOf(faceScreen).getNextStartedActivity().getIntExtra("faceType", -1));
    }

    @Test
    public void copyFromOppositeLimbMirrorsOnlyThatLimb() throws Exception {
        SkinDb.SavedSkin saved = TestSkins.saved(context, "Copy", "steve");
        Intent intent = new Intent(context, BodyPartFaceSelectionActivity.class)
                .putExtra("bodyPartType", BodyPartType.toInteger(BodyPartType.ARM_LEFT));
        BodyPartFaceSelectionActivity activity = Robolectric.buildActivity(BodyPartFaceSelectionActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnCopyOpposite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap image = TestSkins.read(context, saved);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 4; x++) {
                // left arm front (36, 52) is the right arm front (44, 20) mirrored
                assertEquals(TestSkins.colorAt(44 + 3 - x, 20 + y), image.getPixel(36 + x, 52 + y));
            }
        }
        assertEquals(TestSkins.colorAt(46, 26), image.getPixel(46, 26));
        assertEquals(TestSkins.colorAt(20, 56), image.getPixel(20, 56));
    }
}
