/*
 * Push tests that use ffmpeg, through LocalStream, as the receiving server. The screen tests
 * publish through the live-push and OpenGL RTSP screens and then check the recorded streams, the
 * toasts and the cleanup. A leaving test and a file-push test check that the server ends when the
 * pusher closes its connection. Further tests drive VideoPusher and RtspPusher directly, with a
 * PushCallback that queues each event so the test can poll the order of started, connected and
 * error.
 */
package com.evlebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.evlebex.DemoMenusTest;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.LivePushActivity;
import com.evlebex.R;
import com.evlebex.pusherrtsp.RtspPusher;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The push screens with ffmpeg as the server, and the pushers' faults. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /**
     * Holds each test's ffmpeg inputs and the server's recording.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Events adds to this queue from the pushers' threads; the test polls it with timeouts.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Test
    public void livePushTakesTheEncodersStreamToTheRtmpServerUntilTheSecondTap() throws Exception {
        LivePushActivity screen = DemoMenusTest.<LivePushActivity>openMediaDemo(4).get();
        // Sets the RTMP setting to the local server, taps twice with a real-time feed in between,
        // and returns the probe.
        String probe = new LocalStream(tmp.getRoot(), "rtmp").publishThrough(screen, PreferenceKeys.RTMP_URL_KEY);

        // The probe output is the failure message, so a failed run shows what the server recorded.
        assertTrue(probe, probe.contains("h264,video") && probe.contains("aac,audio"));
        // The toasts are posted to the main looper, so it is idled before they are checked.
        ShadowLooper.idleMainLooper();
        // This screen's toast texts are literal strings in the code, not resources.
        assertTrue(ShadowToast.showedToast("连接服务器成功，可开始直播了"));
        assertTrue(ShadowToast.showedToast("停止直播"));
        // Stopping the push also drops the screen's encoder.
        assertNull(ReflectionHelpers.getField(screen, "streamEncoder"));
    }

    @Test
    public void leavingTheLivePushWhilePushingEndsThePush() throws Exception {
        ActivityController<LivePushActivity> screen = DemoMenusTest.openMediaDemo(4);
        LocalStream server = new LocalStream(tmp.getRoot(), "rtmp");
        UserSettings.setStringPref(screen.get(), PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.RTMP_URL_KEY, server.url);
        DemoMenusTest.press(screen.get(), R.string.demo_push_toggle);
        // Waits until pushing is under way before the screen is left.
        LocalStream.await(screen.get(), "streamEncoder");
        screen.pause().stop().destroy();
        // The server exits only when its publisher disconnects, so ended() shows that destroy
        // closed the connection.
        assertTrue(server.ended()); // the pusher closed its connection
    }

    @Test
    public void openGlRtspTakesTheEncodersStreamToTheRtspServerUntilTheSecondTap() throws Exception {
        Activity screen = LaunchApp.tap(streamingDemos(), R.id.main2_btn_cam_rtsp);
        String probe = new LocalStream(tmp.getRoot(), "rtsp").publishThrough(screen, PreferenceKeys.RTSP_URL_KEY);

        assertTrue(probe, probe.contains("h264,video") && probe.contains("aac,audio"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.push_connected)));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.push_stopped)));
    }

    /** Reading the file needs a device (MediaExtractor is native): here it can't be read. */
    @Test
    public void fileRtmpEndsThePushAndSaysSoWhenItsFileCannotBeRead() throws Exception {
        Activity screen = LaunchApp.tap(streamingDemos(), R.id.main2_btn_file_rtmp);
        TextView status = screen.findViewById(R.id.tv_push_status);
        // Before any push, the status shows the file that will be pushed.
        assertEquals(Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1280_720.mp4",
                status.getText().toString());
        LocalStream server = new LocalStream(tmp.getRoot(), "rtmp");
        UserSettings.setStringPref(screen, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.RTMP_URL_KEY, server.url);

        screen.findViewById(R.id.btn_push).performClick();
        // Formatting push_failed with an empty argument gives its leading text, which the status
        // starts with whatever the reason.
        String failed = screen.getString(R.string.push_failed, "");
        // Polls for up to 10 s, idling the main looper so the status set from the push thread is
        // shown.
        for (int i = 0; i < 100 && !status.getText().toString().startsWith(failed); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(failed));
        // After the failure the button offers push_start again.
        assertEquals(screen.getString(R.string.push_start), ((TextView) screen.findViewById(R.id.btn_push)).getText());
        assertTrue(server.ended()); // the pusher closed its connection
    }

    @Test
    public void failuresReachOnErrorAndNeverOnConnected() throws Exception {
        // Nothing listens on port 1, so the connect fails.
        assertFails(new VideoPusher(), "rtmp://127.0.0.1:1/myapp/mystream", "ConnectException");
        // A path with a single segment makes the URL parsing throw
        // StringIndexOutOfBoundsException, which must still reach onError.
        assertFails(new VideoPusher(), "rtmp://127.0.0.1:1935/myapp", "StringIndexOutOfBoundsException");
        // The server answers the handshake with version byte 6 instead of RTMP's 3.
        assertFails(new VideoPusher(), "rtmp://127.0.0.1:" + serve("\6") + "/myapp/mystream", "RTMP version refused");
        // The server answers the OPTIONS request with 404.
        assertFails(new RtspPusher(), "rtsp://127.0.0.1:" + serve("RTSP/1.0 404 Not Found\r\nCSeq: 1\r\n\r\n")
                + "/myapp/mystream", "OPTIONS: RTSP/1.0 404 Not Found");
    }

    /** FileRtmpActivity's timed pushes: past 0xFFFFFF ms each chunk carries the extended time. */
    @Test
    public void timedFramesKeepTheirSpacingPastTheExtendedTimestamp() throws Exception {
        LocalStream stream = new LocalStream(tmp.getRoot(), "rtmp");
        VideoPusher pusher = new VideoPusher();
        pusher.setPushCallback(new Events());
        pusher.startPush(stream.url);
        assertEquals("started", events.poll(5, TimeUnit.SECONDS));
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
        for (int v = 0; v < stream.frames.size(); v++) {
            if (stream.keys.get(v)) pusher.pushSpsPps(stream.sps, stream.pps);
            // Timestamps start 500 ms below 0xFFFFFF (16777215) and step by v × 1000 / 30 ms, so
            // from frame 16 (533 ms) they need the extended timestamp.
            pusher.pushVideoData(stream.frames.get(v), stream.keys.get(v), 0xFFFFFF - 500 + v * 1000 / 30);
        }
        // The stream has no audio, so the first probe line is the only stream and the second is
        // the length.
        pusher.stopPush();

        String[] probe = stream.probe().split("\n");
        assertEquals("h264,video", probe[0]);
        // A duration of about 1 s (±0.1) shows that the spacing survived the crossing; broken
        // timestamps would change the length.
        assertEquals(1.0, Double.parseDouble(probe[1]), 0.1);
    }

    private void assertFails(Pusher pusher, String url, String error) throws Exception {
        pusher.setPushCallback(new Events());
        pusher.startPush(url);
        assertEquals("started", events.poll(5, TimeUnit.SECONDS));
        // The second event must be an error; a connected event here fails the startsWith check.
        String failure = events.poll(5, TimeUnit.SECONDS);
        assertTrue(url + ": " + failure, failure.startsWith("error ") && failure.contains(error));
    }

    /** A server that answers the first connection with the given bytes. */
    private static int serve(final String reply) throws Exception {
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            @Override
            public void run() {
                // Serves one connection, then closes both sockets. ISO-8859-1 sends each character
                // as one byte, so "\6" is the single byte 0x06; one read takes what the client
                // sends before the close, and any exception is ignored.
                try (ServerSocket s = server; Socket client = s.accept()) {
                    client.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                    client.getInputStream().read(new byte[4096]);
                } catch (Exception ignored) {
                }
            }
        }.start();
        // Port 0 gave the server a free port, which is returned for the URL.
        return server.getLocalPort();
    }

    private static Activity streamingDemos() {
        // The launcher entry labelled demo_streaming leads to the menu that holds the push
        // buttons.
        return LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.demo_streaming));
    }

    /**
     * Turns each callback into a queued string: started, connected, or error with its message.
     */
    private class Events implements PushCallback {
        public void onStarted() {
            events.add("started");
        }

        public void onError(String msg) {
            events.add("error " + msg);
        }

        public void onConnected() {
            events.add("connected");
        }
    }
}
