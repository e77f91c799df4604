/*
 * Enumerates the skin editor's tools and gives each one a display label and a fixed integer code.
 * toInt and fromInt map between the constants and codes 0 to 5, so a code stored with toInt reads
 * back as the same constant.
 */
package com.evnenex.skinsupportlib;

public enum Tool {
	Brush, Eraser, Eyedropper, Fill, Noise, UndoManager;

	// Integer value for each tool
	private static final int TOOL_BRUSH = 0;
	private static final int TOOL_ERASER = 1;
	private static final int TOOL_EYEDROPPER = 2;
	private static final int TOOL_FILL_COLOR = 3;
	private static final int TOOL_ADD_NOISE = 4;
	private static final int TOOL_UNDO_MANAGER = 5;

	/**
	 * Overrides the enum's name for display: Brush shows as "Paint" and the others show as spaced
	 * labels.
	 */
	public String toString() {
		if (this == Brush) {
			return "Paint";
		} else if (this == Eraser) {
			return "Eraser";
		} else if (this == Eyedropper) {
			return "Color Eyedropper";
		} else if (this == Fill) {
			return "Fill Color";
		} else if (this == Noise) {
			return "Add Noise";
		} else if (this == UndoManager) {
			return "Undo Manager";
		}
		return "Tool";
	}

	public int toInt()  {
		if (this == Brush) {
			return TOOL_BRUSH;
		} else if (this == Eraser) {
			return TOOL_ERASER;
		} else if (this == Eyedropper) {
			return TOOL_EYEDROPPER;
		} else if (this == Fill) {
			return TOOL_FILL_COLOR;
		} else if (this == Noise) {
			return TOOL_ADD_NOISE;
		} else if (this == UndoManager) {
			return TOOL_UNDO_MANAGER;
		} else {
			return TOOL_BRUSH;
		}
	}

	/**
	 * Codes outside 0 to 5 fall back to Brush. For example, fromInt(4) gives Noise, but fromInt(9)
	 * or fromInt(-1) gives Brush.
	 */
	static public Tool fromInt(int value) {

		switch (value) {
		case TOOL_BRUSH:
			return Brush;
		case TOOL_ERASER:
			return Eraser;
		case TOOL_EYEDROPPER:
			return Eyedropper;
		case TOOL_FILL_COLOR:
			return Fill;
		case TOOL_ADD_NOISE:
			return Noise;
		case TOOL_UNDO_MANAGER:
			return UndoManager;
		default:
			return Brush;
		}
	}

}
