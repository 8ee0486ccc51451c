package com.bratalor.model;

/**
 * One row of the side menu: its title, its icon and the item ID that displayView switches on.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private int id;

    public NavDrawerItem(String title, int icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getID() {
        return id;
    }
}
