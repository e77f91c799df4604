package com.evnenex.skinsupportlib;

/**
 * One rectangular face of a body part: its type and where it lies on the skin texture.
 */
public class Face {
    FaceType type;
    int x;
    int y;
    int w;
    int h;

    public Face(FaceType type, int x, int y, int w, int h) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public FaceType getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
