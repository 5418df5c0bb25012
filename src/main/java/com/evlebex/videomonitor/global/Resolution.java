package com.evlebex.videomonitor.global;

/**
 * A width and height in pixels, as UserSettings parses them from "WIDTHxHEIGHT" settings.
 */
public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
