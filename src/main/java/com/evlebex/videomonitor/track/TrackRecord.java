/*
 * Holds one recorded track: the list of location fixes, its start and end fixes, and text fields
 * for distance, duration, label and remark, plus an int status that defaults to 0. Callers set
 * every value; the class computes nothing from the locations, and toString summarises the fix
 * count with the distance and duration.
 */
package com.evlebex.videomonitor.track;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

public class TrackRecord {
    /**
     * Starts as an empty list so that addLocation works on a new record. setLocations replaces it,
     * and a null list there makes addLocation and toString throw NullPointerException.
     */
    private List<AMapLocation> locations = new ArrayList<AMapLocation>();
    private AMapLocation startLocation;
    private AMapLocation endLocation;
    private String distance;
    private String duration;
    private String label;
    private String remark;

    private int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TrackRecord() {

    }

    public AMapLocation getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(AMapLocation startLocation) {
        this.startLocation = startLocation;
    }

    public AMapLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(AMapLocation endLocation) {
        this.endLocation = endLocation;
    }

    public List<AMapLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<AMapLocation> locations) {
        this.locations = locations;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void addLocation(AMapLocation location) {
        this.locations.add(location);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Units are appended here as text. For example, 3 fixes with distance "120" and duration
        // "60" give "recordSize:3, distance:120m, duration:60s", and unset values print as null.
        builder.append("recordSize:" + (this.getLocations().size()) + ", ");
        builder.append("distance:" + this.getDistance() + "m, ");
        builder.append("duration:" + this.getDuration() + "s");
        return builder.toString();
    }
}
