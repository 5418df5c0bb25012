/*
 * Drives VideoEncoder with no surface, so the output holds only the audio track. It checks that
 * the file is exactly the PCM passed between start() and stop(), and it records the status
 * callbacks the encoder reports.
 */
package com.evlebex.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evlebex.FreshProcess;
import com.evlebex.encoder.listener.FrameCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio path into the mp4 (the host's codec hands the PCM on unchanged, in buffers of 512
 * bytes; without an EGL context the file has no video track).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Test
    public void audioFromStartToStopIsWrittenWholeInPiecesOfTheCodecsBuffers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The test never creates new-folder, so the encoder must make the parent folder for the
        // file to be read back.
        File mp4 = new File(context.getCacheDir(), "new-folder/a.mp4");
        final List<Integer> statuses = new ArrayList<>();
        VideoEncoder encoder = new VideoEncoder(context, -1);
        encoder.setFrameCallback(new FrameCallback() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }
        });
        encoder.prepare(null, mp4.getPath(), 1280, 720, 30, 2 * 1024 * 1024, 44100, 2, null);
        byte[] pcm = new byte[5000];
        // Each byte is its index wrapped to a byte (0…127, then -128…), so any dropped, repeated
        // or reordered 512-byte buffer breaks the comparison.
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }

        // Audio sent before start() must not reach the file.
        encoder.encodeAudio(new byte[100], 100);
        encoder.start();
        // Neither 3000 nor 2000 is a multiple of 512 (3000 = 5×512 + 440), so the encoder has to
        // carry partial buffers across calls to get all 5000 bytes out whole.
        encoder.encodeAudio(pcm, 3000);
        encoder.encodeAudio(Arrays.copyOfRange(pcm, 3000, 5000), 2000);
        encoder.stop();
        // Audio sent after stop() must not reach the file either.
        encoder.encodeAudio(pcm, 100);

        assertArrayEquals(pcm, Files.readAllBytes(mp4.toPath()));
        // Exactly two status reports: 1 from start() and then 0 from stop().
        assertEquals(Arrays.asList(1, 0), statuses);
    }
}
