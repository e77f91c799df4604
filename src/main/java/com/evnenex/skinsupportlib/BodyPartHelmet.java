/*
 * Places the helmet's six 8-by-8 faces on the skin texture and marks the part as armor.
 */
package com.evnenex.skinsupportlib;

public class BodyPartHelmet extends BodyPart {

    public BodyPartHelmet() {
        super(BodyPartType.HELMET);
    }

    @Override
    public void setupCoords() {
        // Sides run right, front, left, back at x 32, 40, 48 and 56; top and bottom sit above, at
        // y 0.
        setupFace(FaceType.FRONT, 40, 8, 8, 8);
        setupFace(FaceType.RIGHT, 32, 8, 8, 8);
        setupFace(FaceType.LEFT, 48, 8, 8, 8);
        setupFace(FaceType.BACK, 56, 8, 8, 8);
        setupFace(FaceType.TOP, 40, 0, 8, 8);
        setupFace(FaceType.BOTTOM, 48, 0, 8, 8);
        setIsArmor(true);
    }
}
