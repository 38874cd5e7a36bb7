/*
 * SurfaceView that turns received video data into frames on screen. Once its Surface is created,
 * it either builds a MediaCoder decoder bound to it and sized to the view or, in the native path,
 * hands the Surface to SipClient's player. updateData feeds each chunk to the current decoder,
 * while releaseMediaCoder and recreateMediaCoder swap it. All three hold mediaCoderLock, so a
 * decode and a release never overlap.
 */
package com.belberix.baby.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belberix.baby.sip.SipClient;
import com.belberix.baby.util.Constant;

public class VideoSurface extends SurfaceView implements SurfaceHolder.Callback {

    private Surface surface = null;
    public MediaCoder mediaCoder;
    private SurfaceHolder surfaceHolder;
    private Constant.CodeType codeType;
    /**
     * True between a surfaceCreated that built a decoder and the next surfaceDestroyed.
     */
    private boolean isFinished;
    /**
     * Guards mediaCoder between the thread calling updateData and callers releasing or replacing
     * the decoder.
     */
    private Object mediaCoderLock = new Object();
    private boolean isUseFfmpeg = false;
    private int mediaPlayerID;

    public VideoSurface(Context context) {
        super(context);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public Surface getSurface() {
        return surface;
    }

    public void releaseMediaCoder() {
        synchronized (mediaCoderLock) {
            if (mediaCoder != null) {
                mediaCoder.stop();
                mediaCoder = null;
            }
        }

    }

    public boolean getReceiveDataFlag() {
        synchronized (mediaCoderLock) {
            if (mediaCoder != null) {
                return mediaCoder.getReceiveDataFlag();
            } else {
                return false;
            }
        }
    }

    private void setMediaCoder(MediaCoder mediaCoder) {
        synchronized (mediaCoderLock) {
            this.mediaCoder = mediaCoder;
        }
    }

    public VideoSurface(Context context, Constant.CodeType codeType) {
        this(context);
        this.codeType = codeType;
        isUseFfmpeg = false;
    }

    public VideoSurface(Context context, Constant.CodeType codeType, int mediaPlayerID, boolean useFfmpeg) {
        this(context);
        this.codeType = codeType;
        isUseFfmpeg = useFfmpeg;
        this.mediaPlayerID = mediaPlayerID;
    }


    /**
     * 初始化解码器
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Data arriving before this point is dropped because mediaCoder is still null.
        surface = surfaceHolder.getSurface();
        if (isUseFfmpeg) {
            SipClient.getInstance().setSurface(mediaPlayerID, surface, getWidth(), getHeight());
        }

        if (!isUseFfmpeg) {
            // Width and height are the view's size at this moment; the MediaCoder constructor also
            // configures and starts the codec.
            setMediaCoder(new MediaCoder(surface, codeType, "mime", getWidth(), getHeight(), -1));
            setFinished(true);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setFinished(false);
    }

    @SuppressLint("NewApi")
    public void updateData(byte[] bts, int length) {
        Log.e("MediaCoder", "updateData线程id" + Thread.currentThread().getId());
        // The lock is held for the whole decode, so releaseMediaCoder waits for a running decode
        // to finish before stopping the codec.
        synchronized (mediaCoderLock) {
            if (mediaCoder != null) {
                mediaCoder.decode(bts,length);
            }
        }
    }


    /**
     * Builds a fresh decoder on the holder's current Surface and the view's size, e.g. after
     * releaseMediaCoder.
     */
    public void recreateMediaCoder() {
        setMediaCoder(new MediaCoder(surfaceHolder.getSurface(), codeType, "mime", getWidth(), getHeight(), -1));
        Log.e("MediaCoder", "reafese cread mediaCoder");
    }


}
