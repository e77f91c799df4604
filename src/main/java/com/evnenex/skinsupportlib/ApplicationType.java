/*
 * Maps the three application kinds to integer codes and back. Any integer other than 0 or 1
 * becomes UnknownApplication, whose code is -1.
 */
package com.evnenex.skinsupportlib;

public enum ApplicationType {
    SkinStudio,
    PapercraftStudio,
    UnknownApplication;

    public int toInt() {
        if (this == SkinStudio)
            return 0;
        else if (this == PapercraftStudio)
            return 1;
        else return -1;
    }

    public static ApplicationType applicationTypeFromInt(int _int) {
        if (_int == 0)
            return SkinStudio;
        else if (_int == 1)
            return PapercraftStudio;
        else return UnknownApplication;
    }
}
