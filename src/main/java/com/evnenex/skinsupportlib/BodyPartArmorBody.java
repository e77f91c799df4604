/*
 * Places the armor body layer's six faces on the skin texture as x, y, width, height rectangles
 * and marks the part as armor.
 */
package com.evnenex.skinsupportlib;

public class BodyPartArmorBody extends BodyPart {

    public BodyPartArmorBody() {
        super(BodyPartType.ARMOR_BODY);
    }

    @Override
    public void setupCoords() {
        // Sides run right, front, left, back from x 16: 16+4=20, 20+8=28, 28+4=32.
        setupFace(FaceType.FRONT, 20, 36, 8, 12);
        setupFace(FaceType.LEFT, 28, 36, 4, 12);
        setupFace(FaceType.RIGHT, 16, 36, 4, 12);
        setupFace(FaceType.BACK, 32, 36, 8, 12);
        setupFace(FaceType.TOP, 20, 32, 8, 4);
        setupFace(FaceType.BOTTOM, 28, 32, 8, 4);
        setIsArmor(true);
    }
}
