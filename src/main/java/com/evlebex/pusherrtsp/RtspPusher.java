package com.evlebex.pusherrtsp;

import com.evlebex.push.Pusher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

/**
 * Publishes H.264 and AAC (44100 Hz stereo, as MediaEncoder makes it) to an RTSP server:
 * OPTIONS, ANNOUNCE with the SDP, SETUP of both tracks and RECORD, then RTP interleaved on the
 * same TCP connection (H.264 per RFC 6184 with FU-A, AAC per RFC 3640). Threads and PushCallback
 * as Pusher says (onConnected: the server records).
 */
public class RtspPusher extends Pusher {
    private static final int MAX_PAYLOAD = 1400;
    private static final int SAMPLE_RATE = 44100;

    @Override
    protected Session newSession(String url) {
        return new Sender(url);
    }

    /** SPS and PPS go in-band, in front of each key frame. */
    @Override
    public void pushSpsPps(byte[] sps, byte[] pps) {
        Session s = publishingSession();
        if (s == null) return;
        s.sps = splitNalus(sps).get(0);
        s.pps = splitNalus(pps).get(0);
    }

    /** An Annex-B access unit; dropped while no SPS/PPS are known. */
    @Override
    public void pushVideoData(byte[] data, boolean keyFrame) {
        Sender s = (Sender) publishingSession();
        if (s == null || s.sps == null) return;
        long ts = s.stamp(0, 90000, 90); // 90 kHz, at least 1 ms apart
        List<byte[]> nalus = splitNalus(data);
        if (keyFrame) {
            nalus.add(0, s.pps);
            nalus.add(0, s.sps);
        }
        for (int n = 0; n < nalus.size(); n++) {
            byte[] nal = nalus.get(n);
            boolean last = n == nalus.size() - 1;
            if (nal.length <= MAX_PAYLOAD) {
                s.rtp(0, last, ts, nal);
                continue;
            }
            // FU-A: indicator (NRI of the unit, type 28), header (start/end bits, unit type)
            for (int pos = 1; pos < nal.length; pos += MAX_PAYLOAD - 2) {
                int len = Math.min(MAX_PAYLOAD - 2, nal.length - pos);
                boolean end = pos + len == nal.length;
                byte[] fu = new byte[len + 2];
                fu[0] = (byte) ((nal[0] & 0xE0) | 28);
                fu[1] = (byte) ((pos == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | (nal[0] & 0x1F));
                System.arraycopy(nal, pos, fu, 2, len);
                s.rtp(0, last && end, ts, fu);
            }
        }
    }

    /**
     * A raw AAC frame. A first buffer of 2 bytes is the encoder's codec config, which the SDP
     * already carries.
     */
    @Override
    public void pushData(byte[] data) {
        Sender s = (Sender) publishingSession();
        if (s == null) return;
        boolean first = !s.audioStarted;
        s.audioStarted = true;
        if (first && data.length == 2) return;
        // AU-headers-length 16 bits, then one AU-header: 13 bits size, 3 bits index 0
        byte[] payload = new byte[data.length + 4];
        payload[1] = 16;
        payload[2] = (byte) (data.length >> 5);
        payload[3] = (byte) (data.length << 3);
        System.arraycopy(data, 0, payload, 4, data.length);
        s.rtp(1, true, s.stamp(1, SAMPLE_RATE, 1024), payload); // an AAC frame holds 1024 samples
    }

    private class Sender extends Session {
        boolean audioStarted;
        private final int[] seq = new int[2];
        private final int ssrc = new Random().nextInt();
        private int cseq;
        private String session;

        Sender(String url) {
            super(url);
        }

        /** Queues one RTP packet of track 0 (video, channel 0) or 1 (audio, channel 2), interleaved. */
        void rtp(int track, boolean marker, long timestamp, byte[] payload) {
            int len = payload.length + 12;
            byte[] p = new byte[len + 4];
            p[0] = '$';
            p[1] = (byte) (track * 2);
            p[2] = (byte) (len >> 8);
            p[3] = (byte) len;
            p[4] = (byte) 0x80;
            p[5] = (byte) ((marker ? 0x80 : 0) | (96 + track));
            int sequence = seq[track]++;
            p[6] = (byte) (sequence >> 8);
            p[7] = (byte) sequence;
            for (int i = 0; i < 4; i++) {
                p[8 + i] = (byte) (timestamp >> (24 - 8 * i));
                p[12 + i] = (byte) ((ssrc + track) >> (24 - 8 * i));
            }
            System.arraycopy(payload, 0, p, 16, payload.length);
            queue.add(p);
        }

        @Override
        protected void readServer() throws IOException {
            // RTCP reports of the server are not needed
            while (in.available() > 0) in.skip(in.available());
        }

        @Override
        protected void finish() throws IOException {
            out.write(request("TEARDOWN", url, "", null).getBytes("UTF-8"));
        }

        @Override
        protected void connect() throws IOException {
            open(554);
            String host = hostPort.split(":")[0];
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1);

            String sdp = "v=0\r\n"
                    + "o=- 0 0 IN IP4 127.0.0.1\r\n"
                    + "s=Live\r\n"
                    + "c=IN IP4 " + host + "\r\n"
                    + "t=0 0\r\n"
                    + "m=video 0 RTP/AVP 96\r\n"
                    + "a=rtpmap:96 H264/90000\r\n"
                    + "a=fmtp:96 packetization-mode=1\r\n"
                    + "a=control:trackID=0\r\n"
                    + "m=audio 0 RTP/AVP 97\r\n"
                    + "a=rtpmap:97 MPEG4-GENERIC/" + SAMPLE_RATE + "/2\r\n"
                    + "a=fmtp:97 profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;"
                    + "indexdeltalength=3;config=1210\r\n"
                    + "a=control:trackID=1\r\n";
            call(reader, "OPTIONS", url, "", null);
            call(reader, "ANNOUNCE", url, "Content-Type: application/sdp\r\n", sdp);
            for (int track = 0; track < 2; track++) {
                call(reader, "SETUP", url + "/trackID=" + track, "Transport: RTP/AVP/TCP;unicast;interleaved="
                        + (2 * track) + "-" + (2 * track + 1) + ";mode=record\r\n", null);
            }
            call(reader, "RECORD", url, "Range: npt=0.000-\r\n", null);
        }

        private String request(String method, String uri, String headers, String body) throws IOException {
            return method + " " + uri + " RTSP/1.0\r\n"
                    + "CSeq: " + (++cseq) + "\r\n"
                    + (session != null ? "Session: " + session + "\r\n" : "")
                    + headers
                    + (body != null ? "Content-Length: " + body.getBytes("UTF-8").length + "\r\n\r\n" + body : "\r\n");
        }

        /** Sends a request and reads its reply; a status other than 200 fails the session. */
        private void call(BufferedReader reader, String method, String uri, String headers, String body)
                throws IOException {
            out.write(request(method, uri, headers, body).getBytes("UTF-8"));
            out.flush();
            String status = reader.readLine();
            if (status == null) throw new IOException(method + ": connection closed");
            int contentLength = 0;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("session:")) session = line.substring(8).trim().split(";")[0];
                if (lower.startsWith("content-length:")) contentLength = Integer.parseInt(line.substring(15).trim());
            }
            reader.skip(contentLength);
            if (!status.contains(" 200 ")) throw new IOException(method + ": " + status);
        }
    }
}
