/*
 * Describes the right leg as a body part of type LEG_RIGHT. setupCoords registers its six faces
 * with fixed numbers, and preview passes every call on to the base class unchanged.
 */
package com.evnenex.skinsupportlib;

import android.graphics.Bitmap;

public class BodyPartRightLeg extends BodyPart{
    boolean isLeft;

    public BodyPartRightLeg()
    {
        super(BodyPartType.LEG_RIGHT);
    }

    /**
     * Attaches the given part as a child right after the base constructor has set the type.
     */
    public BodyPartRightLeg(BodyPart child)
    {
        super(BodyPartType.LEG_RIGHT);
        addChild(child);
    }

    @Override
    public void setupCoords() {
        // Front, left, right and back all use 20 as their second number and 4 by 12 as their last
        // pair, while top and bottom use 16 with 4 by 4.
        setupFace(FaceType.FRONT, 4, 20, 4, 12);
        setupFace(FaceType.LEFT, 8, 20, 4, 12);
        setupFace(FaceType.RIGHT, 0, 20, 4, 12);
        setupFace(FaceType.BACK, 12, 20, 4, 12);
        setupFace(FaceType.TOP, 4, 16, 4, 4);
        setupFace(FaceType.BOTTOM, 8, 16, 4, 4);
    }

    @Override
    public Bitmap preview(Bitmap sourceImage, int unitSize, FaceType face, boolean includeOverlay, boolean withBackground)
    {
        if (isLeft())
        {
            FaceType leftFace = FaceType.LEFT;
        }
        return super.preview(sourceImage, unitSize, face, includeOverlay, withBackground);
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }
}
