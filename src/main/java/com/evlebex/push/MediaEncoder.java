/*
 * Encodes frames drawn with OpenGL to H.264 and microphone sound to AAC, and passes the encoded
 * data to an EncoderCallback. start configures both codecs, the video codec's input surface and an
 * AudioRecorder. startThreads then runs three threads that read this object's fields through weak
 * references: RenderThread draws with the SurfaceRenderer onto the input surface through EGL,
 * while VideoDrainThread and AudioDrainThread start their codecs and pull encoded output. PCM from
 * the recorder enters the audio codec through encodeAudio, timestamped from the byte total.
 * stopThreads only raises stop flags; each thread releases its own codec or EGL when its loop
 * ends.
 */
package com.evlebex.push;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.evlebex.egl.EGLSurfaceView.SurfaceRenderer;
import com.evlebex.egl.EglHelper;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.myutils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

public abstract class MediaEncoder {
    private int width;
    private int height;

    private EGLContext eglContext;
    /**
     * Input surface of the video codec: what RenderThread draws there becomes the encoder's input
     * frames.
     */
    private Surface surface;

    private MediaCodec videoCodec, audioCodec;
    private MediaCodec.BufferInfo videoBufferInfo, audioBufferInfo;
    private MediaFormat videoFormat, audioFormat;

    private RenderThread renderThread;
    private VideoDrainThread videoDrainThread;
    private AudioDrainThread audioDrainThread;

    //用于音频编码
    private AudioRecorder audioRecorder;
    private int audioSampleRate; //根据音频帧，计算时间戳
    private long ptsUs = 0; //音频时间戳(微秒)
    private EncoderCallback callback;

    //渲染Surface的绘图器
    private SurfaceRenderer renderer;

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public static final int MODE_WHEN_DIRTY = 0,
            MODE_CONTINUOUSLY = 1;
    /**
     * Continuous unless setRenderMode changes it; the render thread reads the mode before every
     * frame after the first.
     */
    private int renderMode = MODE_CONTINUOUSLY;

    public void setRenderMode(int mode) {
        // 必须在setRender设置后执行
        if (renderer == null) {
            throw new RuntimeException("render must be set at first");
        }
        this.renderMode = mode;
    }

    public MediaEncoder(Context context) {
    }

    public void setCallback(EncoderCallback callback) {
        this.callback = callback;
    }


    //初始化编码器
    public void start(EGLContext eglContext, int width, int height) {
        // Only configures the codecs and the recorder; nothing runs until startThreads. The audio
        // encoder is set for 2 channels, matching the recorder's stereo capture.
        this.width = width;
        this.height = height;
        this.eglContext = eglContext;
        this.setupEncoders(width, height,Constants.AUDIO_SAMPLE_RATE,2);
    }

    private void setupEncoders(int width, int height, int audioSampleRate, int audioChannelCount) {
        setupVideoEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        setupAudioEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, audioSampleRate, audioChannelCount);
        setupAudioRecorder(); //创建音频录制、采集对象
    }

    public void startThreads() {
        // This returns silently when video or audio setup failed (surface or audio codec null) or no
        // context was given.
        if (surface == null || eglContext == null || audioCodec == null) return;
        this.ptsUs = 0; //重置时间戳为0
        renderThread = new RenderThread(new WeakReference<MediaEncoder>(this)); //创建GLES线程
        videoDrainThread = new VideoDrainThread(new WeakReference<MediaEncoder>(this)); //创建视频编码线程
        // audioDrainThread must be assigned before the recorder starts, because encodeAudio drops
        // chunks while it is null.
        audioDrainThread = new AudioDrainThread(new WeakReference<MediaEncoder>(this)); //创建音频编码线程
        // Both pending flags make the renderer receive onSurfaceCreated and then
        // onSurfaceChanged(width, height) once, on the render thread, before its first draw.
        renderThread.surfaceCreatedPending = true; //创建Surface标志位
        renderThread.sizeChangedPending = true; //改变Surface标志位
        renderThread.start(); //启动绘制surface的线程
        videoDrainThread.start();
        audioDrainThread.start();
        //启动音频的录制，开始采集音频数据
        audioRecorder.startRecording();
    }

    public void stopThreads() {
        if (renderThread == null || videoDrainThread == null || audioDrainThread == null) return;
        // 停止音视频录制
        audioRecorder.stopRecording();
        // Only flags are set here. Each drain thread leaves its loop and stops and releases its
        // codec, and the render thread is woken if it is waiting and then releases EGL. Nulling
        // the fields right after makes encodeAudio drop any chunk still arriving.
        videoDrainThread.requestStop();
        audioDrainThread.requestStop();
        renderThread.requestStop();
        videoDrainThread = null;
        renderThread     = null;
        audioDrainThread = null;
    }

    /**
     * Called from the drain threads, not the UI thread: onConfig with the SPS and PPS just before
     * key frames, onFrame for each encoded video buffer, onTimestamp with whole seconds since the
     * first video buffer, and onData for each AAC buffer.
     */
    public interface EncoderCallback {
        void onFrame(byte[] data, boolean keyFrame);
        void onData(byte[] data);
        void onConfig(byte[] sps, byte[] pps);
        void onTimestamp(int seconds);
    }

    private void setupVideoEncoder(String mime, int width, int height) {
        try {
            videoBufferInfo = new MediaCodec.BufferInfo();
            videoFormat = MediaFormat.createVideoFormat(mime, width, height);
            // COLOR_FormatSurface makes the codec take frames from an input surface rather than
            // from byte buffers. createInputSurface must come after configure and before the codec
            // starts.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // 4 * 1024 * 1024 = 4194304 bits per second at 30 frames per second, with a key frame
            // every second.
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 1024 * 1024); //视频码率
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); //单位s,多少秒一个关键帧
            videoCodec = MediaCodec.createEncoderByType(mime);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = videoCodec.createInputSurface(); //创建有surface
        } catch (IOException e) {
            // On failure the codec fields are nulled and surface stays null, so startThreads
            // returns without starting anything.
            e.printStackTrace();
            videoFormat     = null;
            videoCodec      = null;
            videoBufferInfo = null;
        }
    }

    private void setupAudioEncoder(String mime, int audioSampleRate, int audioChannelCount) {
        try {
            this.audioSampleRate = audioSampleRate;
            audioBufferInfo = new MediaCodec.BufferInfo();
            audioFormat = MediaFormat.createAudioFormat(mime, audioSampleRate, audioChannelCount);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Each queued PCM chunk is at most one recorder read of 4096 bytes, within this limit.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,40960);
            audioCodec = MediaCodec.createEncoderByType(mime);
            audioCodec.configure(audioFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
        }catch (IOException e) {
            e.printStackTrace();
            audioBufferInfo=null;
            audioFormat=null;
            audioCodec = null;
        }
    }

    private void setupAudioRecorder() {
        audioRecorder = new AudioRecorder();
        audioRecorder.setCallback(new AudioRecorder.AudioDataListener() {
            @Override
            public void onAudioData(byte[] data,int len) {
                // Chunks that arrive after stopRecording are dropped here.
                if (audioRecorder.isRecording()) {
                    encodeAudio(data,len);
                }
            }
        });
    }

    //将采集到的PCM数据送入音频编码器
    public void encodeAudio(byte[] data, int len) {

        // Data is fed only while a drain thread exists and has not been asked to stop, since that
        // thread starts and later releases the codec.
        if (audioDrainThread != null && !audioDrainThread.stopRequested) {
            if (data != null && len > 0) {
                // A timeout of 0 does not wait: when no input buffer is free, the chunk is dropped
                // and the timestamp does not advance.
                int index = audioCodec.dequeueInputBuffer(0);
                if (index >= 0) {
                    //生成时间戳
                    ByteBuffer buffer = audioCodec.getInputBuffers()[index];
                    buffer.clear();
                    buffer.put(data);
                    // The timestamp is the total duration of all chunks queued so far, including
                    // this one.
                    long pts = computePtsUs(len, audioSampleRate); //获取新的时间戳
                    audioCodec.queueInputBuffer(index, 0, len, pts, 0);
                }
            }
        }
    }

    /**
     * Converts a byte count to duration at 4 bytes per sample frame, matching 16-bit stereo.
     * Example: at 44100 Hz a 4096-byte chunk adds 4096 / 176400 s, truncated to 23219 µs. The
     * total is kept in ptsUs, which startThreads resets, so the first chunk is stamped at its own
     * length rather than at 0.
     */
    private long computePtsUs(int chunkSize, int sampleRate) {
        this.ptsUs += (long) (chunkSize * 1.0 / (sampleRate * 2 * 2) * 1000000.0);
        return ptsUs;
	}


    /**
     * Pulls encoded H.264 from the video codec until asked to stop. It starts the codec in run and
     * stops and releases it after the loop, so all codec calls after setup happen on this thread.
     */
    static class VideoDrainThread extends Thread {
        private MediaCodec videoCodec;
        private MediaCodec.BufferInfo bufferInfo;
        private WeakReference<MediaEncoder> encoder;
        private volatile boolean stopRequested;
        /**
         * Presentation time of the first output buffer; later times are reported relative to it.
         */
        private long ptsOffsetUs;
        private boolean keyFrame = false;
        /**
         * Codec configuration taken from the output format and kept so it can be sent again before
         * key frames.
         */
        private byte[] sps;
        private byte[] pps;

        public VideoDrainThread(WeakReference<MediaEncoder> encoder) {
            this.encoder = encoder;
            videoCodec   = encoder.get().videoCodec;
            bufferInfo   = encoder.get().videoBufferInfo;
        }

        @Override
        public void run() {
            super.run();
            ptsOffsetUs = 0;
            videoCodec.start();
            while (true) {
                //停止录制的，则停止
                if (stopRequested) {
                    break;
                }
                // A 0 timeout polls without waiting. INFO_TRY_AGAIN_LATER and other negative codes
                // skip the inner loop, and the outer loop polls again.
                int outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo,0);
                keyFrame = false;

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.log("mediapush","INFO_OUTPUT_FORMAT_CHANGED");
                    // For H.264 the output format carries the SPS in csd-0 and the PPS in csd-1;
                    // they are copied out here, before any key frame is sent.
                    ByteBuffer spsBuffer = videoCodec.getOutputFormat().getByteBuffer("csd-0");
                    sps = new byte[spsBuffer.remaining()];
                    spsBuffer.get(sps,0,sps.length);
                    ByteBuffer ppsBuffer = videoCodec.getOutputFormat().getByteBuffer("csd-1");
                    pps = new byte[ppsBuffer.remaining()];
                    ppsBuffer.get(pps,0,pps.length);
                    Logger.log("mediapush","sps:" + toHexString(sps));
                    Logger.log("mediapush","pps:" + toHexString(pps));
                    continue;
                }

                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = videoCodec.getOutputBuffers()[outputBufferIndex];
                    // adjust the ByteBuffer values to match BufferInfo
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    // Example: a first buffer at 5000000 µs sets the offset, so that buffer is
                    // reported as 0 and a later buffer at 5500000 µs as 500000.
                    if (this.ptsOffsetUs == 0) {
                        this.ptsOffsetUs = bufferInfo.presentationTimeUs;
                    }
                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - this.ptsOffsetUs;
                    byte[] frame = new byte[outputBuffer.remaining()];
                    outputBuffer.get(frame,0,frame.length);
                    Logger.log("mediapush","data:" + toHexString(frame));

                    //关键帧前先回调sps跟pps
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                        keyFrame = true;

                        // SPS and PPS go out just before a key frame's data, so a receiver
                        // starting from that key frame has what it needs to decode it.
                        if (encoder.get().callback != null) {
                            encoder.get().callback.onConfig(sps,pps);
                        }
                    }

					if (encoder.get().callback != null) {
                        encoder.get().callback.onFrame(frame,keyFrame);
                        // Whole seconds of the relative time: 2700000 µs gives 2.
                        encoder.get().callback.onTimestamp((int)(bufferInfo.presentationTimeUs / 1000000));
                    }

                    videoCodec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo,0);

                }
            }
            // Reached only after a stop request; the codec is stopped and released on this same
            // thread.
            videoCodec.stop();
            videoCodec.release();
            videoCodec = null;
            Logger.log("mediapush", "录制完成");
        }

        public void requestStop() {
            this.stopRequested = true;
        }
    }


    /**
     * Polls the audio codec the same way VideoDrainThread polls the video codec, but it skips
     * format changes and sends every AAC buffer to onData.
     */
    static class AudioDrainThread extends Thread {
        private MediaCodec audioCodec;
	    private MediaCodec.BufferInfo bufferInfo;
	    private WeakReference<MediaEncoder> encoder;
        private volatile boolean stopRequested;
        private long ptsOffsetUs;

        public AudioDrainThread(WeakReference<MediaEncoder> encoder) {
            this.encoder = encoder;
	        audioCodec = encoder.get().audioCodec;
	        bufferInfo = encoder.get().audioBufferInfo;
        }

        @Override
        public void run() {
            super.run();
            ptsOffsetUs = 0;
            audioCodec.start();
            while (true) {
                //停止录制的，则停止
                if (stopRequested) {
                    break;
                }

                int outputIndex = audioCodec.dequeueOutputBuffer(bufferInfo, 0);

                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                }

                while (outputIndex >= 0) {
                    ByteBuffer outputBuffer = audioCodec.getOutputBuffers()[outputIndex];
                    // adjust the ByteBuffer values to match BufferInfo
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    if (this.ptsOffsetUs == 0) {
                        this.ptsOffsetUs = bufferInfo.presentationTimeUs;
                    }
                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - this.ptsOffsetUs;
                    byte[] data = new byte[outputBuffer.remaining()];
                    outputBuffer.get(data,0,data.length);
                    if (encoder.get().callback != null) {
                        encoder.get().callback.onData(data);
                    }
                    audioCodec.releaseOutputBuffer(outputIndex, false);
                    outputIndex = audioCodec.dequeueOutputBuffer(bufferInfo, 0);
                }
            }

            audioCodec.stop();
            audioCodec.release();
            audioCodec = null;

        }

        public void requestStop() {
            stopRequested = true;
        }
	}

    /**
     * Hex of at most the first 22 bytes, for logging: the loop breaks after appending index 21.
     * One-digit values get a leading 0, so 0x0a gives 0a.
     */
    public static String toHexString(byte[] bytes){
        StringBuffer buffer = new StringBuffer();
        for (int i=0;i<bytes.length;i++) {
            String hex = Integer.toHexString(bytes[i]);
            if (hex.length() == 1) {
                buffer.append("0"+hex);
            }else {
                buffer.append(hex);
            }
            if(i>20) break;
        }
        return buffer.toString();
    }

    /**
     * Draws with the SurfaceRenderer onto the codec's input surface. run sets up EGL on that
     * surface through EglHelper, then loops. The first frame is drawn at once; later frames come
     * after a 16 ms sleep in continuous mode, or after a wake on lock in when-dirty mode. Each
     * pass delivers pending surface notices, draws and swaps.
     */
    static class RenderThread extends Thread {

        // Created with the thread, so requestStop can wake it whenever it is called.
        private Object lock = new Object();

        private volatile boolean stopRequested   = false; //暂停标志
        private boolean surfaceCreatedPending = false; //创建标志
        private boolean sizeChangedPending    = false; //大小改变标志
        private boolean firstFrameDone = false;

        private WeakReference<MediaEncoder> encoder;
        private EglHelper eglHelper;

        public RenderThread(WeakReference<MediaEncoder> encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            super.run();
            // 初始化标记
            firstFrameDone  = false;

            // 初始化EGL
            eglHelper = new EglHelper();
            eglHelper.initEgl(encoder.get().surface, encoder.get().eglContext);

            while (true) {
                //停止录制的，则停止
                if (stopRequested) {
                    break;
                }

                // 如果第一帧画面已渲染完成
                if (firstFrameDone) {
                    // The mode is read from the encoder on every pass, so setRenderMode takes
                    // effect at the next frame.
                    if (encoder.get().renderMode == MODE_WHEN_DIRTY) {
                        synchronized (lock) {
                            try {
                                // Checked again under the lock: requestStop notifies under the
                                // same lock, so a stop that came after the check at the top of the
                                // loop still prevents or ends the wait.
                                if (!stopRequested) {
                                    lock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (encoder.get().renderMode == MODE_CONTINUOUSLY) {
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any value other than the two modes ends the thread with this exception.
                        throw new RuntimeException("no this type of render mode");
                    }
                }

                notifySurfaceCreated();
                notifySizeChanged(encoder.get().width, encoder.get().height);
                drawFrame();

                // 如果第一帧画面还未渲染完成
                if (!firstFrameDone) {
                    firstFrameDone = true;
                }
            }

            releaseEgl();
        }

        // 通知surface创建
        private void notifySurfaceCreated() {
            if (surfaceCreatedPending && encoder.get().renderer != null) {
                surfaceCreatedPending = false;
                encoder.get().renderer.onSurfaceCreated();
            }
        }

        // 通知surface大小改变
        private void notifySizeChanged(int w, int h) {
            if (sizeChangedPending && encoder.get().renderer != null) {
                sizeChangedPending = false;
                encoder.get().renderer.onSurfaceChanged(w, h);
            }
        }

        // 绘制每一帧画面
        private void drawFrame() {
            if (encoder.get().renderer != null && eglHelper != null) {
                encoder.get().renderer.onDrawFrame();
                if (!firstFrameDone) {
                    encoder.get().renderer.onDrawFrame();
                }
                eglHelper.swapBuffers();
            }
        }

        // 唤醒线程，强制绘制
        private void wakeWaiters() {
            if (lock != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        // 请求停止渲染线程
        public void requestStop() {
            // The flag is set before the wake-up, so the woken thread sees it and leaves the loop.
            stopRequested = true;
            wakeWaiters();
        }

        // 释放资源
        public void releaseEgl() {
            if (eglHelper != null) {
                eglHelper.destroy();
                eglHelper = null;
                // lock is nulled here as well; wakeWaiters checks for that, so a later requestStop
                // only sets the flag.
                lock = null;
                encoder = null;
            }
        }

    }

}
