/*
 * Records camera video and microphone audio to an MP4 file from inside a fragment, toggled by the
 * record button. A start creates a VideoEncoder on the CameraView's texture and EGL context and an
 * AudioRecorder that feeds audio into that encoder. A stop waits until audio capture has finished
 * before stopping the encoder and clearing both fields. Views are bound in onCreateView, and the
 * stored Unbinder is released in onDestroyView after any recording is ended and the camera is
 * released.
 */
package com.evlebex.videomonitor.baseui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlebex.R;
import com.evlebex.encoder.VideoEncoder;
import com.evlebex.encoder.listener.FrameCallback;
import com.evlebex.camera.CameraView;
import com.evlebex.push.AudioRecorder;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;

/**
 * Fragment with a {@link CameraView} to capture video.
 */
public class FragmentVRecorderFront extends Fragment {

    @BindView(R.id.cameraview)
    CameraView cameraView;
    @BindView(R.id.btn_record)
    Button btn_record;

    /**
     * Returned by the binding in onCreateView and used once in onDestroyView.
     */
    private Unbinder unbinder;
    private VideoEncoder encoder;
    /**
     * Holds the most recent status reported by the encoder's frame callback; it starts at 0.
     */
    private int status = 0;
    /**
     * Output files go into a fixed ffmpegtest subfolder under the external storage root.
     */
    private String outputDir = Environment.getExternalStorageDirectory() + "/zhiyin/ffmpegtest/";
    private AudioRecorder audioRecorder = null;

    /**
     * Message 1 is posted 500000 ms after a start and message 0 500 ms after a stop. Returning
     * false passes each one on to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_record_front, container, false);
        // The fields are bound against the inflated root view, which has no window yet, and the
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick({R.id.btn_capture, R.id.btn_record})
    public void clickBtn(View view) {
        // Branches on the clicked view's id; the record button is the only one that leads to work.
        switch (view.getId()) {
            case R.id.btn_record:
                toggleRecording();
                break;
            case R.id.btn_capture:
                break;
        }
    }

    private void toggleRecording() {
        // A null encoder means no recording is running. Start and stop always set or clear encoder
        // and audioRecorder together.
        if (encoder == null) {
            startRecording();
            btn_record.setText("正在录制");
        } else {
            stopRecording();
            btn_record.setText("开始录制");
        }
    }

    private void startRecording() {
        // A recorder that is still set means a recording is running, so a repeated start does
        // nothing.
        if (audioRecorder == null) {
            // getActivity() supplies the context, so this needs the fragment to be attached.
            encoder = new VideoEncoder(getActivity(), cameraView.getTextureId());

            // Video size, frame rate and bitrate come from UserSettings at each start.
            int mVideoWidth = UserSettings.getVideoResolution().getWidth();
            int mVideoHeight = UserSettings.getVideoResolution().getHeight();
            int mVideoFrameRate = UserSettings.getVideoFramerate();
            int mVideoBitrate = UserSettings.getVideoBitrate();
            // The camera's EGL context and preview formats are passed to the encoder, along with a
            // new timestamped path; prepare comes before start.
            encoder.prepare(cameraView.getEglContext(), createOutputPath(), mVideoWidth, mVideoHeight, mVideoFrameRate, mVideoBitrate, Constants.AUDIO_SAMPLE_RATE, 2, cameraView.getPreviewFormats());
            encoder.setFrameCallback(new FrameCallback() {
                @Override
                public void onStatusChanged(final int newStatus) {
                    // A new status value is stored only when it differs from the current one.
                    if (status != newStatus) {
                        status = newStatus;
                    }
                }
            });

            audioRecorder = new AudioRecorder();
            audioRecorder.setCallback(new AudioRecorder.AudioDataListener() {
                @Override
                public void onAudioData(byte[] data, int size) {
                    // Once stopRecording has cleared encoder, any audio data still delivered is
                    // skipped.
                    if (encoder != null) {
                        encoder.encodeAudio(data, size);
                    }
                }
            });

            // The audio recorder is started ahead of the encoder.
            audioRecorder.startRecording();
            encoder.start();

            handler.sendEmptyMessageDelayed(1, 500000L);
        }
    }

    private void stopRecording() {
        // Precondition: a recording is running, since both fields are used without null checks.
        // Both callers test encoder first.
        audioRecorder.stopRecording();
        // Waits in 100 ms steps until the recorder reports it has finished, so no audio capture is
        // still going when the encoder stops. Interrupts are printed and the loop keeps waiting.
        while (!audioRecorder.isFinished()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        encoder.stop();
        // Nulling both fields returns the fragment to the idle state that toggleRecording and
        // startRecording test for.
        encoder = null;
        audioRecorder = null;
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private String createOutputPath() {
        // The name is outputDir + DateAndTimeFormat.getCurrentTime(FORMAT_1) + ".mp4"; the directory is not
        // created here.
        return outputDir + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".mp4";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recording still running is finished, and the camera can be opened again elsewhere.
        if (encoder != null) {
            stopRecording();
        }
        cameraView.releaseCamera();
        // unbind nulls cameraView, so it has to come after releaseCamera and after any
        // stopRecording.
        unbinder.unbind();
    }

    /**
     * Creates the fragment through its no-argument constructor.
     */
    public static FragmentVRecorderFront newInstance() {
        return new FragmentVRecorderFront();
    }
}
