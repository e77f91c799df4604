package com.evnenex.skinsupportlib;

/**
 * One entry of DrawView's undo and redo history. Type 0 is one cell and the colour it had before;
 * types 1 (fill) and 2 (noise) keep a copy of the whole matrix.
 */
public class PaintOperation {
    private int type;
    private int x;
    private int y;
    private int previousColor;
    private int[][] snapshot;

    public PaintOperation(int x, int y, int previousColor) {
        this.type = 0;
        this.x = x;
        this.y = y;
        this.previousColor = previousColor;
    }

    public PaintOperation(int type, int[][] matrix) {
        this.type = type;
        this.snapshot = new int[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            this.snapshot[i] = matrix[i].clone();
        }
    }

    public int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPreviousColor() {
        return previousColor;
    }

    public int[][] getSnapshot() {
        return snapshot;
    }
}
