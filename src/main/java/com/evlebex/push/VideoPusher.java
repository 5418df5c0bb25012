package com.evlebex.push;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Publishes H.264 and AAC to an RTMP server (rtmp://host[:port]/app/stream): handshake, connect,
 * releaseStream, FCPublish, createStream and publish, then FLV-tagged AVC and AAC messages in
 * chunks. Threads and PushCallback as Pusher says.
 */
public class VideoPusher extends Pusher {
    private static final int TYPE_CHUNK_SIZE = 1, TYPE_USER_CONTROL = 4, TYPE_AUDIO = 8,
            TYPE_VIDEO = 9, TYPE_COMMAND = 20;
    private static final int OUT_CHUNK_SIZE = 4096;
    /** AudioSpecificConfig of MediaEncoder's AAC: LC, 44100 Hz, 2 channels. */
    private static final byte[] DEFAULT_AAC_CONFIG = {0x12, 0x10};

    @Override
    protected Session newSession(String url) {
        return new Sender(url);
    }

    /** SPS and PPS (Annex-B or bare) become the AVC sequence header, sent again only when they change. */
    @Override
    public void pushSpsPps(byte[] sps, byte[] pps) {
        Sender s = (Sender) publishingSession();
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
        s.queue.add(chunks(TYPE_VIDEO, s.streamId, s.stamp(0, 1000, 0), b.toByteArray()));
    }

    @Override
    public void pushVideoData(byte[] data, boolean keyFrame) {
        Session s = publishingSession();
        if (s != null) pushVideoData(data, keyFrame, s.stamp(0, 1000, 1));
    }

    /**
     * An Annex-B access unit sent at timeMs as an AVC NALU packet with 4-byte length prefixes;
     * dropped while no sequence header was sent (a player could not decode it).
     */
    public void pushVideoData(byte[] data, boolean keyFrame, long timeMs) {
        Sender s = (Sender) publishingSession();
        if (s == null || s.sps == null) return;
        ByteArrayOutputStream b = new ByteArrayOutputStream(data.length + 16);
        b.write(keyFrame ? 0x17 : 0x27);
        b.write(1);    // AVC NALU
        b.write(0); b.write(0); b.write(0);
        for (byte[] nalu : splitNalus(data)) {
            writeInt(b, nalu.length);
            b.write(nalu, 0, nalu.length);
        }
        s.queue.add(chunks(TYPE_VIDEO, s.streamId, timeMs, b.toByteArray()));
    }

    @Override
    public void pushData(byte[] data) {
        Session s = publishingSession();
        if (s != null) pushData(data, s.stamp(1, 1000, 23)); // an AAC frame lasts 1024 / 44100 s
    }

    /**
     * A raw AAC frame sent at timeMs. The first buffer of a session is the codec config when it is
     * 2 bytes (MediaCodec's BUFFER_FLAG_CODEC_CONFIG output, or an extractor's csd-0); otherwise
     * MediaEncoder's config is sent before it.
     */
    public void pushData(byte[] data, long timeMs) {
        Sender s = (Sender) publishingSession();
        if (s == null) return;
        if (!s.audioConfigSent) {
            s.audioConfigSent = true;
            boolean isConfig = data.length == 2;
            s.queue.add(chunks(TYPE_AUDIO, s.streamId, timeMs, audioTag(0, isConfig ? data : DEFAULT_AAC_CONFIG)));
            if (isConfig) return;
        }
        s.queue.add(chunks(TYPE_AUDIO, s.streamId, timeMs, audioTag(1, data)));
    }

    private static byte[] audioTag(int packetType, byte[] data) {
        byte[] tag = new byte[data.length + 2];
        tag[0] = (byte) 0xAF; // AAC, 44 kHz, 16 bit, stereo (fixed for AAC in FLV)
        tag[1] = (byte) packetType;
        System.arraycopy(data, 0, tag, 2, data.length);
        return tag;
    }

    private static void writeShort(ByteArrayOutputStream b, int v) {
        b.write(v >>> 8);
        b.write(v);
    }

    private static void writeInt(ByteArrayOutputStream b, int v) {
        writeShort(b, v >>> 16);
        writeShort(b, v);
    }

    /** An RTMP message being put together from incoming chunks. */
    private static class Message {
        int type, length, pos;
        boolean extended;
        byte[] data;
    }

    private class Sender extends Session {
        boolean audioConfigSent;
        private int streamId, inChunkSize = 128;
        private final Map<Integer, Message> inChunks = new HashMap<Integer, Message>();

        Sender(String url) {
            super(url);
        }

        @Override
        protected void connect() throws IOException {
            String path = url.substring(url.indexOf("://") + 3);
            path = path.substring(path.indexOf('/') + 1);
            String app = path.substring(0, path.indexOf('/'));
            String stream = path.substring(app.length() + 1);
            open(1935);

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

            send(TYPE_CHUNK_SIZE, 0, new byte[]{0, 0, OUT_CHUNK_SIZE >> 8, 0});
            send(TYPE_COMMAND, 0, amf("connect", 1, map("app", app, "type", "nonprivate",
                    "flashVer", "FMLE/3.0 (compatible; FMSc/1.0)", "tcUrl", "rtmp://" + hostPort + "/" + app)));
            waitFor("_result", 1);
            send(TYPE_COMMAND, 0, amf("releaseStream", 2, null, stream));
            send(TYPE_COMMAND, 0, amf("FCPublish", 3, null, stream));
            send(TYPE_COMMAND, 0, amf("createStream", 4, null));
            streamId = ((Number) waitFor("_result", 4).get(3)).intValue();
            send(TYPE_COMMAND, streamId, amf("publish", 5, null, stream, "live"));
            waitFor("onStatus", 0);
        }

        @Override
        protected void readServer() throws IOException {
            while (in.available() > 0) handle(readMessage());
        }

        /** Sends a message of time 0 at once. */
        private void send(int type, int msgStreamId, byte[] data) throws IOException {
            out.write(chunks(type, msgStreamId, 0, data));
            out.flush();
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
                send(TYPE_USER_CONTROL, 0, pong);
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
                if (m == null) inChunks.put(csid, m = new Message());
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
                    Message whole = new Message();
                    whole.type = m.type;
                    whole.data = m.data;
                    m.data = null;
                    return whole;
                }
            }
        }

        private int readInt24() throws IOException {
            return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
        }
    }

    /** One message in chunks: a full header, then continuation headers. */
    private static byte[] chunks(int type, int msgStreamId, long time, byte[] data) {
        int csid = type == TYPE_AUDIO ? 4 : type == TYPE_VIDEO ? 6 : type == TYPE_COMMAND ? 3 : 2;
        boolean extended = time >= 0xFFFFFF;
        ByteArrayOutputStream b = new ByteArrayOutputStream(data.length + data.length / OUT_CHUNK_SIZE * 5 + 16);
        b.write(csid);
        int stamp = extended ? 0xFFFFFF : (int) time;
        writeShort(b, stamp >>> 8);
        b.write(stamp);
        writeShort(b, data.length >>> 8);
        b.write(data.length);
        b.write(type);
        writeInt(b, Integer.reverseBytes(msgStreamId)); // little-endian
        if (extended) writeInt(b, (int) time);
        for (int pos = 0; ; ) {
            int n = Math.min(OUT_CHUNK_SIZE, data.length - pos);
            b.write(data, pos, n);
            pos += n;
            if (pos >= data.length) break;
            b.write(0xC0 | csid);
            if (extended) writeInt(b, (int) time);
        }
        return b.toByteArray();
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
