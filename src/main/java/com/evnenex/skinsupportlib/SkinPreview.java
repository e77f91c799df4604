package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Used to generate a skin preview.
 */
public class SkinPreview {
    /**
     * Used to generate a Skin preview image.
     * @param skin Skin object.
     * @param faceType Which face of the model to render
     * @param scale Scale the image.
     * @return Bitmap object contained the rendered skin.
     */
    public Bitmap preview(Skin skin, FaceType faceType, int scale) {
        // Shorthand for update false: background drawn, no border, armor preferences ignored.
        return preview(skin, faceType, scale, false);
    }

    /**
     * Used to generate a Skin preview image.
     * @param skin     Skin object.
     * @param faceType Which face of the model to render
     * @param scale    Scale the image.
     * @param update  Default render flag passed on to the body parts.
     * @return Bitmap object contained the rendered skin.
     */
    public Bitmap preview(Skin skin, FaceType faceType, int scale, boolean update) {
        // Defaults are drawBackground true, drawBorder false and drawArmor false.
        return preview(skin, faceType, scale, update, true, false);
    }

    /**
     * Used to generate a Skin preview image.
     * @param skin     Skin object.
     * @param faceType Which face of the model to render
     * @param scale    Scale the image.
     * @param update  Default render flag passed on to the body parts.
     * @param drawBackground When false it skips the non-armor parts.
     * @return Bitmap object contained the rendered skin.
     */
    public Bitmap preview(Skin skin, FaceType faceType, int scale, boolean update, boolean drawBackground) {
        return preview(skin, faceType, scale, update, drawBackground, false);
    }

    /**
     * Used to generate a Skin preview image.
     * @param skin     Skin object.
     * @param faceType Which face of the model to render
     * @param scale    Scale the image.
     * @param update  Default render flag passed on to the body parts.
     * @param drawBackground When false it skips the non-armor parts.
     * @param drawBorder When true it draws a border around the preview image.
     * @return Bitmap object contained the rendered skin.
     */
    public Bitmap preview(Skin skin, FaceType faceType, int scale, boolean update, boolean drawBackground, boolean drawBorder) {
        // With drawArmor false the armor layer preferences are never read, so every part renders
        // with shouldRender equal to update.
        return preview(skin, faceType, scale, update, drawBackground, drawBorder, false);
    }

    /**
     * Used to generate a Skin preview image.
     * @param skin     Skin object.
     * @param faceType Which face of the model to render
     * @param scale    Scale the image.
     * @param update  Default render flag passed on to the body parts.
     * @param drawBackground When false it skips the non-armor parts.
     * @param drawBorder When true it draws a border around the preview image.
     * @param drawArmor When true the armor layer preferences decide which parts are rendered.
     * @return Bitmap object contained the rendered skin.
     */
    public Bitmap preview(Skin skin, FaceType faceType, int scale, boolean update, boolean drawBackground, boolean drawBorder, boolean drawArmor) {
        // Any exception while rendering, including one from the format conversion, lands in the
        // catch below and yields a 1x1 red bitmap, so callers always get a bitmap back.
        try {
            Log.v("SkinStudio", "Will render " + skin.getModelType());

            int imageHeight      = skin.getMaxHeight(faceType);
            int imageWidth       = skin.getMaxWidth(faceType);

            // The blank 1x1 image is returned only when both sizes are non-positive. If just one
            // is, createBitmap below throws and the catch returns the red 1x1 image instead.
            if(imageHeight <= 0 && imageWidth <= 0) {
                Log.v("SkinStudio", "Critical Error - skin data in invalid, returning 1px by 1px image to prevent a crash...");

                // return blank bitmap to stop crashing
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            // if skin height is 32, it's probably the old skin format
            if(skin.getSkinData().getHeight() == 32){
                Log.v("SkinStudio", "Critical error!  The skin has not been converted yet, forcing convert to 64x64...");
                // This replaces the data on the caller's Skin object, so the conversion persists
                // after this call. The canvas size was read above, before the conversion.
                skin.setSkinData(SkinMigrationAssistant.convertSkin(Skin.c, skin.getSkinData(), 2));
            }

            // The canvas is built at scale 1. Every offset below is in skin pixels, and scaling
            // happens once at the end.
            Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas c      = new Canvas(result);

            Paint black = new Paint();
            black.setColor(Color.BLACK);

            // Parts are drawn in the order getBodyParts returns them. A later part covers an
            // earlier one at the same spot, and the black rectangle of a non-armor part erases
            // whatever was drawn there before it.
            for(BodyPart part : skin.getBodyParts()) {

                // Part types not handled by the switch below keep this value even when drawArmor
                // is true.
                boolean shouldRender = update;

                // Only the presence of the keys from Skin.items matters, not their stored values.
                // items[0] controls head and helmet, items[1] body and arms, and items[2] legs.
                // The preference file is opened again for every part.
                if(drawArmor){
                    // PE:  First figure out if armor is enabled

                    SharedPreferences pref = Skin.c.getSharedPreferences("ArmorLayerPreferences", Context.MODE_PRIVATE);

                    // check for armor and set rendered flag
                    switch(part.getType()){

                        case HEAD:
                            shouldRender = pref.contains(Skin.items[0].toString());
                            break;
                        // A disabled helmet is skipped with continue, so it gets no preview, no
                        // face lookup and no skip log entry.
                        case HELMET:
                            // the helmet is skipped entirely unless its armor layer is enabled
                            if (!pref.contains(Skin.items[0].toString()))
                                continue;
                            break;
                        case ARMOR_BODY:
                        case ARM_LEFT:
                        case ARMOR_ARM_LEFT:
                        case ARM_RIGHT:
                        case ARMOR_ARM_RIGHT:
                        case BODY:
                            shouldRender = pref.contains(Skin.items[1].toString());
                            break;
                        case LEG_LEFT:
                        case ARMOR_LEG_LEFT:
                        case LEG_RIGHT:
                        case ARMOR_LEG_RIGHT:
                            shouldRender = pref.contains(Skin.items[2].toString());
                            break;
                    }
                }

                // Rendered at scale 1. The arm and leg cases below may replace p with the preview
                // of the mirror part.
                Bitmap p         = part.preview(skin.getSkinData(), 1, faceType, false, false, shouldRender, false);
                Face partFace    = part.getFace(faceType);

                if(partFace != null) {
                    // This is the left edge of the head, body and right-leg column: 4, or 3 when
                    // getModelType is "slim". The right arm at 12 or 11 (modelOffset + 8) and the
                    // left leg at 8 or 7 (modelOffset + 4) keep the same one-pixel shift. A null
                    // model type throws here and ends in the red 1x1 image.
                    int modelOffset = 4;

                    if(skin.getModelType().equals("slim"))
                        modelOffset = 3;

                    // Non-armor parts draw only when drawBackground is true, whatever shouldRender
                    // says. Armor parts draw only when shouldRender is true.
                    if ((part.isArmor() || drawBackground) && (!part.isArmor() || shouldRender)) {

                        switch(part.getType()){
                            case HEAD:
                            case HELMET:

                                // draw border (if available and enabled)
                                if(drawBorder)
                                    drawBorder(c, 0 + modelOffset, 0, 4 + partFace.getW(), 0 + partFace.getH());

                                // Front and back are placed at modelOffset, while the side faces
                                // of head and helmet are drawn from x 0.
                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!part.isArmor())
                                        c.drawRect(new Rect(0 + modelOffset, 0, 0 + modelOffset + partFace.getW(), 0 + partFace.getH()), black);

                                    // draw on image
                                    c.drawBitmap(p, 0 + modelOffset, 0, null);
                                }else{
                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!part.isArmor())
                                        c.drawRect(new Rect(0 + modelOffset, 0, 0 + partFace.getW(), 0 + partFace.getH()), black);

                                    // draw on image
                                    c.drawBitmap(p, 0 + 0, 0, null);
                                }
                                break;
                            // Only the front and back faces of the body are drawn. For other faces
                            // only the optional border appears.
                            case ARMOR_BODY:
                            case BODY:

                                // draw border (if available and enabled)
                                if(drawBorder)
                                    drawBorder(c, 0 + modelOffset, 8, 4 + partFace.getW(), 8 + partFace.getH());

                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!part.isArmor())
                                        c.drawRect(new Rect(0 + modelOffset, 8, 4 + partFace.getW(), 8 + partFace.getH()), black);

                                    // draw on image
                                    c.drawBitmap(p, 0 + modelOffset, 8, null);
                                }
                                break;
                            case ARM_LEFT:
                            case ARMOR_ARM_LEFT:
                                BodyPart leftArm = part;

                                // For every face but BACK, the texture comes from the right-arm
                                // part of the same layer (ARM_RIGHT or ARMOR_ARM_RIGHT), which
                                // gives the mirrored view. If no such part exists, the part's own
                                // texture stays.
                                if(partFace.getType() != FaceType.BACK) {
                                    // flip left arm
                                    for (BodyPart armPart : skin.getBodyParts()) {
                                        if(!part.isArmor()){
                                            if (armPart.getType() == BodyPartType.ARM_RIGHT) {
                                                leftArm = armPart;
                                                leftArm.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                                break;
                                            }
                                        }else{
                                            if (armPart.getType() == BodyPartType.ARMOR_ARM_RIGHT) {
                                                leftArm = armPart;
                                                leftArm.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // -1 marks faces this arm does not draw. FRONT and BACK go to (0,
                                // 8), RIGHT goes to (2, 8), and LEFT draws nothing.
                                int x = -1;
                                int y = -1;

                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    x = 0;
                                    y = 8;
                                } else if (partFace.getType() == FaceType.RIGHT) {
                                    x = 2;
                                    y = 8;
                                }

                                if (x != -1) {
                                    // if not armor and background enabled, draw black BG at location to remove any dirt
                                    if (!leftArm.isArmor() && drawBackground)
                                        c.drawRect(new Rect(0 + x, 0 + y, 0 + x + partFace.getW(), 0 + y + partFace.getH()), black);

                                    // draw border (if available and enabled)
                                    if(drawBorder)
                                        drawBorder(c, 0 + x, 0 + y, 0 + x + partFace.getW(), 0 + y + partFace.getH());

                                    // preview the face
                                    Bitmap p2 = leftArm.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);

                                    // draw if it's not armor and background is enabled, or armor that should render
                                    if(!leftArm.isArmor() && drawBackground)
                                        c.drawBitmap(p2, 0 + x, 0 + y, null);
                                    else if(leftArm.isArmor() && shouldRender)
                                        c.drawBitmap(p2, 0 + x, 0 + y, null);
                                }
                                break;

                            case ARM_RIGHT:
                            case ARMOR_ARM_RIGHT:
                                BodyPart rightArm = part;

                                // This mirrors the left-arm case: for every face but BACK, p
                                // becomes the left-arm preview of the same layer.
                                if(partFace.getType() != FaceType.BACK) {
                                    //flip left arm
                                    for (BodyPart armPart : skin.getBodyParts()) {
                                        if(!part.isArmor()){
                                            if (armPart.getType() == BodyPartType.ARM_LEFT) {
                                                rightArm = armPart;
                                                p = rightArm.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                                break;
                                            }
                                        }else{
                                            if (armPart.getType() == BodyPartType.ARMOR_ARM_LEFT) {
                                                rightArm = armPart;
                                                p = rightArm.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Only FRONT and BACK (at 12 or 11, y 8) and LEFT (at 2, 8) are
                                // drawn; RIGHT keeps -1.
                                int xRight = -1;
                                int yRight = -1;

                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    xRight = 12;

                                    if(skin.getModelType().equals("slim"))
                                        xRight = 11;

                                    yRight = 8;
                                } else if (partFace.getType() == FaceType.LEFT) {
                                    xRight = 2;
                                    yRight = 8;
                                }

                                if (xRight != -1) { // right face will be -1
                                    // if not armor and background enabled, draw black BG at location to remove any dirt
                                    if (!rightArm.isArmor() && drawBackground)
                                        c.drawRect(new Rect(0 + xRight, 0 + yRight, 0 + xRight + partFace.getW(), 0 + yRight + partFace.getH()), black);

                                    // draw border (if enabled/available)
                                    if(drawBorder)
                                        drawBorder(c, 0 + xRight, 0 + yRight, 0 + xRight + partFace.getW(), 0 + yRight + partFace.getH());


                                    if (!rightArm.isArmor() && !drawBackground){
                                        // skipped as background is disabled for non-armor parts
                                    }else{
                                        // draw face image
                                        c.drawBitmap(p, 0 + xRight, 0 + yRight, null);
                                    }
                                }
                                break;

                            case LEG_LEFT:
                            case ARMOR_LEG_LEFT:
                                // For every face but FRONT, p comes from the right leg of the same
                                // layer (LEG_RIGHT or ARMOR_LEG_RIGHT). If no such part exists,
                                // the part's own preview stays.
                                BodyPart leftLeg = part;

                                // preview the face
                                if(partFace.getType() != FaceType.FRONT) {
                                    for (BodyPart legPart : skin.getBodyParts()) {
                                        if (legPart.getType() == (part.isArmor() ? BodyPartType.ARMOR_LEG_RIGHT : BodyPartType.LEG_RIGHT)) {
                                            leftLeg = legPart;
                                            p = leftLeg.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                            break;
                                        }
                                    }
                                }

                                // The left leg starts 4 pixels after modelOffset: 8, or 7 for
                                // slim.
                                int modelOffsetL = 8;

                                if(skin.getModelType().equals("slim"))
                                    modelOffsetL = 7;

                                // FRONT and BACK go at (modelOffsetL, 20) and RIGHT at (2, 20).
                                // The LEFT face draws nothing.
                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    // draw border (if available and enabled)
                                    if(drawBorder)
                                        drawBorder(c, 0 + modelOffsetL, 20, 0 + modelOffsetL + partFace.getW(), 20 + partFace.getH());

                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!leftLeg.isArmor())
                                        c.drawRect(new Rect(0 + modelOffsetL, 20, 0 + modelOffsetL + partFace.getW(), 20 + partFace.getH()), black);

                                    // draw face image
                                    c.drawBitmap(p, 0 + modelOffsetL, 20, null);
                                } else if (partFace.getType() == FaceType.RIGHT) {
                                    // draw face based on enabled for armor
                                    if (!leftLeg.isArmor())
                                        c.drawRect(new Rect(0+2, 20, 0+2+partFace.getW(), 20+partFace.getH()), black);

                                    c.drawBitmap(p, 0+2, 20, null);
                                }
                                break;

                            case LEG_RIGHT:
                            case ARMOR_LEG_RIGHT:
                                // For every face but FRONT, p comes from the left leg of the same
                                // layer (LEG_LEFT or ARMOR_LEG_LEFT).
                                BodyPart rightLeg = part;

                                if(partFace.getType() != FaceType.FRONT) {
                                    // preview the face
                                    for (BodyPart legPart : skin.getBodyParts()) {
                                        if (legPart.getType() == (part.isArmor() ? BodyPartType.ARMOR_LEG_LEFT : BodyPartType.LEG_LEFT)) {
                                            rightLeg = legPart;
                                            p = rightLeg.preview(skin.getSkinData(), 1, partFace.getType(), false, false, shouldRender, false);
                                            break;
                                        }
                                    }
                                }

                                // FRONT and BACK go at (modelOffset, 20) and LEFT at (2, 20). The
                                // RIGHT face draws nothing.
                                if (partFace.getType() == FaceType.FRONT || partFace.getType() == FaceType.BACK) {
                                    // draw border (if available and enabled)
                                    if(drawBorder)
                                        drawBorder(c, 0 + modelOffset, 20, 0 + modelOffset + partFace.getW(), 20 + partFace.getH());

                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!rightLeg.isArmor())
                                        c.drawRect(new Rect(0 + modelOffset, 20, 0 + modelOffset + partFace.getW(), 20 + partFace.getH()), black);

                                    // draw face image
                                    c.drawBitmap(p, 0 + modelOffset, 20, null);
                                } else if (partFace.getType() == FaceType.LEFT) {
                                    // if not armor, draw black BG at location to remove any dirt
                                    if (!rightLeg.isArmor())
                                        c.drawRect(new Rect(0 + 2, 20, 0 + 2 + partFace.getW(), 20 + partFace.getH()), black);

                                    // draw face image
                                    c.drawBitmap(p, 0 + 2, 20, null);
                                }
                                break;
                        }

                    }else {
                        // Reached for non-armor parts when drawBackground is false, and for armor
                        // parts when shouldRender is false.
                        Log.v("SkinStudio", "Skipping render... " + part.toString());
                    }
                } // continue to next part
            }

            // Scale 1 returns the canvas bitmap itself. Any other value goes through
            // SkinUtilities.scaleFlip with both flip flags false, e.g. scale 18 from the upload
            // screen.
            if(scale == 1)
                return result;

            return SkinUtilities.scaleFlip(result, scale, false, false);


        }catch (Exception e){
            // The red pixel marks a rendering failure, unlike the transparent 1x1 image returned
            // for invalid sizes.
            Log.v("SkinStudio", "Error rendering preview.  Creating 1px:1px error replacement to prevent crashing!");

            Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(result);
            c.drawColor(Color.RED);

            return result;
        }

    }

    /**
     * Draw a border (used to indicate the outside edge)
     * @param canvas Canvas object.
     * @param x starting x location in the canvas
     * @param y starting y location in the canvas
     * @param w right edge of the border in the canvas
     * @param h bottom edge of the border in the canvas
     */
    public void drawBorder(Canvas canvas, int x, int y, int w, int h){
        // Paint's default style is FILL, so the whole rectangle is filled white and the stroke
        // width has no effect. x, y, w and h are left, top, right and bottom edges, not a size.
        // Anything drawn afterwards at the same spot covers it.
        Paint border = new Paint();
        border.setStrokeWidth(0);
        border.setColor(Color.WHITE);
        canvas.drawRect(new Rect(x, y, w, h), border);
    }

    /**
     * Scans entire image surface checking for empty pixels (ARGB color 0)
     * which indicates the image might be empty.
     * @param bitmap Bitmap object to scan.
     * @return boolean true if image has pixel data, false if all empty (or 0) pixels.
     */
    public static boolean imageHasData(Bitmap bitmap){
        // scan bitmap to ensure its not blank
        for(int y=0; y < bitmap.getHeight(); y++){
            for(int x=0; x <  bitmap.getWidth(); x++){
                int pixel = bitmap.getPixel(x,y);

                // Any non-zero ARGB value counts, so a fully transparent pixel with non-zero color
                // bits still counts as data. A blank image costs one getPixel per pixel, e.g. 4096
                // calls for 64x64.
                if(pixel != 0)
                    return true;
            }
        }

        // all empty pixels
        return false;
    }

}
