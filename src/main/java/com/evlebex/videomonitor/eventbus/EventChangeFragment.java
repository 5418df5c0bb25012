package com.evlebex.videomonitor.eventbus;

/**
 * Asks the home screen to show another of its screens; built by EventPoster.postFragmentChange.
 * No code calls postFragmentChange or subscribes to this event, so it keeps no index.
 */
public class EventChangeFragment {

    /**
     * The screens the home screen opens; no caller names one.
     */
    public enum FragmentIndex {
    }

    public EventChangeFragment(FragmentIndex index) {
    }
}
