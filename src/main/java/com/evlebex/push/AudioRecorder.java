/*
 * Captures stereo 16-bit PCM from the microphone on its own thread and hands each read to an
 * AudioDataListener. startRecording sets recording and starts the loop. stopRecording clears the
 * flag, after which the thread stops and releases the AudioRecord and sets finished. The
 * AudioRecord is released at the end of a session and is not recreated.
 */
package com.evlebex.push;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evlebex.videomonitor.global.Constants;

public class AudioRecorder {
	private AudioDataListener callback;
    private AudioRecord recorder;
    private int bytesRead;
    private int bufferSize;
    private final int BUFFER_SIZE = 4096;
    private volatile boolean recording = false;
    private volatile boolean finished = false;


    public AudioRecorder() {
    	bufferSize = AudioRecord.getMinBufferSize(Constants.AUDIO_SAMPLE_RATE,
	        	AudioFormat.CHANNEL_IN_STEREO,
	            AudioFormat.ENCODING_PCM_16BIT);
        // AudioRecord needs at least the device's minimum buffer: here whole reads of up to 4096
        // bytes that hold it.
        int recordBufferSize = (bufferSize + BUFFER_SIZE - 1) / BUFFER_SIZE * BUFFER_SIZE;
        // Example: a minimum of 3528 bytes gives a record buffer of 4096, and a minimum of 7104
        // gives 8192. Each read is capped at 4096 bytes.
        if (bufferSize > BUFFER_SIZE) {
        	bufferSize = BUFFER_SIZE;
        }
        //创建AudioRecord对象
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, Constants.AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                recordBufferSize);

    }

	public void setCallback(AudioDataListener callback) {
        this.callback = callback;
    }

	public void startRecording() {
		// Set before the thread starts, so a stopRecording that comes first is not undone.
		recording = true;
		new Thread() {
			@Override
			public void run() {
				super.run();
				finished = false;
				recorder.startRecording(); //在此没有返回值
				byte[] buffer = new byte[bufferSize];
				// The same buffer is reused for every read, so a listener must consume or copy the
				// data before returning.
				while (recording) {
					bytesRead = recorder.read(buffer, 0, bufferSize);
					//输出
					if (callback!= null) {
						callback.onAudioData(buffer, bytesRead);
					}
				}
				if (recorder != null) {
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				finished = true;
			}
		}.start();
	}

	public int getChannelCount() {
		if (recorder != null) {
			return recorder.getChannelCount();
		}
		// Once the recorder is released, the count falls back to 2, the stereo layout the recorder
		// was built with.
		return 2;
	}

	public void stopRecording() {
		recording = false;
	}

	public boolean isFinished() {
    	return finished;
	}

	public boolean isRecording() {
    	return recording;
	}

    public interface AudioDataListener {
    	void onAudioData(byte[] data, int length);
	}
}
