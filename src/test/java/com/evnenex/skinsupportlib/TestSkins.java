package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;

/**
 * Skins for the tests whose every pixel tells where it came from: (x, y) is rgb(4x, 4y, 100).
 */
public final class TestSkins {

    public static int colorAt(int x, int y) {
        return Color.rgb(x * 4, y * 4, 100);
    }

    public static Bitmap make(int height) {
        Bitmap bitmap = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < 64; x++) {
                bitmap.setPixel(x, y, colorAt(x, y));
            }
        }
        return bitmap;
    }

    /**
     * A new 64x64 skin in skins.db, selected as the app selects one before opening it. A random
     * pixel in the corner that no part uses makes each one a different image.
     */
    public static SkinDb.SavedSkin saved(Context context, String name, String model) {
        Bitmap image = make(64);
        image.setPixel(63, 0, 0xFF000000 | new java.util.Random().nextInt(0xFFFFFF));
        SkinDb.SavedSkin skin = SkinDb.createSkinFromBitmap(context, image, name, model);
        SkinDb.setSelectedSkin(skin);
        return skin;
    }

    public static Bitmap read(Context context, SkinDb.SavedSkin skin) throws Exception {
        try (FileInputStream in = context.openFileInput(skin.getFilename())) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
