/*
 * Streams the camera preview live. A tap on the start button hands the RTMP address from user
 * settings to VideoPusher. Once the pusher reports a connection, a StreamEncoder is built on the
 * CameraView's texture and EGL context, and its output goes to the pusher through the pusher's
 * encoder callback. A second tap, or destroying the activity while streaming, stops the encoder
 * threads and then the pusher.
 */
package com.evlebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.evlebex.camera.CameraView;
import com.evlebex.push.PushCallback;
import com.evlebex.push.StreamEncoder;
import com.evlebex.push.VideoPusher;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.Logger;

public class LivePushActivity extends AppCompatActivity
{
    private CameraView cameraView;
    private VideoPusher videoPusher;

    /**
     * Null until the pusher connects and again after each stop; a new one is made on each
     * connection.
     */
    private StreamEncoder streamEncoder; // 编码器
    private boolean isPushing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livepush);

        cameraView = findViewById(R.id.cameraview);

        videoPusher = new VideoPusher();
        videoPusher.setPushCallback(new PushCallback()
        {
            @Override
            public void onStarted()
            {
                Logger.log("mediademo", "----------> 正在连接服务器");
            }

            @Override
            public void onConnected()
            {
                showToast("连接服务器成功，可开始直播了");
                Logger.log("mediademo","----------> 链接服务器成功，可以开始推流了");
                // The encoder reads the camera's texture on the camera view's EGL context, so it
                // is built only once the view has both; it encodes at the fixed HD size from
                // Constants.
                streamEncoder = new StreamEncoder(LivePushActivity.this,cameraView.getTextureId());
                streamEncoder.start(cameraView.getEglContext(),Constants.HD_WIDTH,Constants.HD_HEIGHT);
                streamEncoder.startThreads();
                // From here on, encoded output goes to the pusher's callback.
                streamEncoder.setCallback(videoPusher.encoderCallback());
            }

            @Override
            public void onError(String errorInfo)
            {
                showToast("连接服务器失败");
                Logger.log("mediademo","----------> onConnectFail " + errorInfo);
            }
        });
    }

    public void startPush(View view)
    {
        // Each tap flips isPushing. The stop branch stops encoder threads, if an encoder exists,
        // before the pusher, which may still be connecting.
        isPushing = !isPushing;
        if (isPushing)
        {
            showToast("开始直播");
            videoPusher.startPush(UserSettings.getRtmpUrl());
        }
        else
        {
            if (streamEncoder != null)
            {
                streamEncoder.stopThreads();
                streamEncoder = null;
            }
            videoPusher.stopPush();
            showToast("停止直播");

        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (isPushing)
        {
            // The null view is never read on the stop path, which only touches the encoder and the
            // pusher.
            startPush(null);
        }
        // so that the camera can be opened again elsewhere
        cameraView.releaseCamera();
    }

    /**
     * Posts the toast to the UI thread, so the push callbacks can call it from whatever thread
     * they run on.
     */
    private void showToast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(LivePushActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
