/*
 * Holds one distance-report entry as text: a date, a distance and an optional serial number.
 */
package com.calratra.ambitprogps.app;

public class DistanceReportObject_old {
    private String object_serial_number,object_date,object_distance;

    /**
     * All three fields start null.
     */
    public DistanceReportObject_old() {
    }

    public DistanceReportObject_old(String object_serial_number, String object_date, String object_distance) {
        this.object_serial_number = object_serial_number;
        this.object_date = object_date;
        this.object_distance = object_distance;
    }


    /**
     * Leaves the serial number null; setObject_serial_number can add it later.
     */
    public DistanceReportObject_old(String object_date, String object_distance) {
        this.object_date = object_date;
        this.object_distance = object_distance;
    }

    public String getObject_serial_number() {
        return object_serial_number;
    }

    public void setObject_serial_number(String object_serial_number) {
        this.object_serial_number = object_serial_number;
    }

    public String getObject_date() {
        return object_date;
    }

    public void setObject_date(String object_date) {
        this.object_date = object_date;
    }

    public String getObject_distance() {
        return object_distance;
    }

    public void setObject_distance(String object_distance) {
        this.object_distance = object_distance;
    }
}
