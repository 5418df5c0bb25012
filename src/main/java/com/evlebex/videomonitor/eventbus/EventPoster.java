package com.evlebex.videomonitor.eventbus;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Each method builds a fresh event and hands it to post on the default HermesEventBus instance.
 */
public class EventPoster {
    public static void postFragmentChange(EventChangeFragment.FragmentIndex index) {
        HermesEventBus.getDefault().post(new EventChangeFragment(index));
    }

    public static void postFlag(boolean flag) {
        HermesEventBus.getDefault().post(new ToggleEvent(flag));
    }

    public static void postResolution(int width, int height) {
        HermesEventBus.getDefault().post(new AppEvents.ResolutionEvent(width, height));
    }
}
