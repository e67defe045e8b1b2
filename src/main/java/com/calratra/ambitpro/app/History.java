/*
 * Holds one trip history row as seven strings. They are set once in the constructor and only read
 * afterwards. No field is parsed or checked, so duration, distance and maximum speed keep whatever
 * text the caller passed.
 */
package com.calratra.ambitpro.app;

/**
 * One trip history row. date holds the start and end time joined by '#', e.g. "10:00#11:30".
 */
public class History {
    private String date;
    private String start_location;
    private String end_location;
    private String status;
    private String duration;
    private String distance;
    private String max_speed;

    public History(String date, String start_location, String end_location, String status, String duration, String distance, String max_speed) {
        this.date = date;
        this.start_location = start_location;
        this.end_location = end_location;
        this.status = status;
        this.duration = duration;
        this.distance = distance;
        this.max_speed = max_speed;
    }

    /**
     * Returned unsplit. A caller that splits on '#' gets the start time at index 0 and the end
     * time at index 1.
     */
    public String getDate() {
        return date;
    }

    public String getStart_location() {
        return start_location;
    }

    public String getEnd_location() {
        return end_location;
    }

    public String getStatus() {
        return status;
    }

    public String getDuration() {
        return duration;
    }

    public String getDistance() {
        return distance;
    }

    public String getMax_speed() {
        return max_speed;
    }
}
