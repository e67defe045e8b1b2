/*
 * Carries one alert between the push service, the database handler and the alert list as eight
 * string fields. The push service uses the empty constructor and fills the fields one by one
 * through the setters, leaving id unset. The full constructor takes every column at once, and the
 * tests pass null for id when they store a new row.
 */
package com.calratra.ambitpro.app;

/**
 * One received alert, a row of the notification table; every field is kept as text.
 */
public class Notification {
    private String id;
    private String veh_id;
    private String veh_name;
    private String lat;
    private String lng;
    private String type;
    private String descc;
    private String datetime;

    /**
     * Leaves every field null until it is set. MyFirebaseMessagingService fills every field except
     * id, so id stays null unless some caller assigns it.
     */
    public Notification() {
    }

    public Notification(String id, String veh_id, String veh_name, String lat, String lng, String type, String descc, String datetime) {
        this.id = id;
        this.veh_id = veh_id;
        this.veh_name = veh_name;
        this.lat = lat;
        this.lng = lng;
        this.type = type;
        this.descc = descc;
        this.datetime = datetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVeh_id() {
        return veh_id;
    }

    public void setVeh_id(String veh_id) {
        this.veh_id = veh_id;
    }

    public String getVeh_name() {
        return veh_name;
    }

    public void setVeh_name(String veh_name) {
        this.veh_name = veh_name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescc() {
        return descc;
    }

    public void setDescc(String descc) {
        this.descc = descc;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
