/*
 * Checks core skin rules without the full screens: SkinDb order and persistence, DrawView history
 * for fill, noise and single cells, the face rectangles of the steve and slim layouts, detection
 * of the clothing layers, the back-view clothing preview, an empty database file, and PNG export.
 * DrawView is built bare with a listener that does nothing, plus a 4x4 grid indexed matrix[x][y].
 * Each SkinDb check opens a new SkinDb to show that changes reached storage.
 */
package com.evnenex.skinsupportlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * Native graphics mode gives real bitmap encoding and pixel reads for the Skin and export checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A SavedSkin with only a name set, enough for SkinDb to store it and give it an id.
     */
    private static SkinDb.SavedSkin named(String name) {
        SkinDb.SavedSkin skin = new SkinDb.SavedSkin();
        skin.setName(name);
        return skin;
    }

    @Test
    public void skinDbKeepsNewestFirstAndUpdateReplacesTheRecord() throws Exception {
        SkinDb db = new SkinDb(context);
        SkinDb.SavedSkin first = named("first");
        // The short pauses make each save happen at a later moment, so the newest-first order is
        // always the same.
        db.put(first, true);
        Thread.sleep(5);
        db.put(named("second"), true);
        assertEquals("second", new SkinDb(context).get(0).getName());

        Thread.sleep(5);
        first.setName("first renamed");
        // Updating keeps the id, replaces the record without adding a new one (there are still 2),
        // and moves it to the front.
        SkinDb.update(context, first);
        SkinDb reloaded = new SkinDb(context);
        assertEquals(2, reloaded.getSkins().size());
        assertEquals("first renamed", reloaded.get(0).getName());
        assertEquals(first.getId(), reloaded.get(0).getId());

        // Deleting by id removes the record from storage, so a new SkinDb no longer finds it.
        reloaded.deleteById(first.getId());
        assertNull(new SkinDb(context).getById(first.getId()));
        assertEquals(1, new SkinDb(context).getSkins().size());
    }

    private DrawView drawView(int[][] matrix) {
        DrawView view = new DrawView(context);
        // The listener methods are empty because the tests only read the matrix and history.
        view.setSkinEditorListener(new SkinEditorListener() {
            public void didUpdateDrawing() { }
            public void didChangeZoom(boolean isZoomedIn, float percent) { }
            public void didChangeTool(Tool oldTool, Tool newTool) { }
            public void didChangeHistory(boolean canUndo, boolean canRedo) { }
            public void didChangeColor(int oldColor, int newColor, Tool selectedTool) { }
            public void didMakeChanges() { }
        });
        // Width is the outer array length and height the inner one, so cells are addressed [x][y].
        view.setPartWidth(matrix.length);
        view.setPartHeight(matrix[0].length);
        view.setMatrix(matrix);
        return view;
    }

    /**
     * A 4x4 grey grid with one transparent cell at (1, 1), rebuilt for each comparison so the
     * expected grid is never changed.
     */
    private static int[][] grid() {
        int[][] matrix = new int[4][4];
        for (int[] column : matrix) {
            Arrays.fill(column, 0xFF808080);
        }
        matrix[1][1] = 0;
        return matrix;
    }

    @Test
    public void fillAndNoiseAreUndoneToTheCellsTheyFound() {
        DrawView view = drawView(grid());
        view.setSelectedColor(0xFF00FF00);
        // Fill also covers the transparent cell, and one undo restores the whole grid.
        view.fill();
        assertEquals(0xFF00FF00, view.matrix[1][1]);
        view.undo();
        assertArrayEquals(grid(), view.matrix);
        view.redo();
        assertEquals(0xFF00FF00, view.matrix[2][2]);
        view.undo();

        // Two noise calls leave one history entry. Transparent cells stay 0 and opaque ones
        // change, and a single undo brings back the original grid.
        view.noise();
        view.noise();
        assertEquals(1, view.getHistory().size());
        assertEquals(0, view.matrix[1][1]);
        assertNotEquals(0xFF808080, view.matrix[0][0]);
        view.undo();
        assertArrayEquals(grid(), view.matrix);
    }

    @Test
    public void cellUndoAndRedoWalkTheHistoryBothWays() {
        DrawView view = drawView(grid());
        // Each addHistory records cell (2, 3) before it is written, so the two undos go back to
        // red and then grey, and two redos end on blue.
        view.addHistory(0, 2, 3);
        view.matrix[2][3] = 0xFFFF0000;
        view.addHistory(0, 2, 3);
        view.matrix[2][3] = 0xFF0000FF;
        view.undo();
        assertEquals(0xFFFF0000, view.matrix[2][3]);
        view.undo();
        assertEquals(0xFF808080, view.matrix[2][3]);
        view.redo();
        view.redo();
        assertEquals(0xFF0000FF, view.matrix[2][3]);
    }

    /**
     * Lists every face of the given part as "TYPE x,y WxH; " in the order the part keeps them.
     */
    private static String faces(Skin skin, BodyPartType type) {
        StringBuilder text = new StringBuilder();
        for (BodyPart part : skin.getBodyParts()) {
            if (part.getType() == type) {
                for (Face face : part.getFaces()) {
                    text.append(face.getType()).append(' ').append(face.getX()).append(',').append(face.getY())
                            .append(' ').append(face.getW()).append('x').append(face.getH()).append("; ");
                }
            }
        }
        return text.toString();
    }

    @Test
    public void partsLieWhereTheSteveAndSlimLayoutsPutThem() {
        Skin steve = new Skin(context, Skin.byteArrayFromBitmap(context, TestSkins.make(64)), "steve");
        Skin slim = new Skin(context, Skin.byteArrayFromBitmap(context, TestSkins.make(64)), "slim");
        // In the 64x64 steve layout, each clothing part has its own region: the helmet row at y
        // 0..15, jacket and right-leg pants at y 32..47, and left-leg pants at y 48..63.
        assertEquals("FRONT 40,8 8x8; RIGHT 32,8 8x8; LEFT 48,8 8x8; BACK 56,8 8x8; TOP 40,0 8x8; BOTTOM 48,0 8x8; ", faces(steve, BodyPartType.HELMET));
        assertEquals("FRONT 20,36 8x12; LEFT 28,36 4x12; RIGHT 16,36 4x12; BACK 32,36 8x12; TOP 20,32 8x4; BOTTOM 28,32 8x4; ", faces(steve, BodyPartType.ARMOR_BODY));
        assertEquals("FRONT 4,36 4x12; LEFT 8,36 4x12; RIGHT 0,36 4x12; BACK 12,36 4x12; TOP 4,32 4x4; BOTTOM 8,32 4x4; ", faces(steve, BodyPartType.ARMOR_LEG_RIGHT));
        assertEquals("FRONT 4,52 4x12; LEFT 8,52 4x12; RIGHT 0,52 4x12; BACK 12,52 4x12; TOP 4,48 4x4; BOTTOM 8,48 4x4; ", faces(steve, BodyPartType.ARMOR_LEG_LEFT));
        assertEquals("FRONT 44,20 4x12; LEFT 48,20 4x12; RIGHT 40,20 4x12; BACK 52,20 4x12; TOP 44,16 4x4; BOTTOM 48,16 4x4; ", faces(steve, BodyPartType.ARM_RIGHT));
        // Slim arms are 3 wide, so every face after the front moves left by one. For example, LEFT
        // starts at 47 instead of 48.
        assertEquals("FRONT 44,20 3x12; LEFT 47,20 4x12; RIGHT 40,20 4x12; BACK 51,20 3x12; TOP 44,16 3x4; BOTTOM 47,16 3x4; ", faces(slim, BodyPartType.ARM_RIGHT));
        assertEquals("FRONT 52,52 3x12; LEFT 55,52 4x12; RIGHT 48,52 4x12; BACK 59,52 3x12; TOP 52,48 3x4; BOTTOM 55,48 3x4; ", faces(slim, BodyPartType.ARMOR_ARM_LEFT));

        // The slim left arm front starts at (36, 52) and is 3 wide, so cell [2][11] is pixel (38,
        // 63).
        int[][] arm = slim.getMatrix(BodyPartType.ARM_LEFT, FaceType.FRONT);
        assertEquals(3, arm.length);
        assertEquals(TestSkins.colorAt(38, 63), arm[2][11]);
    }

    @Test
    public void armorLegsSeenFromBehindShowOnlyTheArmorLayer() {
        // Turns on the Pants layer, which the preview reads from ArmorLayerPreferences.
        context.getSharedPreferences("ArmorLayerPreferences", Context.MODE_PRIVATE).edit().putBoolean("Pants", true).commit();
        Bitmap image = TestSkins.make(64);
        // Clears x 0..15, y 32..63, the right and left leg clothing, and keeps both base legs.
        // Transparent leg pixels in the back view therefore mean only the clothing layer was drawn
        // there.
        for (int y = 32; y < 64; y++) {
            for (int x = 0; x < 16; x++) {
                image.setPixel(x, y, 0);
            }
        }
        Skin skin = new Skin(context, Skin.byteArrayFromBitmap(context, image), "steve");
        Bitmap armor = new SkinPreview().preview(skin, FaceType.BACK, 1, false, false, false, true);
        assertEquals(0, armor.getPixel(5, 22));
        assertEquals(0, armor.getPixel(9, 22));
    }

    @Test
    public void helmetJacketAndPantsAreFoundOnlyOnTheirOwnFaces() {
        // Red over x 0..31, y 0..15 covers the head's base layer but none of the clothing regions,
        // so no layer is found.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        Skin plain = new Skin(context, Skin.byteArrayFromBitmap(context, image), "steve");
        assertFalse(plain.hasHelmet() || plain.hasJacket() || plain.hasPants());

        // One pixel each inside the helmet front (40, 8), the jacket front (20, 36) and the
        // right-leg pants front (4, 36) is enough for each layer to be found.
        image.setPixel(41, 9, Color.RED);
        image.setPixel(21, 37, Color.RED);
        image.setPixel(5, 37, Color.RED);
        Skin dressed = new Skin(context, Skin.byteArrayFromBitmap(context, image), "steve");
        assertTrue(dressed.hasHelmet() && dressed.hasJacket() && dressed.hasPants());
    }

    @Test
    public void anEmptyDatabaseFileStartsAnEmptyList() throws Exception {
        // An empty skins.db is read as an empty list, so saving afterwards works and the saved
        // skin comes first.
        context.openFileOutput("skins.db", Context.MODE_PRIVATE).close();
        TestSkins.saved(context, "After", "steve");
        assertEquals("After", new SkinDb(context).get(0).getName());
    }

    @Test
    public void exportsWriteTheSkinTheyAreGiven() {
        Bitmap skin = TestSkins.make(64);
        // Both exports write the given bitmap unchanged: one to internal storage, the returned
        // file, and one as skinstudioexport.png in the app's external pictures folder.
        assertTrue(BitmapFactory.decodeFile(UpsellUtil.saveToInternalSorage(context, skin).getPath()).sameAs(skin));
        UpsellUtil.openInBlockLauncher(context, skin, "Export");
        File sent = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "skinstudioexport.png");
        assertTrue(BitmapFactory.decodeFile(sent.getPath()).sameAs(skin));
    }
}
