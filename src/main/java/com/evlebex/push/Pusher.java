package com.evlebex.push;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What VideoPusher (RTMP) and pusherrtsp.RtspPusher share. Each startPush runs one session on its
 * own thread: it connects, then writes the packets that the push methods queue (they may be called
 * from any thread; while no session publishes they drop their data). PushCallback hears from that
 * thread: onStarted when connecting begins, onConnected once the server has taken the stream (data
 * may be pushed from then on), onError when connecting or sending fails. stopPush calls none.
 */
public abstract class Pusher {
    private static final byte[] END = new byte[0];

    private PushCallback callback;
    private volatile Session session;

    public void setPushCallback(PushCallback callback) {
        this.callback = callback;
    }

    public void startPush(String url) {
        stopPush();
        session = newSession(url);
        session.start();
    }

    /** Sends what is queued, then ends the session and closes its connection. */
    public void stopPush() {
        Session s = session;
        session = null;
        if (s != null) {
            s.publishing = false;
            s.queue.add(END);
        }
    }

    protected abstract Session newSession(String url);

    public abstract void pushSpsPps(byte[] sps, byte[] pps);

    public abstract void pushVideoData(byte[] data, boolean keyFrame);

    public abstract void pushData(byte[] data);

    /**
     * Hands a MediaEncoder's codec configuration, encoded frames with their keyframe flag and
     * other data to the matching push method; timestamps are ignored.
     */
    public MediaEncoder.EncoderCallback encoderCallback() {
        return new MediaEncoder.EncoderCallback() {
            @Override
            public void onConfig(byte[] sps, byte[] pps) {
                pushSpsPps(sps, pps);
            }

            @Override
            public void onFrame(byte[] data, boolean keyFrame) {
                pushVideoData(data, keyFrame);
            }

            @Override
            public void onData(byte[] data) {
                pushData(data);
            }

            @Override
            public void onTimestamp(int timestamp) {
            }
        };
    }

    /** The current session while it publishes, else null. */
    protected Session publishingSession() {
        Session s = session;
        return s != null && s.publishing ? s : null;
    }

    /** The NAL units of an Annex-B buffer without their start codes; a buffer without any is one unit. */
    public static List<byte[]> splitNalus(byte[] d) {
        List<byte[]> nalus = new ArrayList<byte[]>();
        int start = -1;
        for (int i = 0; i + 2 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0) {
                    int end = i;
                    while (end > start && d[end - 1] == 0) end--;
                    nalus.add(Arrays.copyOfRange(d, start, end));
                }
                start = i + 3;
                i += 2;
            }
        }
        if (start < 0) nalus.add(d);
        else if (start < d.length) nalus.add(Arrays.copyOfRange(d, start, d.length));
        return nalus;
    }

    /** One session: its connection (scheme://host[:port]/path), its queue and its stream's state. */
    protected abstract class Session extends Thread {
        public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        protected final String url;
        protected String hostPort;
        volatile boolean publishing;
        public byte[] sps, pps;
        protected DataInputStream in;
        protected DataOutputStream out;
        private Socket socket;
        private long startNs;
        private final long[] last = {-1000000, -1000000}; // stamps of video, audio: none yet

        protected Session(String url) {
            this.url = url;
        }

        /** Time in 1/rate s since the first pushed data, at least step after the track's last stamp. */
        public synchronized long stamp(int track, long rate, long step) {
            if (startNs == 0) startNs = System.nanoTime();
            long now = (System.nanoTime() - startNs) / 1000 * rate / 1000000;
            return last[track] = Math.max(now, last[track] + step);
        }

        /** Opens the connection, then speaks the protocol until the server takes the stream. */
        protected abstract void connect() throws IOException;

        /** Reads what the server sends while the stream is pushed. */
        protected abstract void readServer() throws IOException;

        /** Says goodbye to the server after the last packet. */
        protected void finish() throws IOException {
        }

        /** Connects to host[:port] of the URL (scheme://host[:port]/path). */
        protected void open(int defaultPort) throws IOException {
            String rest = url.substring(url.indexOf("://") + 3);
            hostPort = rest.substring(0, rest.indexOf('/'));
            int colon = hostPort.indexOf(':');
            String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            int port = colon < 0 ? defaultPort : Integer.parseInt(hostPort.substring(colon + 1));
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            socket.setTcpNoDelay(true);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 16384));
        }

        @Override
        public void run() {
            try {
                if (callback != null) callback.onStarted();
                connect();
                publishing = session == this;
                if (publishing && callback != null) callback.onConnected();
                while (true) {
                    byte[] p = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (p == END) break;
                    if (p != null) {
                        out.write(p);
                        if (queue.isEmpty()) out.flush();
                    }
                    readServer();
                }
                finish();
                out.flush();
            } catch (Exception e) {
                publishing = false;
                if (session == this && callback != null) callback.onError(e.toString());
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
