/*
 * Drives audio recording end to end under Robolectric, with a shadowed microphone that hands out a
 * fixed 16-bit signal and a disk that reports free space. The first test goes from the home screen
 * through the recorder screen's button and runs the services the click starts. It then checks the
 * floating overlay icons and the running timer, and finally the saved WAV's format, its exact
 * bytes and the row written for it. The second test starts the service directly and checks which
 * bus events end it. Saved rows are read from the app's database only after
 * FreshProcess.awaitSaves returns.
 */
package com.evlebex.videomonitor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.ActivityAudioRecorder;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.AppEvents;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xiaofei.library.hermeseventbus.HermesEventBus;

/** Audio recording: the home screen's audio button, ActivityAudioRecorder and this service. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderServiceTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /** 0.1 s of a known signal, fed to the microphone 441 samples each 10 ms, then silence. */
    private final byte[] samples = new byte[4410 * 2];
    /**
     * Byte offset into samples of the next byte to hand out; volatile because the microphone's
     * reads run on another thread while the test thread polls it to learn when the whole signal is
     * consumed.
     */
    private volatile int fed;

    /**
     * ShadowAudioRecord holds the source statically, so it is cleared after every test to keep it
     * from reaching the next one.
     */
    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Known samples for the microphone, and room on the disk (the host's StatFs reports none). */
    @Before
    public void plugMicrophone() {
        // 1 << 20 = 1,048,576 blocks for each of the total, free and available counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ByteBuffer signal = ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN);
        // Fills 4410 little-endian shorts with i * 97 - 30000; the short cast keeps the low 16
        // bits, so the ramp wraps: i = 0 gives -30000, and i = 649 gives 32953, which wraps to
        // -32583.
        for (int i = 0; i < samples.length / 2; i++)
            signal.putShort((short) (i * 97 - 30000));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Spacing reads 10 ms apart paces the signal like a live microphone: ten reads
                    // of 882 bytes use up the 8820-byte signal in about 100 ms.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted read copies nothing, returns 0 and leaves fed unchanged.
                    return 0;
                }
                // At most 882 bytes (441 samples) per read, fewer if the caller asks for less, and
                // 0 once fed reaches 8820, so nothing past the signal is handed out and the saved
                // WAV can hold exactly these bytes.
                int n = Math.min(Math.min(size, 882), samples.length - fed);
                System.arraycopy(samples, fed, data, offset, n);
                fed += n;
                return n;
            }
        });
    }

    /** Runs the service the app last started, as the system would. */
    private static ServiceController<?> runStartedService() throws Exception {
        // Pops the oldest intent a service was started with, so two calls in a row yield services
        // in the order the app started them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<?> service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent);
        // create() then startCommand(flags 0, startId 1) runs the service the way the system runs
        // one started with startService.
        return service.create().startCommand(0, 1);
    }

    @Test
    public void homeAudioButtonRecordsTheMicrophoneToAWavAndItsRow() throws Exception {
        // The overlay permission is what lets the click also start the floating icon service,
        // which the second pop below expects.
        ShadowSettings.setCanDrawOverlays(true);
        Activity home = LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.app_name));
        Activity screen = LaunchApp.tap(home, R.id.a2m_audio_recorder);
        TextView time = screen.findViewById(R.id.frg_audio_record_tv);

        screen.findViewById(R.id.frg_audio_record_record).performClick();
        // Runs main-looper work the click posted, up to 800 ms ahead, before the started services
        // are read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // The recorder is started first and the floating icon service second, so the two pops come
        // in that order.
        ServiceController<?> recorder = runStartedService();
        ServiceController<?> floating = runStartedService();
        View status = screen.findViewById(R.id.top_nvg_bar2_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        WindowManager wm = (WindowManager) floating.get().getSystemService(Context.WINDOW_SERVICE);
        List<Integer> overlays = new ArrayList<>();
        // Collects, from each application-overlay window, the resource id of the drawable on its
        // first child ImageView; the expected list fixes both the icons and the order their
        // windows were added.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                overlays.add(shadowOf(((ImageView) ((ViewGroup) window).getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(R.drawable.fragment_audio_recorder_center_img2, R.drawable.avr_record_delete), overlays);
        // Real-time wait of up to 1000 × 10 ms = 10 s until the recorder has read the whole
        // 8820-byte signal.
        for (int wait = 0; fed < samples.length && wait < 1000; wait++)
            Thread.sleep(10);
        // (the screen's endless animation moves the host's clock on by frames, so no exact time)
        String before = time.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A plain string comparison works because the timer text is fixed-width digits, as the
        // reset value 00:00:00 shows.
        assertTrue(time.getText().toString().compareTo(before) > 0);

        // The shadow ActivityManager lists no running services unless told; listing
        // AudioRecorderService lets a running-service check on the second click find the recorder.
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(screen, AudioRecorderService.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        screen.findViewById(R.id.frg_audio_record_record).performClick();
        // destroy() runs the service's onDestroy by hand, and the main looper is then idled so
        // work it posts runs before the save is awaited.
        recorder.destroy();
        ShadowLooper.idleMainLooper();

        FreshProcess.awaitSaves();
        List<MediaFile> rows = MyApplication.getInstance().getDaoSession().getTABMediaFileDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(MediaFileType.AUDIO, rows.get(0).getType());
        File wav = new File(rows.get(0).getAbsolutePath());
        AudioInputStream in = AudioSystem.getAudioInputStream(wav);
        AudioFormat format = in.getFormat();
        assertEquals(44100f, format.getSampleRate(), 0f);
        assertEquals(1, format.getChannels());
        assertEquals(16, format.getSampleSizeInBits());
        // 4410 frames of 2 bytes each at 44100 Hz mono is 0.1 s, and every byte equals the fed
        // signal, with no silence added after it.
        assertEquals(samples.length / 2, in.getFrameLength());
        assertArrayEquals(samples, in.readAllBytes());
        // After stopping, the floating icon service has ended itself, the timer is back at zero
        // and the status bar indicator is hidden.
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(View.GONE, status.getVisibility());
    }

    /**
     * From outside, the video recorder's SwitchEvent(true) and the ExitEvent of the audio screen
     * opening end a recording, save it and stop the service; the SwitchEvent(false) that the audio
     * screen posts before it starts the service does not. Without the overlay permission there is
     * no floating icon (it could not be shown).
     */
    @Test
    public void videoStartAndAudioScreenEndAndSaveARecording() throws Exception {
        ServiceController<AudioRecorderService> first = Robolectric.buildService(AudioRecorderService.class).create().startCommand(0, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Each post is followed by idling the main looper, so main-thread work the event leads to
        // runs before the checks.
        HermesEventBus.getDefault().post(new AppEvents.SwitchEvent(false));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(first.get()).isStoppedBySelf());
        assertEquals(0, rows());
        HermesEventBus.getDefault().post(new AppEvents.SwitchEvent(true));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        assertEquals(1, rows());
        first.destroy();

        ServiceController<AudioRecorderService> second = Robolectric.buildService(AudioRecorderService.class).create().startCommand(0, 1);
        // setup() takes the audio screen through create, start, postCreate and resume.
        Robolectric.buildActivity(ActivityAudioRecorder.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        // Rows accumulate in the same database across both halves of the test, so the second save
        // makes the count 2.
        assertEquals(2, rows());
    }

    /**
     * Counts rows only after awaitSaves returns, so the count includes every save already
     * requested.
     */
    private static int rows() {
        FreshProcess.awaitSaves();
        return MyApplication.getInstance().getDaoSession().getTABMediaFileDao().loadAll().size();
    }
}
