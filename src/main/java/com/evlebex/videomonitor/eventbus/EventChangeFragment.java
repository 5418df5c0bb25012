package com.evlebex.videomonitor.eventbus;

/**
 * Asks the home screen to show another of its screens; built by EventPoster.postFragmentChange.
 */
public class EventChangeFragment {

    /**
     * The screens the home screen opens.
     */
    public enum FragmentIndex {
        VIDEO_RECORDER,
        AUDIO_RECORDER,
        FILE_BROWSER,
        GPS_TRACK,
        SETTING
    }

    private final FragmentIndex index;

    public EventChangeFragment(FragmentIndex index) {
        this.index = index;
    }

    public FragmentIndex getIndex() {
        return index;
    }
}
