/*
 * Models one box of a skin, such as the head or an arm, as six rectangles cut from the skin
 * texture. The constructors store the type and model variant, then call setupCoords, which each
 * subclass overrides to register its faces through setupFace. preview looks up a face by type and
 * crops it, optionally mirrored and optionally overlaid with the same face of each child part. It
 * can then scale the crop and outline it. getMaxWidth and getMaxHeight add up face sizes for only
 * a few part types, for layout code elsewhere.
 */
package com.evnenex.skinsupportlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BodyPart implements IBodyPart {
    /**
     * Class: BodyPart
     * <p>
     * Represents a 3D-Element of a body.  I.e., head, body, etc.
     */

    public BodyPartType type;
    List<Face> faces = new ArrayList<Face>();
    private List<BodyPart> children = new ArrayList<>();
    public boolean renderChildren = false;
    public boolean isArmor;
    private String modelType;

    /**
     * With no model type given, the model is "steve", so subclasses that test for "slim" take
     * their default branch.
     */
    public BodyPart(BodyPartType typeIn) {
        type = typeIn;
        modelType = "steve";
        setupCoords();
    }

    /**
     * modelType must be assigned before setupCoords runs, because subclass setupCoords reads
     * getModelType() to choose face sizes.
     */
    public BodyPart(BodyPartType typeIn, String modelType) {
        type = typeIn;
        this.modelType = modelType;
        Log.v("papercraft", "Creating " + typeIn.toString() + " with model type " + this.modelType);
        setupCoords();
    }

    public void setupFace(FaceType typeIn, int x, int y, int w, int h) {
        faces.add(new Face(typeIn, x, y, w, h));
    }

    public Bitmap preview(Bitmap skinTexture, int scale, FaceType typeIn, boolean flipX, boolean flipY) {
        return preview(skinTexture,scale,typeIn,flipX,flipY,false,false);
    }



    /**
     * Returns null when no face matches typeIn. Only the first matching face is used, because the
     * loop returns inside its first hit.
     */
    public Bitmap preview(Bitmap skinTexture, int scale, FaceType typeIn, boolean flipX, boolean flipY, boolean combineChildren, boolean drawBorders) {
        Bitmap tempBm = null;
        Matrix matrix;
        Face face;

        if (skinTexture.getHeight() == 32) {
            Log.v("SkinStudio", "Warning!  The skin file attempted to preview() is still 32 tall!  Migration has not happened...");
        }

        for (Face f : faces) {

            if (f.type == typeIn) // We found the right one
            {
                // The matrix negates the chosen axes and then shifts x by the whole texture width.
                // It is passed to every crop below, so child overlays are mirrored the same way.
                if (flipX || flipY) {
                    int scaleX, scaleY;
                    scaleX = (flipX ? -1 : 1);
                    scaleY = (flipY ? -1 : 1);
                    matrix = new Matrix();
                    matrix.setScale(scaleX, scaleY);
                    matrix.postTranslate(skinTexture.getWidth(), 0);
                } else {
                    matrix = null;
                }


                tempBm = Bitmap.createBitmap(skinTexture, f.x, f.y, f.w, f.h, matrix, false);
                face = f;
                Canvas c = new Canvas(tempBm);
                // Children are overlaid only when the combineChildren argument asks for it; the
                // renderChildren field is not consulted here. Each child's face of the same type
                // is drawn at (0,0) on top of the base crop.
                if (combineChildren && getChildren() != null && getChildren().size() >= 1) {
                    for (BodyPart bp : getChildren()) {
                        Face bFace = bp.getFace(typeIn);
                        Bitmap ret = null;
                        // We found a face, lets render the part!
                        try {

                            // If a child has no face of this type, bFace is null. The resulting
                            // exception is caught and logged, and the remaining children are still
                            // drawn.
                            ret = Bitmap.createBitmap(skinTexture, bFace.x, bFace.y, bFace.w, bFace.h, matrix, false);
                            c.drawBitmap(ret, 0, 0, null);

                        } catch (Exception e) {
                            Log.v("SkinStudio", "Exception raised when creating childPreview in BodyPart: " + e.toString());
                        }
                    }
                }
                // A new Canvas is needed because createScaledBitmap returns a different bitmap.
                // For example, an 8x8 head face at scale 25 becomes 200x200.
                if (scale != 1) {
                    tempBm = Bitmap.createScaledBitmap(tempBm, face.w * scale, face.h * scale, false);
                    c = new Canvas(tempBm);
                }
                if (drawBorders) {
                    Paint borderPaint = new Paint();
                    borderPaint.setColor(Color.parseColor("#cccccc"));
                    borderPaint.setStrokeWidth(2);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    // The outline is sized to the scaled bitmap; for a 200x200 preview the
                    // rectangle spans 0..199 on each axis.
                    Rect constraints = new Rect(0, 0, face.w * scale - 1, face.h * scale - 1);

                    c.drawRect(constraints, borderPaint);
                }
                return tempBm;
            }
        }
        return null;

    }

    /**
     * Only ARM_RIGHT and LEG_RIGHT contribute, and every other part returns 0. FRONT and BACK
     * widths are counted twice. For example, a classic right arm gives 8 for FRONT (4+4) but 4 for
     * LEFT.
     */
    public int getMaxWidth(FaceType maxType) {
        int W = 0;
        for (Face f : getFaces())
            if (f.getType() == maxType) {
                if (getType() == BodyPartType.ARM_RIGHT || getType() == BodyPartType.LEG_RIGHT) {
                    W += f.getW();
                    if (f.getType() == FaceType.FRONT || f.getType() == FaceType.BACK)
                        W += f.getW();
                }
            }
        return W;
    }

    /**
     * Only HEAD, BODY and LEG_RIGHT add their face height; for example, the head's FRONT gives 8
     * and an arm gives 0.
     */
    public int getMaxHeight(FaceType maxType) {
        int H = 0;
        for (Face f : getFaces())
            if (f.getType() == maxType) {
                // We have the right type...
                if (getType() == BodyPartType.HEAD || getType() == BodyPartType.BODY || getType() == BodyPartType.LEG_RIGHT)
                    H += f.getH();
            }
        return H;
    }

    /**
     * Linear search returning the first face of the type, or null when none was registered.
     */
    public Face getFace(FaceType typeIn) {
        for (Face h : getFaces()) {
            if (h.getType() == typeIn) {
                return h;
            }
        }

        return null;
    }

    public BodyPartType getType() {
        return type;
    }

    public void setType(BodyPartType type) {
        this.type = type;
    }

    public List<Face> getFaces() {
        return faces;
    }

    public void setFaces(List<Face> faces) {
        this.faces = faces;
    }

    public List<BodyPart> getChildren() {
        return children;
    }

    /**
     * The list reference is replaced, not copied, so later addChild calls mutate the caller's
     * list.
     */
    public void setChildren(List<BodyPart> children) {
        this.children = children;
    }

   public void addChild(BodyPart child) {
        this.children.add(child);
    }

    public void setIsArmor(Boolean thing) {
        isArmor = thing;
    }

    public boolean isArmor() {
        return isArmor;
    }

    public boolean isRenderChildren() {
        return renderChildren;
    }

    public void setRenderChildren(boolean shouldRender) {
        this.renderChildren = shouldRender;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String type) {
        modelType = type;
    }
}
