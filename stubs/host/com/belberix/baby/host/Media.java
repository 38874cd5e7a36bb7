package com.belberix.baby.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host part, not app code: what a phone's media and window system give the video screens and
 * Robolectric lacks. An H.264 (video/avc) decoder and encoder in the codec list, the decoder
 * counting the frames it is given; and the SurfaceHolder callbacks of a SurfaceView: created and
 * changed once it is shown on the top screen, destroyed when it no longer is; and the screen
 * turning to the orientation that the top activity requests.
 */
public class Media {
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final AtomicInteger frames = new AtomicInteger();
    private static final List<SurfaceView> created = new ArrayList<SurfaceView>();

    /** Before each test: the codecs in the list, no surface, no frame, no stream. */
    static void install() {
        ShadowSession.reset();
        frames.set(0);
        created.clear();
        ShadowMediaCodecList.addCodec(codec("OMX.host.avc.decoder", false));
        ShadowMediaCodecList.addCodec(codec("OMX.host.avc.encoder", true));
        ShadowMediaCodec.addDecoder(AVC, new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        frames.incrementAndGet();
                        out.put(in);
                    }
                }));
    }

    /** The frames the decoder was given since the test began. */
    public static int frames() {
        return frames.get();
    }

    private static MediaCodecInfo codec(String name, boolean encoder) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AVC);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(encoder)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build();
    }

    /** Creates the surfaces of the SurfaceViews shown on top and destroys those no longer shown. */
    static void surfaces(Activity top) {
        List<SurfaceView> shown = new ArrayList<SurfaceView>();
        if (top != null && !top.isFinishing() && !top.isDestroyed()) {
            find(top.getWindow().getDecorView(), shown);
        }
        for (SurfaceView v : new ArrayList<SurfaceView>(created)) {
            if (!shown.contains(v)) {
                created.remove(v);
                for (SurfaceHolder.Callback c : callbacks(v)) {
                    c.surfaceDestroyed(v.getHolder());
                }
            }
        }
        for (SurfaceView v : shown) {
            if (!created.contains(v)) {
                created.add(v);
                for (SurfaceHolder.Callback c : callbacks(v)) {
                    c.surfaceCreated(v.getHolder());
                    c.surfaceChanged(v.getHolder(), PixelFormat.RGBX_8888, v.getWidth(), v.getHeight());
                }
            }
        }
    }

    /** Turns the screen to the orientation the top activity requests; the activity is told or recreated. */
    static void rotate(ActivityController<? extends Activity> top) {
        Activity a = top == null ? null : top.get();
        if (a == null || a.isFinishing() || a.isDestroyed()) {
            return;
        }
        int want = a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (want != 0 && a.getResources().getConfiguration().orientation != want) {
            RuntimeEnvironment.setQualifiers(want == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            top.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            if (top.get() != a) {
                top.visible();
            }
        }
    }

    private static List<SurfaceHolder.Callback> callbacks(SurfaceView v) {
        return new ArrayList<SurfaceHolder.Callback>(shadowOf(v).getFakeSurfaceHolder().getCallbacks());
    }

    private static void find(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            out.add((SurfaceView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
