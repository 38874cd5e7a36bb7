/*
 * Shows a panoramic camera stream: EapilPlayer hands YUV frames to a background HandlerThread,
 * which passes them to EapilRender for drawing in a GLSurfaceView. Single-finger drags go through
 * a GestureDetector to the render's down/move calls. Two-finger pinches call renderButtonScale. In
 * VR mode, rotation-vector readings pass through sensorHandler to renderRotateVR. A full-screen
 * toggle switches orientation and the video container's height and records the matching style in
 * mTheme. mTheme is saved with the instance state, so a recreated activity picks the matching
 * layout. onCreate must attach the renderer before init starts playback, and onDestroy stops the
 * frame thread before releasing the renderer and player.
 */
package com.belberix.baby.extendview;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eapil.lib.EapilRender;
import com.eapil.player.EapilPlayer;
import com.belberix.baby.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivityEapil2 extends AppCompatActivity implements View.OnClickListener,SensorEventListener {
    private EapilRender eapilRenderFirst;
    private GLSurfaceView surfaceViewFirst;
    private Button buttonvrFirst;
    private Button buttonballFirst;
    private Button buttonplantFirst;
    private Button buttonwideFirst;
    private Button fullScreenBtn;
    private RelativeLayout videoRL;
    private PointF startPointFirst = new PointF();
    private GestureDetector mGestureDetectorFirst;
    private PointF startMovePointFirst = new PointF();
    /**
     * The two values touchModeFirst takes after a touch; it starts at 0, which is neither, so the
     * first drag is not blocked.
     */
    private final static int scaleModeFirst = 1;
    private final static int moveModeFirst = 2;
    /**
     * Finger distance when the current pinch started; 0 means no baseline yet, and onDown resets
     * it for every new touch.
     */
    private float baseValueFirst;
    private int touchModeFirst;
    private SensorManager sensorManager = null;
    private Sensor vectorSensor;
    private float[] rotationMatrix = new float[16];
    private float[] orientationValues = new float[3];
    private SurfaceViewTouchListener mGlviewTouchFirst;
    /**
     * Holds one of the four mode constants below. Both touch handling and sensor registration
     * compare it with equals, so it must be set before setSensorEnable is called.
     */
    private String current_mode_first;
    private static final String VRMODE = "VRMODE";
    private static final String NORMALMODE = "NORMALMODE";
    private static final String PLANTMODE = "PLANTMODE";
    private static final String WIDEMODE = "WIDEMODE";
    private EapilPlayer eapilPlayer;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Pixels per dp, used for the 200dp portrait height of the video area; at density 3.0 that
     * gives 600 px.
     */
    private float densityRatio = 1f;
    /**
     * 0 until restored from a saved state or set by a toggle. AppTheme marks the portrait layout
     * with an action bar, and AppTheme_NoActionBar marks the full-screen one.
     */
    private int mTheme = 0;
    private String THEME = "theme";
    ImageView backIV;
    // Action bar (in the layout that has one) plus status bar height, subtracted from raw touch y
    int barHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be applied before setContentView inflates views, so the restored value is
        // handled first.
        if (savedInstanceState != null){
            mTheme = savedInstanceState.getInt(THEME);
            switchTheme(mTheme);
        }
        TypedValue tv = new TypedValue();
        // The action bar height is added only when the layout with an action bar is used. For
        // example, 56dp at density 3.0 is 168 px, and a 72 px status bar makes barHeight 240.
        if ((mTheme == 0 || mTheme == R.style.AppTheme) && getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            barHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        Resources resources = this.getResources();
        densityRatio = resources.getDisplayMetrics().density;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        barHeight = barHeight+statusBarHeight;
        if( mTheme == 0 || mTheme == R.style.AppTheme ){
            setContentView(R.layout.activity_main_eapil);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setElevation(0);
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("全景摄像机");
        }else{
            setContentView(R.layout.activity_main_eapil_fullscreen);
            backIV = findViewById(R.id.backIV);
            // The back icon in the full-screen layout does the same portrait restore as the
            // full-screen button's portrait branch.
            backIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoRL.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = (int) (200 * densityRatio);
                    mTheme = R.style.AppTheme;
                    videoRL.setLayoutParams(videoRL.getLayoutParams());
                }
            });
        }

        surfaceViewFirst = findViewById(R.id.ep_surface_first);
        buttonvrFirst = findViewById(R.id.btn_vr_first);
        buttonballFirst = findViewById(R.id.btn_ball_first);
        buttonplantFirst = findViewById(R.id.btn_plant_first);
        buttonwideFirst = findViewById(R.id.btn_wide_first);
        fullScreenBtn = findViewById(R.id.fullScreenBtn);
        videoRL = findViewById(R.id.rl);

        buttonvrFirst.setOnClickListener(this);
        buttonballFirst.setOnClickListener(this);
        buttonwideFirst.setOnClickListener(this);
        buttonplantFirst.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);

        // The renderer is initialised before its context factory and renderer objects are attached
        // to the view.
        eapilRenderFirst = new EapilRender(getApplicationContext());
        eapilRenderFirst.initRender();


        // GLSurfaceView requires the ES version and context factory to be set before setRenderer.
        surfaceViewFirst.setEGLContextClientVersion(2);
        surfaceViewFirst.setEGLContextFactory(eapilRenderFirst.new EapilGLContextFactory());
        surfaceViewFirst.setRenderer(eapilRenderFirst.new EapilGLSurfaceRender());
        mGestureDetectorFirst = new GestureDetector(getApplicationContext(), new MotionGestureListener(scaleModeFirst));
        mGlviewTouchFirst = new SurfaceViewTouchListener(scaleModeFirst);
        surfaceViewFirst.setOnTouchListener(mGlviewTouchFirst);


        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        vectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Starting in NORMALMODE means onResume's setSensorEnable(true) registers nothing until VR
        // is chosen.
        current_mode_first = NORMALMODE;
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // setSensorEnable registers the sensor only when VR mode is current, so resuming in other
        // modes leaves it off.
        setSensorEnable(true);
        MobclickAgent.onResume(this);
    }

    /**
     * The null checks make repeat calls reuse the existing frame thread and player. The thread is
     * started before the player exists, so frames always have a handler to post to.
     */
    private void init(){
        if(handlerThread == null){
            handlerThread = new HandlerThread(MainActivityEapil2.class.getName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        eapilRenderFirst.setVideoType("et050c5d42",
                "YOUR_EAPIL_LICENSE_KEY");
        // Ball view is the initial projection, which matches current_mode_first being NORMALMODE.
        eapilRenderFirst.renderBallType();
        eapilRenderFirst.renderFourScreenType();
        eapilRenderFirst.renderSetBallPosRange(0.1f,10,1);
        if(eapilPlayer == null){
            eapilPlayer = EapilPlayer.newInstance();
            eapilPlayer.initPlayer(getApplicationContext(),new EapilDataCallback());
        }
        // Plays the same device id string that was passed to setVideoType above.
        eapilPlayer.startPlay("et050c5d42");

    }

    /**
     * Reads mTheme rather than the argument. Any value other than the two known styles, including
     * 0, becomes AppTheme, and the result is then applied with setTheme.
     */
    private void switchTheme(int theme) {
        switch (mTheme) {
            case R.style.AppTheme :
                mTheme = R.style.AppTheme;
                break;
            case R.style.AppTheme_NoActionBar:
                mTheme = R.style.AppTheme_NoActionBar;
                break;

            default:mTheme = R.style.AppTheme;
                break;
        }
        setTheme(mTheme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_vr_first:
                // The mode is set before setSensorEnable because that method only registers when
                // the current mode is VR.
                current_mode_first = VRMODE;
                setSensorEnable(true);
                eapilRenderFirst.renderVR();
                break;

            case R.id.btn_ball_first:
                current_mode_first = NORMALMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderBallType();
                // 100 is the neutral scale in the pinch units, where the distance ratio is
                // multiplied by 100, so returning to the ball view undoes any zoom.
                eapilRenderFirst.renderButtonScale((short)100);
                break;
            case R.id.btn_plant_first:
                current_mode_first = PLANTMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderSmallPlant();
                break;
            case R.id.btn_wide_first:
                current_mode_first = WIDEMODE;
                setSensorEnable(false);
                eapilRenderFirst.renderWideScreen();
                break;

            case R.id.fullScreenBtn:

                // Any requested orientation other than landscape is treated as portrait, so a
                // press switches to landscape unless landscape was already requested.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoRL.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = (int) (200 * densityRatio);
                    mTheme=R.style.AppTheme;
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    videoRL.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mTheme=R.style.AppTheme_NoActionBar;
                }
                // The params object was changed in place; setting it again makes the container lay
                // out with the new size.
                videoRL.setLayoutParams(videoRL.getLayoutParams());
                break;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Sensor readings stop whenever the activity is no longer visible; onResume restores them
        // in VR mode.
        setSensorEnable(false);
    }

    private class MotionGestureListener extends GestureDetector.SimpleOnGestureListener{
        private int type;
        public MotionGestureListener(int type){

            this.type = type;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch resets the pinch baseline and reports the down point to the render,
            // its y shifted as onScroll shifts the moves.
            baseValueFirst = 0;
            startPointFirst.x = startMovePointFirst.x = e.getRawX();
            startPointFirst.y = startMovePointFirst.y = e.getRawY() - barHeight;
            eapilRenderFirst.renderButtonDown((int) e.getRawX(), (int) startPointFirst.y);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }




        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(current_mode_first.equals(VRMODE) || touchModeFirst == scaleModeFirst){
                return true;
            }
            float currX = e2.getRawX();
            // Move coordinates are raw screen values, with y shifted up by the bar height
            // computed in onCreate.
            float currY = e2.getRawY() - barHeight;

            startMovePointFirst.x  = currX;
            startMovePointFirst.y = currY;
            eapilRenderFirst.renderButtonMove((int) currX, (int) currY);
            return true;
        }
    }

    private class SurfaceViewTouchListener implements View.OnTouchListener{
        private int type;
        public SurfaceViewTouchListener(int type){

            this.type = type;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In VR mode drags are ignored by onScroll and pinches are skipped here, because the
            // view follows the device orientation instead.
            if(event.getAction() == MotionEvent.ACTION_MOVE && (!current_mode_first.equals(VRMODE) )){
                if(event.getPointerCount() == 2) {
                    // Two-finger pinch: scale by the change in finger distance
                    touchModeFirst = scaleModeFirst;
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float value = (float) Math.sqrt(x * x + y * y);
                    if (baseValueFirst == 0) {
                        baseValueFirst = value;
                    } else {
                        // A 10 px dead zone stops jitter from rescaling. The scale is relative to
                        // the pinch start: with a base of 200, a distance of 300 sends 150, and a
                        // distance of 100 gives 0.5 and sends -50, the sign marking a shrink.
                        if (value - baseValueFirst >= 10 || value - baseValueFirst <= -10) {
                            float scale = value / baseValueFirst;
                            if (scale > 1) {
                                eapilRenderFirst.renderButtonScale((short) (scale * 100));
                            } else {
                                eapilRenderFirst.renderButtonScale((short) (-scale * 100));
                            }

                        }

                    }
                }else{
                    if(event.getPointerCount() < 2){
                        mGestureDetectorFirst.onTouchEvent(event);
                    }
                }

            }else{

                if(event.getPointerCount() < 2){
                    mGestureDetectorFirst.onTouchEvent(event);
                }

            }
            // Releasing the last finger ends the render's press and moves a finished pinch to move
            // mode, so the next one-finger drag reaches onScroll.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                eapilRenderFirst.renderButtonUp();

                if (touchModeFirst == scaleModeFirst) {
                    touchModeFirst = moveModeFirst;
                }
            }
            return true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // The rotation vector becomes a 4x4 matrix, and getOrientation then yields
                // azimuth, pitch and roll in radians, in that order.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                SensorManager.getOrientation(rotationMatrix, orientationValues);
                SensorInfo sensorInfo = new SensorInfo();
                sensorInfo.setSensorX(orientationValues[0]);
                sensorInfo.setSensorY(orientationValues[1]);
                sensorInfo.setSensorZ(orientationValues[2]);
                // The what code 101 is the only case sensorHandler acts on.
                Message message = Message.obtain();
                message.obj = sensorInfo;
                message.what = 101;
                // Readings go to sensorHandler on the main thread, which drops them unless VR mode is
                // active.
                sensorHandler.sendMessage(message);

                break;
            default:
                break;
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning false leaves trackball events unconsumed.
        return false;
    }
    private class EapilDataCallback implements EapilPlayer.EapilPlayerCallback{

        @Override
        public void onYuvData(final byte[] data, final int size, final int width, final int height) {
            // Each frame is drawn on the background thread rather than the thread delivering the
            // callback. Frames that arrive before the handler exists are dropped.
            if(handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(eapilRenderFirst!= null)
                            eapilRenderFirst.renderTranslateYUVData(data, width,height);
                    }
                });
        }

        @Override
        public void onDisconnected() {
            Toast.makeText(MainActivityEapil2.this,"断开连接",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPlay() {
            Toast.makeText(MainActivityEapil2.this,"播放成功",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, here the one
     * creating the activity. Angles are converted to degrees, and roll offset by 90 goes first
     * with azimuth second: a roll of -90 degrees sends 0.
     */
    Handler sensorHandler = new Handler() {
        public void handleMessage(Message msg) {
            float xAngle;
            float yAngle;
            float zAngle;
            if(current_mode_first.equals(VRMODE)) {
                switch (msg.what) {
                    case 101:
                        SensorInfo sensorInfo = (SensorInfo) msg.obj;
                        xAngle = (float) Math.toDegrees(sensorInfo.getSensorX());
                        yAngle = (float) Math.toDegrees(sensorInfo.getSensorY());
                        zAngle = (float) Math.toDegrees(sensorInfo.getSensorZ());
                        eapilRenderFirst.renderRotateVR(90 + zAngle, xAngle, 0f);
                        break;
                }

            }
        }
    };


    /**
     * It always unregisters first, so calling it repeatedly never registers the listener twice. It
     * then registers at game rate only in VR mode.
     */
    private void setSensorEnable(boolean isEnable){
        this.sensorManager.unregisterListener(this);
        if(isEnable){
            if(current_mode_first.equals(VRMODE)){
                sensorManager.registerListener(this,vectorSensor,SensorManager.SENSOR_DELAY_GAME);
            }

        }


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
        // The renderer is released after the frame thread has ended, then the player.
        if(eapilRenderFirst != null)
            eapilRenderFirst.unInitRender();
        if(eapilPlayer != null){
            eapilPlayer.releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from full screen returns to the portrait layout instead of leaving the activity.
        if(mTheme == R.style.AppTheme_NoActionBar){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoRL.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoRL.getLayoutParams().height = (int) (200 * densityRatio);
            mTheme = R.style.AppTheme;
            videoRL.setLayoutParams(videoRL.getLayoutParams());
        }else{
            super.onBackPressed();
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved style tells onCreate which layout to inflate and whether to count the action
        // bar in barHeight.
        outState.putInt(THEME, mTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isSelected;
        switch (menuItem.getItemId()) {
            // The home arrow enabled in onCreate closes the activity.
            case android.R.id.home:
                finish();
                isSelected = true;
                break;
            default:
                isSelected = super.onOptionsItemSelected(menuItem);
        }
        return isSelected;
    }
}
