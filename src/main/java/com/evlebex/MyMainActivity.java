/*
 * Second start menu with seven buttons, each opening one screen: an FFmpeg player, RTSP and RTMP
 * players, a file-to-RTMP pusher, camera-to-RTMP and camera-to-RTSP pushers, and camera recording.
 * All buttons share one click listener that picks the target activity from the clicked view's id.
 * Adding a button therefore takes a field, a lookup, a case and a setOnClickListener call.
 */
package com.evlebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.evlebex.player.ActivityRtmpPlayer;
import com.evlebex.player.ActivityRtspPlayer;
import com.evlebex.player.FFmpegPlayerActivity;
import com.evlebex.pusherrtmp.FileRtmpActivity;
import com.evlebex.pusherrtsp.OpenGlRtspActivity;
import com.evlebex.videomonitor.myutils.ActivityUtil;

public class MyMainActivity extends AppCompatActivity
{
    private Button ffmpegButton,  rtmpButton, rtspButton;
    private Button fileRtmpButton;
    private Button camRtmpButton,camRtspButton, camRecordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);

        ActivityUtil.init(this);
        // The ids must exist in activity_my_main; findViewById returns null for one that does not,
        // and the setOnClickListener calls below would then throw.
        ffmpegButton = findViewById(R.id.main2_btn_ffmpeg);
        rtspButton = findViewById(R.id.main2_btn_rtsp);
        rtmpButton = findViewById(R.id.main2_btn_rtmp);
        fileRtmpButton = findViewById(R.id.main2_btn_file_rtmp);
        camRtmpButton = findViewById(R.id.main2_btn_cam_rtmp);
        camRtspButton = findViewById(R.id.main2_btn_cam_rtsp);
        camRecordButton = findViewById(R.id.main2_btn_cam_record);

        // One listener instance serves all seven buttons. The switch on v.getId() relies on the
        // ids being compile-time constants, as they are in an app module's R class.
        View.OnClickListener buttonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.main2_btn_ffmpeg:
                        startActivity(new Intent(MyMainActivity.this, FFmpegPlayerActivity.class));
                        break;

                    case R.id.main2_btn_rtsp:
                        startActivity(new Intent(MyMainActivity.this, ActivityRtspPlayer.class));
                        break;

                    case R.id.main2_btn_rtmp:
                        startActivity(new Intent(MyMainActivity.this, ActivityRtmpPlayer.class));
                        break;

                    case R.id.main2_btn_file_rtmp:
                        startActivity(new Intent(MyMainActivity.this, FileRtmpActivity.class));
                        break;

                    case R.id.main2_btn_cam_rtmp:
                        // The camera-to-RTMP button opens LivePushActivity, and the record button
                        // opens VideoActivity; these are the same screens MainActivity opens.
                        startActivity(new Intent(MyMainActivity.this, LivePushActivity.class));
                        break;

                    case R.id.main2_btn_cam_rtsp:
                        startActivity(new Intent(MyMainActivity.this, OpenGlRtspActivity.class));
                        break;

                    case R.id.main2_btn_cam_record:
                        startActivity(new Intent(MyMainActivity.this, VideoActivity.class));
                        break;

                    // Views with any other id do nothing.
                    default:
                        break;

                }
            }
        };

        // The listener is attached only here, so a button left out of these calls would stay
        // inert.
        ffmpegButton.setOnClickListener(buttonListener);
        rtspButton.setOnClickListener(buttonListener);
        rtmpButton.setOnClickListener(buttonListener);
        fileRtmpButton.setOnClickListener(buttonListener);
        camRtmpButton.setOnClickListener(buttonListener);
        camRtspButton.setOnClickListener(buttonListener);
        camRecordButton.setOnClickListener(buttonListener);
    }
}
