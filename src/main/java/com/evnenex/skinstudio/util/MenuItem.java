/*
 * Holds a row's title, icon resource and integer type, all fixed at construction, plus an update
 * flag that starts false and is the only mutable field.
 */
package com.evnenex.skinstudio.util;

/**
 * One row of the main menu.
 */
public class MenuItem {
    private String title;
    private int icon;
    private int type;
    /**
     * MenuAdapter reads this flag to append the update note to the title.
     */
    private boolean isUpdateAvailable;

    public MenuItem(String title, int icon, int type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean getIsUpdateAvailable() {
        return isUpdateAvailable;
    }

    public void setIsUpdateAvailable(boolean isUpdateAvailable) {
        this.isUpdateAvailable = isUpdateAvailable;
    }
}
