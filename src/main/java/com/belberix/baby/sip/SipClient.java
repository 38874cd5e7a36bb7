/*
 * Process-wide facade over Session. Its static block loads the native libraries, its one static
 * controlID is placed in front of the arguments of every Session call, and it stores the three
 * receivers that Session's static send methods read back through the package-private getters.
 * initControl must run first: until then, and after releaseControl, 0 is passed as the handle.
 * Media-player handles go back to the caller and are not kept here.
 */
package com.belberix.baby.sip;

import android.util.Log;

import com.belberix.baby.common.SysConfiguration;
import com.umeng.analytics.MobclickAgent;

public class SipClient {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static SipClient sipClient;
    /**
     * The native calls are instance methods, so one Session instance is shared; being static, it
     * is also available to the static setAlarmChannel.
     */
    private static final Session session = new Session();
    /**
     * 0 means no handle. initControl sets it, releaseControl clears it, and every forwarding
     * method reads it.
     */
    private static int controlID;
    /**
     * Set through the public setters and read by Session through the package-private getters
     * below; null means incoming data of that kind is dropped.
     */
    private static RecvRTPDataCallback rtpDataCallback;
    private static ControlStatusCallback controlStatusCallback;
    private static  ChannelStatusCallback channelStatusCallback;

    static {
        // gnustl_shared is loaded before Control_Android. If either load throws, the error is
        // printed and reported, the class still initialises, and later native calls fail.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("Control_Android");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            MobclickAgent.reportError(SysConfiguration.getContext(), e);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static SipClient getInstance() {
        if (sipClient == null) {
            sipClient = new SipClient();
        }
        return sipClient;
    }

    /**
     * Package-private, so only classes in this package such as Session can read the receivers.
     */
    static RecvRTPDataCallback getRTPDataCallback() {
        return rtpDataCallback;
    }

    static ControlStatusCallback getControlStatusCallback()
    {
        return controlStatusCallback;
    }

    static ChannelStatusCallback getChannelStatusCallback(){return channelStatusCallback;}

    private SipClient() {

    }

    /**
     * A second call keeps the existing handle; if the native call returns 0, the next call tries
     * again.
     */
    public void initControl() {
        if (controlID == 0) {
            controlID = Session.initControl();
        }
    }

    /**
     * Returns the new handle without storing it.
     */
    public int initMediaPlayer() {
        return Session.initMediaPlayer();
    }

    public void setSurface(int mediaPlayerID, Object surface, int width, int height) {
        Session.setSurface(mediaPlayerID, surface, width, height);
    }

    public void releaseMediaPlayer(int mediaPlayerID) {
        Session.releaseMediaPlayer(mediaPlayerID);
    }

    /**
     * Before initControl this passes 0 as the control handle.
     */
    public void setPlayerFlag(boolean playerFlag) {
        Session.setPlayerFlag(controlID, playerFlag);
    }


    /**
     * Replaces any earlier receiver; passing null makes Session drop RTP data.
     */
    public void setRTPCallback(RecvRTPDataCallback recvRTPDataCallback) {
        rtpDataCallback = recvRTPDataCallback;
    }

    public void setControlStatusCallback(ControlStatusCallback statusCallback) {
        controlStatusCallback = statusCallback;
    }
    public  void setChannelStatusCallback(ChannelStatusCallback statusCallback)
    {
        channelStatusCallback=statusCallback;
    }
    /**
     * If initControl never ran or returned 0, this releases handle 0.
     */
    public void releaseControl() {
        // controlID is reset, so a later initControl creates a new handle.
        Session.releaseControl(controlID);
        controlID = 0;
    }

    /**
     * Each method from here on passes controlID first and then its own arguments unchanged, with
     * no checks of its own.
     */
    public void setServerInfo(String mscIP, int mscPort, String deviceID) {
        session.setServerInfo(controlID, mscIP, mscPort, deviceID);
    }

    public void setUserInfo(String userName, String passwd, int userType, int messageType) {
        session.setUserInfo(controlID, userName, passwd, userType, messageType);
    }

    public void openLiveVideo(String userID) {
        session.openLiveVideo(controlID, userID);
    }

    /**
     * The log line is written after the native stop call returns.
     */
    public void stopLiveVideo() {
        session.stopLiveVideo(controlID);
        Log.e("Session", "stopLiveVideo=================================================");
    }

    public void openRecordVideo(String peerID, String recordServerID, String startTime, String stopTime) {
        session.openRecordVideo(controlID, peerID, recordServerID, startTime, stopTime);
    }

    public void pauseRecordVideo(int speed) {
        session.pauseRecordVideo(controlID, speed);
    }

    public void resumeRecordVideo() {
        session.resumeRecordVideo(controlID);
    }

    public void forwardRecordVideo(int speed) {
        session.forwardRecordVideo(controlID, speed);
    }

    public void reverseRecordVideo(int speed) {
        session.reverseRecordVideo(controlID, speed);
    }

    /**
     * times is passed as the native TimeTick_ms argument.
     */
    public void seekRecordVideo(int times) {
        session.seekRecordVideo(controlID, times);
    }

    public void stopRecordVideo() {
        session.stopRecordVideo(controlID);
    }

    /**
     * Aperture, focus and zoom controls; speed is forwarded unchanged.
     */
    public void apertureNarrowStart(int speed) {
        session.apertureNarrowStart(controlID, speed);
    }

    public void apertureWideStart(int speed) {
        session.apertureWideStart(controlID, speed);

    }

    public void focusFarStart(int speed) {
        session.focusFarStart(controlID, speed);
    }

    public void focusNearStart(int speed) {
        session.focusNearStart(controlID, speed);
    }

    public void zoomInStart(int speed) {
        session.zoomInStart(controlID, speed);
    }

    public void zoomOutStart(int speed) {
        session.zoomOutStart(controlID, speed);
    }

    public void apertureNarrowStop(int speed) {
        session.apertureNarrowStop(controlID, speed);
    }

    public void apertureWideStop(int speed) {
        session.apertureWideStop(controlID, speed);
    }

    public void focusFarStop(int speed) {
        session.focusFarStop(controlID, speed);
    }

    public void focusNearStop(int speed) {
        session.focusNearStop(controlID, speed);


    }

    public void zoomInStop(int speed) {
        session.zoomInStop(controlID, speed);
    }

    public void zoomOutStop(int speed) {
        session.zoomOutStop(controlID, speed);
    }

    public void wiperStart(int speed) {
        session.wiperStart(controlID, speed);
    }

    public void lightStart(int speed) {
        session.lightStart(controlID, speed);
    }

    public void wiperStop(int speed) {
        session.wiperStop(controlID, speed);
    }

    public void lightStop(int speed) {
        session.lightStop(controlID, speed);
    }

    /**
     * Eight movement directions, each with a matching Stop method below.
     */
    public void moveLeftStart(int speed) {
        session.moveLeftStart(controlID, speed);
    }

    public void moveLeftDownStart(int speed) {
        session.moveLeftDownStart(controlID, speed);
    }

    public void moveLeftUpStart(int speed) {
        session.moveLeftUpStart(controlID, speed);
    }

    public void moveRightStart(int speed) {
        session.moveRightStart(controlID, speed);
    }

    public void moveRightDownStart(int speed) {
        session.moveRightDownStart(controlID, speed);
    }

    public void moveRightUpStart(int speed) {
        session.moveRightUpStart(controlID, speed);
    }

    public void moveUpStart(int speed) {
        session.moveUpStart(controlID, speed);
    }

    public void moveDownStart(int speed) {
        session.moveDownStart(controlID, speed);
    }

    public void moveLeftStop(int speed) {
        session.moveLeftStop(controlID, speed);
    }

    public void moveLeftDownStop(int speed) {
        session.moveLeftDownStop(controlID, speed);
    }

    public void moveLeftUpStop(int speed) {
        session.moveLeftUpStop(controlID, speed);
    }

    public void moveRightStop(int speed) {
        session.moveRightStop(controlID, speed);
    }

    public void moveRightDownStop(int speed) {
        session.moveRightDownStop(controlID, speed);
    }

    public void moveRightUpStop(int speed) {
        session.moveRightUpStop(controlID, speed);
    }

    public void moveUpStop(int speed) {
        session.moveUpStop(controlID, speed);
    }

    public void moveDownStop(int speed) {
        session.moveDownStop(controlID, speed);
    }

    /**
     * Preset management by preset number.
     */
    public void addPreset(int presetNO) {
        session.addPreset(controlID, presetNO);
    }

    public void deletePreset(int presetNO) {
        session.deletePreset(controlID, presetNO);
    }

    public void gotoPreset(int presetNO) {
        session.gotoPreset(controlID, presetNO);
    }

    public void cruiseStart(int path) {
        session.cruiseStart(controlID, path);
    }

    public void cruiseStop(int path) {
        session.cruiseStop(controlID, path);
    }

    /**
     * Arguments are forwarded in the order path, point, presetNO, speed, pause_s.
     */
    public void addCruisePoint(int path, int point, int presetNO, int speed, int pause_s) {
        session.addCruisePoint(controlID, path, point, presetNO, speed, pause_s);
    }

    public void deleteCruisePoint(int path, int point, int presetNO) {
        session.deleteCruisePoint(controlID, path, point, presetNO);
    }

    /**
     * Static, so it works without getInstance, but it still uses the shared controlID and session.
     */
    public static void setAlarmChannel(String deviceID) {
        session.setAlarmChannel(controlID, deviceID);
    }
}
