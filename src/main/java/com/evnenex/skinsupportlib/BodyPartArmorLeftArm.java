/*
 * Registers the six texture rectangles of the left arm overlay layer, with a narrower layout for
 * the "slim" model.
 */
package com.evnenex.skinsupportlib;

public class BodyPartArmorLeftArm extends BodyPart {

    public BodyPartArmorLeftArm() {
        super(BodyPartType.ARMOR_ARM_LEFT);
    }

    public BodyPartArmorLeftArm(String modelType) {
        super(BodyPartType.ARMOR_ARM_LEFT, modelType);
    }

    @Override
    public void setupCoords() {
        // The string must equal "slim" exactly. In that branch FRONT, BACK, TOP and BOTTOM are 3
        // pixels wide instead of 4, so the side-by-side faces shift left by one: LEFT starts at 55
        // instead of 56, and BACK at 59 instead of 60.
        if(getModelType().equals("slim")) {
            setupFace(FaceType.FRONT, 52, 52, 3, 12);
            setupFace(FaceType.LEFT, 55, 52, 4, 12);
            setupFace(FaceType.RIGHT, 48, 52, 4, 12);
            setupFace(FaceType.BACK, 59, 52, 3, 12);
            setupFace(FaceType.TOP, 52, 48, 3, 4);
            setupFace(FaceType.BOTTOM, 55, 48, 3, 4);
            // Both branches mark the part as armor, so isArmor() is true for every instance.
            setIsArmor(true);

        } else {
            setupFace(FaceType.FRONT, 52, 52, 4, 12);
            setupFace(FaceType.LEFT, 56, 52, 4, 12);
            setupFace(FaceType.RIGHT, 48, 52, 4, 12);
            setupFace(FaceType.BACK, 60, 52, 4, 12);
            setupFace(FaceType.TOP, 52, 48, 4, 4);
            setupFace(FaceType.BOTTOM, 56, 48, 4, 4);
            setIsArmor(true);
        }
    }
}
