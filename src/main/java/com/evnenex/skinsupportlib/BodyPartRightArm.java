/*
 * Registers the right arm's six texture rectangles and picks the narrower slim layout when the
 * model type is exactly "slim".
 */
package com.evnenex.skinsupportlib;

public class BodyPartRightArm extends BodyPart {
    public BodyPartRightArm() {
        super(BodyPartType.ARM_RIGHT);
    }

    /**
     * Without a model type argument the base constructor uses "steve", so this constructor always
     * yields 4-wide faces.
     */
    public BodyPartRightArm(BodyPart child) {
        super(BodyPartType.ARM_RIGHT);
        this.addChild(child);
    }

    public BodyPartRightArm(BodyPart child, String modelType) {
        super(BodyPartType.ARM_RIGHT, modelType);
        this.addChild(child);
    }

    @Override
    public void setupCoords() {
        // With the 3-pixel front, LEFT starts at 47 and BACK at 51, while the default layout uses
        // 48 and 52.
        if (getModelType().equals("slim")) {
            setupFace(FaceType.FRONT, 44, 20, 3, 12);
            setupFace(FaceType.LEFT, 47, 20, 4, 12);
            setupFace(FaceType.RIGHT, 40, 20, 4, 12);
            setupFace(FaceType.BACK, 51, 20, 3, 12);
            setupFace(FaceType.TOP, 44, 16, 3, 4);
            setupFace(FaceType.BOTTOM, 47, 16, 3, 4);
        } else {
            setupFace(FaceType.FRONT, 44, 20, 4, 12);
            setupFace(FaceType.LEFT, 48, 20, 4, 12);
            setupFace(FaceType.RIGHT, 40, 20, 4, 12);
            setupFace(FaceType.BACK, 52, 20, 4, 12);
            setupFace(FaceType.TOP, 44, 16, 4, 4);
            setupFace(FaceType.BOTTOM, 48, 16, 4, 4);
        }
    }
}
