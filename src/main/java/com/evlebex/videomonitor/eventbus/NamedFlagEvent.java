/*
 * Pairs a name string with a boolean flag; both are stored as given and cannot change afterward.
 */
package com.evlebex.videomonitor.eventbus;

public class NamedFlagEvent {
    private String name;
    private boolean flag;

    public NamedFlagEvent(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }
}
