/*
 * Names the six faces of a skin view and maps each to a fixed integer from 0 to 5. next steps
 * around the horizontal ring FRONT, RIGHT, BACK, LEFT, and nextUpDown steps around the vertical
 * ring FRONT, TOP, BACK, BOTTOM; true moves forward and false moves backward.
 */
package com.evnenex.skinsupportlib;

public enum FaceType {

	FRONT,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM,
	BACK;

	private static final int CONST_FRONT = 0;
	private static final int CONST_LEFT = 1;
	private static final int CONST_RIGHT = 2;
	private static final int CONST_TOP = 3;
	private static final int CONST_BOTTOM = 4;
	private static final int CONST_BACK = 5;

	public int toInt() {
		switch (this) {
		case FRONT:
			return FaceType.CONST_FRONT;
		case LEFT:
			return FaceType.CONST_LEFT;
		case RIGHT:
			return FaceType.CONST_RIGHT;
		case TOP:
			return FaceType.CONST_TOP;
		case BOTTOM:
			return FaceType.CONST_BOTTOM;
		case BACK:
			return FaceType.CONST_BACK;
		}
		return FaceType.CONST_FRONT;
	}

	/**
	 * Any integer outside 0 to 5, such as -1 or 6, maps to FRONT.
	 */
	public static FaceType fromInt(int integer) {
		switch (integer) {
		case CONST_FRONT:
			return FRONT;
		case CONST_LEFT:
			return LEFT;
		case CONST_RIGHT:
			return RIGHT;
		case CONST_TOP:
			return TOP;
		case CONST_BOTTOM:
			return BOTTOM;
		case CONST_BACK:
			return BACK;
		}
		return FRONT;
	}

	public static FaceType next(FaceType current, Boolean direction) {
		if (current == FaceType.FRONT)
			return (direction == true) ? FaceType.RIGHT : FaceType.LEFT;
		else if (current == FaceType.RIGHT)
			return (direction == true) ? FaceType.BACK : FaceType.FRONT;
		else if (current == FaceType.BACK)
			return (direction == true) ? FaceType.LEFT : FaceType.RIGHT;
		// Reached for LEFT and for any face off this ring, so TOP or BOTTOM step to FRONT with
		// true and to BACK with false.
		return (direction == true) ? FaceType.FRONT : FaceType.BACK;
	}

	public static FaceType nextUpDown(FaceType current, Boolean direction) {
		if (current == FaceType.FRONT)
			return (direction == true) ? FaceType.TOP : FaceType.BOTTOM;
		else if (current == FaceType.TOP)
			return (direction == true) ? FaceType.BACK : FaceType.FRONT;
		else if (current == FaceType.BACK)
			return (direction == true) ? FaceType.BOTTOM : FaceType.TOP;
		return (direction == true) ? FaceType.FRONT : FaceType.BACK;
	}
}
