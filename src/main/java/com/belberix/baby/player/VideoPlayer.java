/*
 * Process-wide player that ties a SipClient stream to a VideoSurface. getInstance or getPlayer
 * creates the single instance, which initializes SipClient control and registers itself as the RTP
 * callback. play then asks SipClient to open a live channel, and each payload delivered through
 * setRTPData goes to the surface's decoder. The MediaPlayerControl methods report fixed values,
 * and the remaining methods forward pan, tilt and zoom commands to SipClient. releasePlayer drops
 * the singleton so the next getInstance or getPlayer builds a new one.
 */
package com.belberix.baby.player;

import android.content.Context;
import android.util.Log;
import android.widget.MediaController;

import com.belberix.baby.sip.RecvRTPDataCallback;
import com.belberix.baby.sip.SipClient;
import com.belberix.baby.util.Constant;

public class VideoPlayer implements RecvRTPDataCallback, MediaController.MediaPlayerControl {
    /**
     * Singleton instance; set by getInstance or getPlayer and cleared by releasePlayer.
     */
    private static VideoPlayer videoPlayer;
    /**
     * Selects the native player path, in which SipClient renders the stream and no MediaCoder is
     * made.
     */
    private static boolean useFfmpeg = false;
    /**
     * Id from SipClient.initMediaPlayer in the native path, -1 when none; releasePlayer reads it.
     */
    private static int ffplayerID = -1;
    private VideoSurface videoSurface;

    private Context context;
    private Constant.VideoPlayModel videoPlayModel;
    private MediaCoder coder;

    private SipClient sipClient;
    private MediaController mediaController;

    public boolean hasReaded = false;

    public VideoSurface getVideoSurface() {
        return videoSurface;
    }

    public void setVideoPlayModel(Constant.VideoPlayModel videoPlayModel) {
        this.videoPlayModel = videoPlayModel;
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
        attachMediaController();
    }

    /**
     * Does nothing until both the singleton and a controller exist; the controller anchors to
     * videoSurface, which is null for an instance from getPlayer.
     */
    private void attachMediaController() {
        if (videoPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(videoSurface);
            mediaController.setEnabled(true);
        }
    }

    private VideoPlayer() {
    }

    /**
     * Creates no VideoSurface, so RTP data reaching setRTPData is dropped.
     */
    private VideoPlayer(Context context) {
        ffplayerID = -1;
        this.context = context;
        sipClient = SipClient.getInstance();
        sipClient.initControl();
        // Registering this object routes every received payload to setRTPData.
        sipClient.setRTPCallback(this);
    }

    private VideoPlayer(Context context, Constant.CodeType codeType) {
        ffplayerID = -1;
        // Without the native path, the surface gets only the code type and later builds its own
        // MediaCoder.
        if (videoSurface == null && ! useFfmpeg) {
            videoSurface = new VideoSurface(context, codeType);
        }

        this.context = context;
        sipClient = SipClient.getInstance();
        sipClient.initControl();
        sipClient.setRTPCallback(this);

        // In the native path SipClient first allocates a player id, and the surface is built with
        // it so surfaceCreated can hand its Surface to that player.
        if (useFfmpeg) {
            ffplayerID = sipClient.initMediaPlayer();
            Log.e("test", ffplayerID + "========ffplayerID");
            videoSurface = new VideoSurface(context, codeType, ffplayerID, useFfmpeg);
        }
    }

    /**
     * 播放实时视频
     */
    public void play(String channelSip) {
        // The player flag is passed before opening, so SipClient knows which path the stream
        // feeds.
        sipClient.setPlayerFlag(useFfmpeg);
        Log.e("play之前", "channelSip: " + channelSip);
        sipClient.openLiveVideo(channelSip);
        Log.e("play之后", "channelSip: " + channelSip);
    }

    public void replay() {
        if (videoPlayModel == Constant.VideoPlayModel.RealtimePalyer) {
        }
    }

    @Override
    public void pause() {
        if (videoPlayModel == Constant.VideoPlayModel.RealtimePalyer) {
        }
    }

    public void releaseMediaCoder() {
        // Acts only in realtime mode; in other modes the decoder is left running.
        if (videoPlayModel == Constant.VideoPlayModel.RealtimePalyer) {
            if (videoSurface != null) {
                videoSurface.releaseMediaCoder();
            }
        }
    }

    public boolean getReceiveDataFlag() {
        if (videoSurface != null) {
            return videoSurface.getReceiveDataFlag();
        } else {
            return false;
        }
    }

    public void stop() {
        // Any mode other than RealtimePalyer, including a model never set (null), stops record
        // playback instead.
        if (videoPlayModel == Constant.VideoPlayModel.RealtimePalyer) {
            sipClient.stopLiveVideo();
        } else {
            sipClient.stopRecordVideo();
        }
    }

    public void fastBackward() {

    }

    public void fastForeward() {

    }

    public void setPosition() {

    }

    /**
     * 获取播放器实例
     */
    public synchronized static VideoPlayer getInstance(Context context, Constant.CodeType codeType) {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(context, codeType);
        }
        return videoPlayer;
    }

    /**
     * Shares the singleton with getInstance, so whichever runs first decides whether the instance
     * has a VideoSurface.
     */
    public synchronized static VideoPlayer getPlayer(Context context) {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(context);
        }
        return videoPlayer;
    }

    /**
     * 释放播放器实例
     */
    public static void releasePlayer() {
        // Only the static reference and, in the native path, the native player are released; the
        // RTP registration and the decoder are left to removeCallback and releaseMediaCoder.
        videoPlayer = null;
        if (useFfmpeg && ffplayerID != -1) {
            Log.e("releasePlayer", "============= releaseMediaPlayer() ===========");
            SipClient.getInstance().releaseMediaPlayer(ffplayerID);
        }
    }

    /**
     * The MediaPlayerControl methods below return constants, so an attached controller sees zero
     * duration and position and no pause or seek support.
     */
    @Override
    public void start() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }


    @Override
    public void setRTPData(byte[] bts, int len) {
        // Called for each received RTP payload; without a videoSurface (getPlayer) it is dropped.
        if (videoSurface != null) {
            videoSurface.updateData(bts, len);
        }
    }

    /**
     * Pan and tilt commands come in start/stop pairs per direction, each passing speed unchanged
     * to SipClient.
     */
    public void moveLeftStart(int speed) {
        sipClient.moveLeftStart(speed);
    }

    public void moveLeftDownStart(int speed) {
        sipClient.moveLeftDownStart(speed);
    }

    public void moveLeftUpStart(int speed) {
        sipClient.moveLeftUpStart(speed);
    }

    public void moveRightStart(int speed) {
        sipClient.moveRightStart(speed);
    }

    public void moveRightDownStart(int speed) {
        sipClient.moveRightDownStart(speed);
    }

    public void moveRightUpStart(int speed) {
        sipClient.moveRightUpStart(speed);
    }

    public void moveUpStart(int speed) {
        sipClient.moveUpStart(speed);
    }

    public void moveDownStart(int speed) {
        sipClient.moveDownStart(speed);
    }


    public void moveLeftStop(int speed) {
        sipClient.moveLeftStop(speed);
    }

    public void moveLeftDownStop(int speed) {
        sipClient.moveLeftDownStop(speed);
    }

    public void moveLeftUpStop(int speed) {
        sipClient.moveLeftUpStop(speed);
    }

    public void moveRightStop(int speed) {
        sipClient.moveRightStop(speed);
    }

    public void moveRightDownStop(int speed) {
        sipClient.moveRightDownStop(speed);
    }

    public void moveRightUpStop(int speed) {
        sipClient.moveRightUpStop(speed);
    }

    public void moveUpStop(int speed) {
        sipClient.moveUpStop(speed);
    }

    public void moveDownStop(int speed) {
        sipClient.moveDownStop(speed);
    }


    /**
     * Zoom commands follow the same start/stop pattern.
     */
    public void zoomInStart(int speed) {
        sipClient.zoomInStart(speed);
    }

    public void zoomOutStart(int speed) {
        sipClient.zoomOutStart(speed);
    }

    public void zoomInStop(int speed) {
        sipClient.zoomInStop(speed);
    }

    public void zoomOutStop(int speed) {
        sipClient.zoomOutStop(speed);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    /**
     * Unregisters from SipClient so later payloads no longer reach setRTPData.
     */
    public void removeCallback() {
        sipClient.setRTPCallback(null);
    }


}
