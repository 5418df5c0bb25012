/*
 * Makes one second of H.264 video and AAC audio with ffmpeg and splits them into units an encoder
 * callback would hand on. The video becomes Annex-B access units, with SPS and PPS kept apart, and
 * the audio becomes raw AAC frames taken out of ADTS. It then picks a free local port and starts
 * ffmpeg listening there, copying whatever is published into out.mkv. feed replays the units in
 * real time, publishThrough wraps feed between a push screen's two taps, and probe waits for the
 * server to exit before reading the recording with ffprobe.
 */
package com.evlebex.push;

import android.app.Activity;

import com.evlebex.DemoMenusTest;
import com.evlebex.R;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/** A second of H.264 and AAC made by ffmpeg, and ffmpeg at url (here) as the server recording it. */
public class LocalStream {
    /**
     * Each frame is one access unit ending with its slice; keys runs in parallel and marks the IDR
     * frames.
     */
    public final List<byte[]> frames = new ArrayList<byte[]>(), aac = new ArrayList<byte[]>();
    public final List<Boolean> keys = new ArrayList<Boolean>();
    /**
     * SPS and PPS are kept with their start code, ready to hand over before each keyframe.
     */
    public byte[] sps, pps;
    public final String url;
    private final File recording;
    private final Process server;

    public LocalStream(File dir, String scheme) throws Exception {
        File v = new File(dir, "v.h264"), a = new File(dir, "a.aac");
        // 320x240 at 30 fps, a keyframe every 15 frames and no B-frames, so the frames come in
        // display order, which feed's timing by index relies on; the AAC is stereo at 44100 Hz.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=1", "-f",
                "lavfi", "-i", "sine=sample_rate=44100:duration=1", "-map", "0:v", "-c:v", "libx264", "-g", "15",
                "-bf", "0", v.getPath(), "-map", "1:a", "-c:a", "aac", "-ac", "2", a.getPath());
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        for (byte[] nalu : Pusher.splitNalus(Files.readAllBytes(v.toPath()))) {
            // Each NAL unit gets the 4-byte start code 00 00 00 01; the first three bytes are
            // already zero in a new array.
            byte[] annexB = new byte[nalu.length + 4];
            annexB[3] = 1;
            System.arraycopy(nalu, 0, annexB, 4, nalu.length);
            // The NAL type is the low 5 bits of the first byte: 7 is SPS, 8 is PPS, 5 is an IDR
            // slice and 1 is another slice. Other types build up in unit until the next slice.
            int type = nalu[0] & 0x1F;
            if (type == 7) sps = annexB;
            else if (type == 8) pps = annexB;
            else unit.write(annexB);
            // A slice closes the access unit, so each frame is assumed to be a single slice.
            if (type == 1 || type == 5) {
                frames.add(unit.toByteArray());
                keys.add(type == 5);
                unit.reset();
            }
        }
        byte[] adts = Files.readAllBytes(a.toPath());
        for (int p = 0, length; p < adts.length; p += length) {
            // The ADTS frame length is 13 bits: the low 2 bits of byte 3, all of byte 4 and the
            // top 3 bits of byte 5. For example, 0, 0x20 and 0x60 give 256 + 3 = 259. That length
            // includes the 7-byte header, so the payload runs from p+7 to p+length.
            length = (adts[p + 3] & 3) << 11 | (adts[p + 4] & 0xFF) << 3 | (adts[p + 5] & 0xFF) >> 5;
            aac.add(Arrays.copyOfRange(adts, p + 7, p + length));
        }
        // Binding port 0 gets a free port, which is closed again before ffmpeg binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            url = scheme + "://127.0.0.1:" + free.getLocalPort() + "/myapp/mystream";
        }
        recording = new File(dir, "out.mkv");
        // RTSP listens through -rtsp_flags listen and RTMP through -listen 1; -c copy stores the
        // streams as received.
        server = new ProcessBuilder("ffmpeg", "-v", "fatal", "-y", scheme.equals("rtsp") ? "-rtsp_flags" : "-listen",
                scheme.equals("rtsp") ? "listen" : "1", "-i", url, "-c", "copy", recording.getPath()).start();
        // In /proc/net/tcp a listening socket shows its port as 4 uppercase hex digits, a zero
        // remote address and state 0A. Port 8554, for example, appears as ":216A 00000000:0000 0A
        // ".
        String port = String.format(":%04X 00000000:0000 0A ", Integer.parseInt(url.split("[:/]+")[2]));
        // Polls for up to 100 × 100 ms, that is 10 s.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(new File("/proc/net/tcp").toPath())).contains(port); i++) {
            Thread.sleep(100); // until the port listens
        }
    }

    /** Hands the stream on in real time as MediaEncoder's drain threads do. */
    public void feed(MediaEncoder.EncoderCallback callback) throws InterruptedException {
        long start = System.nanoTime();
        callback.onData(new byte[]{0x12, 0x10}); // the AAC config: LC, 44100 Hz, stereo
        for (int v = 0, a = 0; v < frames.size() || a < aac.size(); ) {
            // Frame v is due at v/30 s; an exhausted stream gets Long.MAX_VALUE so the other one
            // drives the loop.
            long videoUs = v < frames.size() ? v * 1000000L / 30 : Long.MAX_VALUE;
            // Each AAC frame holds 1024 samples at 44100 Hz, so frame a is due at a × 1024 / 44100
            // s; a = 1 gives 23219 µs.
            long audioUs = a < aac.size() ? a * 1024000000L / 44100 : Long.MAX_VALUE;
            // Sleeps until the earlier of the two due times, counted from start in milliseconds;
            // when behind, the wait is clamped to 0.
            Thread.sleep(Math.max(0, (Math.min(videoUs, audioUs) - (System.nanoTime() - start) / 1000) / 1000));
            // When a video frame and an audio frame are due at the same time, the video frame goes
            // first.
            if (videoUs <= audioUs) {
                // SPS and PPS go before every keyframe, so the server can start decoding from it.
                if (keys.get(v)) callback.onConfig(sps, pps);
                callback.onFrame(frames.get(v), keys.get(v++));
            } else {
                callback.onData(aac.get(a++));
            }
        }
    }

    /** A push screen's two taps, its setting (key) at url; between them its StreamEncoder's callback gets the stream. */
    public String publishThrough(Activity screen, String key) throws Exception {
        UserSettings.setStringPref(screen, PreferenceKeys.USER_SETTING_KEY, key, url);
        DemoMenusTest.press(screen, R.string.demo_push_toggle);
        // The first tap makes the screen's streamEncoder on another thread, so both the encoder
        // and its callback are awaited before feeding.
        feed(LocalStream.<MediaEncoder.EncoderCallback>await(await(screen, "streamEncoder"), "callback"));
        DemoMenusTest.press(screen, R.string.demo_push_toggle);
        return probe();
    }

    /** The recording's streams ("codec,type" a line), then its length. */
    public String probe() throws Exception {
        // Waits for ffmpeg to exit first, so the recording is complete when it is probed.
        ended();
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type:format=duration",
                "-of", "csv=p=0", recording.getPath());
    }

    /** Whether the server ended (as it does when its publisher goes). */
    public boolean ended() throws InterruptedException {
        // True only if the server process exits within 15 s.
        return server.waitFor(15, TimeUnit.SECONDS);
    }

    /** The value of the field once another thread has set it. */
    public static <T> T await(Object owner, String field) throws InterruptedException {
        // Polls for up to 10 s; the result is still null if the field was never set.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(owner, field) == null; i++) Thread.sleep(100);
        return ReflectionHelpers.getField(owner, field);
    }

    public static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The delimiter \A makes the whole output one token. The output, with stderr merged in, is
        // read before waitFor, so a full pipe cannot stall the process; no output gives "".
        Scanner output = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String text = output.hasNext() ? output.next().trim() : "";
        p.waitFor();
        return text;
    }
}
