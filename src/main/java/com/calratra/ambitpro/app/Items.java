/*
 * A value with no setters, handed to DrawerListAdapter, which reads only the title and the icon
 * resource id set here.
 */
package com.calratra.ambitpro.app;

/**
 * One drawer entry: title, subtitle and icon resource.
 */
public class Items {
    private String title;
    private String subtitle;
    private int icon;

    public Items(String title, String subtitle, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
