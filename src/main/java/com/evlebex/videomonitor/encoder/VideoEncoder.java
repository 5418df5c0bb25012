/*
 * Encodes frames drawn onto a Surface into H.264 video and writes the encoded samples into a
 * MediaMuxer that the caller supplies. The constructor configures and starts the codec. The caller
 * then renders frames into getInputSurface() and calls drainEncoder(false) from time to time to
 * move whatever output is ready into the muxer. At the end it calls drainEncoder(true) once, which
 * signals end of stream and loops until the end-of-stream buffer comes out. The muxer track is
 * added, and the muxer started, only when the codec first reports its output format. This class
 * never stops or releases the muxer, and release() stops only the codec.
 */
package com.evlebex.videomonitor.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.evlebex.videomonitor.myutils.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoder  {

    /**
     * Set to null by release(). After that, any call to drainEncoder fails on this field.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays at -1 until the output format has been reported and the track added.
     */
    private int trackIndex;
    private boolean muxerStarted;
    private boolean released = false;
    /**
     * One instance is reused by every dequeue. Each call overwrites its offset, size, flags and
     * timestamp.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private Surface inputSurface;

    public VideoEncoder(int width, int height, int bitRate, MediaMuxer muxer) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // With the surface color format, input arrives through a Surface instead of through queued
        // byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        Logger.log(TAG, "format: " + format);

        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();

        // The video track is added to the muxer once the encoder reports its output format.
        this.muxer = muxer;

        trackIndex = -1;
        muxerStarted = false;
    }

    public Surface getInputSurface() { return inputSurface; }

    /**
     * Releases encoder resources.
     */
    public void release() {
        // codec is nulled so a second call skips it. drainEncoder must not run after this.
        Logger.log(TAG, "releasing encoder objects");
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    /**
     * With endOfStream false, the method returns as soon as no output is ready within the timeout.
     * With true, it keeps polling until a buffer carries the end-of-stream flag.
     */
    public void drainEncoder(boolean endOfStream) {
        // Each dequeue waits at most 10 ms for output.
        final int TIMEOUT_USEC = 10000;

        Logger.log(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            Logger.log(TAG, "sending EOS to encoder");
            codec.signalEndOfInputStream();
        }

        Logger.log("------------------------------------> 1111");
        // The status returned by a dequeue indexes into this array, so the array has to be fetched
        // again whenever the codec reports that its output buffers have changed.
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            Logger.log("------------------------------------> 2222");
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    Logger.log("------------------------------------> 3333");
                    // Stops draining for now. Later calls pick up the output that is still
                    // pending.
                    break;      // out of while
                } else {
                    Logger.log(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the output format may only be reported once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Logger.log(TAG, "encoder output format changed: " + newFormat);

                // The track has to be added and the muxer started before any sample is written.
                // Otherwise the check further down throws.
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Logger.log(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // Codec config data already travels to the muxer inside the output format. Zeroing
                // its size makes the write step skip it, while the buffer is still released.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Logger.log(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);

                    // Before this write, the position and limit were set so that only the payload
                    // described by bufferInfo is read, e.g. offset 0 and size 4,000 make the limit
                    // 4,000.
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    Logger.log(TAG, "sent " + bufferInfo.size + " bytes to muxer, ts=" +
                            bufferInfo.presentationTimeUs);
                }

                // Every dequeued buffer has to go back to the codec, or the codec runs out of
                // output buffers. false means nothing is rendered.
                codec.releaseOutputBuffer(encoderStatus, false);

                // The end-of-stream flag ends the loop whether or not it was requested.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Logger.log(TAG, "reached end of stream unexpectedly");
                    } else {
                        Logger.log(TAG, "end of stream reached");
                    }
                    Logger.log("------------------------------------> 4444");
                    break;      // out of while
                }
            }
        }
    }

    private static final String TAG = "stormlion";
    private static final boolean VERBOSE = false;

    // parameters for the encoder
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private static final int FRAME_RATE = 30;               // 30fps
    private static final int I_FRAME_INTERVAL = 5;          // 5 seconds between I-frames
}
