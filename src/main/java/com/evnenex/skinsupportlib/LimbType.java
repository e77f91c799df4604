/*
 * Lists limb kinds; describe turns each into a short label for display, with ? for UNKNOWN.
 */
package com.evnenex.skinsupportlib;

public enum LimbType {
	UNKNOWN,
	ARM,
	LEG,
	ARMOR_ARM,
	ARMOR_LEG;

	public static String describe(LimbType t) {
		switch (t) {
		case UNKNOWN:
			return "?";
		case ARM:
			return "Arm";
		case LEG:
			return "Leg";
		case ARMOR_ARM:
			return "Jacket Arm";
		case ARMOR_LEG:
			return "Pants Leg";
		default:
			return "Unknown Type";
		}
	}
}
