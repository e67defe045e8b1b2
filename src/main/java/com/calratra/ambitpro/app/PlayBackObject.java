/*
 * Holds one recorded point of an object's track: object id, angle and speed as strings, a map
 * position and a date-time string. The constructor fills every field, and setters let each one be
 * replaced later.
 */
package com.calratra.ambitpro.app;

import com.google.android.gms.maps.model.LatLng;

public class PlayBackObject {
    private int object_id;
    private String object_angle, object_speed, datetime;
    private LatLng latlong;

    /**
     * The arguments run id, angle, speed, position, date-time, an order that differs from the
     * field declarations.
     */
    public PlayBackObject(int object_id, String object_angle, String object_speed, LatLng latlong, String datetime) {
        this.object_id=object_id;
        this.object_angle=object_angle;
        this.object_speed=object_speed;
        this.latlong=latlong;
        this.datetime = datetime;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getObject_angle() {
        return object_angle;
    }

    public void setObject_angle(String object_angle) {
        this.object_angle = object_angle;
    }

    public String getObject_speed() {
        return object_speed;
    }

    public void setObject_speed(String object_speed) {
        this.object_speed = object_speed;
    }

    /**
     * Returns the stored LatLng itself; the Maps LatLng type cannot be changed after creation.
     */
    public LatLng getLatlong() {
        return latlong;
    }

    public void setLatlong(LatLng latlong) {
        this.latlong = latlong;
    }
}
