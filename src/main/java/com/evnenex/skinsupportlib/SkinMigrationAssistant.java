/*
 * Converts skin images from the 32-pixel-high layout to a newer template and copies one limb's
 * texture onto its opposite limb. convertSkin draws the old image onto the empty_skin_format_2.png
 * asset and then calls mirrorLimb and mirrorLegs to fill the left arm and leg from the right ones.
 * cloneLimb does the same mirroring for the currently selected skin. Mirroring uses BodyPart face
 * rectangles: each face of the source part is cut out with preview and drawn at the matching face
 * of the target part, with left and right faces swapped.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class SkinMigrationAssistant
{

    /**
     * Returns original unchanged unless it is 32 pixels high. Otherwise it loads the template
     * asset, makes it mutable, draws the old image at the origin so it covers only its own rows,
     * and mirrors the right arm and right leg onto the left ones. Any exception is logged and the
     * original is returned.
     */
    public static Bitmap convertSkin(Context context, Bitmap original, int version)
    {
            Bitmap result = original; //Assume it's not a v1 skin, just return the original.

        try
        {

            if (original.getHeight() == 32)
            {
                //V1 SKIN!!!!!!!!
                InputStream template = context.getAssets().open("empty_skin_format_2.png");
                Bitmap newSkin = BitmapFactory.decodeStream(template);
                template.close();
                //Convert the bitmap to a mutable bitmap by copying it
                newSkin = _convertToMutable(context, newSkin);
                // A Canvas needs a mutable bitmap; copy with true gives a mutable ARGB_8888 one.
                newSkin = newSkin.copy(Bitmap.Config.ARGB_8888,true);

                //Save the old skin image on the new. Should only copy the portion in the top
                //Region, leaving the new bottom region intact.
                Canvas canvas = new Canvas(newSkin);
                canvas.drawBitmap(original, 0, 0, null);

                //Mirror the right arm onto the new left arm
                mirrorLimb(canvas, newSkin, LimbType.ARM, true);

                // mirrorLegs reads from the same newSkin the canvas draws into, so the right-leg
                // faces come from the old image drawn above. Unlike mirrorLimb, it does not clear
                // the target faces first.
                mirrorLegs(canvas, newSkin, true);

                result = newSkin;


            }
        }
        catch (Exception ex)
        {
            Log.e("57Digital", "There was an exception converting the skin to the new format! " + ex.getMessage());
        }
        return result;
    }

    /**
     * Loads the selected skin's image, draws it onto a new bitmap of the same size, and mirrors
     * the chosen limb there. With saveChanges the result overwrites the skin's file and null is
     * returned; otherwise the unsaved bitmap is returned. A selected skin must be set beforehand.
     */
    public static Bitmap cloneLimb(Context context, LimbType limbType, boolean toRight, boolean saveChanges)
    {
        //Load the texture of the selected skin.
        SkinDb.SavedSkin skin = SkinDb.getSelectedSkin();
        Skin importedSkin = new Skin(context, skin.getFilename(), false);

        Bitmap skinData = importedSkin.getSkinData();
        Bitmap bm = Bitmap.createBitmap(skinData.getWidth(), skinData.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        //Copy the current skin onto the new bitmap, then mirror the limb on it.
        canvas.drawBitmap(skinData, 0, 0, null);
        // Faces are read from the loaded skinData and drawn onto bm, so here the source and target
        // bitmaps differ.
        mirrorLimb(canvas, skinData, limbType, toRight);



        //Save the bitmap back to the file.
        if (saveChanges)
        {
            SkinUtilities.saveBitmapInternalStorage(context, bm, skin.getFilename());
            bm = null;
        }

        return bm;
    }

    /* This mirror limb method reads the texures from the source limb and then copies them to the mirrored limb. */
    public static void mirrorLimb(Canvas textureRenderingCanvas, Bitmap sourceSkinTexture, LimbType limbType, boolean toRight)
    {
        // ARM, LEG and their armor forms pick source and target parts by toRight; any other type
        // returns without drawing. For each source face, the target rectangle is cleared and the
        // cut-out face is drawn at its top-left corner. A face that throws or previews as null is
        // logged and skipped, so the remaining faces still copy.
        BodyPart fromPart;
        BodyPart toPart;

        switch(limbType) {
            case ARM:
            {
                if(toRight)
                {
                    fromPart = new BodyPartRightArm();
                    toPart = new BodyPartLeftArm();
                }
                else
                {
                    fromPart = new BodyPartLeftArm();
                    toPart = new BodyPartRightArm();
                }
                break;
            }
            case LEG:
            {
                if(toRight)
                {
                    fromPart = new BodyPartRightLeg();
                    toPart = new BodyPartLeftLeg();
                }
                else
                {
                    fromPart = new BodyPartLeftLeg();
                    toPart = new BodyPartRightLeg();
                }
                break;
            }

            case ARMOR_ARM:
            {
                if (toRight)
                {
                    fromPart = new BodyPartArmorRightArm();
                    toPart = new BodyPartArmorLeftArm();
                }
                else
                {
                    fromPart = new BodyPartArmorLeftArm();
                    toPart = new BodyPartArmorRightArm();
                }
                break;
            }

            case ARMOR_LEG:
            {
                if (toRight)
                {
                    fromPart = new BodyPartArmorRightLeg();
                    toPart = new BodyPartArmorLeftLeg();
                }
                else
                {
                    fromPart = new BodyPartArmorLeftLeg();
                    toPart = new BodyPartArmorRightLeg();
                }
                break;
            }
            default:
            {
                return;
            }
        }



        for(Face face : fromPart.getFaces())
        {
            try
            {

                Bitmap faceBitmap = fromPart.preview(sourceSkinTexture, 1, face.getType(), true, false, false, false); //Get this part from the entire skin texture, not the actual source skin texture chunk.
                if (faceBitmap != null)
                {
                    Face toFace;
                    // The source's right face lands on the target's left face and the reverse;
                    // every other face keeps its type.
                    if (face.getType() == FaceType.RIGHT)
                    {
                        toFace = toPart.getFace(FaceType.LEFT);
                    }
                    else if (face.getType() == FaceType.LEFT)
                    {
                        toFace = toPart.getFace(FaceType.RIGHT);
                    }
                    else
                    {
                        toFace = toPart.getFace(face.getType());
                    }

                    //Erase the old pixels.
                    Paint erasePaint = new Paint();
                    // CLEAR makes the rectangle fully transparent, so old target pixels cannot
                    // show through transparent parts of the copied face.
                    erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                    Rect r = new Rect(toFace.getX(), toFace.getY(), toFace.getX() + toFace.getW(), toFace.getY() + toFace.getH() );
                    textureRenderingCanvas.drawRect(r, erasePaint);

                    //Draw the bitmap to its location.
                    textureRenderingCanvas.drawBitmap(faceBitmap, toFace.getX(), toFace.getY(), null);
                }
                else
                {
                    Log.v("SkinStudio", "Error adding mirrored limb, the faceBitmap is NULL! " + face.getType().toString());
                }
            }
            catch (Exception exception)
            {
                Log.v("SkinStudio", "Exception rendering flipped part: " + exception.toString());
            }
        }

    }

    /**
     * Copies right-leg faces onto the left leg with the same left/right swap as mirrorLimb. It
     * draws over the target without clearing it, and does nothing when toRight is false.
     */
    public static void mirrorLegs(Canvas textureRenderingCanvas, Bitmap sourceSkinTexture, boolean toRight)
    {
        BodyPart rightLeg, leftLeg;
        if (toRight)
        {
            rightLeg = new BodyPartRightLeg();
            leftLeg = new BodyPartLeftLeg();
        }
        else
        {
            return;
        }

        for(Face face : rightLeg.getFaces())
        {
            try
            {
                Bitmap faceBitmap = rightLeg.preview(sourceSkinTexture, 1, face.getType(), true, false, false, false); //Get this part from the entire skin texture, not the actual source skin texture chunk.
                if (faceBitmap != null)
                {
                    Face leftFace;
                    if (face.getType() == FaceType.RIGHT)
                    {
                        leftFace = leftLeg.getFace(FaceType.LEFT);
                    }
                    else if (face.getType() == FaceType.LEFT)
                    {
                        leftFace = leftLeg.getFace(FaceType.RIGHT);
                    }
                    else
                    {
                        leftFace = leftLeg.getFace(face.getType());
                    }

                    //Draw the bitmap to its location.
                    textureRenderingCanvas.drawBitmap(faceBitmap, leftFace.getX(), leftFace.getY(), null);
                }
                else
                {
                    Log.v("SkinStudio", "Error adding mirrored limb, the faceBitmap is NULL! " + face.getType().toString());
                }
            }
            catch (Exception exception)
            {
                Log.v("SkinStudio", "Exception rendering flipped part: " + exception.toString());
            }
        }
    }



    /**
     * Returns a new bitmap with the same pixels and config. The pixels pass through a
     * memory-mapped temp.tmp file on external storage so that the input can be recycled before the
     * copy is allocated. The caller must use only the returned bitmap. If the file cannot be
     * opened or mapped, the stack trace is printed and the unrecycled input is returned.
     */
    public static Bitmap _convertToMutable(Context context, Bitmap imgIn) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();
            FileChannel fc = randomAccessFile.getChannel();
            // The mapping is rowBytes times height, the exact size of the pixel data. For example,
            // a 64-wide ARGB_8888 image has 256 bytes per row, so 64 rows need 16384 bytes.
            MappedByteBuffer map = fc.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            imgIn.recycle();
            System.gc();
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end, so it is rewound before the pixels
            // are read back.
            map.position(0);
            imgIn.copyPixelsFromBuffer(map);
            fc.close();
            randomAccessFile.close();
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgIn;
    }


}
