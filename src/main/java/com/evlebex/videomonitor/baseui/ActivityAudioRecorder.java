/*
 * Drives a single-button screen that starts and stops the audio recording service and shows its
 * elapsed time. A tap asks ProcessUtils whether AudioRecorderService is running. If it is, the tap
 * posts an event, stops the service and resets the screen at once. If not, it posts a switch
 * event, locks the button and lets the handler start the service 800 ms later. Two event-bus
 * subscribers keep the timer text and the button label in step with events posted from elsewhere,
 * and updateRecordingUi is the shared path that starts or clears the image animation.
 */
package com.evlebex.videomonitor.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MyApplication;
import com.evlebex.R;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.FloatFlagEvent;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.myutils.AnimationFactory;
import com.evlebex.videomonitor.services.AudioRecorderService;
import com.evlebex.widgets.FButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class ActivityAudioRecorder extends SuperActivity {

    @BindView(R.id.frg_audio_record_record)
    FButton frg_audio_record_record;
    @BindView(R.id.frg_audio_record_img)
    ImageView frg_audio_record_img;
    @BindView(R.id.frg_audio_record_tv)
    TextView frg_audio_record_tv;

    /**
     * The code carried by the delayed start message; the handler callback switches on this same
     * value, so both places must agree.
     */
    private final int MSG_START_RECORDING = 0;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        ButterKnife.bind(this);

        HermesEventBus.getDefault().post(new AppEvents.ExitEvent());
        setupActionBar(getString(R.string.frg_audio_record_title), false);
        // Created on the main thread in onCreate, so the delayed start runs on the UI thread and
        // can touch views directly. Returning false lets the Handler fall through to its own
        // handleMessage, which does nothing here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_RECORDING:
                        MyApplication.startServiceCompat(new Intent(ActivityAudioRecorder.this, AudioRecorderService.class));
                        frg_audio_record_record.setText(getString(R.string.frg_audio_record_stop));
                        updateRecordingUi(true);
                        // The button becomes clickable again only once the service start has been
                        // issued, which ends the lock set in clickBtn.
                        frg_audio_record_record.setClickable(true);
                        break;
                }
                return false;
            }
        });

    }

    @OnClick({R.id.frg_audio_record_record})
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.frg_audio_record_record:
                if (ProcessUtils.isServiceRunning(this, AudioRecorderService.class)) {
                    HermesEventBus.getDefault().post(new AppEvents.AppEvent());
                    stopService(new Intent(this, AudioRecorderService.class));
                    frg_audio_record_record.setText(getString(R.string.frg_audio_record_start));
                    // Resets the timer text to the formatted zero duration right away instead of
                    // waiting for a final event.
                    frg_audio_record_tv.setText(DateAndTimeFormat.formatDuration(0));
                    updateRecordingUi(false);
                } else {
                    HermesEventBus.getDefault().post(new AppEvents.SwitchEvent(false));
                    // While the 800 ms delay runs, the service is not yet running, so a second tap
                    // would take this branch again and queue another start; disabling the button
                    // until the message is handled prevents that.
                    frg_audio_record_record.setClickable(false);
                    handler.sendEmptyMessageDelayed(MSG_START_RECORDING, 800);
                }
                break;
        }
    }

    private void updateRecordingUi(boolean isRecording) {
        if (isRecording) {
            frg_audio_record_img.startAnimation(AnimationFactory.createAnimation());
        } else {
            frg_audio_record_img.setAnimation(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventUpdateAudioRecordTimeInfo(AppEvents.IndexEvent event) {
        frg_audio_record_tv.setText(DateAndTimeFormat.formatDuration(event.getIndex()));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventAudioRecorderStatus(FloatFlagEvent event) {
        // The flag decides both the label and the animation, so the screen follows whichever side
        // reports the recorder state.
        if (event.isFlag()) {
            frg_audio_record_record.setText(getString(R.string.frg_audio_record_stop));
            updateRecordingUi(true);
        } else {
            frg_audio_record_record.setText(getString(R.string.frg_audio_record_start));
            updateRecordingUi(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
