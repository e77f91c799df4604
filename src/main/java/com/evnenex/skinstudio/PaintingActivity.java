/*
 * Renders a built-in skin and saves preview images of it. It first saves one back-facing preview
 * of the whole skin, then one image for each face of each body part, naming each file after the
 * part and face types.
 */
package com.evnenex.skinstudio;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evnenex.skinsupportlib.BodyPart;
import com.evnenex.skinsupportlib.Face;
import com.evnenex.skinsupportlib.FaceType;
import com.evnenex.skinsupportlib.Skin;
import com.evnenex.skinsupportlib.SkinPreview;
import com.evnenex.skinsupportlib.SkinUtilities;

public class PaintingActivity extends AppCompatActivity {

    @Override
    @SuppressLint("DefaultLocale")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Skin skin = new Skin(getApplicationContext(), "steve.png", true);

        SkinPreview skinPreview = new SkinPreview();
        // Full-skin preview of the back face at scale 10; the per-face images below use scale 5.
        Bitmap debugPreview = skinPreview.preview(skin, FaceType.BACK, 10);
        SkinUtilities.saveBitmap(debugPreview,"woah.png");

        for (BodyPart b : skin.getBodyParts()) {

            for (Face f: b.getFaces()) {

                debugPreview = skin.preview(b.getType(), f.getType(), 5);
                // The whole name, including the fixed prefix and extension, is lowercased, so type
                // names in any case give lowercase files.
                SkinUtilities.saveBitmap(debugPreview,String.format("debug_%s_%s.png", b.getType().toString(), f.getType().toString()).toLowerCase());

            }

        }
    }
}
