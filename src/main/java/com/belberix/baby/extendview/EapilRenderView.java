/*
 * Shows a panoramic picture in a GLSurfaceView drawn by EapilRender, and turns touch and device
 * rotation into calls on that renderer. The constructors start a background decode thread, set up
 * gesture and rotation-vector input, and then build the GL view. Two-finger drags become scale
 * calls, while single-finger touches go through a GestureDetector as down, move and up calls. The
 * mode methods set current_mode, which decides whether sensor readings (posted through
 * TransHandler) rotate the view and whether drags move it. beginTransVideo streams raw frames from
 * an asset on the decode thread until destoryView clears hasTranslateData, releases the renderer
 * and quits that thread.
 */
package com.belberix.baby.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.eapil.lib.EapilRender;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 渲染视图
 *
 */

public class EapilRenderView extends FrameLayout implements SensorEventListener {
    /**
     * Mode names held in current_mode and compared with equals, never by reference.
     */
    private static final String WIDEMODE = "WIDEMODE";
    private static final String PLANTMODE = "PLANTMODE";
    private static final String NORMALMODE = "NORMALMODE";
    private static final String ORTHMODE = "ORTHMODE";
    private static final String VRMODE = "VRMODE";
    private GLSurfaceView glSurfaceView;
    private EapilRender eapilRender;
    private GestureDetector mGestureDetector;
    /**
     * Reused on every sensor event: a 4x4 rotation matrix, and azimuth, pitch and roll in radians
     * from SensorManager.getOrientation.
     */
    private float[] rotationMatrix = new float[16];
    private float[] orientationValues = new float[3];

    /**
     * Built with no explicit looper, so sensor messages are handled on the thread that constructs
     * the view.
     */
    private TransHandler transHandler;
    private Handler decodeHandler;
    private HandlerThread decodeThread;
    private Sensor vectorSensor;
    private String current_mode;

    /**
     * Raw screen coordinates of the last touch-down and of the last handled scroll point.
     */
    private PointF startPoint = new PointF();
    private PointF startMovePoint = new PointF();
    private static final int scaleMode = 1;
    private static final int moveMode = 2;
    private int touchMode;
    /**
     * Finger distance at the start of a pinch. Zero means not yet taken, and onDown resets it for
     * each new touch.
     */
    private float baseValue;
    private SensorManager sensorManager = null;
    /**
     * Volatile because the decode thread reads it while destoryView writes it from the caller's
     * thread.
     */
    private volatile boolean hasTranslateData = true;

    public EapilRenderView(Context context) {
        this(context, null);
    }

    public EapilRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EapilRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGLSurfaceView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EapilRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGLSurfaceView();
    }

    /**
     * The handler thread exists before any frame can be posted, and current_mode is set before the
     * renderer is built.
     */
    private void initGLSurfaceView() {
        initHandlerThread();
        initSensor();
        initRenders();
    }

    private void initSensor() {
        mGestureDetector = new GestureDetector(getContext().getApplicationContext(), new MotionGestureListener());
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        vectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        current_mode = NORMALMODE;
    }

    /**
     * The null checks let a second call reuse the existing thread and handler instead of starting
     * new ones.
     */
    private void initHandlerThread() {
        if (decodeHandler == null) {
            decodeThread = new HandlerThread("MainActivity_S");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }

        if (transHandler == null) {
            transHandler = new TransHandler(this);
        }
    }

    /**
     * removeAllViews keeps exactly one GL view as the child. GLSurfaceView needs the client
     * version and context factory set before setRenderer, which starts its render thread.
     */
    private void initRenders() {
        removeAllViews();
        glSurfaceView = new GLSurfaceView(getContext());
        eapilRender = new EapilRender(getContext().getApplicationContext());
        eapilRender.initRender();

        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLContextFactory(eapilRender.new EapilGLContextFactory());
        glSurfaceView.setRenderer(eapilRender.new EapilGLSurfaceRender());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        glSurfaceView.setLayoutParams(lp);

        addView(glSurfaceView);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientationValues);

            SensorInfo sensorInfo = new SensorInfo();
            sensorInfo.setSensorX(orientationValues[0]);
            sensorInfo.setSensorY(orientationValues[1]);
            sensorInfo.setSensorZ(orientationValues[2]);

            Message msg = Message.obtain();
            msg.obj = sensorInfo;
            msg.what = 101;
            transHandler.sendMessage(msg);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch example: with baseValue 200 and fingers now 250 apart, the change is 50 px and
        // scale 1.25 gives renderButtonScale(125); at 150 apart, scale 0.75 gives -75. baseValue
        // is not updated, so each scale is relative to the pinch start.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !current_mode.equals(VRMODE) && event.getPointerCount() == 2) {
            touchMode = scaleMode;
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            float value = (float) Math.sqrt(x * x + y * y);
            if (baseValue == 0) {
                baseValue = value;
            } else {
                // Changes under 10 px from the starting distance are ignored, so small jitter does
                // not rescale.
                if ((value - baseValue) >= 10 || (value - baseValue) <= -10) {
                    float scale = value / baseValue;
                    if (scale > 1) {
                        eapilRender.renderButtonScale((short) (scale * 100));
                    } else {
                        eapilRender.renderButtonScale((short) (-scale * 100));
                    }
                }
            }
        } else {
            // Only single-pointer events reach the detector, so a second finger going down or up
            // is not read as a scroll.
            if (event.getPointerCount() < 2)
                mGestureDetector.onTouchEvent(event);

            // ACTION_UP comes only when the last finger lifts, so the renderer gets one release
            // per gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                eapilRender.renderButtonUp();
                // After a pinch, touchMode leaves scaleMode only when the last finger lifts.
                // Until then, onScroll ignores drags.
                if (touchMode == scaleMode) {
                    touchMode = moveMode;
                }
            }
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each mode method sets current_mode before calling setSensorEnable, because that method
     * checks the mode. The non-VR modes switch the sensor off.
     */
    public void renderBall() {
        if (eapilRender != null) {
            current_mode = NORMALMODE;
            setSensorEnable(false);
            eapilRender.renderFourScreenType();
        }
    }

    public void renderWideScreen() {
        if (eapilRender != null) {
            current_mode = WIDEMODE;
            setSensorEnable(false);
            eapilRender.renderWideScreen();
        }
    }

    public void renderSmallPlant() {
        if (eapilRender != null) {
            current_mode = PLANTMODE;
            setSensorEnable(false);
            eapilRender.renderSmallPlant();
        }
    }

    public void renderVR() {
        if (eapilRender != null) {
            current_mode = VRMODE;
            eapilRender.renderVR();
            // Registers the listener only because current_mode is already VRMODE.
            setSensorEnable(true);
        }
    }

    /**
     * The renderer is switched to ball view for the stream before the decode task is queued, so
     * frames arrive after the type is set.
     */
    public void beginTransVideo(String eid, String template, final String videoPath) {
        if (eapilRender != null) {
            eapilRender.setVideoType(eid, template);
            eapilRender.renderBallType();
        }

        if (decodeHandler != null && decodeThread != null) {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    AssetManager assetManager = getContext().getAssets();
                    // One 1920x1080 frame at 1.5 bytes per pixel: 1920*1080*3 = 6220800, shifted
                    // right once = 3110400 bytes.
                    byte[] srcData = new byte[1920 * 1080 * 3 >> 1];
                    InputStream inputStream = null;

                    try {
                        inputStream = assetManager.open(videoPath);
                        // The read runs before hasTranslateData is checked, so one more chunk is
                        // read after destoryView clears the flag, but it is never rendered: the
                        // flag is checked again after the sleep, under the lock destoryView holds
                        // while it releases the renderer. With the 500 ms sleep, at most two
                        // frames are pushed per second.
                        while (inputStream.read(srcData, 0, 1920 * 1080 * 3 >> 1) != -1 && hasTranslateData) {
                            Thread.sleep(500);
                            // Uses the same lock as the synchronized destoryView, so a frame is
                            // never pushed while the renderer is being released.
                            synchronized (EapilRenderView.this) {
                                if (hasTranslateData)
                                    eapilRender.renderTranslateYUVData(srcData, 1920, 1080);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(getContext(), e);
                        if (inputStream != null)
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(getContext(), e);
                    }

                    // The stream is also closed when the loop ends normally at end of stream or
                    // after an interrupt.
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            });
        }
    }

    /**
     * Unregistering first means repeated calls never leave the listener registered twice. It is
     * registered again, at game rate, only when enabling in VR or ORTH mode.
     */
    private void setSensorEnable(boolean isEnable) {
        sensorManager.unregisterListener(this);
        if (isEnable && (current_mode.equals(VRMODE) || current_mode.equals(ORTHMODE))) {
            sensorManager.registerListener(this, vectorSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Clearing the flag stops the decode loop after its current sleep, without rendering that
     * frame. Quitting the looper drops any decode tasks that have not started.
     */
    public synchronized void destoryView() {
        hasTranslateData = false;
        // Stops new sensor readings before the renderer is released.
        sensorManager.unregisterListener(this);
        eapilRender.unInitRender();
        if (decodeHandler != null && decodeThread != null) {
            decodeThread.getLooper().quit();
        }
    }

    private class MotionGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are ignored in VR mode and while a pinch is active. The renderer gets absolute
            // raw screen coordinates, not the scroll distances.
            if (!current_mode.equals(VRMODE) && touchMode != scaleMode) {
                float x = e2.getRawX();
                float y = e2.getRawY();

                startMovePoint.x = x;
                startMovePoint.y = y;

                eapilRender.renderButtonMove((int) x, (int) y);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Resetting baseValue here makes the next pinch measure from its own starting
            // distance.
            baseValue = 0;
            startPoint.x = startMovePoint.x = e.getRawX();
            startPoint.y = startMovePoint.y = e.getRawY();

            eapilRender.renderButtonDown((int) e.getRawX(), (int) e.getRawY());

            return true;
        }
    }

    /**
     * Static, holding only a weak reference, so queued sensor messages do not keep the view alive
     * after it is gone.
     */
    private static class TransHandler extends Handler {
        private WeakReference<EapilRenderView> renderViewWeakReference;

        TransHandler(EapilRenderView renderView) {
            if (renderViewWeakReference == null) {
                renderViewWeakReference = new WeakReference<>(renderView);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            EapilRenderView renderView = renderViewWeakReference.get();
            if (renderView != null) {
                // Readings in other modes are dropped, so a late message after leaving VR changes
                // nothing.
                if (renderView.current_mode.equals(VRMODE) || renderView.current_mode.equals(ORTHMODE)) {
                    switch (msg.what) {
                        case 101:
                            SensorInfo sensorInfo = (SensorInfo) msg.obj;
                            //eventData返回方向角 (以弧度为单位)
                            float x = (float) Math.toDegrees(sensorInfo.getSensorX());
                            // Converted from radians to degrees before being passed to
                            // renderRotateVR.
                            float y = (float) Math.toDegrees(sensorInfo.getSensorY());
                            float z = (float) Math.toDegrees(sensorInfo.getSensorZ());

                            if (renderView.current_mode.equals(VRMODE)) {
                                // Example: a roll of -90 degrees gives a first argument of 0. In
                                // ORTH mode, a pitch of -30 degrees gives a third argument of 30 -
                                // 90 = -60.
                                renderView.eapilRender.renderRotateVR(z + 90, x, 0);
                            } else if (renderView.current_mode.equals(ORTHMODE)) {
                                renderView.eapilRender.renderRotateVR(z + 90, x, Math.abs(y) - 90);
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            }
        }
    }
}
