/*
 * Lists the twelve body parts of a player model and gives each a fixed integer code that can
 * travel in an intent extra. The codes run 0 to 11 in declaration order. HELMET (0) and the ARMOR_
 * parts (7 to 11) form the second layer, and the rest form the base layer. fromInteger and
 * toInteger convert between enum and code, isArmor tests a code against that split, and toString
 * gives a display label.
 */
package com.evnenex.skinsupportlib;

/**
 * <p>BodyPartType represents all the body parts that can be
 * be found on a player's model.</p>
 *
 *<p><strong>Note:</strong> The plain part names make up the
 * base layer of the skin, while HELMET and the parts prefixed
 * with ARMOR_ make up the second or 'armor' layer.</p>
 */
public enum BodyPartType {
    HELMET,    // 0
    HEAD,      // 1
    ARM_RIGHT, // 2
    BODY,      // 3
    LEG_RIGHT, // 4
    ARM_LEFT,  // 5
    LEG_LEFT,  // 6
    ARMOR_BODY, // 7
    ARMOR_ARM_RIGHT, //8
    ARMOR_ARM_LEFT, //9
    ARMOR_LEG_RIGHT, //10
    ARMOR_LEG_LEFT; //11

    final static int BODY_PART_HELMET = 0;
    /**
     * Shares the value 0 with BODY_PART_HELMET, so the switch in fromInteger can use only one of
     * the two as a case label; code 0 gives HELMET.
     */
    final static int BODY_PART_ARMOR_HEAD = 0;
    final static int BODY_PART_HEAD = 1;
    final static int BODY_PART_ARM_RIGHT = 2;
    final static int BODY_PART_BODY = 3;
    final static int BODY_PART_LEG_RIGHT = 4;
    final static int BODY_PART_ARM_LEFT = 5;
    final static int BODY_PART_LEG_LEFT = 6;
    final static int BODY_PART_ARMOR_BODY = 7;
    final static int BODY_PART_ARMOR_ARM_RIGHT = 8;
    final static int BODY_PART_ARMOR_ARM_LEFT = 9;
    final static int BODY_PART_ARMOR_LEG_RIGHT = 10;
    final static int BODY_PART_ARMOR_LEG_LEFT = 11;

    /**
     * Converts an integer constant to a BodyPartType.
     *
     * @param val Integer constant representing a body part type.
     * @return BodyPartType representing the integer constant.
     */
    public static BodyPartType fromInteger(int val)
    {
        // Any code outside 0 to 11, such as -1 or 12, matches no case and returns this HEAD
        // default.
        BodyPartType bodyPart = BodyPartType.HEAD;

        switch(val)
        {
            case BODY_PART_HELMET:
                bodyPart = HELMET;
                break;

            case BODY_PART_HEAD:
                bodyPart = HEAD;
                break;

            case BODY_PART_BODY:
                bodyPart = BODY;
                break;

            case BODY_PART_ARM_LEFT:
                bodyPart = ARM_LEFT;
                break;

            case BODY_PART_ARM_RIGHT:
                bodyPart = ARM_RIGHT;
                break;

            case BODY_PART_LEG_LEFT:
                bodyPart = LEG_LEFT;
                break;

            case BODY_PART_LEG_RIGHT:
                bodyPart = LEG_RIGHT;
                break;

            case BODY_PART_ARMOR_BODY:
                bodyPart = ARMOR_BODY;
                break;

            case BODY_PART_ARMOR_ARM_RIGHT:
                bodyPart = ARMOR_ARM_RIGHT;
                break;

            case BODY_PART_ARMOR_ARM_LEFT:
                bodyPart = ARMOR_ARM_LEFT;
                break;

            case BODY_PART_ARMOR_LEG_RIGHT:
                bodyPart = ARMOR_LEG_RIGHT;
                break;

            case BODY_PART_ARMOR_LEG_LEFT:
                bodyPart = ARMOR_LEG_LEFT;
                break;
        }

        return bodyPart;
    }

    /**
     * Converts a BodyPartType to its integer constant.
     *
     * @param bodyPart BodyPartType to convert.
     * @return Integer constant of the BodyPart.
     */
    public static int toInteger(BodyPartType bodyPart)
    {
        // A null argument matches none of the checks and, like any unmatched value, returns 1, the
        // code of HEAD. The first seven checks use literals that equal the BODY_PART_ constants.
        if (bodyPart == HELMET)
            return 0;

        if (bodyPart == HEAD)
            return 1;

        if (bodyPart == ARM_RIGHT)
            return 2;

        if (bodyPart == BODY)
            return 3;

        if (bodyPart == LEG_RIGHT)
            return 4;

        if (bodyPart == ARM_LEFT)
            return 5;

        if (bodyPart == LEG_LEFT)
            return 6;

        if (bodyPart == ARMOR_BODY)
            return BODY_PART_ARMOR_BODY;

        if (bodyPart == ARMOR_ARM_RIGHT)
            return BODY_PART_ARMOR_ARM_RIGHT;

        if (bodyPart == ARMOR_ARM_LEFT)
            return BODY_PART_ARMOR_ARM_LEFT;

        if (bodyPart == ARMOR_LEG_RIGHT)
            return BODY_PART_ARMOR_LEG_RIGHT;

        if (bodyPart == ARMOR_LEG_LEFT)
            return BODY_PART_ARMOR_LEG_LEFT;

        return 1;
    }

    public static boolean isArmor(BodyPartType bodyPartType)
    {
        // A part is armor when its code is 0 or at least 7. For example, ARMOR_ARM_LEFT gives 9
        // and is armor, while LEG_LEFT gives 6 and is not. Null converts to 1 and is not armor.
        // The test relies on every ARMOR_ code staying at or above the code of ARMOR_BODY.
        int bodyPart = toInteger(bodyPartType);

        if (toInteger(bodyPartType) == BODY_PART_HELMET || bodyPart >= toInteger(ARMOR_BODY))
            return true;

        return false;
    }

    /**
     * Converts the BodyPartType to a Human-readable string.
     * @return String
     */
    @Override
    public String toString()
    {
        // The labels call the second-layer parts jacket and pants; no method here parses them back
        // into the enum.
        if (this == HELMET)
            return "Helmet";

        if (this == HEAD)
            return "Head";

        if (this == ARM_RIGHT)
            return "Arm (Right)";

        if (this == BODY)
            return "Body";

        if (this == LEG_RIGHT)
            return "Leg (Right)";

        if (this == ARM_LEFT)
            return "Arm (Left)";

        if (this == LEG_LEFT)
            return "Leg (Left)";


        if (this == ARMOR_BODY)
            return "Jacket Body";

        if (this == ARMOR_ARM_RIGHT)
            return "Jacket Right Arm";

        if (this == ARMOR_ARM_LEFT)
            return "Jacket Left Arm";


        if (this == ARMOR_LEG_RIGHT)
            return "Pants Right Leg";

        if (this == ARMOR_LEG_LEFT)
            return "Pants Left Leg";

        return "Unknown";
    }
}
