/*
 * Holds one tracked object's data: name, numeric id, IMEI, location, update time, speed, ignition,
 * power, angle, status and status duration (all but the id as strings), plus an icon id and
 * bitmap, optional driver name and number, and a map position. Three constructors take argument
 * lists that each extend the previous one; any field a constructor does not take stays null until
 * its setter is called. Nothing is checked or converted; values are stored and returned as given.
 */
package com.calratra.ambitpro.app;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public class Objectv {
    private String object_name;
    private int object_id;
    private String object_imei;
    private String object_location;
    private String object_update_time;
    private String object_speed;
    private String object_ignition;
    private String object_power;
    private String object_angle;
    private String object_status;
    private String object_status_duration;
    private long iconId;
    /**
     * Held by reference, so the caller and this object share one Bitmap.
     */
    private Bitmap iconBitmap;
    /**
     * Null unless set by the two longer constructors or the setters.
     */
    private String object_driver_number,object_driver_name;
    /**
     * Null unless set by the longest constructor or setLatlong.
     */
    private LatLng latlong;

    /**
     * Leaves the driver fields and the position null; the status duration comes in as
     * status_duration.
     */
    public Objectv(String object_name, int object_id,String object_imei, String object_location, String object_update_time, String object_speed, String object_ignition, String object_power, String object_angle, String object_status, String status_duration, long iconId, Bitmap iconBitmap) {
        this.object_name = object_name;
        this.object_id =  object_id;
        this.object_imei = object_imei;
        this.object_location = object_location;
        this.object_update_time = object_update_time;
        this.object_speed = object_speed;
        this.object_ignition = object_ignition;
        this.object_power = object_power;
        this.object_angle = object_angle;
        this.object_status = object_status;
        this.object_status_duration = status_duration;
        this.iconId = iconId;
        this.iconBitmap = iconBitmap;
}
    /**
     * Driver name comes before driver number in the arguments, the reverse of the field
     * declaration, so swapped arguments would silently swap the two values.
     */
    public Objectv(String object_name, int object_id,String object_imei, String object_location, String object_update_time, String object_speed, String object_ignition, String object_power, String object_angle, String object_status, String status_duration, long iconId, Bitmap iconBitmap,String object_driver_name,String object_driver_number) {
        this.object_name = object_name;
        this.object_id =  object_id;
        this.object_imei = object_imei;
        this.object_location = object_location;
        this.object_update_time = object_update_time;
        this.object_speed = object_speed;
        this.object_ignition = object_ignition;
        this.object_power = object_power;
        this.object_angle = object_angle;
        this.object_status = object_status;
        this.object_status_duration = status_duration;
        this.iconId = iconId;
        this.iconBitmap = iconBitmap;
        this.object_driver_name=object_driver_name;
        this.object_driver_number=object_driver_number;
    }

    /**
     * Same as the previous constructor, plus the map position.
     */
    public Objectv(String object_name, int object_id,String object_imei, String object_location, String object_update_time, String object_speed, String object_ignition, String object_power, String object_angle, String object_status, String status_duration, long iconId, Bitmap iconBitmap,String object_driver_name,String object_driver_number,LatLng latlong) {
        this.object_name = object_name;
        this.object_id =  object_id;
        this.object_imei = object_imei;
        this.object_location = object_location;
        this.object_update_time = object_update_time;
        this.object_speed = object_speed;
        this.object_ignition = object_ignition;
        this.object_power = object_power;
        this.object_angle = object_angle;
        this.object_status = object_status;
        this.object_status_duration = status_duration;
        this.iconId = iconId;
        this.iconBitmap = iconBitmap;
        this.object_driver_name=object_driver_name;
        this.object_driver_number=object_driver_number;
        this.latlong=latlong;
    }

    /**
     * May return null for objects built by the two shorter constructors.
     */
    public LatLng getLatlong() {
        return latlong;
    }

    /**
     * Lets a position be added or replaced after construction.
     */
    public void setLatlong(LatLng latlong) {
        this.latlong = latlong;
    }

    public String getObject_driver_name() {
        return object_driver_name;
    }

    public void setObject_driver_name(String object_driver_name) {
        this.object_driver_name = object_driver_name;
    }

    public String getObject_driver_number() {
        return object_driver_number;
    }

    public void setObject_driver_number(String object_driver_number) {
        this.object_driver_number = object_driver_number;
    }

    /**
     * Returns the shared Bitmap itself, not a copy.
     */
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    /**
     * The id is the only numeric attribute besides iconId; speed, angle and power stay strings.
     */
    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getObject_imei() {
        return object_imei;
    }

    public void setObject_imei(String object_imei) {
        this.object_imei = object_imei;
    }

    /**
     * Status duration is free text, not a parsed time span.
     */
    public String getObject_status_duration() {
        return object_status_duration;
    }

    public void setObject_status_duration(String object_status_duration) {
        this.object_status_duration = object_status_duration;
    }

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }

    public String getObject_location() {
        return object_location;
    }

    public void setObject_location(String object_location) {
        this.object_location = object_location;
    }

    public String getObject_update_time() {
        return object_update_time;
    }

    public void setObject_update_time(String object_update_time) {
        this.object_update_time = object_update_time;
    }

    public String getObject_speed() {
        return object_speed;
    }

    public void setObject_speed(String object_speed) {
        this.object_speed = object_speed;
    }

    public String getObject_ignition() {
        return object_ignition;
    }

    public void setObject_ignition(String object_ignition) {
        this.object_ignition = object_ignition;
    }

    public String getObject_power() {
        return object_power;
    }

    public void setObject_power(String object_power) {
        this.object_power = object_power;
    }

    public String getObject_angle() {
        return object_angle;
    }

    public void setObject_angle(String object_angle) {
        this.object_angle = object_angle;
    }

    public String getObject_status() {
        return object_status;
    }

    public void setObject_status(String object_status) {
        this.object_status = object_status;
    }

    /**
     * A long, not a resource int, as set by the caller.
     */
    public long getIconId() {
        return iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }
}
