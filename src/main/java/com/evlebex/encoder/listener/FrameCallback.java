package com.evlebex.encoder.listener;

/**
 * Status of a VideoEncoder: 1 once its file is being written, 0 once the file is finished.
 */
public interface FrameCallback {
    void onStatusChanged(int status);
}
