/*
 * Drives a VideoPusher from one screen. The button toggles isPushing and starts or stops the
 * session, and the connected callback starts the reading thread. isPushing is shared by the UI
 * thread, the pusher's callbacks and the reading thread, and showStatus derives the button label
 * from it.
 */
package com.evlebex.pusherrtmp;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlebex.R;
import com.evlebex.push.PushCallback;
import com.evlebex.push.VideoPusher;

import java.nio.ByteBuffer;
import com.evlebex.videomonitor.global.UserSettings;

/**
 * Pushes a video file (H.264 and AAC) to the RTMP server. A tap connects; once the server has
 * taken the stream, a thread demuxes the file with MediaExtractor and hands each sample with its
 * timestamp to VideoPusher, paced in real time. A second tap, or the end of the file, stops.
 */
public class FileRtmpActivity extends AppCompatActivity
{
    private String videoPath = Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1280_720.mp4";
    private TextView statusView;
    private Button pushButton;
    private VideoPusher videoPusher;
    /**
     * Volatile because the UI and callback threads write it, while the reading thread checks it
     * before every sample.
     */
    private volatile boolean isPushing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_rtmp);

        statusView = findViewById(R.id.tv_push_status);
        pushButton = findViewById(R.id.btn_push);
        statusView.setText(videoPath);

        videoPusher = new VideoPusher();
        videoPusher.setPushCallback(new PushCallback()
        {
            @Override
            public void onStarted()
            {
                showStatus(getString(R.string.push_connecting));
            }

            // The server has taken the stream: the file may be sent.
            @Override
            public void onConnected()
            {
                showStatus(getString(R.string.push_connected));
                // onConnected runs on the session thread that writes the queued packets. Reading
                // the file there would keep that thread from sending until the file ended.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pushFile();
                    }
                }).start();
            }

            @Override
            public void onError(String errorInfo)
            {
                // stopPush is not needed here: the failed session has already stopped publishing,
                // so the push methods drop data until the reading loop sees the cleared flag.
                isPushing = false;
                showStatus(getString(R.string.push_failed, errorInfo));
            }
        });
    }

    public void startPush(View view)
    {
        // The first tap sets the flag and connects. The second clears it, so pushFile's loop stops
        // at its next sample.
        isPushing = !isPushing;
        if (isPushing)
        {
            videoPusher.startPush(UserSettings.getRtmpUrl());
        }
        else
        {
            // stopPush makes publishingSession null at once, so samples pushed after this are
            // dropped while the packets already queued are still sent.
            videoPusher.stopPush();
            showStatus(getString(R.string.push_stopped));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared before stopPush so the reading thread leaves its loop instead of reading on to
        // the end of the file.
        isPushing = false;
        videoPusher.stopPush();
    }

    /**
     * Runs on its own thread until the file ends or pushing stops. Samples come in file order, each
     * sent when the time since the start reaches its timestamp.
     */
    private void pushFile()
    {
        MediaExtractor extractor = new MediaExtractor();
        try
        {
            extractor.setDataSource(videoPath);
            int videoTrack = -1;
            byte[] sps = null, pps = null;
            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first AVC track is taken. Its csd-0 and csd-1 hold the SPS and PPS,
                // which pushSpsPps strips of any start code.
                if (videoTrack < 0 && MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime))
                {
                    videoTrack = i;
                    sps = bytes(format.getByteBuffer("csd-0"));
                    pps = bytes(format.getByteBuffer("csd-1"));
                    extractor.selectTrack(i);
                }
                else if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) && format.containsKey("csd-0"))
                {
                    // the AudioSpecificConfig goes first: VideoPusher takes it as the AAC config
                    videoPusher.pushData(bytes(format.getByteBuffer("csd-0")), 0);
                    // Tracks that are neither the chosen AVC track nor AAC with csd-0 stay
                    // unselected, so readSampleData never returns their samples.
                    extractor.selectTrack(i);
                }
            }
            // One reused 4 MiB buffer. Each sample is copied out of it before the next read.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            long startMs = System.currentTimeMillis();
            while (isPushing)
            {
                buffer.clear();
                // A negative size means the selected tracks have no samples left, which is taken
                // as the end of the file.
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0)
                {
                    break;
                }
                byte[] sample = new byte[size];
                buffer.position(0);
                buffer.get(sample, 0, size);
                long timeMs = extractor.getSampleTime() / 1000;
                // For example, a sample at 2000 ms read 1500 ms after startMs sleeps 500 ms. If
                // reading lags, waitMs is zero or less and the sample goes out at once, so late
                // samples catch up without being skipped.
                long waitMs = timeMs - (System.currentTimeMillis() - startMs);
                if (waitMs > 0)
                {
                    Thread.sleep(waitMs);
                }
                if (extractor.getSampleTrackIndex() == videoTrack)
                {
                    boolean keyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    if (keyFrame)
                    {
                        // Called before every key frame. VideoPusher sends the sequence header
                        // only the first time or when it changes, and it drops video frames until
                        // that header has been sent.
                        videoPusher.pushSpsPps(sps, pps);
                    }
                    videoPusher.pushVideoData(sample, keyFrame, timeMs);
                }
                else
                {
                    // Any sample not from the video track comes from a selected AAC track and is
                    // stamped with its own file time.
                    videoPusher.pushData(sample, timeMs);
                }
                extractor.advance();
            }
            // Still true only when the file ran out. A stop tap or an error has already cleared
            // the flag and shown its own status.
            if (isPushing)
            {
                isPushing = false;
                videoPusher.stopPush();
                showStatus(getString(R.string.push_file_done));
            }
        }
        catch (Exception e)
        {
            // A failure of the extractor or an interrupted sleep ends the push and shows the
            // exception text.
            isPushing = false;
            videoPusher.stopPush();
            showStatus(getString(R.string.push_failed, e.toString()));
        }
        finally
        {
            extractor.release();
        }
    }

    private static byte[] bytes(ByteBuffer buffer)
    {
        // Copies from the buffer's position to its limit and advances the position.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Shows the state in the status line and the button's label, from any thread.
     */
    private void showStatus(final String status)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                statusView.setText(status);
                // The label follows isPushing as it is when the runnable runs on the UI thread,
                // not when showStatus was called.
                pushButton.setText(isPushing ? R.string.push_stop : R.string.push_start);
            }
        });
    }
}
