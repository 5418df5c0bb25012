/*
 * Groups five public string constants, in video and audio record, video and audio guard, and
 * floating sets, so callers share one spelling of each.
 */
package com.evlebex.videomonitor.services;

public class ProcessNames {
    public static final String VIDEO_RECORD_PROCESS = "video_record_process";
    public static final String AUDIO_RECORD_PROCESS = "audio_record_process";

    public static final String VIDEO_GUARD_PROCESS = "video_guard_process";
    public static final String AUDIO_GUARD_PROCESS = "audio_guard_process";

    public static final String FLOATING_PROCESS    = "floating_process";
}
