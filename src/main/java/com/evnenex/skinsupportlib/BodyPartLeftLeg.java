/*
 * Registers the left leg's six faces, 4x12 on the sides and 4x4 on top and bottom. The leg has a
 * single layout regardless of model type.
 */
package com.evnenex.skinsupportlib;

public class BodyPartLeftLeg extends BodyPart {

    public BodyPartLeftLeg() {
        super(BodyPartType.LEG_LEFT);
    }

    public BodyPartLeftLeg(BodyPart child) {
        super(BodyPartType.LEG_LEFT);
        this.addChild(child);
    }

    @Override
    public void setupCoords() {
        setupFace(FaceType.FRONT, 20, 52, 4, 12);
        setupFace(FaceType.LEFT, 24, 52, 4, 12);
        setupFace(FaceType.RIGHT, 16, 52, 4, 12);
        setupFace(FaceType.BACK, 28, 52, 4, 12);
        setupFace(FaceType.TOP, 20, 48, 4, 4);
        setupFace(FaceType.BOTTOM, 24, 48, 4, 4);
    }
}
