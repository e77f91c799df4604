package com.evnenex.skinsupportlib;

public interface IBodyPart {
    /**
     * Adds the part's faces; BodyPart's constructors call it.
     */
    void setupCoords();
}
