package com.calratra.ambitpro.app;

/**
 * One vehicle of the picker dialog: id and name.
 */
public class VehiclePickerItem {
    private String id;
    private String name;

    public VehiclePickerItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
