/*
 * Registers the torso's six faces: 8-wide front and back, 4-wide sides, and 8x4 top and bottom.
 */
package com.evnenex.skinsupportlib;

public class BodyPartBody extends BodyPart {

    public BodyPartBody() {
        super(BodyPartType.BODY);
    }

    /**
     * The child is added after the super constructor has already run setupCoords, so faces exist
     * before any child is attached.
     */
    public BodyPartBody(BodyPart child) {
        super(BodyPartType.BODY);
        this.addChild(child);
    }

    @Override
    public void setupCoords() {
        setupFace(FaceType.FRONT, 20, 20, 8, 12);
        setupFace(FaceType.LEFT, 28, 20, 4, 12);
        setupFace(FaceType.RIGHT, 16, 20, 4, 12);
        setupFace(FaceType.BACK, 32, 20, 8, 12);
        setupFace(FaceType.TOP, 20, 16, 8, 4);
        setupFace(FaceType.BOTTOM, 28, 16, 8, 4);
    }
}
