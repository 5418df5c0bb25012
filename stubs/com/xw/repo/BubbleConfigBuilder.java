// STAND-IN for com.xw.repo.BubbleConfigBuilder (BubbleSeekBar library, not served here): sets the
// range of a BubbleSeekBar. Only what the app calls.
package com.xw.repo;

public class BubbleConfigBuilder {

    private final BubbleSeekBar seekBar;
    private float min;
    private float max;

    BubbleConfigBuilder(BubbleSeekBar seekBar, float min, float max) {
        this.seekBar = seekBar;
        this.min = min;
        this.max = max;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    /** Applies the range to the seek bar. */
    public void build() {
        seekBar.setRange(min, max);
    }
}
