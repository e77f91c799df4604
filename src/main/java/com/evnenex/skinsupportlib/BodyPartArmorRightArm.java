/*
 * Registers the six texture rectangles of the right arm overlay layer, choosing narrower faces
 * when the model type is "slim".
 */
package com.evnenex.skinsupportlib;

public class BodyPartArmorRightArm extends BodyPart {

    public BodyPartArmorRightArm() {
        super(BodyPartType.ARMOR_ARM_RIGHT);
    }

    public BodyPartArmorRightArm(String modelType) {
        super(BodyPartType.ARMOR_ARM_RIGHT, modelType);
    }

    @Override
    public void setupCoords() {
        // Slim arms are 3 pixels wide at front, back, top and bottom, so the faces to their right
        // move one pixel left: LEFT starts at 47 instead of 48, and BACK at 51 instead of 52.
        if (getModelType().equals("slim")) {
            setupFace(FaceType.FRONT, 44, 36, 3, 12);
            setupFace(FaceType.LEFT, 47, 36, 4, 12);
            setupFace(FaceType.RIGHT, 40, 36, 4, 12);
            setupFace(FaceType.BACK, 51, 36, 3, 12);
            setupFace(FaceType.TOP, 44, 32, 3, 4);
            setupFace(FaceType.BOTTOM, 47, 32, 3, 4);
            // Set in both branches, so every instance reports isArmor() as true.
            setIsArmor(true);
        } else {
            setupFace(FaceType.FRONT, 44, 36, 4, 12);
            setupFace(FaceType.LEFT, 48, 36, 4, 12);
            setupFace(FaceType.RIGHT, 40, 36, 4, 12);
            setupFace(FaceType.BACK, 52, 36, 4, 12);
            setupFace(FaceType.TOP, 44, 32, 4, 4);
            setupFace(FaceType.BOTTOM, 48, 32, 4, 4);
            setIsArmor(true);
        }
    }
}
