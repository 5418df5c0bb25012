/*
 * Carries one boolean; EventPoster.postFlag builds one and posts it on HermesEventBus.
 */
package com.evlebex.videomonitor.eventbus;

public class ToggleEvent {
    private boolean flag;

    public ToggleEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
