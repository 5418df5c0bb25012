/*
 * Carries a boolean flag and an optional float. The one-argument constructor leaves value at 0.0f,
 * so a zero value cannot be told apart from no value.
 */
package com.evlebex.videomonitor.eventbus;

public class FloatFlagEvent {
    private boolean flag;

    private float value;

    public FloatFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public FloatFlagEvent(boolean flag, float value) {
        this.flag = flag;
        this.value = value;
    }

    public boolean isFlag() {
        return flag;
    }

    public float getValue() {
        return value;
    }
}
