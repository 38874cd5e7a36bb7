/*
 * Shows a live video stream from a camera device and lets the user pan and zoom it, either with
 * on-screen direction and zoom buttons or with drag and pinch gestures on the video surface.
 * onCreate reads the device and the channel list from the intent extras and registers the channels
 * with the channel center. It then builds the device's SIP address and the SIP user and server
 * settings, and attaches the player's surface to the layout. onResume schedules playback through
 * msgHandler, which retries every 500 ms until the surface reports finished, and also schedules a
 * no-data check and a repeating status-bar auto-hide. Flags such as isPlaying, isInTouchMode,
 * allGone and player_stoping are shared between the handlers, Timer tasks and touch listeners.
 * Playback is stopped in onStop, the player singleton is released in onDestroy, and exitActivity
 * stops the player on a worker thread before finishing.
 */
package com.belberix.baby.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.player.VideoPlayer;
import com.belberix.baby.player.VideoSurface;
import com.belberix.baby.sip.ChannelStatusCallback;
import com.belberix.baby.sip.ControlStatusCallback;
import com.belberix.baby.sip.SipClient;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.Constant;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放实时视频页面
 * 分屏和全屏自己控制
 */
public class PlayActivity1 extends AppCompatActivity implements ControlStatusCallback, ChannelStatusCallback {
    /**
     * Message codes handled by msgHandler: start live playback, check whether video data has
     * arrived, auto-hide the status bar, and finish the activity after the player has stopped.
     */
    private static final int MSG_PLAY_LIVE = 1000;
    private static final int DATA_RECEIVED_STATUE = 10000;
    private static final int STATUEBAR_STATUE = 9999;
    private static final int MSG_EXIT_ACTIVITY = 10001;
    /**
     * Speed passed to every zoom start and stop call on the player, from both the zoom buttons and
     * the pinch gesture.
     */
    private static final int SCALE_SPEED = 5;
    /**
     * Timer for the repeating status-bar check scheduled in onResume; each onResume adds another
     * repeating task to it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();

    /**
     * True while a finger is on the surface, or for a few seconds after a click; while true,
     * STATUEBAR_STATUE leaves the status bar visible.
     */
    private boolean isInTouchMode = false;
    private Animation fadeout;

    /**
     * SIP address of the device channel, built in onCreate; MSG_PLAY_LIVE starts playback only
     * when it is non-null.
     */
    private String uid;
    private ChannelCenter channelCenter = null;

    ImageView backIV;       //全屏时，左上角的返回箭头

    //分屏时
    LinearLayout layout;            //分屏surface相关
    private VideoSurface surface;
    private LinearLayout statueBar;
    private LinearLayout btnsContainer;
    Button fullScreenBtn;
    RelativeLayout videoRL;

    /**
     * Screen density used to turn the 200 dp portrait video height into pixels; for example,
     * density 3.0 gives 600 px.
     */
    private float densityRatio = 1.0f;
    private SharedPreferences share;
    private SipClient sipClient;
    VideoPlayer videoPlayer;

    private PowerManager manager;
    private WakeLock lock;
    ProgressDialog dialog;

    /**
     * All delayed work for playback, data checks, status-bar hiding and exit goes through this
     * handler on the main thread.
     */
    private final Handler handler = new msgHandler(this);
    /**
     * Theme id restored from saved state and updated by the fullscreen toggles. Values 0 and
     * R.style.AppTheme select the portrait layout with an action bar; any other value selects the
     * fullscreen layout.
     */
    private int mTheme = 0;
    private String THEME = "theme";


    /**
     * 弱引用，防止handler泄漏
     */
    private static class msgHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while delayed messages are still
         * queued.
         */
        private final WeakReference<PlayActivity1> mActivity;

        public msgHandler(PlayActivity1 activity) {
            mActivity = new WeakReference<PlayActivity1>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivity1 activity = mActivity.get();
            switch (msg.what) {
                // Polls every 500 ms until the surface is finished, then plays uid and marks
                // isPlaying. If the player or uid is null at that point, nothing plays and no
                // retry is queued.
                case MSG_PLAY_LIVE:
                    if (activity.surface != null && activity.surface.isFinished()) {
                        if (activity.videoPlayer != null && activity.uid != null) {
                            //播放实况视频
                            activity.videoPlayer.play(activity.uid);
                            activity.isPlaying = true;
                        }
                    } else {
                        activity.handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 500);
                    }
                    break;
                // Fades out and hides the bar only when it is visible and no touch is in progress;
                // otherwise pending messages of this code are dropped, and the repeating timer
                // from onResume sends a new one 5 s later.
                case STATUEBAR_STATUE:
                    if (activity.getVisibility() && !activity.isInTouchMode) {
                        activity.statueBar.startAnimation(activity.fadeout);
                        activity.setVisibility();
                    } else {
                        activity.handler.removeMessages(STATUEBAR_STATUE);
                    }
                    break;
                // While playing, if the player still reports no received data, a toast is shown
                // and the check is re-queued for 10 s later; once data is flagged, the check chain
                // ends.
                case DATA_RECEIVED_STATUE:
                    if (activity.videoPlayer != null && activity.isPlaying &&
                            !activity.videoPlayer.getReceiveDataFlag()) {
                        Toast.makeText(activity, "no data received", Toast.LENGTH_LONG).show();
                        activity.handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 10000);
                    }
                    break;
                // Sent by the worker thread in exitActivity after the player has stopped, so
                // finish runs on the main thread with a black surface.
                case MSG_EXIT_ACTIVITY:
                    if (activity.surface != null) {
                        activity.surface.setBackgroundColor(Color.BLACK);
                    }
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Builds the screen in a fixed order: theme from saved state, the layout chosen by mTheme,
     * preferences and the wake lock, the fullscreen toggle, channel registration, uid and channel
     * lookup, SIP callbacks, the player surface with its touch handling, and finally SIP
     * registration. The intent extras must hold "monitorEntity" and "listChannels"; if the channel
     * for uid is not found, exitActivity runs and setup stops there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //记录时间,防止返回动作,页面还没有加载就结束
        startTime = new Date().getTime();
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that a restored fullscreen state picks its
        // own layout below.
        if (savedInstanceState != null) {
            mTheme = savedInstanceState.getInt(THEME);
            switchTheme(mTheme);
        }
        densityRatio = getResources().getDisplayMetrics().density;

        Bundle bundle = getIntent().getExtras();
        MonitorEntity monitorEntity = (MonitorEntity) bundle.getSerializable("monitorEntity");

        if (mTheme == 0 || mTheme == R.style.AppTheme) {
            setContentView(R.layout.activity_play);

            // Elevation is cleared only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getSupportActionBar().setElevation(0);

            ActionBar actionBar = getSupportActionBar();
            //显示返回按钮和标题
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(monitorEntity.getDeviceName());
        } else {
            //隐藏actionbar和statusbar ==》 全屏
            setContentView(R.layout.activity_play_fullscreen);
            // The fullscreen back arrow returns to portrait at 200 dp height and sets mTheme to
            // AppTheme without recreating the activity.
            backIV = findViewById(R.id.backIV);
            backIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //设置视频格式
                    videoRL.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = (int) (200 * densityRatio);
                    mTheme = R.style.AppTheme;
                    videoRL.setLayoutParams(videoRL.getLayoutParams());
                }
            });
        }

        util = SharePreferenceUtil.getInstance();
        share = util.getSpf(this, "settings");
        manager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Full wake lock, created here but only acquired in onResume and released in onStop and
        // onDestroy.
        lock = this.manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lock");

        Log.v("PlayActivity1", "on create in play activity");


        //控制相关
        btnsContainer = findViewById(R.id.btnsContainer);
        fullScreenBtn = findViewById(R.id.fullScreenBtn);
        videoRL = findViewById(R.id.rl);
        // Toggles based on the requested orientation: landscape goes to portrait at 200 dp, and
        // anything else (including unspecified on the first tap) goes to landscape with a
        // MATCH_PARENT height. mTheme tracks the result so it is saved and restored.
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    //切换为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    //设置视频格式
                    videoRL.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = (int) (200 * densityRatio);
                    mTheme = R.style.AppTheme;
                } else {
                    //切换为横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    //设置视频格式
                    videoRL.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    videoRL.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                    mTheme = R.style.AppTheme_NoActionBar;
                }
                // Setting the layout params again makes the view lay out anew; changing width and
                // height on the existing object alone does not.
                videoRL.setLayoutParams(videoRL.getLayoutParams());
            }
        });


        // The channel center singleton receives every channel from the intent; getChannel(uid)
        // below must then find this device's entry.
        channelCenter = ChannelCenter.getInstance();

        //获取所有通道
        List<ChannelInfo> listChannels = (List<ChannelInfo>) bundle.getSerializable("listChannels");

        //向通道中心注册所有通道
        channelCenter.setAllChannel(listChannels);

        //最后一位是通道,现在直接写死
        uid = "sip:DV_C1_" + monitorEntity.getDeviceId() + "00" + "_HKWS@test.com";
        // The uid embeds the device id followed by "00"; for example, device id 1234 yields an
        // address beginning sip:DV_C1_123400_HKWS.
        if (uid == null) {
            Log.e("PlayActivity1", "get uid fail in play activity.");
            exitActivity();
            return;
        }

        // Without a registered channel for this uid, the screen stops via exitActivity and skips
        // player and SIP setup.
        ChannelInfo channelInfo = channelCenter.getChannel(uid);
        if (channelInfo == null) {
            Log.e("PlayActivity1", "get channel info fail in play activity.");
            exitActivity();
            return;
        }

        //向sip服务器注册
        sipClient = SipClient.getInstance();
        // The activity registers itself for both SIP callbacks; both callback methods are empty in
        // this class.
        sipClient.setControlStatusCallback(this);
        sipClient.setChannelStatusCallback(this);

        //拿到视频播放器
        videoPlayer = VideoPlayer.getInstance(this, Constant.CodeType.H_264);
        // Shared H.264 player singleton, switched to realtime mode before its surface is taken.
        videoPlayer.setVideoPlayModel(Constant.VideoPlayModel.RealtimePalyer);


        layout = findViewById(R.id.surfaceContainer);
        // Cleared so that back presses are handled again on a fresh start.
        player_stoping = false;
        //创建用来显示视频视图
        surface = videoPlayer.getVideoSurface();
        // The surface fills its container in both the portrait and fullscreen layouts.
        android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        surface.setLayoutParams(lp);
        surface.setBackgroundColor(Color.BLACK);

        // canControlPort starts true, so by default the surface gets drag and pinch control and
        // the button pad is set up; otherwise the pad is hidden and a click only shows the status
        // bar.
        if (canControlPort) {
            //设置Touch监听
            surface.setOnTouchListener(new TouchListener());
            initControlBtns();
        }
        //不带控制面板，单击Surface，显示statue bar
        else {
            btnsContainer.setVisibility(View.GONE);
            // Each click shows the status bar and holds it for 3 s by setting isInTouchMode, using
            // a new one-shot Timer per click.
            surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getVisibility()) {
                        setVisibility();
                    }
                    //显示statue bar，3秒后退出touch模式
                    isInTouchMode = true;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isInTouchMode = false;
                            cancel();
                        }
                    }, 3000);
                }
            });
        }
        // The surface is added only after its listeners are set.
        layout.addView(surface);
        //获取sip设备,注册到服务器,用设备ID做标示
        registerToSipServer(monitorEntity);
    }

    /**
     * Normalizes mTheme to one of the two styles, defaulting to AppTheme, and applies it with
     * setTheme; it has to run before setContentView to take effect.
     */
    private void switchTheme(int theme) {
        switch (mTheme) {
            case R.style.AppTheme:
                mTheme = R.style.AppTheme;
                break;
            case R.style.AppTheme_NoActionBar:
                mTheme = R.style.AppTheme_NoActionBar;
                break;
            default:
                mTheme = R.style.AppTheme;
                break;
        }
        setTheme(mTheme);
    }

    /**
     * 向sip服务器注册
     *
     * @param monitorEntity
     */
    public void registerToSipServer(MonitorEntity monitorEntity) {

        Random random = new Random();
        random.nextInt();
        // The user name combines the stored phone number with the current time in milliseconds, so
        // each registration gets a distinct name.
        String sipUserName = "sip:user_" + share.getString("phone_num", "13800000000") + new Date().getTime() +
                "@test.com";
        String password = monitorEntity.getDevicePassword();
        int userLevel = 1;
        int userFlag = 1;
        // Server address and port come from the "settings" preferences, with defaults;
        // Integer.parseInt throws NumberFormatException if the stored port is not numeric.
        sipClient.setServerInfo(share.getString("server_ip", "203.0.113.10"),
                Integer.parseInt(share.getString("server_port", "5060")), "");
        Log.v("MainActivityEapil", "sipUserName: " + sipUserName);
        // Uses the device password, with user level 1 and flag 1.
        sipClient.setUserInfo(sipUserName, password, userLevel, userFlag);
    }

    /**
     * The action bar Up arrow finishes directly and skips the fullscreen-to-portrait step that
     * onBackPressed performs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        if (item.getItemId() == android.R.id.home) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * 获取键盘动作
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses in the first 1000 ms after onCreate, or while exitActivity is still
            // stopping the player, are ignored. Back is consumed; other keys get the default
            // handling.
            if (new Date().getTime() - startTime >= 1000) {
                if (player_stoping == true) {
                    //正在退出中
                    Log.e("btn_stop", "player_stoping == true");
                } else {
                    Log.e("PlayActivity1", "============== KEYCODE_BACK ==========");
                    exitActivity();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The eight direction buttons in clockwise order starting from up. A button's index is also
     * the message code that hindORshowHander uses for it.
     */
    private List<ImageView> btns = new ArrayList<ImageView>();
    /**
     * Shared cursor over btns, advanced by the hide or show Timer task.
     */
    private int i = 0;
    /**
     * True while the direction buttons are hidden. It starts true, so the first tap on the center
     * button runs the show sequence.
     */
    private boolean allGone = true;

    /**
     * Each message code is an index into btns. When allGone is false the button is made invisible,
     * and the last index finishes hiding; when allGone is true the button is made visible, and
     * index 0 finishes showing. Both ends re-enable the center button, and codes outside the list
     * are dropped.
     */
    private Handler hindORshowHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!allGone) {
                if (msg.what >= 0 && msg.what < btns.size()) {//限制值在按钮列表范围内


                    btns.get(msg.what).setVisibility(View.INVISIBLE);

                    if (msg.what == btns.size() - 1) {
                        allGone = true;
                        btn_center.setEnabled(true);
                    }
                } else {

                    hindORshowHander.removeMessages(msg.what);
                }
            } else {
                if (msg.what >= 0 && msg.what < btns.size()) {

                    btns.get(msg.what).setVisibility(View.VISIBLE);

                    if (msg.what == 0) {
                        allGone = false;
                        btn_center.setEnabled(true);
                    }
                } else {

                    hindORshowHander.removeMessages(msg.what);
                }
            }

        }

    };

    /**
     * 初始化控制按钮
     */
    private void initControlBtns() {
        // Only called when canControlPort is true; btn_center and the other pad views stay null
        // otherwise.
        btn_up = findViewById(R.id.btn_up);
        btn_lup = findViewById(R.id.btn_leftup);
        btn_rup = findViewById(R.id.btn_rightup);

        btn_left = findViewById(R.id.btn_left);

        btn_add = findViewById(R.id.add);
        btn_reduce = findViewById(R.id.reduce);

        btn_right = findViewById(R.id.btn_right);

        btn_center = findViewById(R.id.Cbtn);

        btn_ldown = findViewById(R.id.btn_leftdown);
        btn_rdown = findViewById(R.id.btn_rightdown);

        btn_down = findViewById(R.id.btn_down);

        initTouchListener();
        //隐藏布局
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);
        // The order matters: hiding sweeps from index 0 upward, showing sweeps downward, and
        // hindORshowHander detects the end by the first or last index.
        btns.add(btn_up);
        btns.add(btn_rup);
        btns.add(btn_right);
        btns.add(btn_rdown);
        btns.add(btn_down);
        btns.add(btn_ldown);
        btns.add(btn_left);
        btns.add(btn_lup);


        // The center button both drags the whole pad and toggles the direction buttons on a tap.
        btn_center.setOnTouchListener(new CbtnTouchListener());

    }

    /**
     * Each button starts a move or zoom on ACTION_DOWN and stops it on ACTION_UP. Moves use
     * MOVESPEED and zooms use SCALE_SPEED. Returning false leaves the event to the view's own
     * handling.
     */
    private void initTouchListener() {
        btn_up.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveUpStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveUpStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_rup.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveRightUpStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveRightUpStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_right.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveRightStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveRightStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_rdown.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveRightDownStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveRightDownStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_down.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveDownStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveDownStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_ldown.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveLeftDownStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveLeftDownStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_left.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveLeftStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveLeftStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_lup.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.moveLeftUpStart(MOVESPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.moveLeftUpStop(MOVESPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // btn_reduce drives the player's zoomIn calls, while btn_add below drives zoomOut.
        btn_reduce.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.zoomInStart(SCALE_SPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.zoomInStop(SCALE_SPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btn_add.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoPlayer.zoomOutStart(SCALE_SPEED);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoPlayer.zoomOutStop(SCALE_SPEED);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Distinguishes a drag, which moves the center button, the pad buttons and the five line views
     * together, from a short tap, which hides or shows the direction buttons one by one.
     */
    class CbtnTouchListener implements OnTouchListener {
        private float lastX;
        private float lastY;
        private float lastX0;
        private float lastY0;
        private long time = 0;
        private int screenWidth = 0;
        private int screenHeight = 0;

        public CbtnTouchListener() {
            // Screen size is read once when the listener is built; it is used to keep drags at
            // least 50 px from every edge.
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下事件
                    btn_center.setAlpha(1);
                    this.time = System.currentTimeMillis();
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    this.lastX0 = event.getRawX();
                    this.lastY0 = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE://滑动事件
                    // A move within 50 px of any edge is ignored, and lastX/lastY keep their old
                    // values. For example, on a 1080 px wide screen, rawX 1040 is rejected.
                    if (event.getRawX() < 50 || event.getRawY() < 50 || (screenWidth - event.getRawX()) < 50 || screenHeight - event.getRawY() < 50) {
                        return false;
                    }

                    // The offset is measured from the previous accepted move, not from the press
                    // point. For example, last (300, 400) and now (310, 395) gives dx 10 and dy
                    // -5.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    // Every pad view is shifted by the same offset so the pad moves as one piece.
                    // These positions are set with layout() and last until the parent lays them
                    // out again.
                    setlayout(dx, dy, btn_center);
                    setlayout(dx, dy, btn_add);
                    setlayout(dx, dy, btn_down);
                    setlayout(dx, dy, btn_ldown);
                    setlayout(dx, dy, btn_left);
                    setlayout(dx, dy, btn_lup);
                    setlayout(dx, dy, btn_rdown);
                    setlayout(dx, dy, btn_reduce);
                    setlayout(dx, dy, btn_rup);
                    setlayout(dx, dy, btn_up);
                    setlayout(dx, dy, line1);
                    setlayout(dx, dy, line2);
                    setlayout(dx, dy, line3);
                    setlayout(dx, dy, line4);
                    setlayout(dx, dy, line5);


                    lastX = event.getRawX();
                    lastY = event.getRawY();


                    break;
                case MotionEvent.ACTION_UP://抬起的时候有一个短时间且在一个小范围的限制，当小于一定时间且用户点击在小范围以内就认定为用户点击按钮而不是移动按钮

                    // Counts as a tap when the finger ends less than 5 px from the press point on
                    // both axes and within 800 ms. For example, a press at (100, 100) released at
                    // (103, 98) after 300 ms is a tap.
                    if (
                            Math.abs(event.getRawX() - lastX0) < 5 && Math.abs(event.getRawY() - lastY0) < 5 && System.currentTimeMillis() - time < 800) {
                        // The center button stays disabled until hindORshowHander handles the last
                        // message of the sequence.
                        btn_center.setEnabled(false);
                        if (!allGone) {
                            // Hiding starts at index 0. The period i + 25 is evaluated when
                            // scheduling with i = 0, so the task runs every 25 ms, posting each
                            // index with a 50 ms delay, and cancels itself once i reaches the list
                            // size.
                            i = 0;

                            hindTimer = new Timer();
                            hindTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    if (i < btns.size()) {
                                        hindORshowHander.sendEmptyMessageDelayed(i, 50);

                                        i++;
                                    }

                                    if (i == btns.size()) {
                                        hindTimer.cancel();
                                    }

                                }
                            }, 0, i + 25);
                        } else {
                            // Showing starts at index 7. The period 7 + 25 gives 32 ms, and i
                            // counts down until it reaches -1.
                            i = btns.size() - 1;

                            showTimer = new Timer();

                            showTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    if (i >= 0) {
                                        hindORshowHander.sendEmptyMessageDelayed(i, 50);

                                        i--;

                                    }

                                    if (i == -1) {
                                        showTimer.cancel();
                                    }

                                }
                            }, 0, i + 25);
                        }
                    }
                    break;
            }
            return false;
        }

        /**
         * Shifts all four edges by dx and dy, so the view keeps its size.
         */
        private void setlayout(int dx, int dy, View view) {
            int l = view.getLeft() + dx;
            int t = view.getTop() + dy;
            int r = view.getRight() + dx;
            int b = view.getBottom() + dy;
            view.layout(l, t, r, b);
        }

    }


    private ImageView btn_up;
    private ImageView btn_lup;
    private ImageView btn_rup;
    private ImageView btn_left;
    private ImageView btn_add;
    private ImageView btn_reduce;
    private ImageView btn_right;
    private ImageView btn_center;
    private ImageView btn_ldown;
    private ImageView btn_rdown;
    private ImageView btn_down;

    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout line5;

    private Map<String, String> map;
    private SeekBar seekBar;
    private boolean isPlaying = false;
    /**
     * Speed passed to every pan start and stop; onClick replaces it with the seek bar's progress.
     */
    private int MOVESPEED = 3;
    /**
     * Records whether the last pinch step zoomed in, so that lifting a finger stops the matching
     * zoom.
     */
    private boolean isZOOMIN = false;
    private Timer showTimer;
    private Timer hindTimer;
    private boolean canBrowse = false;                      //是否是图片浏览
    private boolean canControlPort = true;              //是否有端口控制权限
    private boolean canSetOriginalPort = false;     //是否有恢复端口权限
    private boolean canSpeak = false;                    //是否有双向语音权限
    private boolean canImageControl = false;        //是否有图片控制权限


    private boolean canVideoControl = false;        //是否有视频权限
    private SharePreferenceUtil util;


    /**
     * touch监听
     */
    class TouchListener implements OnTouchListener {

        /**
         * 不移动
         */
        private static final int NONE = 0;
        /**
         * 拖动
         */
        private static final int DRAG = 2;
        /**
         * 缩放
         */
        private static final int ZOOM = 1;
        /**
         * 触摸事件模式
         */
        private int MODE = NONE;
        /**
         * 触摸开始时的坐标位置
         */
        private PointF start = new PointF();
        /**
         * 触摸开始时两个点的中点
         */
        private PointF mid = new PointF();
        /**
         * Zoom缩放事件触摸时刻俩点之间距离值
         */
        private float oldDist = 1f;
        /**
         * 拖动事件触摸的模式.
         */
        private int MOVEMODE = 0;

        //区分直线移动和斜向移动的阈值
        private final int CLIP = 40;

        //直线移动的最小滑动距离
        private final int CLIP_MOVE = 15;

        /**
         * Turns one-finger drags on the surface into pan commands and two-finger pinches into zoom
         * commands. MODE is set on press, and MOVEMODE remembers the last pan started, so that
         * release or cancel stops it. Returning true keeps the surface receiving the whole
         * gesture.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so second-finger down and up events match for
            // any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 触摸事件开始
                case MotionEvent.ACTION_DOWN:
                    // Drag offsets for the rest of the gesture are measured from this press point.
                    start.set(event.getX(), event.getY());
                    MODE = DRAG;    // 标识该事件为拖动
                    if (!getVisibility()) {
                        setVisibility();
                    }
                    //显示statue bar
                    isInTouchMode = true;
                    break;
                // With two fingers closer than 10 px, MODE stays DRAG and the gesture keeps
                // driving the move logic instead of zoom.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // With two fingers closer than 10 px, MODE stays DRAG and the gesture keeps
                    // driving the move logic instead of zoom.
                    oldDist = spacing(event);
                    //两指之间距离大于10为缩放事件,计算两指的中点
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        MODE = ZOOM;
                    }
                    isInTouchMode = true;
                    break;
                // Ends zooming and sets MODE to NONE, so the finger that remains down does not
                // start panning.
                case MotionEvent.ACTION_POINTER_UP:
                    //缩放结束
                    MODE = NONE;
                    isInTouchMode = false;
                    if (isZOOMIN) {
                        videoPlayer.zoomInStop(SCALE_SPEED);
                    } else {
                        videoPlayer.zoomOutStop(SCALE_SPEED);
                    }
                    break;
                // Stops whichever pan MOVEMODE last recorded.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    //触摸事件结束
                    MODE = NONE;
                    isInTouchMode = false;
                    stopMove(MOVEMODE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Straight pans need movement beyond CLIP_MOVE (15) on the main axis and less
                    // than CLIP (40) on the other; diagonals need both axes beyond 40. Moving the
                    // finger left (negative distanceX) pans right. For example, (-30, 10) gives
                    // right, MOVEMODE 1, and (-50, -60) gives right-down, MOVEMODE 6. With (-20,
                    // -20), both the right and down checks match, and the later one sets MOVEMODE
                    // 4. Start calls repeat on every move event.
                    isInTouchMode = true;
                    //若上一个触摸事件为拖动事件
                    if (MODE == DRAG) {
                        //当前位置到开始位置的X方向位移
                        float distanceX = event.getX() - start.x;
                        //当前位置到开始位置的Y方向位移
                        float distanceY = event.getY() - start.y;

                        //分别判断每个角度,以及拖动方向
                        //x<0向右移动
                        if (distanceX < 0 && Math.abs(distanceY) < CLIP && Math.abs(distanceX) > CLIP_MOVE) {
                            videoPlayer.moveRightStart(MOVESPEED);
                            MOVEMODE = 1;
                        }
                        //x>0 向左移动
                        if (distanceX > 0 && Math.abs(distanceY) < CLIP && Math.abs(distanceX) > CLIP_MOVE) {
                            videoPlayer.moveLeftStart(MOVESPEED);
                            MOVEMODE = 2;
                        }
                        //y<0 向下移动
                        if (distanceY < 0 && Math.abs(distanceX) < CLIP && Math.abs(distanceY) > CLIP_MOVE) {
                            videoPlayer.moveDownStart(MOVESPEED);
                            MOVEMODE = 4;
                        }
                        if (distanceY > 0 && Math.abs(distanceX) < CLIP && Math.abs(distanceY) > CLIP_MOVE) {
                            videoPlayer.moveUpStart(MOVESPEED);
                            MOVEMODE = 3;
                        }
                        //右下角
                        if (distanceX < 0 && distanceY < 0 && Math.abs(distanceX) > CLIP && Math.abs(distanceY) > CLIP) {
                            videoPlayer.moveRightDownStart(MOVESPEED);
                            MOVEMODE = 6;
                        }
                        //右上角
                        if (distanceX < 0 && distanceY > 0 && Math.abs(distanceX) > CLIP && Math.abs(distanceY) > CLIP) {
                            videoPlayer.moveRightUpStart(MOVESPEED);
                            MOVEMODE = 5;
                        }
                        //左下角
                        if (distanceX > 0 && distanceY < 0 && Math.abs(distanceX) > CLIP && Math.abs(distanceY) > CLIP) {
                            videoPlayer.moveLeftDownStart(MOVESPEED);
                            MOVEMODE = 8;
                        }
                        //左上角
                        if (distanceX > 0 && distanceY > 0 && Math.abs(distanceX) > CLIP && Math.abs(distanceY) > CLIP) {
                            videoPlayer.moveLeftUpStart(MOVESPEED);
                            MOVEMODE = 7;
                        }
                    }
                    //若上一个触摸事件为Zoom事件
                    else if (MODE == ZOOM) {
                        float newDist = spacing(event); // 当前触点的距离
                        if (newDist > 10f) {
                            float scale = newDist / oldDist; // 当前触点间的距离与老距离之比
                            if (scale > 1) {
                                videoPlayer.zoomOutStart(SCALE_SPEED);
                                isZOOMIN = false;
                            } else {
                                videoPlayer.zoomInStart(SCALE_SPEED);
                                isZOOMIN = true;
                            }
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * 计算两个触摸点之间的距离
         *
         * @param event
         * @return
         */
        private float spacing(MotionEvent event) {
            // Uses pointers 0 and 1, so at least two fingers must be down.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 计算中点坐标
         *
         * @param point
         * @param event
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Maps MOVEMODE codes to stop calls: 1 right, 2 left, 3 up, 4 down, 5 right-up, 6
         * right-down, 7 left-up, 8 left-down; 0 does nothing.
         */
        private void stopMove(int moveMode) {
            switch (moveMode) {
                case 1:
                    videoPlayer.moveRightStop(MOVESPEED);
                    break;
                case 2:
                    videoPlayer.moveLeftStop(MOVESPEED);
                    break;
                case 3:
                    videoPlayer.moveUpStop(MOVESPEED);
                    break;
                case 4:
                    videoPlayer.moveDownStop(MOVESPEED);
                    break;
                case 5:
                    videoPlayer.moveRightUpStop(MOVESPEED);
                    break;
                case 6:
                    videoPlayer.moveRightDownStop(MOVESPEED);
                    break;
                case 7:
                    videoPlayer.moveLeftUpStop(MOVESPEED);
                    break;
                case 8:
                    videoPlayer.moveLeftDownStop(MOVESPEED);
                    break;
            }
        }


    }

    /**
     * Takes MOVESPEED from the seek bar's progress and clears isInTouchMode 2 s later using a new
     * one-shot Timer.
     */
    public void onClick(View view) {
        MOVESPEED = seekBar.getProgress();

        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                isInTouchMode = false;
                cancel();
            }
        }, 2000);
    }

    /**
     * SIP channel and control callbacks; both ignore their data here.
     */
    @Override
    public void setChannelStatus(byte[] data, int len,
                                 int status) {
    }

    @Override
    public void setMessage(byte[] data, int len) {
    }

    /**
     * 获得当前状态栏的状态
     *
     * @return
     */
    private boolean getVisibility() {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
        return statueBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置当前状态栏的状态
     */
    private void setVisibility() {
        // Toggles between GONE and VISIBLE; callers check the current state first when they need a
        // particular one.
        if (getVisibility())
            statueBar.setVisibility(View.GONE);
        else
            statueBar.setVisibility(View.VISIBLE);
    }

    /**
     * Wall-clock time in milliseconds taken in onCreate; onKeyDown ignores back presses in the
     * first 1000 ms.
     */
    private long startTime;

    /**
     * Looks up statueBar and fadeout here, which STATUEBAR_STATUE and the surface listeners use.
     * It then queues playback after 200 ms and the first data check after 10 s, and starts a
     * status-bar check that first runs 10 s later and repeats every 5 s.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The full wake lock keeps the screen on while the video is shown. It is released in
        // onStop.
        if (!lock.isHeld()) {
            lock.acquire();
        }
        MobclickAgent.onResume(this);
        // Cleared so that back presses are handled again after the activity returns.
        player_stoping = false;

        statueBar = findViewById(R.id.play_statueBar);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        //200毫秒后播放视频
        if (handler != null) {
            // The surface is made transparent so the video can show; the exit path turns it black
            // again.
            if (surface != null)
                surface.setBackgroundColor(Color.TRANSPARENT);
            handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 200);
        }

        //判断视频是否已收到，超过10秒钟未收到则提示
        if (handler != null) {
            handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 10000);
        }

        //statusbar自动隐藏
        // 显示statue bar，并检查时间
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so both view changes are posted to handlers that run
                // on the main thread.
                handler.sendEmptyMessage(STATUEBAR_STATUE);
                //面板隐藏时降低中心按钮的透明度
                if (allGone) {
                    hindORshowHander.post(new Runnable() {

                        @Override
                        public void run() {
                            btn_center.setAlpha((float) 0.7);
                        }
                    });
                }
            }
        }, 10000, 5000);
    }

    /**
     * Stops playback and releases the player's media coder, cancels the pending data check, and
     * releases the wake lock; onResume queues playback again.
     */
    @Override
    protected void onStop() {

        if (isPlaying)
            stopVideo();

        if (videoPlayer != null) {
            videoPlayer.releaseMediaCoder();
        }

        handler.removeMessages(DATA_RECEIVED_STATUE);
        player_stoping = false;
        if (lock.isHeld()) {
            lock.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message and callback on msgHandler, so none run after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);

        if (isPlaying) {
            videoPlayer.stop();
        }
        if (layout != null) {
            layout.removeAllViews();
        }
        if (timer != null) {
            timer.cancel();
        }
        Log.e("PlayActivity1", "==== onDestroy() releasePlayer() ====");
        // Releases the shared player singleton after the surface has been removed from the layout.
        VideoPlayer.releasePlayer();
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        super.onDestroy();
        System.gc();
        isPlaying = false;
    }

    /**
     * The isPlaying guard means stop is called once per playback, and the flag is cleared
     * afterwards.
     */
    private void stopVideo() {
        if (isPlaying) {
            if (videoPlayer != null)
                videoPlayer.stop();
            isPlaying = false;

        }
    }

    /**
     * Set by the exitActivity worker thread and read in onKeyDown to ignore back presses while
     * stopping; onCreate, onResume and onStop clear it.
     */
    private boolean player_stoping = false;

    /**
     * 退出播放页面
     */
    private void exitActivity() {
        // The player is stopped on a separate thread; finish then happens on the main thread
        // through MSG_EXIT_ACTIVITY. isPlaying and player_stoping are written from that worker
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("PlayActivity1", "exitActivity() call  stop()");

                player_stoping = true;
                if (videoPlayer != null) {
                    videoPlayer.stop();
                }
                isPlaying = false;
                Log.e("PlayActivity1", "exitActivity() call  stop() end");
                handler.sendEmptyMessage(MSG_EXIT_ACTIVITY);
            }
        });
        thread.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can pick the same theme and layout when the activity is
        // recreated.
        outState.putInt(THEME, mTheme);
    }

    /**
     * Runs the default back handling first. If mTheme marks fullscreen, it then restores portrait
     * orientation, the 200 dp height and AppTheme; otherwise it calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mTheme == R.style.AppTheme_NoActionBar) {
            //切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //设置视频格式
            videoRL.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            videoRL.getLayoutParams().height = (int) (200 * densityRatio);
            mTheme = R.style.AppTheme;
            videoRL.setLayoutParams(videoRL.getLayoutParams());
        } else {
            finish();
        }
    }
}
