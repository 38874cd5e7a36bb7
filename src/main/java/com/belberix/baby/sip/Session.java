/*
 * Java side of the native control library. The static send methods take a buffer and its length
 * and pass them to whichever callback SipClient holds at that moment, so each kind of message has
 * its own receiver. The native instance methods take an int control handle as their first
 * argument, and SipClient fills that in from its stored controlID. The static natives create and
 * release the control and media-player handles that the other calls depend on.
 */
package com.belberix.baby.sip;

import android.util.Log;

public class Session {

    //底层回调函数
    public static void sendToMessage(byte[] msg, int len)
    {
        // The callback is looked up again on every call, so a receiver replaced through SipClient
        // takes effect from the next message on; while it is null the message is dropped.
        ControlStatusCallback callback=SipClient.getControlStatusCallback();
        if(callback!=null)
        {
            callback.setMessage(msg,len);
        }
    }

    public static void sendMessage(byte[] msg, int len) {
        Log.v("Session", "sendMessage len==" + len);
        RecvRTPDataCallback callback = SipClient.getRTPDataCallback();
        Log.e("MediaCoder", "sendMessage线程id" + Thread.currentThread().getId());
        // The receiver runs on the calling thread, not the main thread, so any UI work in it must
        // be posted to the main thread. With none registered, the data is dropped.
        if (callback != null) {
            callback.setRTPData(msg, len);
        }
        Log.e("Session", "sendMessage len==" + len);
    }

    public static void sendChannelStatus(byte[] msg, int len,int status)
    {
        // Same lookup as sendToMessage; status is passed to the receiver unchanged along with the
        // buffer.
        ChannelStatusCallback callback=SipClient.getChannelStatusCallback();
        if(callback!=null)
        {
            callback.setChannelStatus(msg,len,status);
        }
    }

    /**
     * Every instance native from here on takes the handle returned by initControl as control. If
     * System.loadLibrary failed in SipClient's static block, calling any of them throws
     * UnsatisfiedLinkError.
     */
    public native void setServerInfo(int control, String serverIP, int serverPort, String deviceID);

    /**
     * SipClient.setUserInfo passes its userType and messageType into the byteLen and sameDevice
     * positions, in that order.
     */
    public native void setUserInfo(int control, String userName, String passwd, int byteLen, int sameDevice);

    public native void openLiveVideo(int control, String deviceID);

    public native void stopLiveVideo(int control);

    public native void openRecordVideo(int control, String deviceID, String userID, String startTime, String stopTime);

    public native void setAlarmChannel(int control,String deviceID);

    public native void pauseRecordVideo(int control, int speed);

    public native void resumeRecordVideo(int control);

    public native void forwardRecordVideo(int control, int speed);

    public native void reverseRecordVideo(int control, int speed);

    public native void seekRecordVideo(int control, int TimeTick_ms);

    public native void stopRecordVideo(int control);

    /**
     * The lens, wiper, light and movement calls come in Start and Stop pairs with identical
     * signatures; the Stop variants also take a speed argument.
     */
    public native void apertureNarrowStart(int control, int speed);

    public native void apertureWideStart(int control, int speed);

    public native void focusFarStart(int control, int speed);

    public native void focusNearStart(int control, int speed);

    public native void zoomInStart(int control, int speed);

    public native void zoomOutStart(int control, int speed);

    public native void apertureNarrowStop(int control, int speed);

    public native void apertureWideStop(int control, int speed);

    public native void focusFarStop(int control, int speed);

    public native void focusNearStop(int control, int speed);

    public native void zoomInStop(int control, int speed);

    public native void zoomOutStop(int control, int speed);


    public native void wiperStart(int control, int speed);

    public native void lightStart(int control, int speed);

    public native void wiperStop(int control, int speed);

    public native void lightStop(int control, int speed);


    public native void moveLeftStart(int control, int speed);

    public native void moveLeftDownStart(int control, int speed);

    public native void moveLeftUpStart(int control, int speed);

    public native void moveRightStart(int control, int speed);

    public native void moveRightDownStart(int control, int speed);

    public native void moveRightUpStart(int control, int speed);

    public native void moveUpStart(int control, int speed);

    public native void moveDownStart(int control, int speed);


    public native void moveLeftStop(int control, int speed);

    public native void moveLeftDownStop(int control, int speed);

    public native void moveLeftUpStop(int control, int speed);

    public native void moveRightStop(int control, int speed);

    public native void moveRightDownStop(int control, int speed);


    public native void moveRightUpStop(int control, int speed);

    public native void moveUpStop(int control, int speed);

    public native void moveDownStop(int control, int speed);

    /**
     * Presets are addressed by number; cruise points are addressed by path and point, and a preset
     * number is also passed when a point is added or deleted.
     */
    public native void addPreset(int control, int presetNO);

    public native void deletePreset(int control, int presetNO);

    public native void gotoPreset(int control, int presetNO);

    public native void cruiseStart(int control, int path);

    public native void cruiseStop(int control, int path);

    public native void addCruisePoint(int control, int path, int point, int presetNO, int speed, int pause_s);

    public native void deleteCruisePoint(int control, int path, int point, int presetNO);

    /**
     * Returns the control handle. SipClient treats 0 as not yet initialised and keeps the first
     * non-zero value until releaseControl.
     */
    public static native int initControl();

    /**
     * Returns an int handle for a media player. SipClient does not store it, so the caller must
     * pass it back to setSurface and releaseMediaPlayer itself.
     */
    public static native int initMediaPlayer();

    public static native void setSurface(int mediaPlayer, Object surface, int width, int height);

    /**
     * Unlike the instance natives, this one is static but still takes the control handle
     * explicitly.
     */
    public static native void setPlayerFlag(int control, boolean playerFlag);

    public static native void releaseControl(int control);

    public static native void releaseMediaPlayer(int mediaPlayer);

}
