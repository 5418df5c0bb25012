/*
 * Tests for the players of the streaming demo menu, which is reached through its launcher label.
 * For the ffmpeg player, files are made with ffmpeg, their lengths are read with ffprobe and given
 * to Robolectric's MediaPlayer, and each button press is followed by 1.1 s of main-looper time
 * before the shown time is read. For the RTSP and RTMP players, a URL is saved in the user
 * settings, a one-minute media info is registered, and play is tapped. The screen's private
 * mediaPlayer field is then read by reflection to check that it reaches STARTED, and END once
 * released.
 */
package com.evlebex.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.DemoMenusTest;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.push.LocalStream;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The players of menu B; the host's MediaPlayer is Robolectric's, told each source's length. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Test
    public void ffmpegPlayerPlaysItsTwoFilesWithPauseResumeNextAndStop() throws Exception {
        // The player reads its two files from this folder under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "zhiyin/media_test_video");
        dir.mkdirs();
        // The 3 s and 2 s lengths are the totals shown as 00:03 and 00:02.
        video(new File(dir, "v_1920_1080.mp4"), 3);
        video(new File(dir, "v_1280_720.mp4"), 2);
        FFmpegPlayerActivity player = LaunchApp.tap(menu(), R.id.main2_btn_ffmpeg);

        // 1100 ms after start the label shows whole seconds: 00:01.
        assertEquals("File 1: 00:01 / 00:03", tapAndWait(player, R.string.player_start));
        // While paused, the extra 1.1 s does not move the time.
        assertEquals("File 1: 00:01 / 00:03", tapAndWait(player, R.string.player_pause));
        // After resume, 1.1 s more brings playback to 2.2 s, shown as 00:02.
        assertEquals("File 1: 00:02 / 00:03", tapAndWait(player, R.string.player_resume));
        // Next moves to the second file from its start, so after 1.1 s it shows 00:01 of 00:02.
        assertEquals("File 2: 00:01 / 00:02", tapAndWait(player, R.string.player_next));
        tapAndWait(player, R.string.player_stop);
        assertEquals("File 2: 00:01 / 00:02", tapAndWait(player, R.string.player_resume)); // nothing to resume
    }

    @Test
    public void rtspPlayerTogglesPlayingItsAddress() {
        Activity player = playing(R.id.main2_btn_rtsp, PreferenceKeys.RTSP_URL_KEY, "rtsp://127.0.0.1:8554/myapp/mystream");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // With the player already started, a second play tap stops it and releases it;
        // Robolectric's state END follows release().
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void rtspPlayerReleasesItsPlayerWhenLeft() {
        String url = "rtsp://127.0.0.1:8554/myapp/mystream";
        UserSettings.setStringPref(RuntimeEnvironment.getApplication(), PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.RTSP_URL_KEY, url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
        // The screen is built directly instead of through the menu; setup() runs create, start and
        // resume.
        ActivityController<ActivityRtspPlayer> player = Robolectric.buildActivity(ActivityRtspPlayer.class).setup();
        player.get().findViewById(R.id.btn_play).performClick();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player.get(), "mediaPlayer");
        // Running the lifecycle down to destroy must release the player, which END shows.
        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void rtspPlayerReleasesAPlayerThatCannotOpenItsAddressAndTriesAgainOnTheNextTap() {
        String url = "rtsp://127.0.0.1:8554/myapp/mystream";
        UserSettings.setStringPref(RuntimeEnvironment.getApplication(), PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.RTSP_URL_KEY, url);
        // Any MediaPlayer given this URL as its source throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        final List<MediaPlayer> made = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created from here on, including ones the screen no longer
        // holds.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made.add(mediaPlayer));
        Activity player = LaunchApp.tap(menu(), R.id.main2_btn_rtsp);
        player.findViewById(R.id.btn_play).performClick();
        player.findViewById(R.id.btn_play).performClick();
        // One player for each tap shows that the failed one does not stay around to be stopped by
        // the second tap; the loop checks that both were released.
        assertEquals(2, made.size());
        for (MediaPlayer mediaPlayer : made) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        }
    }

    @Test
    public void rtmpPlayerTogglesPlayingItsAddressSizedToTheVideo() {
        Activity player = playing(R.id.main2_btn_rtmp, PreferenceKeys.RTMP_URL_KEY, "rtmp://127.0.0.1:1935/myapp/mystream");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // The screen's listener is read from MediaPlayer's own field, so the test can call it with
        // a size as the platform's player would.
        MediaPlayer.OnVideoSizeChangedListener sized = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        sized.onVideoSizeChanged(mediaPlayer, 640, 480); // as the platform's player reports it
        int width = player.getWindow().getDecorView().getWidth(); // portrait: the width limits
        ViewGroup.LayoutParams params = player.findViewById(R.id.surface).getLayoutParams();
        // 640x480 is 4:3, so the height is the width × 3 / 4; a width of 480 gives 480x360.
        assertEquals(width + "x" + width * 3 / 4, params.width + "x" + params.height);
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    private static Activity menu() {
        // launch taps the launcher entry labelled demo_streaming and returns the menu screen it
        // leads to.
        return LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.demo_streaming));
    }

    /** Points the player's setting here (a stream of a minute), opens it from its menu and taps play. */
    private static Activity playing(int button, String key, String url) {
        UserSettings.setStringPref(RuntimeEnvironment.getApplication(), PreferenceKeys.USER_SETTING_KEY, key, url);
        // MediaInfo(60000, 0) gives the source a length of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
        Activity player = LaunchApp.tap(menu(), button);
        player.findViewById(R.id.btn_play).performClick();
        // The started state is only reached once the main looper has run.
        ShadowLooper.idleMainLooper(); // a stream is prepared off the UI thread
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // The source check proves that the player took the URL from the saved setting.
        assertEquals(DataSource.toDataSource(url), shadowOf(mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        return player;
    }

    /** Taps the button, lets 1.1 s pass and returns the time shown. */
    private static String tapAndWait(Activity player, int button) {
        // Presses the button labelled with the given string.
        DemoMenusTest.press(player, button);
        // Advancing Robolectric's clock by 1100 ms instead of 1000 puts playback just past a whole
        // second.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return ((TextView) player.findViewById(R.id.tv_time)).getText().toString();
    }

    /** A video made by ffmpeg; the host's MediaPlayer is told its length, read by ffprobe. */
    private static void video(File file, int seconds) throws Exception {
        // A test pattern at 5 fps of the given length, encoded quickly with libx264.
        LocalStream.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=rate=5:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", file.getPath());
        // ffprobe prints the duration in seconds as a decimal, for example "3.000000".
        String length = LocalStream.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getPath());
        // The duration in seconds × 1000 gives milliseconds (3.0 becomes 3000), with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new MediaInfo((int) (Double.parseDouble(length) * 1000), 0));
    }
}
