/*
 * Registers the head's six 8x8 faces and turns off child rendering for it.
 */
package com.evnenex.skinsupportlib;

public class BodyPartHead extends BodyPart {

    public BodyPartHead() {
        super(BodyPartType.HEAD);
    }

    public BodyPartHead(BodyPart child) {
        super(BodyPartType.HEAD);
        this.addChild(child);
    }

    @Override
    public void setupCoords() {
        setupFace(FaceType.FRONT, 8, 8, 8, 8);
        // The RIGHT face sits left of FRONT in the texture (x=0), and LEFT sits right of it
        // (x=16).
        setupFace(FaceType.RIGHT, 0, 8, 8, 8);
        setupFace(FaceType.LEFT, 16, 8, 8, 8);
        setupFace(FaceType.BACK, 24, 8, 8, 8);
        setupFace(FaceType.TOP, 8, 0, 8, 8);
        setupFace(FaceType.BOTTOM, 16, 0, 8, 8);
        // The flag is only stored; preview decides on overlays from its combineChildren argument.
        setRenderChildren(false);
    }
}
