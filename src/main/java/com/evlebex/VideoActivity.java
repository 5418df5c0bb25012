/*
 * Records the camera preview and the microphone into an mp4. The record button toggles between
 * start and stop. Starting builds a VideoEncoder on the CameraView's texture and EGL context,
 * writing to a file named after the current time, and an AudioRecorder whose buffers go to that
 * encoder's encodeAudio; stopping ends both. Destroying the activity mid-recording stops it the
 * same way before the camera is released.
 */
package com.evlebex;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.evlebex.camera.CameraView;
import com.evlebex.encoder.VideoEncoder;
import com.evlebex.push.AudioRecorder;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.Resolution;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;

import java.io.File;

public class VideoActivity extends AppCompatActivity
{
    private Button recordButton;
    private CameraView cameraView;
    /**
     * Also serves as the recording flag: it is non-null exactly between the start and stop
     * branches of record.
     */
    private VideoEncoder recordController;
    private AudioRecorder audioRecorder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        cameraView = findViewById(R.id.cameraview);
        recordButton = findViewById(R.id.btn_record);
    }

    /**
     * Starts or stops recording the camera view and the microphone into an mp4 in the app's
     * movies folder; recordController is set while a recording runs.
     */
    public void record(View view)
    {
        if (recordController == null)
        {
            // Size, frame rate and bitrate are read from the user settings each time a recording
            // starts, so a change applies to the next file.
            Resolution size = UserSettings.getVideoResolution();
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                    DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".mp4");
            // Final so the audio callback below can reach it; the callback keeps referring to this
            // encoder even after recordController is cleared.
            final VideoEncoder encoder = new VideoEncoder(this, cameraView.getTextureId());
            encoder.prepare(cameraView.getEglContext(), file.getPath(), size.getWidth(), size.getHeight(),
                    UserSettings.getVideoFramerate(), UserSettings.getVideoBitrate(),
                    Constants.AUDIO_SAMPLE_RATE, 2,
                    cameraView.getPreviewFormats());
            audioRecorder = new AudioRecorder();
            audioRecorder.setCallback(new AudioRecorder.AudioDataListener()
            {
                @Override
                public void onAudioData(byte[] data, int length)
                {
                    encoder.encodeAudio(data, length);
                }
            });
            // The encoder starts before the microphone, so the first audio buffers reach a running
            // encoder.
            encoder.start();
            audioRecorder.startRecording();
            // Set only after both have started.
            recordController = encoder;
            recordButton.setText(R.string.record_stop);
        }
        else
        {
            // the encoder drops what the microphone still reads after its stop
            audioRecorder.stopRecording();
            recordController.stop();
            recordController = null;
            recordButton.setText(R.string.record_start);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (recordController != null)
        {
            // Takes the stop branch, since recordController is non-null here.
            record(recordButton);
        }
        // so that the camera can be opened again elsewhere
        cameraView.releaseCamera();
    }

}
