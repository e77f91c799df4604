/*
 * Each method reports one kind of change. The tool and colour callbacks carry both the old and the
 * new value.
 */
package com.evnenex.skinsupportlib;

/**
 * What DrawView tells its editor screen.
 */
public interface SkinEditorListener {
    void didUpdateDrawing();

    void didChangeZoom(boolean isZoomedIn, float percent);

    void didChangeTool(Tool oldTool, Tool newTool);

    void didChangeHistory(boolean canUndo, boolean canRedo);

    void didChangeColor(int oldColor, int newColor, Tool selectedTool);

    void didMakeChanges();
}
