package com.evlebex.videomonitor.services;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.MyApplication;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.FloatFlagEvent;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.myutils.Logger;
import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.videomonitor.storage.FilePathUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Records the microphone (44.1 kHz mono 16-bit PCM) into a .wav file of the audio folder from its
 * start until it is stopped, then saves the file as an AUDIO row. The elapsed seconds go out as
 * IndexEvent every second, the state as FloatFlagEvent and RecordStateEvent(0, ..).
 */
public class AudioRecorderService extends MySuperService {

    private static final int MSG_TICK = 0;
    private static final int CHANNELS = 1;
    private static final int BYTES_PER_SAMPLE = 2;

    private volatile boolean recording;
    private Thread recordThread;
    private String audioPath;
    private Date recordStartTime;
    private int elapsedSeconds;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                elapsedSeconds++;
                HermesEventBus.getDefault().post(new AppEvents.IndexEvent(elapsedSeconds));
                handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            }
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        HermesEventBus.getDefault().register(this);
        startForegroundChannel(AudioRecorderService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startRecording();
        // In global record mode the floating icon shows the audio recording over other apps, when
        // the app may draw over them.
        if (recording && MyApplication.isGlobalRecordMode()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            Intent floatService = new Intent(this, FloatingRecService.class);
            floatService.putExtra(ServiceIntentKeys.SERVICE_EXTRA, ProcessNames.AUDIO_RECORD_PROCESS);
            MyApplication.startServiceCompat(floatService);
        }
        return START_STICKY;
    }

    /**
     * Stop button of the audio screen; the screen stops the service right after.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventStopAudioRecorder(AppEvents.AppEvent event) {
        stopRecording();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventExitAudioRecorder(AppEvents.ExitEvent event) {
        stopRecording();
        stopSelf();
    }

    /**
     * SwitchEvent(true) comes from the video recorder when it starts: the microphone goes to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotifyRecordTypeChange(AppEvents.SwitchEvent event) {
        if (event.isOn()) {
            stopRecording();
            stopSelf();
        }
    }

    private void startRecording() {
        if (recording) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(Constants.AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        RandomAccessFile wavFile = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, Constants.AUDIO_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            audioPath = FilePathUtils.newAudioFilePath();
            wavFile = new RandomAccessFile(audioPath, "rw");
            wavFile.setLength(0);
            // The sizes are written as 0 here and patched when the recording stops.
            writeWavHeader(wavFile, 0);
        } catch (Exception e) {
            // No microphone (or no permission to use it) or no file: nothing is recorded.
            Logger.log("-----------------------> start audio record exception " + e.toString());
            if (audioRecord != null) {
                audioRecord.release();
            }
            HermesEventBus.getDefault().post(new FloatFlagEvent(false));
            stopSelf();
            return;
        }
        final AudioRecord record = audioRecord;
        final RandomAccessFile file = wavFile;
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long dataLength = 0;
                try {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            file.write(buffer, 0, read);
                            dataLength += read;
                        }
                    }
                    writeWavHeader(file, dataLength);
                } catch (IOException e) {
                    Logger.log("-----------------------> audio record write exception " + e.toString());
                } finally {
                    record.stop();
                    record.release();
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recordThread.start();
        recordStartTime = new Date();
        elapsedSeconds = 0;
        HermesEventBus.getDefault().post(new FloatFlagEvent(true));
        HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(0, true));
        HermesEventBus.getDefault().post(new AppEvents.IndexEvent(0));
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * Waits for the record thread to write the last samples and the sizes, so the row gets the
     * final file size.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeMessages(MSG_TICK);
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
        MediaSaveThread.getInstance().addRecord(MediaFileType.AUDIO, audioPath, recordStartTime, false);
        HermesEventBus.getDefault().post(new FloatFlagEvent(false));
        HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(0, false));
        // Takes the floating icon down.
        HermesEventBus.getDefault().post(new AppEvents.RefreshEvent());
    }

    /**
     * Writes the 44-byte RIFF/WAVE header (PCM) for dataLength bytes of samples at the start of the
     * file.
     */
    private static void writeWavHeader(RandomAccessFile file, long dataLength) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        header.putInt((int) (36 + dataLength));
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(16);
        header.putShort((short) 1);     // PCM
        header.putShort((short) CHANNELS);
        header.putInt(Constants.AUDIO_SAMPLE_RATE);
        header.putInt(Constants.AUDIO_SAMPLE_RATE * CHANNELS * BYTES_PER_SAMPLE);
        header.putShort((short) (CHANNELS * BYTES_PER_SAMPLE));
        header.putShort((short) (BYTES_PER_SAMPLE * 8));
        header.put("data".getBytes("US-ASCII"));
        header.putInt((int) dataLength);
        file.seek(0);
        file.write(header.array());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HermesEventBus.getDefault().unregister(this);
        stopRecording();
        handler.removeCallbacksAndMessages(null);
    }
}
