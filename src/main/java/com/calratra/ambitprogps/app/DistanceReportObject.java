/*
 * Holds one distance-report row as display text: start and end date, start and end location,
 * distance, and a serial number. DistanceReportAdapter reads every field except the serial number.
 */
package com.calratra.ambitprogps.app;

public class DistanceReportObject {
    /**
     * Every field is a String; distance carries no unit, because DistanceReportAdapter adds " km"
     * when showing it.
     */
    private String object_serial_number,object_start_date,object_end_date,object_start_location,object_end_location,object_distance;

    /**
     * Leaves every field null so the setters can fill them.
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
     * Same as the six-argument constructor without a serial number, which stays null.
     */
    public DistanceReportObject(String object_start_date, String object_end_date, String object_start_location, String object_end_location, String object_distance) {
        this.object_start_date = object_start_date;
        this.object_end_date = object_end_date;
        this.object_start_location = object_start_location;
        this.object_end_location = object_end_location;
        this.object_distance = object_distance;
    }

    /**
     * Null unless set by the six-argument constructor or setObject_serial_number.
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
