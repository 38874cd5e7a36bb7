/*
 * Shows a live panoramic camera stream in one GLSurfaceView and lets the user switch between ball,
 * wide, small-planet and VR projections, then pan or pinch the view. The player's callback
 * delivers YUV frames, which are posted to a background HandlerThread and handed to the
 * EapilRender. The renderer is bound to the surface's GL context in onCreate and released in
 * onDestroy. In VR mode, rotation-vector readings become orientation angles, are sent as messages
 * to a handler on the activity's thread and are turned into a VR rotation. A saved theme value
 * chooses between the normal layout with an action bar and a fullscreen layout.
 */
package com.belberix.baby.extendview;

import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.eapil.lib.EapilRender;
import com.eapil.player.EapilPlayer;
import com.belberix.baby.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivityEapil extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    private static final String NORMALMODE = "NORMALMODE";
    private static final String VRMODE = "VRMODE";
    private static final String WIDEMODE = "WIDEMODE";
    private static final String PLANTMODE = "PLANTMODE";

    /**
     * Values for touchModeFirst: a two-finger pinch sets scale mode, and lifting the finger
     * switches it to move mode so the next one-finger drag pans again.
     */
    private static final int scaleModeFirst = 1;
    private static final int moveModeFirst = 2;

    ImageView backIV;

    /**
     * Finger distance at the start of a pinch, in pixels; 0 means no baseline yet, and onDown
     * resets it to 0.
     */
    private float baseValueFirst;
    private GLSurfaceView surfaceViewFirst;
    private GestureDetector mGestureDetectorFirst;
    private SurfaceViewTouchListener mGlviewTouchFirst;
    /**
     * Raw screen coordinates of the last press; startMovePointFirst holds the latest drag
     * position.
     */
    private PointF startPointFirst = new PointF();
    private PointF startMovePointFirst = new PointF();

    private Button buttonvrFirst;
    private Button buttonballFirst;
    private Button buttonplantFirst;
    private Button buttonwideFirst;
    private Button fullScreenBtn;

    // 记录全景展示模式
    private String current_mode_first;

    private EapilRender eapilRenderFirst;

    private Sensor vectorSensor;
    private SensorManager sensorManager = null;
    private float[] rotationMatrix = new float[16];// 旋转角度的矩阵
    /**
     * Azimuth, pitch and roll in radians, as filled by SensorManager.getOrientation.
     */
    private float[] orientationValues = new float[3];

    private float densityRatio = 1.0f;

    // 记录屏幕的方向 默认为竖屏
    private int mTheme = 0;
    /**
     * Bundle key under which mTheme survives recreation.
     */
    private String THEME = "theme";

    /**
     * Starts at 0, which is neither scale nor move mode.
     */
    private int touchModeFirst;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On recreation the saved theme is restored and applied before setContentView, because a
        // theme must be set before views are inflated.
        if (bundle != null) {
            mTheme = bundle.getInt(THEME);
            switchTheme(mTheme);
        }

        // 0 means a fresh start, which also gets the normal layout; the action bar calls run only
        // in this branch, where the theme has one.
        if (mTheme == 0 || mTheme == R.style.AppTheme) {
            setContentView(R.layout.activity_main_eapil);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setElevation(0);
            }

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("全景摄像机");

        } else {
            // 全屏
            setContentView(R.layout.activity_main_eapil_fullscreen);
            backIV = findViewById(R.id.backIV);
            // Requests portrait and records AppTheme, so if the orientation change recreates the
            // activity, the saved value makes onCreate pick the normal layout.
            backIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mTheme = R.style.AppTheme;
                }
            });
        }


        densityRatio = getResources().getDisplayMetrics().density;

        surfaceViewFirst = findViewById(R.id.ep_surface_first);

        buttonvrFirst = findViewById(R.id.btn_vr_first);
        buttonballFirst = findViewById(R.id.btn_ball_first);
        buttonplantFirst = findViewById(R.id.btn_plant_first);
        buttonwideFirst = findViewById(R.id.btn_wide_first);
        fullScreenBtn = findViewById(R.id.fullScreenBtn);
        buttonvrFirst.setOnClickListener(this);
        buttonballFirst.setOnClickListener(this);
        buttonwideFirst.setOnClickListener(this);
        buttonplantFirst.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);


        //	初始化第一个全景显示窗口
        eapilRenderFirst = new EapilRender(MainActivityEapil.this.getApplicationContext());
        // The renderer is initialised before it is wired into the surface.
        eapilRenderFirst.initRender();
        surfaceViewFirst.setEGLContextClientVersion(2);
        // setEGLContextClientVersion and the context factory must be set before setRenderer, so
        // that the surface draws with a GLES 2 context made by the renderer.
        surfaceViewFirst.setEGLContextFactory(eapilRenderFirst.new EapilGLContextFactory());
        surfaceViewFirst.setRenderer(eapilRenderFirst.new EapilGLSurfaceRender());
        mGestureDetectorFirst = new GestureDetector(MainActivityEapil.this.getApplicationContext(), new MotionGestureListener(MotionGestureListener.SURFACE_FIRST));
        mGlviewTouchFirst = new SurfaceViewTouchListener(SurfaceViewTouchListener.SURFACE_FIRST);
        // Every touch on the surface goes to this listener, which forwards only single-pointer
        // events to the gesture detector.
        surfaceViewFirst.setOnTouchListener(mGlviewTouchFirst);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vectorSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // Must be set before onResume, whose setSensorEnable call reads it.
        current_mode_first = NORMALMODE;

        //  初始化播放器
        init();
    }

    /**
     * Maps the value to one of two styles, with any other value (including 0) falling back to
     * AppTheme, then applies it, so mTheme is never 0 afterwards.
     */
    private void switchTheme(int mTheme) {
        switch (mTheme) {
            case R.style.AppTheme:
                this.mTheme = R.style.AppTheme;
                break;
            case R.style.AppTheme_NoActionBar:
                this.mTheme = R.style.AppTheme_NoActionBar;
                break;
            default:
                this.mTheme = R.style.AppTheme;
                break;
        }
        setTheme(this.mTheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the sensor only if the current mode is VR.
        setSensorEnable(true);

        MobclickAgent.onResume(this);
    }

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * The frame thread and its handler are created once, and the player is also created once with
     * the frame callback. The renderer gets the video type and key, starts in wide-screen
     * projection, and then playback starts for the same id string.
     */
    private void init() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(MainActivityEapil.class.getName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        String secretKey = "YOUR_EAPIL_SECRET_KEY";
        eapilRenderFirst.setVideoType("et07f8e67f",secretKey);
        eapilRenderFirst.renderWideScreen();

        if (null == eapilPlayer) {
            eapilPlayer = EapilPlayer.newInstance();
            eapilPlayer.initPlayer(getApplicationContext(), new EapilDataCallback());
        }

        // Decoded frames then arrive through EapilDataCallback.onYuvData.
        eapilPlayer.startPlay("et07f8e67f");
    }


    /**
     * Each projection button records the mode, turns the sensor on for VR only, and then switches
     * the renderer's projection.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vr_first:
                current_mode_first = VRMODE;
                // This must follow setting VRMODE, since setSensorEnable registers only when the
                // current mode is VR.
                setSensorEnable(true);
                eapilRenderFirst.renderVR();
                break;
            case R.id.btn_ball_first:
                current_mode_first = NORMALMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderBallType();
                break;
            case R.id.btn_wide_first:
                current_mode_first = WIDEMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderWideScreen();
                break;
            case R.id.btn_plant_first:
                current_mode_first = PLANTMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderSmallPlant();
                break;
            // Flips the requested orientation and records the matching theme, which
            // onSaveInstanceState stores so that onCreate picks the matching layout.
            case R.id.fullScreenBtn:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mTheme = R.style.AppTheme;

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mTheme = R.style.AppTheme_NoActionBar;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        setSensorEnable(false);
    }

    /**
     * Created on the activity's thread, so sensor updates reach the renderer there; messages are
     * ignored unless the mode is VR.
     */
    Handler sensorHandler = new Handler() {
        public void handleMessage(Message message) {

            if (current_mode_first.equals(VRMODE)) {
                switch (message.what) {
                    case 101:
                        SensorInfo sensorInfo = (SensorInfo) message.obj;
                        // Radians become degrees. For example, a roll of -π/2 gives z = -90, so
                        // the first rotate argument is 90 + z = 0.
                        float x = (float) Math.toDegrees(sensorInfo.getSensorX());
                        float y = (float) Math.toDegrees(sensorInfo.getSensorY());
                        float z = (float) Math.toDegrees(sensorInfo.getSensorZ());
                        // The renderer receives 90 plus roll, then azimuth, then 0, all in
                        // degrees.
                        eapilRenderFirst.renderRotateVR((90.0f + z), x, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting drops the frames not yet run and joining waits out the running one, so no frame
        // renders on the released renderer.
        handlerThread.quit();
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Null checks keep teardown from throwing if construction failed part way.
        if (eapilRenderFirst != null) {
            eapilRenderFirst.unInitRender();
        }

        if (eapilPlayer != null) {
            eapilPlayer.releasePlayer();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Other sensor types are ignored; a rotation vector becomes a 4x4 rotation matrix and then
        // three orientation angles.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix,
                    event.values);
            SensorManager.getOrientation(rotationMatrix, orientationValues);
            SensorInfo sensorInfo = new SensorInfo();
            sensorInfo.setSensorX(orientationValues[0]);
            sensorInfo.setSensorY(orientationValues[1]);
            sensorInfo.setSensorZ(orientationValues[2]);

            // Each reading is copied into a new SensorInfo and sent as message 101, the only code
            // sensorHandler acts on.
            Message msg = Message.obtain();
            msg.obj = sensorInfo;
            msg.what = 101;
            sensorHandler.sendMessage(msg);
        }
    }

    /**
     * 设置可重力感应旋转
     */
    private void setSensorEnable(boolean isEnable) {
        // Unregistering first means repeated calls never register the listener twice; it is
        // re-registered only when enabling in VR mode.
        sensorManager.unregisterListener(this);
        if (isEnable && current_mode_first.equals(VRMODE))
            sensorManager.registerListener(this, vectorSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * 内部类，用于处理手指对SurfaceView的滑动操作
     */
    private class SurfaceViewTouchListener implements View.OnTouchListener {
        public static final int SURFACE_FIRST = 1;

        private int type;

        public SurfaceViewTouchListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // 双指缩放处理
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                    && !current_mode_first.equals(VRMODE)
                    && motionEvent.getPointerCount() == 2) {
                touchModeFirst = scaleModeFirst;
                float sx = motionEvent.getX(0) - motionEvent.getX(1);
                float sy = motionEvent.getY(0) - motionEvent.getY(1);
                float value = (float) Math.sqrt(sx * sx + sy * sy);
                // The first two-finger move sets the baseline distance.
                if (baseValueFirst == 0) {
                    baseValueFirst = value;
                } else if (value - baseValueFirst >= 10.0f ||
                        value - baseValueFirst <= -10.0f) {
                    float scale = value / baseValueFirst;
                    if (scale > 1) {
                        eapilRenderFirst.renderButtonScale((short) (scale * 100));
                    } else {
                        eapilRenderFirst.renderButtonScale((short) (-scale * 100));
                    }
                }
            } else {
                // Single-pointer events feed the gesture detector, while multi-pointer events that
                // are not pinch moves are dropped.
                if (motionEvent.getPointerCount() < 2) {
                    mGestureDetectorFirst.onTouchEvent(motionEvent);
                }
                // On lift the renderer is told the press ended, and scale mode turns into move
                // mode.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    eapilRenderFirst.renderButtonUp();
                    if (touchModeFirst == scaleModeFirst)
                        touchModeFirst = moveModeFirst;
                }
            }

            // Consuming every event keeps the whole gesture stream coming to this listener.
            return true;
        }
    }

    /**
     * 内部类：用于处理GestureDetector的事件回调
     */
    private class MotionGestureListener extends GestureDetector.SimpleOnGestureListener {

        public static final int SURFACE_FIRST = 1;

        private int type;

        public MotionGestureListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Clearing the baseline makes the next pinch measure from its own start; the renderer
            // receives the press position in raw screen coordinates.
            baseValueFirst = 0;
            startPointFirst.x = e.getRawX();
            startMovePointFirst.x = startPointFirst.x;
            startPointFirst.y = e.getRawY();
            startMovePointFirst.y = startPointFirst.y;
            eapilRenderFirst.renderButtonMove((int) startPointFirst.x, (int) startPointFirst.y);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x = e2.getRawX();
            float y = e2.getRawY();
            // Dragging pans only outside VR and while not pinching; the renderer gets the current
            // absolute position, not the scroll delta.
            if (!current_mode_first.equals(VRMODE)) {
                if (touchModeFirst != scaleModeFirst) {
                    startMovePointFirst.x = x;
                    startMovePointFirst.y = y;
                    eapilRenderFirst.renderButtonMove((int) x, (int) y);
                }
            }
            return true;
        }
    }

    private class EapilDataCallback implements EapilPlayer.EapilPlayerCallback {

        @Override
        public void onYuvData(final byte[] data, int size, final int width, final int height) {
            // Frames are decoded off the player's thread by posting to the frame thread; before
            // init creates the handler, frames are dropped.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eapilRenderFirst != null) {
                            eapilRenderFirst.renderTranslateYUVData(data, width, height);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlay() {

            Toast.makeText(MainActivityEapil.this, "播放成功", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onDisconnected() {

            Toast.makeText(MainActivityEapil.this, "断开连接", Toast.LENGTH_LONG).show();

        }
    }

    private EapilPlayer eapilPlayer;

    @Override
    public void onBackPressed() {
        // In fullscreen, back returns to portrait and the normal theme instead of leaving the
        // screen.
        if (mTheme == R.style.AppTheme_NoActionBar) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mTheme = R.style.AppTheme;
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to choose the theme and layout.
        outState.putInt(THEME, mTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        // The action bar's up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
