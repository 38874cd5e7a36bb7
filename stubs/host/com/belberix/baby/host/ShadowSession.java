package com.belberix.baby.host;

import com.belberix.baby.sip.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Okio;

/**
 * Host part, stand-in for the native SIP control library (libControl_Android, not the real one):
 * a Robolectric shadow of Session. initControl hands out a handle; setServerInfo and setUserInfo
 * register; openLiveVideo reports the channel through Session.sendChannelStatus and streams the
 * H.264 Annex-B sample beside this file (320x240, 40 frames, looped), one access unit per
 * Session.sendMessage call at 25 fps, on its own thread until stopLiveVideo. Pan/tilt/zoom calls
 * are recorded in ptz and printed. The natives left out here are no-ops, and so is SipClient's
 * System.loadLibrary (robolectric.properties instruments the sip package).
 */
@Implements(Session.class)
public class ShadowSession {
    /** Channel status: the channel is open / closed. */
    static final int OPEN = 1, CLOSED = 0;
    /** Pan/tilt/zoom commands in order, as "moveUpStart 3". */
    public static final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
    private static List<byte[]> units;
    private static int handles;
    /** The last registration ("user at ip:port url") and the channel last opened. */
    public static volatile String registration, channel;
    private static String server;
    private static Stream stream;

    @Implementation
    protected static int initControl() {
        return ++handles;
    }

    @Implementation
    protected void setServerInfo(int control, String serverIP, int serverPort, String deviceID) {
        server = serverIP + ":" + serverPort + " " + deviceID;
    }

    @Implementation
    protected void setUserInfo(int control, String userName, String passwd, int byteLen, int sameDevice) {
        registration = userName + " at " + server;
        System.out.println("[sip] " + userName + " registered at " + server);
    }

    @Implementation
    protected void openLiveVideo(int control, String deviceID) {
        stop();
        System.out.println("[sip] live video " + deviceID);
        channel = deviceID;
        byte[] id = deviceID.getBytes(StandardCharsets.UTF_8);
        Session.sendChannelStatus(id, id.length, OPEN);
        stream = new Stream(id);
        stream.start();
    }

    @Implementation
    protected void stopLiveVideo(int control) {
        stop();
    }

    /** Before each test: no stream, nothing recorded. */
    static void reset() {
        stop();
        ptz.clear();
        registration = channel = null;
    }

    /** Ends the stream, if one runs, before returning; after it no frame is sent. */
    static synchronized void stop() {
        Stream s = stream;
        stream = null;
        if (s != null) {
            s.running = false;
            s.interrupt();
            try {
                s.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Session.sendChannelStatus(s.channel, s.channel.length, CLOSED);
        }
    }

    private static class Stream extends Thread {
        volatile boolean running = true;
        final byte[] channel;
        /** The sample's access units, taken on the opening thread: stop() holds the class lock while it joins this one. */
        final List<byte[]> frames;

        Stream(byte[] channel) {
            super("sip-stream");
            this.channel = channel;
            frames = units();
        }

        @Override
        public void run() {
            while (running) {
                for (byte[] unit : frames) {
                    if (!running) {
                        return;
                    }
                    Session.sendMessage(unit, unit.length);
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** The sample split into access units: the NAL units up to and including each slice. */
    private static synchronized List<byte[]> units() {
        if (units == null) {
            units = new ArrayList<byte[]>();
            byte[] d = read();
            ByteArrayOutputStream unit = new ByteArrayOutputStream();
            int start = 0;
            while (start + 3 < d.length && !(d[start] == 0 && d[start + 1] == 0 && d[start + 2] == 1)) {
                start++;
            }
            while (start < d.length) {
                int next = start + 3;
                while (next + 3 < d.length && !(d[next] == 0 && d[next + 1] == 0 && d[next + 2] == 1)) {
                    next++;
                }
                if (next + 3 >= d.length) {
                    next = d.length;
                }
                unit.write(d, start, next - start);
                int type = d[start + 3] & 0x1f;
                if (type == 1 || type == 5) {
                    units.add(unit.toByteArray());
                    unit.reset();
                }
                start = next;
            }
        }
        return units;
    }

    private static byte[] read() {
        try {
            return Okio.buffer(Okio.source(ShadowSession.class.getResourceAsStream("sample.h264"))).readByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void record(String command, int speed) {
        ptz.add(command + " " + speed);
        System.out.println("[sip] " + command + " " + speed);
    }

    @Implementation
    protected void moveLeftStart(int control, int speed) {
        record("moveLeftStart", speed);
    }

    @Implementation
    protected void moveLeftDownStart(int control, int speed) {
        record("moveLeftDownStart", speed);
    }

    @Implementation
    protected void moveLeftUpStart(int control, int speed) {
        record("moveLeftUpStart", speed);
    }

    @Implementation
    protected void moveRightStart(int control, int speed) {
        record("moveRightStart", speed);
    }

    @Implementation
    protected void moveRightDownStart(int control, int speed) {
        record("moveRightDownStart", speed);
    }

    @Implementation
    protected void moveRightUpStart(int control, int speed) {
        record("moveRightUpStart", speed);
    }

    @Implementation
    protected void moveUpStart(int control, int speed) {
        record("moveUpStart", speed);
    }

    @Implementation
    protected void moveDownStart(int control, int speed) {
        record("moveDownStart", speed);
    }

    @Implementation
    protected void moveLeftStop(int control, int speed) {
        record("moveLeftStop", speed);
    }

    @Implementation
    protected void moveLeftDownStop(int control, int speed) {
        record("moveLeftDownStop", speed);
    }

    @Implementation
    protected void moveLeftUpStop(int control, int speed) {
        record("moveLeftUpStop", speed);
    }

    @Implementation
    protected void moveRightStop(int control, int speed) {
        record("moveRightStop", speed);
    }

    @Implementation
    protected void moveRightDownStop(int control, int speed) {
        record("moveRightDownStop", speed);
    }

    @Implementation
    protected void moveRightUpStop(int control, int speed) {
        record("moveRightUpStop", speed);
    }

    @Implementation
    protected void moveUpStop(int control, int speed) {
        record("moveUpStop", speed);
    }

    @Implementation
    protected void moveDownStop(int control, int speed) {
        record("moveDownStop", speed);
    }

    @Implementation
    protected void zoomInStart(int control, int speed) {
        record("zoomInStart", speed);
    }

    @Implementation
    protected void zoomOutStart(int control, int speed) {
        record("zoomOutStart", speed);
    }

    @Implementation
    protected void zoomInStop(int control, int speed) {
        record("zoomInStop", speed);
    }

    @Implementation
    protected void zoomOutStop(int control, int speed) {
        record("zoomOutStop", speed);
    }
}
