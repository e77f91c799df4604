/*
 * Robolectric tests for the skin list, template creation, part and face choice, the pixel editor,
 * preview and the palette, all working on skins written through TestSkins into SkinDb. The screens
 * read the selected skin, so each test saves one first and then opens an activity with the extras
 * that activity reads: LIST_MODE, bodyPartType, faceType or filename. Pixel checks compare against
 * TestSkins.colorAt at the source coordinate, so a moved or mirrored region can be traced cell by
 * cell. Editor cells are addressed as matrix[x][y] over one face, with touchCell turning a cell
 * into screen coordinates.
 */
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode gives real bitmap pixels, text measuring and layout sizes, which the pixel
 * and screen-fit checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinDesignerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * LIST_MODE 1 plus IntentUtility.addExtras opens the list of the user's own saved skins.
     */
    private CommunitySkinsActivity mySkins() {
        Intent intent = new Intent(context, CommunitySkinsActivity.class).putExtra("LIST_MODE", 1);
        IntentUtility.addExtras(intent);
        return Robolectric.buildActivity(CommunitySkinsActivity.class, intent).setup().get();
    }

    /** The editor on the front face of one part of the selected skin, laid out on screen. */
    private SkinEditorActivity editor(BodyPartType part) {
        // The body part is sent as its integer code and the face as FaceType.toInt, matching how
        // the part and face screens send them.
        Intent intent = new Intent(context, SkinEditorActivity.class)
                .putExtra("bodyPartType", BodyPartType.toInteger(part)).putExtra("faceType", FaceType.FRONT.toInt());
        return Robolectric.buildActivity(SkinEditorActivity.class, intent).setup().visible().get();
    }

    /**
     * Expects each part button to hold a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private static Bitmap shown(ImageButton button) {
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    @Test
    public void emptyListOffersToCreateThenTemplateMakesASkin() throws Exception {
        // With no saved skins, the list shows its error text and an action button for creating
        // one.
        CommunitySkinsActivity activity = mySkins();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewError).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAction).getVisibility());

        activity.findViewById(R.id.buttonAction).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The first choice opens a dialog listing 4 templates. Index 1 is picked and confirmed,
        // and idling lets the save finish.
        shadowOf(choice).clickOnItem(0);
        Dialog templates = ShadowDialog.getLatestDialog();
        ListView list = templates.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The new skin is the newest, so it sits at index 0. It is named "Alex", uses the slim
        // model, and is saved as a 64-pixel-tall image with the template's pixels.
        SkinDb.SavedSkin created = new SkinDb(context).get(0);
        assertEquals("Alex", created.getName());
        assertEquals("slim", created.getModelType());
        Bitmap image = TestSkins.read(context, created);
        assertEquals(64, image.getHeight());
        assertEquals(0xFF388E3C, image.getPixel(10, 10));
        // After creating a skin, the list goes straight on to part selection.
        assertEquals(BodyPartSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsNewestFirstDeletesAndSwitchesPreviewType() throws Exception {
        TestSkins.saved(context, "Older", "steve");
        SkinDb.SavedSkin newer = TestSkins.saved(context, "Newer", "steve");
        CommunitySkinsActivity activity = mySkins();
        ListView list = activity.findViewById(R.id.listView);
        // The skin saved last is listed first.
        assertEquals(2, activity.getSkinObjects().size());
        assertEquals("Newer", activity.getSkinObjects().get(0).getSavedSkin().getName());
        // getView builds the row so the test can check that its icon received a drawable.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());

        // A long press opens row actions, and the first action deletes the skin: the record leaves
        // SkinDb, its file is removed, and the list refreshes to show only the older skin.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, new SkinDb(context).getSkins().size());
        assertFalse(context.getFileStreamPath(newer.getFilename()).exists());
        assertEquals("Older", activity.getSkinObjects().get(0).getSavedSkin().getName());

        // Menu id 3 and its confirm write the do_not_render_second_layer preference. Menu id 1
        // after that leaves the list at one skin.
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
        // The first time part selection opens, it shows the clothing-layer tip dialog.
        assertEquals("Tip: You can now edit the clothing layer!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Bitmap head = shown(activity.findViewById(R.id.ButtonHead));
        // Each button shows its part, checked at the centre pixel. The head front spans (8..15,
        // 8..15), so its centre is colorAt(12, 12).
        assertEquals(TestSkins.colorAt(12, 12), head.getPixel(head.getWidth() / 2, head.getHeight() / 2));
        Bitmap arm = shown(activity.findViewById(R.id.ButtonArmLeft));
        // The left-hand arm button shows the right arm, whose front starts at (44, 20) and is
        // 4x12, so its centre is (46, 26).
        assertEquals(TestSkins.colorAt(46, 26), arm.getPixel(arm.getWidth() / 2, arm.getHeight() / 2));

        activity.findViewById(R.id.ButtonArmLeft).performClick();
        Intent faces = shadowOf(activity).getNextStartedActivity();
        // The same button opens ARM_RIGHT's faces, so on-screen left is the character's right.
        assertEquals(BodyPartType.toInteger(BodyPartType.ARM_RIGHT), faces.getIntExtra("bodyPartType", -1));
        activity.findViewById(R.id.ButtonHelmet).performClick();
        // The helmet button opens the clothing layer, marked by the armor_edit_mode extra.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("armor_edit_mode"));

        BodyPartFaceSelectionActivity faceScreen = Robolectric.buildActivity(BodyPartFaceSelectionActivity.class, faces).setup().get();
        Bitmap front = shown(faceScreen.findViewById(R.id.faceFront));
        assertEquals(TestSkins.colorAt(46, 26), front.getPixel(front.getWidth() / 2, front.getHeight() / 2));
        faceScreen.findViewById(R.id.faceBack).performClick();
        // Choosing the back face passes FaceType.BACK on to the editor.
        assertEquals(FaceType.BACK.toInt(), shadowOf(faceScreen).getNextStartedActivity().getIntExtra("faceType", -1));
    }

    @Test
    public void copyFromOppositeLimbMirrorsOnlyThatLimb() throws Exception {
        SkinDb.SavedSkin saved = TestSkins.saved(context, "Copy", "steve");
        // The face screen is opened for ARM_LEFT, so the opposite limb is the right arm.
        Intent intent = new Intent(context, BodyPartFaceSelectionActivity.class)
                .putExtra("bodyPartType", BodyPartType.toInteger(BodyPartType.ARM_LEFT));
        BodyPartFaceSelectionActivity activity = Robolectric.buildActivity(BodyPartFaceSelectionActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnCopyOpposite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The copy must already be saved when the confirm's work has run, so the skin is read back
        // from storage.
        Bitmap image = TestSkins.read(context, saved);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 4; x++) {
                // left arm front (36, 52) is the right arm front (44, 20) mirrored
                assertEquals(TestSkins.colorAt(44 + 3 - x, 20 + y), image.getPixel(36 + x, 52 + y));
            }
        }
        // The source arm at (46, 26) and the left leg front at (20, 56) keep their own colours,
        // which shows only the target limb was rewritten.
        assertEquals(TestSkins.colorAt(46, 26), image.getPixel(46, 26));
        assertEquals(TestSkins.colorAt(20, 56), image.getPixel(20, 56));
    }

    /**
     * Touches the centre of cell (x, y). With pixel size 10 and offset (5, 5), cell (1, 2) is
     * touched at (20, 35). Only ACTION_DOWN is sent, and the tools act on that event.
     */
    private static void touchCell(DrawView view, int x, int y) {
        int size = view.getPixelSize();
        float px = view.getOffsetX() + x * size + size / 2f;
        float py = view.getOffsetY() + y * size + size / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, px, py, 0));
    }

    @Test
    public void editorToolsChangeCellsAndBackSavesFaceAndPalette() throws Exception {
        SkinDb.SavedSkin saved = TestSkins.saved(context, "Edit", "steve");
        SkinEditorActivity activity = editor(BodyPartType.HEAD);
        DrawView view = activity.findViewById(R.id.drawView);
        // The head front starts at (8, 8), so matrix[0][0] is that pixel and cell (x, y) maps to
        // image (8 + x, 8 + y).
        assertEquals(TestSkins.colorAt(8, 8), view.matrix[0][0]);

        view.setSelectedColor(0xFFFF0000);
        // Brush is the starting tool, so touching cell (1, 2) paints it. That cell is image pixel
        // (9, 10), checked after saving.
        touchCell(view, 1, 2);
        assertEquals(0xFFFF0000, view.matrix[1][2]);
        shadowOf(activity).clickMenuItem(R.id.menuItemToolEraser);
        touchCell(view, 3, 3);
        // The eraser writes 0, a fully transparent pixel.
        assertEquals(0, view.matrix[3][3]);
        shadowOf(activity).clickMenuItem(R.id.menuItemToolEyedropper);
        touchCell(view, 5, 5);
        // The eyedropper takes the colour of cell (5, 5), which is image (13, 13), and then
        // switches back to the brush.
        assertEquals(TestSkins.colorAt(13, 13), view.getSelectedColor());
        assertEquals(Tool.Brush, view.getSelectedTool());

        // Undo and redo move the erased cell between its original colorAt(11, 11) and 0.
        view.undo();
        assertEquals(TestSkins.colorAt(11, 11), view.matrix[3][3]);
        view.redo();
        assertEquals(0, view.matrix[3][3]);
        // The fill colour menu paints the face with the selected colour. One undo removes the
        // whole fill, and the brush stroke from before stays.
        shadowOf(activity).clickMenuItem(R.id.menuItemFillColor);
        assertEquals(TestSkins.colorAt(13, 13), view.matrix[7][7]);
        view.undo();
        assertEquals(0xFFFF0000, view.matrix[1][2]);

        // Going back saves the face into the skin: (9, 10) is painted, (11, 11) is erased, and (0,
        // 8), outside the head front, is untouched. The saved record also lists the picked colour
        // among the colours used.
        activity.onBackPressed();
        Bitmap image = TestSkins.read(context, saved);
        assertEquals(0xFFFF0000, image.getPixel(9, 10));
        assertEquals(0, image.getPixel(11, 11));
        assertEquals(TestSkins.colorAt(0, 8), image.getPixel(0, 8));
        List<Integer> palette = new SkinDb(context).getById(saved.getId()).getColorsUsed();
        assertTrue(palette.contains(TestSkins.colorAt(13, 13)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void editorButtonsAndWholeGridFitAPhoneScreen() {
        TestSkins.saved(context, "Phone", "steve");
        SkinEditorActivity activity = editor(BodyPartType.HEAD);
        DrawView view = activity.findViewById(R.id.drawView);
        // The whole face grid must fit below its top offset: offsetY plus rows times pixel size
        // may not exceed the view height.
        assertTrue(view.getOffsetY() + view.getPartHeight() * view.getPixelSize() <= view.getHeight());
        ViewGroup top = activity.findViewById(R.id.linearLayoutToolbarTop);
        // The second toolbar row is taken as the second child of the top row's parent.
        ViewGroup bottom = (ViewGroup) ((ViewGroup) top.getParent()).getChildAt(1);
        Map<String, Button> buttons = new HashMap<>();
        for (ViewGroup row : new ViewGroup[]{top, bottom}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                Button button = (Button) row.getChildAt(i);
                String word = button.getText().toString();
                // Each label must stay on one line, and its upper-case width must fit inside the
                // button's padding. The assert message names the failing label.
                assertEquals(word, 1, button.getLineCount());
                assertTrue(word, button.getPaint().measureText(word.toUpperCase())
                        <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
                buttons.put(word, button);
            }
        }
        // Each pan button moves one step: U gives panY 1, and two D presses then end at -1.
        buttons.get("U").performClick();
        assertEquals(1, view.panY);
        buttons.get("D").performClick();
        buttons.get("D").performClick();
        assertEquals(-1, view.panY);
        buttons.get("Preview").performClick();
        assertEquals(PreviewSkinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextFaceOpensOnTheSameSkin() {
        TestSkins.saved(context, "Turn", "steve");
        SkinEditorActivity activity = editor(BodyPartType.BODY);
        // From the front, the next face is RIGHT on the same part of the same skin.
        activity.buttonNextFace(null);
        assertEquals(FaceType.RIGHT, activity.getFaceType());
        DrawView view = activity.findViewById(R.id.drawView);
        // the body's RIGHT face lies at (16, 20), on the same side as the head's and limbs'
        assertEquals(TestSkins.colorAt(16, 20), view.matrix[0][0]);
    }

    @Test
    public void previewRotatesAndRemembersTheClothingToggle() {
        SkinDb.SavedSkin saved = TestSkins.saved(context, "Look", "steve");
        Intent intent = new Intent(context, PreviewSkinActivity.class).putExtra("filename", saved.getFilename());
        PreviewSkinActivity activity = Robolectric.buildActivity(PreviewSkinActivity.class, intent).setup().get();
        // Four rotations go through right, back, left and forward, with each one naming the
        // direction in the action bar title.
        for (String side : new String[]{"Right", "Backwards", "Left", "Forwards"}) {
            activity.rotateClicked(null);
            assertEquals("Preview (Looking " + side + ")", activity.getSupportActionBar().getTitle());
        }
        // The clothing toggle is stored, so a new preview built from the same intent starts with
        // it OFF.
        activity.toggleHelmet(null);
        PreviewSkinActivity again = Robolectric.buildActivity(PreviewSkinActivity.class, intent).setup().get();
        assertEquals("Clothing Layer is OFF", ((android.widget.Button) again.findViewById(R.id.buttonHelmetToggle)).getText().toString());
    }

    @Test
    public void oldSkinBecomesNewFormatWithMirroredLeftLimbs() throws Exception {
        // A 32-pixel-tall skin is saved as a 64-pixel-tall one, and the head keeps its place.
        SkinDb.SavedSkin saved = SkinDb.createSkinFromBitmap(context, TestSkins.make(32), "Old", "steve");
        Bitmap image = TestSkins.read(context, saved);
        assertEquals(64, image.getHeight());
        assertEquals(TestSkins.colorAt(12, 12), image.getPixel(12, 12));
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 4; x++) {
                // The left arm and left leg fronts, which the old format lacks, are filled with
                // the right arm front (44, 20) and right leg front (4, 20) mirrored. The cell at x
                // = 0 takes source column 3.
                assertEquals(TestSkins.colorAt(44 + 3 - x, 20 + y), image.getPixel(36 + x, 52 + y));
                assertEquals(TestSkins.colorAt(4 + 3 - x, 20 + y), image.getPixel(20 + x, 52 + y));
            }
        }
    }

    @Test
    public void paletteAddsAPickedColourAndLoadsColourSets() {
        TestSkins.saved(context, "Palette", "steve");
        // Only bodyPartType 1 is given, with no faceType, so the editor opens with its default
        // face.
        Intent intent = new Intent(context, SkinEditorActivity.class).putExtra("bodyPartType", 1);
        SkinEditorActivity activity = Robolectric.buildActivity(SkinEditorActivity.class, intent).setup().visible().get();
        DrawView view = activity.findViewById(R.id.drawView);
        android.widget.LinearLayout palette = activity.findViewById(R.id.scrollViewColorsChild);

        // The last palette child opens the HSV picker. Confirming it without changes selects the
        // colour asserted below.
        palette.getChildAt(palette.getChildCount() - 1).performClick();
        HSVColorPickerDialog picker = (HSVColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF0000, view.getSelectedColor());

        // The first palette child opens the colour sets. Choosing set 1 selects its colour and
        // puts it at palette position 1, whose tag holds the colour.
        palette.getChildAt(0).performClick();
        ListView sets = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        sets.performItemClick(sets, 1, 1);
        assertEquals(0xFFFF6138, view.getSelectedColor());
        assertEquals(0xFFFF6138, (int) (Integer) palette.getChildAt(1).getTag());

        int size = view.getPixelSize();
        // Zooming in doubles the pixel size, and panning left moves panX to 1.
        activity.zoomIn(null);
        assertEquals(2 * size, view.getPixelSize());
        activity.panLeft(null);
        assertEquals(1, view.panX);
    }
}
