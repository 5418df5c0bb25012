/*
 * Plain mutable holder for one location fix tied to a file path: latitude, longitude, accuracy,
 * speed, a duration and a date. Each field has a getter and a setter, and there is one all-fields
 * constructor and one empty constructor.
 */
package com.evlebex.videomonitor.database.entities.mediafile;

import java.util.Date;

// 位置信息
public class MediaFileLocation {
    /**
     * Boxed Long, so it can be null; the empty constructor leaves it null.
     */
    private Long id;

    private String path; // 文件路径

    private double latitude; // 纬度

    private double longitude; // 经度

    private float accuracy; // 精度

    private float speed; // 速度

    private long duration; // 持续时间

    private Date date; // 日期

    /**
     * Arguments follow field order. No range checks are made, so latitude and longitude accept any
     * double.
     */
    public MediaFileLocation(Long id, String path, double latitude, double longitude, float accuracy, float speed, long duration, Date date) {
        this.id = id;
        this.path = path;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.duration = duration;
        this.date = date;
    }

    /**
     * Leaves id, path and date null and the numbers at zero, so a fix at latitude 0 and longitude
     * 0 looks the same as an unset one.
     */
    public MediaFileLocation() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
