/*
 * Places the left leg armor's six faces on the skin texture as x, y, width, height rectangles and
 * marks the part as armor.
 */
package com.evnenex.skinsupportlib;

public class BodyPartArmorLeftLeg extends BodyPart {

    public BodyPartArmorLeftLeg() {
        super(BodyPartType.ARMOR_LEG_LEFT);
    }

    @Override
    public void setupCoords() {
        // Sides run right, front, left, back from x 0, each 4 wide; top and bottom sit 4 rows
        // higher, at y 48.
        setupFace(FaceType.FRONT, 4, 52, 4, 12);
        setupFace(FaceType.LEFT, 8, 52, 4, 12);
        setupFace(FaceType.RIGHT, 0, 52, 4, 12);
        setupFace(FaceType.BACK, 12, 52, 4, 12);
        setupFace(FaceType.TOP, 4, 48, 4, 4);
        setupFace(FaceType.BOTTOM, 8, 48, 4, 4);
        setIsArmor(true);
    }
}
