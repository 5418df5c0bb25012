/*
 * Ties the camera preview to an RTSP push. Each tap flips isPushing and either asks RtspPusher to
 * connect or tears the stream down. The StreamEncoder is created only in onConnected, so it exists
 * only while the server records. stopPush is shared by the stop tap and onDestroy.
 */
package com.evlebex.pusherrtsp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.evlebex.R;
import com.evlebex.camera.CameraView;
import com.evlebex.push.PushCallback;
import com.evlebex.push.StreamEncoder;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.UserSettings;

/**
 * The GL camera to an RTSP server: as LivePushActivity, with RtspPusher. A tap connects; once the
 * server records, a StreamEncoder fed by the camera texture hands H.264 and AAC to the pusher; a
 * second tap stops both.
 */
public class OpenGlRtspActivity extends AppCompatActivity
{
    private CameraView cameraView;
    private RtspPusher rtspPusher;
    private StreamEncoder streamEncoder;
    /**
     * Only taps flip this, never the callbacks. After onError it stays true, so the next tap takes
     * the stop branch rather than reconnecting.
     */
    private boolean isPushing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opengl_rtsp);

        cameraView = findViewById(R.id.cameraview);

        rtspPusher = new RtspPusher();
        rtspPusher.setPushCallback(new PushCallback()
        {
            @Override
            public void onStarted()
            {
                showToast(getString(R.string.push_connecting));
            }

            // The server records: the encoder starts and feeds the pusher.
            @Override
            public void onConnected()
            {
                showToast(getString(R.string.push_connected));
                streamEncoder = new StreamEncoder(OpenGlRtspActivity.this, cameraView.getTextureId());
                streamEncoder.start(cameraView.getEglContext(), Constants.HD_WIDTH, Constants.HD_HEIGHT);
                streamEncoder.setCallback(rtspPusher.encoderCallback());
                streamEncoder.startThreads();
            }

            @Override
            public void onError(String errorInfo)
            {
                showToast(getString(R.string.push_failed, errorInfo));
            }
        });
    }

    public void startPush(View view)
    {
        isPushing = !isPushing;
        if (isPushing)
        {
            rtspPusher.startPush(UserSettings.getRtspUrl());
        }
        else
        {
            stopPush();
            showToast(getString(R.string.push_stopped));
        }
    }

    private void stopPush()
    {
        // This is null when onConnected never ran or the stream was already stopped. Clearing the
        // field below makes a later stop, such as onDestroy after a stop tap, skip the encoder.
        if (streamEncoder != null)
        {
            streamEncoder.stopThreads();
            streamEncoder = null;
        }
        rtspPusher.stopPush();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The encoder was built on the camera's texture id and EGL context, so it is stopped
        // before the camera is released.
        stopPush();
        cameraView.releaseCamera();
    }

    private void showToast(final String msg)
    {
        // Posted through runOnUiThread so the pusher callbacks can call this from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(OpenGlRtspActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
