/*
 * Registers the left arm's six texture rectangles. Slim models get 3-pixel-wide faces, and all
 * other models get 4-pixel-wide faces.
 */
package com.evnenex.skinsupportlib;

public class BodyPartLeftArm extends BodyPart {

    public BodyPartLeftArm() {
        super(BodyPartType.ARM_LEFT);
    }

    /**
     * The one-argument constructors leave the model at "steve". Only the two-argument form below
     * can produce slim faces.
     */
    public BodyPartLeftArm(BodyPart child) {
        super(BodyPartType.ARM_LEFT);
        this.addChild(child);
    }

    public BodyPartLeftArm(BodyPart child, String modelType) {
        super(BodyPartType.ARM_LEFT, modelType);
        this.addChild(child);
    }

    @Override
    public void setupCoords() {
        // Narrowing FRONT to 3 pixels moves LEFT to x=39 and BACK to x=43, one pixel left of the
        // 40 and 44 used otherwise.
        if(getModelType().equals("slim")) {
            setupFace(FaceType.FRONT, 36, 52, 3, 12);
            setupFace(FaceType.LEFT, 39, 52, 4, 12);
            setupFace(FaceType.RIGHT, 32, 52, 4, 12);
            setupFace(FaceType.BACK, 43, 52, 3, 12);
            setupFace(FaceType.TOP, 36, 48, 3, 4);
            setupFace(FaceType.BOTTOM, 39, 48, 3, 4);
        } else {
            setupFace(FaceType.FRONT, 36, 52, 4, 12);

            setupFace(FaceType.LEFT, 40, 52, 4, 12);
            setupFace(FaceType.RIGHT, 32, 52, 4, 12);
            setupFace(FaceType.BACK, 44, 52, 4, 12);
            setupFace(FaceType.TOP, 36, 48, 4, 4);
            setupFace(FaceType.BOTTOM, 40, 48, 4, 4);

        }
    }
}
