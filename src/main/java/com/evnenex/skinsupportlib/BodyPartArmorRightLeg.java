/*
 * Places the right leg armor's six faces on the skin texture with the same layout as the left leg,
 * 16 rows higher.
 */
package com.evnenex.skinsupportlib;

public class BodyPartArmorRightLeg extends BodyPart {

    public BodyPartArmorRightLeg() {
        super(BodyPartType.ARMOR_LEG_RIGHT);
    }

    @Override
    public void setupCoords() {
        // Sides run right, front, left, back from x 0 at y 36; top and bottom sit at y 32.
        setupFace(FaceType.FRONT, 4, 36, 4, 12);
        setupFace(FaceType.LEFT, 8, 36, 4, 12);
        setupFace(FaceType.RIGHT, 0, 36, 4, 12);
        setupFace(FaceType.BACK, 12, 36, 4, 12);
        setupFace(FaceType.TOP, 4, 32, 4, 4);
        setupFace(FaceType.BOTTOM, 8, 32, 4, 4);
        setIsArmor(true);
    }
}
