/*
 * Holds the four strings that StoppageReportAdapter writes into a stoppage row. There are no
 * setters, so each value stays as passed to the constructor for the object's lifetime.
 */
package com.calratra.ambitpro.app;

/**
 * One stoppage report row held as plain strings: start, end, location and duration.
 */
public class StoppageReportObject {
    private String start_date;
    private String end_date;
    private String location;
    private String duration;

    public StoppageReportObject(String start_date, String end_date, String location, String duration, String lat, String lon) {
        this.start_date = start_date;
        this.end_date = end_date;
        this.location = location;
        this.duration = duration;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getLocation() {
        return location;
    }

    public String getDuration() {
        return duration;
    }
}
