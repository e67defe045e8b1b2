/*
 * Plain value holder for one distance-report entry whose fields are all Strings: a serial number,
 * start and end date, start and end location, and distance. The six-argument constructor fills
 * every field, the five-argument one leaves the serial number null, and the empty one leaves
 * everything null for the setters to fill.
 */
package com.calratra.ambitpro.app;

public class DistanceReportObject {
    private String object_serial_number;
    private String object_start_date;
    private String object_end_date;
    private String object_start_location;
    private String object_end_location;
    /**
     * Held as text without units; DistanceReportAdapter appends " km" when showing it.
     */
    private String object_distance;

    /**
     * Every field stays null until a setter is called, and the adapter shows such a null field as
     * empty text.
     */
    public DistanceReportObject() {
    }

    public DistanceReportObject(String object_serial_number, String object_start_date, String object_end_date, String object_start_location, String object_end_location, String object_distance) {
        this.object_serial_number = object_serial_number;
        this.object_start_date = object_start_date;
        this.object_end_date = object_end_date;
        this.object_start_location = object_start_location;
        this.object_end_location = object_end_location;
        this.object_distance = object_distance;
    }

    /**
     * Same as the six-argument form minus the serial number, so getObject_serial_number returns
     * null for objects built this way.
     */
    public DistanceReportObject(String object_start_date, String object_end_date, String object_start_location, String object_end_location, String object_distance) {
        this.object_start_date = object_start_date;
        this.object_end_date = object_end_date;
        this.object_start_location = object_start_location;
        this.object_end_location = object_end_location;

        this.object_distance = object_distance;
    }

    /**
     * Null unless the six-argument constructor or the setter supplied a value.
     */
    public String getObject_serial_number() {
        return object_serial_number;
    }

    public void setObject_serial_number(String object_serial_number) {
        this.object_serial_number = object_serial_number;
    }

    public String getObject_start_date() {
        return object_start_date;
    }

    public void setObject_start_date(String object_start_date) {
        this.object_start_date = object_start_date;
    }

    public String getObject_end_date() {
        return object_end_date;
    }

    public void setObject_end_date(String object_end_date) {
        this.object_end_date = object_end_date;
    }

    public String getObject_start_location() {
        return object_start_location;
    }

    public void setObject_start_location(String object_start_location) {
        this.object_start_location = object_start_location;
    }

    public String getObject_end_location() {
        return object_end_location;
    }

    public void setObject_end_location(String object_end_location) {
        this.object_end_location = object_end_location;
    }

    public String getObject_distance() {
        return object_distance;
    }

    public void setObject_distance(String object_distance) {
        this.object_distance = object_distance;
    }

}
