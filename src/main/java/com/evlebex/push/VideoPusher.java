package com.evlebex.push;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Publishes H.264 and AAC to an RTMP server (rtmp://host[:port]/app/stream). All network work runs
 * on one sender thread per session: it connects, then sends the FLV-tagged messages queued by the
 * push methods, which any thread may call. PushCallback hears from that thread: onStarted when it
 * begins connecting, onStopped once the server has accepted the stream (connecting is over, data
 * may be pushed), onError when connecting or sending fails. stopPush calls no callback.
 */
public class VideoPusher {
    private static final int TYPE_CHUNK_SIZE = 1, TYPE_USER_CONTROL = 4, TYPE_AUDIO = 8,
            TYPE_VIDEO = 9, TYPE_COMMAND = 20;
    private static final int OUT_CHUNK_SIZE = 4096;
    /** AudioSpecificConfig of MediaEncoder's AAC: LC, 44100 Hz, 2 channels. */
    private static final byte[] DEFAULT_AAC_CONFIG = {0x12, 0x10};
    private static final Message END = new Message(0, 0, null);

    private PushCallback callback;
    private volatile Sender sender;

    public void setPushCallback(PushCallback callback) {
        this.callback = callback;
    }

    public void startPush(String url) {
        stopPush();
        sender = new Sender(url);
        sender.start();
    }

    /** Sends what is queued, then closes the connection. */
    public void stopPush() {
        Sender s = sender;
        sender = null;
        if (s != null) {
            s.publishing = false;
            s.queue.add(END);
        }
    }

    /** SPS and PPS (Annex-B or bare) become the AVC sequence header, sent again only when they change. */
    public void pushSpsPps(byte[] sps, byte[] pps) {
        Sender s = publishingSender();
        if (s == null) return;
        sps = splitNalus(sps).get(0);
        pps = splitNalus(pps).get(0);
        if (Arrays.equals(sps, s.sps) && Arrays.equals(pps, s.pps)) return;
        s.sps = sps;
        s.pps = pps;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x17); // key frame, AVC
        b.write(0);    // AVC sequence header
        b.write(0); b.write(0); b.write(0);
        // AVCDecoderConfigurationRecord: version, profile, compatibility, level, 4-byte lengths
        b.write(1); b.write(sps[1]); b.write(sps[2]); b.write(sps[3]); b.write(0xFF);
        b.write(0xE1); writeShort(b, sps.length); b.write(sps, 0, sps.length);
        b.write(1);    writeShort(b, pps.length); b.write(pps, 0, pps.length);
        s.queue.add(new Message(TYPE_VIDEO, s.stamp(0, 0), b.toByteArray()));
    }

    public void pushVideoData(byte[] data, boolean keyFrame) {
        Sender s = publishingSender();
        if (s != null) pushVideoData(data, keyFrame, s.stamp(0, 1));
    }

    /**
     * An Annex-B access unit sent at timeMs as an AVC NALU packet with 4-byte length prefixes;
     * dropped while no sequence header was sent (a player could not decode it).
     */
    public void pushVideoData(byte[] data, boolean keyFrame, long timeMs) {
        Sender s = publishingSender();
        if (s == null || s.sps == null) return;
        ByteArrayOutputStream b = new ByteArrayOutputStream(data.length + 16);
        b.write(keyFrame ? 0x17 : 0x27);
        b.write(1);    // AVC NALU
        b.write(0); b.write(0); b.write(0);
        for (byte[] nalu : splitNalus(data)) {
            writeShort(b, nalu.length >>> 16);
            writeShort(b, nalu.length);
            b.write(nalu, 0, nalu.length);
        }
        s.queue.add(new Message(TYPE_VIDEO, timeMs, b.toByteArray()));
    }

    public void pushData(byte[] data) {
        Sender s = publishingSender();
        if (s != null) pushData(data, s.stamp(1, 23)); // an AAC frame lasts 1024 / 44100 s
    }

    /**
     * A raw AAC frame sent at timeMs. The first buffer of a session is the codec config when it is
     * 2 bytes (MediaCodec's BUFFER_FLAG_CODEC_CONFIG output, or an extractor's csd-0); otherwise
     * MediaEncoder's config is sent before it.
     */
    public void pushData(byte[] data, long timeMs) {
        Sender s = publishingSender();
        if (s == null) return;
        if (!s.audioConfigSent) {
            s.audioConfigSent = true;
            boolean isConfig = data.length == 2;
            s.queue.add(new Message(TYPE_AUDIO, timeMs, audioTag(0, isConfig ? data : DEFAULT_AAC_CONFIG)));
            if (isConfig) return;
        }
        s.queue.add(new Message(TYPE_AUDIO, timeMs, audioTag(1, data)));
    }

    private Sender publishingSender() {
        Sender s = sender;
        return s != null && s.publishing ? s : null;
    }

    private static byte[] audioTag(int packetType, byte[] data) {
        byte[] tag = new byte[data.length + 2];
        tag[0] = (byte) 0xAF; // AAC, 44 kHz, 16 bit, stereo (fixed for AAC in FLV)
        tag[1] = (byte) packetType;
        System.arraycopy(data, 0, tag, 2, data.length);
        return tag;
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

    private static void writeShort(ByteArrayOutputStream b, int v) {
        b.write(v >>> 8);
        b.write(v);
    }

    /** An RTMP message: queued for sending, or being put together from incoming chunks. */
    private static class Message {
        int type, length, pos;
        long time;
        boolean extended;
        byte[] data;

        Message(int type, long time, byte[] data) {
            this.type = type;
            this.time = time;
            this.data = data;
        }
    }

    /** One session: the connection, its queue and the state of its stream. */
    private class Sender extends Thread {
        final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        final String url;
        volatile boolean publishing;
        byte[] sps, pps;
        boolean audioConfigSent;
        private long startNs;
        private final long[] last = {-1000000, -1000000}; // stamps of video, audio: none yet
        private Socket socket;
        private DataInputStream in;
        private DataOutputStream out;
        private int streamId, inChunkSize = 128;
        private final Map<Integer, Message> inChunks = new HashMap<Integer, Message>();

        Sender(String url) {
            this.url = url;
        }

        /** Milliseconds since the first pushed data, at least step after the track's last stamp. */
        synchronized long stamp(int track, long step) {
            if (startNs == 0) startNs = System.nanoTime();
            return last[track] = Math.max((System.nanoTime() - startNs) / 1000000, last[track] + step);
        }

        @Override
        public void run() {
            try {
                if (callback != null) callback.onStarted();
                connect();
                publishing = sender == this;
                if (publishing && callback != null) callback.onStopped();
                while (true) {
                    Message m = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (m == END) break;
                    if (m != null) {
                        send(m.type, m.type == TYPE_COMMAND ? 0 : streamId, m.time, m.data);
                        if (queue.isEmpty()) out.flush();
                    }
                    while (in.available() > 0) handle(readMessage());
                }
                out.flush();
            } catch (Exception e) {
                publishing = false;
                if (sender == this && callback != null) callback.onError(e.toString());
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void connect() throws IOException {
            // rtmp://host[:port]/app/stream
            String rest = url.substring(url.indexOf("://") + 3);
            String hostPort = rest.substring(0, rest.indexOf('/'));
            String path = rest.substring(hostPort.length() + 1);
            String app = path.substring(0, path.indexOf('/'));
            String stream = path.substring(app.length() + 1);
            int colon = hostPort.indexOf(':');
            String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            int port = colon < 0 ? 1935 : Integer.parseInt(hostPort.substring(colon + 1));

            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            socket.setTcpNoDelay(true);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 16384));

            // Handshake: C0 C1, S0 S1, C2 (echo of S1), S2
            byte[] c1 = new byte[1536];
            new Random().nextBytes(c1);
            Arrays.fill(c1, 0, 8, (byte) 0); // time 0, zero field: the simple handshake
            out.write(3);
            out.write(c1);
            out.flush();
            if (in.readUnsignedByte() != 3) throw new IOException("RTMP version refused");
            byte[] s1 = new byte[1536];
            in.readFully(s1);
            out.write(s1);
            out.flush();
            in.readFully(new byte[1536]);

            send(TYPE_CHUNK_SIZE, 0, 0, new byte[]{0, 0, OUT_CHUNK_SIZE >> 8, 0});
            send(TYPE_COMMAND, 0, 0, amf("connect", 1, map("app", app, "type", "nonprivate",
                    "flashVer", "FMLE/3.0 (compatible; FMSc/1.0)", "tcUrl", "rtmp://" + hostPort + "/" + app)));
            out.flush();
            waitFor("_result", 1);
            send(TYPE_COMMAND, 0, 0, amf("releaseStream", 2, null, stream));
            send(TYPE_COMMAND, 0, 0, amf("FCPublish", 3, null, stream));
            send(TYPE_COMMAND, 0, 0, amf("createStream", 4, null));
            out.flush();
            streamId = ((Number) waitFor("_result", 4).get(3)).intValue();
            send(TYPE_COMMAND, streamId, 0, amf("publish", 5, null, stream, "live"));
            out.flush();
            waitFor("onStatus", 0);
        }

        /** Reads until the reply to transaction txn (or, for onStatus, the start of publishing). */
        private List<Object> waitFor(String name, int txn) throws IOException {
            while (true) {
                List<Object> reply = handle(readMessage());
                if (reply == null) continue;
                if (name.equals(reply.get(0)) && txn(reply) == txn
                        && (txn != 0 || "NetStream.Publish.Start".equals(info(reply).get("code")))) {
                    return reply;
                }
            }
        }

        /** Acts on control messages and failures; returns the values of a command, else null. */
        private List<Object> handle(Message m) throws IOException {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(m.data));
            if (m.type == TYPE_CHUNK_SIZE) {
                inChunkSize = d.readInt();
            } else if (m.type == TYPE_USER_CONTROL && d.readShort() == 6) { // ping request
                byte[] pong = Arrays.copyOf(m.data, 6);
                pong[1] = 7;
                send(TYPE_USER_CONTROL, 0, 0, pong);
                out.flush();
            } else if (m.type == TYPE_COMMAND) {
                List<Object> values = new ArrayList<Object>();
                while (d.available() > 0) values.add(readAmf(d));
                // releaseStream and FCPublish (transactions 2, 3) are optional: servers may refuse them
                if ("_error".equals(values.get(0)) && txn(values) > 3 || "error".equals(info(values).get("level"))) {
                    throw new IOException(values.get(0) + " " + info(values));
                }
                return values;
            }
            return null;
        }

        private int txn(List<Object> command) {
            return command.size() > 1 && command.get(1) instanceof Number ? ((Number) command.get(1)).intValue() : -1;
        }

        /** The information object of a reply or status (its fourth value). */
        private Map<?, ?> info(List<Object> command) {
            return command.size() > 3 && command.get(3) instanceof Map ? (Map<?, ?>) command.get(3) : new HashMap<String, Object>();
        }

        /** Reads chunks until one message is whole (chunks of several messages may interleave). */
        private Message readMessage() throws IOException {
            while (true) {
                int b = in.readUnsignedByte();
                int fmt = b >> 6, csid = b & 0x3F;
                if (csid == 0) csid = 64 + in.readUnsignedByte();
                else if (csid == 1) csid = 64 + in.readUnsignedByte() + 256 * in.readUnsignedByte();
                Message m = inChunks.get(csid);
                if (m == null) inChunks.put(csid, m = new Message(0, 0, null));
                if (fmt < 3) {
                    int time = readInt24();
                    if (fmt < 2) {
                        m.length = readInt24();
                        m.type = in.readUnsignedByte();
                    }
                    if (fmt == 0) in.readInt(); // message stream id
                    m.extended = time == 0xFFFFFF;
                    if (m.extended) in.readInt();
                } else if (m.extended) {
                    in.readInt();
                }
                if (m.data == null) {
                    m.data = new byte[m.length];
                    m.pos = 0;
                }
                int n = Math.min(inChunkSize, m.length - m.pos);
                in.readFully(m.data, m.pos, n);
                m.pos += n;
                if (m.pos == m.length) {
                    Message whole = new Message(m.type, 0, m.data);
                    m.data = null;
                    return whole;
                }
            }
        }

        private int readInt24() throws IOException {
            return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
        }

        /** Writes one message in chunks: a full header, then continuation headers. */
        private void send(int type, int msgStreamId, long time, byte[] data) throws IOException {
            int csid = type == TYPE_AUDIO ? 4 : type == TYPE_VIDEO ? 6 : type == TYPE_COMMAND ? 3 : 2;
            boolean extended = time >= 0xFFFFFF;
            out.write(csid);
            writeInt24(extended ? 0xFFFFFF : (int) time);
            writeInt24(data.length);
            out.write(type);
            out.writeInt(Integer.reverseBytes(msgStreamId));
            if (extended) out.writeInt((int) time);
            for (int pos = 0; ; ) {
                int n = Math.min(OUT_CHUNK_SIZE, data.length - pos);
                out.write(data, pos, n);
                pos += n;
                if (pos >= data.length) break;
                out.write(0xC0 | csid);
                if (extended) out.writeInt((int) time);
            }
        }

        private void writeInt24(int v) throws IOException {
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** AMF0-encodes strings, numbers, nulls and objects (maps). */
    private static byte[] amf(Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        try {
            for (Object v : values) writeAmf(d, v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeAmf(DataOutputStream d, Object v) throws IOException {
        if (v == null) {
            d.write(5);
        } else if (v instanceof Number) {
            d.write(0);
            d.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof String) {
            d.write(2);
            d.writeUTF((String) v);
        } else {
            d.write(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                d.writeUTF((String) e.getKey());
                writeAmf(d, e.getValue());
            }
            d.writeShort(0);
            d.write(9);
        }
    }

    /** Reads one AMF0 value: number, boolean, string, object/ECMA array (as a map), null. */
    private static Object readAmf(DataInputStream d) throws IOException {
        int type = d.readUnsignedByte();
        switch (type) {
            case 0: return d.readDouble();
            case 1: return d.readBoolean();
            case 2: return d.readUTF();
            case 3:
            case 8:
                if (type == 8) d.readInt();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                for (String key = d.readUTF(); key.length() > 0 || d.readUnsignedByte() != 9; key = d.readUTF()) {
                    map.put(key, readAmf(d));
                }
                return map;
            case 5:
            case 6: return null;
            default: // a type not needed here: the rest of the message is skipped
                d.skip(d.available());
                return null;
        }
    }
}
