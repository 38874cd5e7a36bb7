/*
 * initPlayer must come before startPlay, which posts to the handler that initPlayer creates; after
 * releasePlayer a pending report is skipped.
 */
package com.eapil.player;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Eapil panorama camera player (not the real library, which no registry
 * serves): no panorama camera is reachable from here, so startPlay reports on the main thread
 * that the connection is lost, and no frame ever arrives.
 */
public class EapilPlayer {

    public interface EapilPlayerCallback {
        void onYuvData(byte[] data, int size, int width, int height);

        void onPlay();

        void onDisconnected();
    }

    private EapilPlayerCallback callback;
    private Handler handler;

    public static EapilPlayer newInstance() {
        return new EapilPlayer();
    }

    public void initPlayer(Context context, EapilPlayerCallback callback) {
        this.callback = callback;
        handler = new Handler(context.getMainLooper());
    }

    public void startPlay(String eid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDisconnected();
                }
            }
        });
    }

    public void releasePlayer() {
        callback = null;
    }
}
