/*
 * Shows the live video of one camera, identified by the intent's uid and MonitorEntity, and plays
 * it only while the current time lies in one of the entity's allowed windows and its switch flag
 * is "1". Network changes drive start-up: Wi-Fi starts loading at once, mobile data waits for a
 * tap, and either path starts a one-second loading watchdog and a ten-second schedule check that
 * posts play or stop work to the message handler. A query every minute, plus open and close
 * broadcasts, rewrite the entity's switch flag and durations, which the schedule check reads on
 * its next tick. Users of type "2" also get a draggable pad and surface gestures that pair move or
 * zoom start calls on the player with matching stop calls. The portrait or fullscreen state is
 * kept in mTheme and saved across recreation, so onCreate can pick the matching layout.
 */
package com.belberix.baby.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.common.Constants;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.player.VideoPlayer;
import com.belberix.baby.player.VideoSurface;
import com.belberix.baby.sip.ChannelStatusCallback;
import com.belberix.baby.sip.ControlStatusCallback;
import com.belberix.baby.sip.SipClient;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.Constant;
import com.belberix.baby.util.DeviceNetUtil;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the SipClient singleton as both control and channel status callback; both
 * callback bodies are empty, so those events are received and dropped.
 */
public class PlayActivity extends AppCompatActivity implements ControlStatusCallback,ChannelStatusCallback
{
	/**
	 * Posted by the schedule check; the handler keeps re-posting it every 500 ms until the surface
	 * reports it is finished, then starts playback.
	 */
	private static final int				MSG_PLAY_LIVE	= 1000;
	/**
	 * Passed unchanged to every zoom start and stop call, from both the buttons and the pinch
	 * gesture.
	 */
	private static final int				SCALE_SPEED	= 5;		// 控制速度
	VideoPlayer								videoPlayer;
	private String							uid;
	MonitorEntity							monitorEntity;
	/**
	 * Set true by exitActivity's worker thread while the player stops; the back key is ignored
	 * while it is true. Reset in onResume and onDestroy.
	 */
	private boolean							player_stoping	= false;
	/**
	 * Drives the status-bar auto-hide; a task is scheduled on it in onResume and it is cancelled
	 * only in onDestroy.
	 */
	private Timer							timer			= new Timer();
	/**
	 * Replaced by a new Timer on each updatetimerTask call, because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer							updatetimer		= new Timer();
	/**
	 * Runs SwitchFlagTask every 60 seconds from onCreate until onDestroy.
	 */
	private Timer							closetimer		= new Timer();
	private SeekBar							seekBar;
	private VideoSurface					surface;
	private ChannelCenter					channelCenter;
	private LinearLayout					btnsContainer;
	LinearLayout							layout, line_loading, line_notice;
	private SipClient						sipClient;
	private ImageView						btn_up, btn_down, btn_left, btn_right, btn_lup, btn_rup, btn_rdown, btn_ldown,
			btn_add, btn_reduce, btn_center,iv_play;
	private LinearLayout					line1, line2, line3, line4, line5;
	private TextView						tv_notice;
	TextView								tv_opentime;
	private ImageView						iv_center_hand;
	ImageView								backIV;
	private boolean							isInTouchMode	= false;
	/**
	 * Counts watchdog ticks of about one second each; reset to 0 whenever the watchdog is
	 * restarted.
	 */
	private int 							timesecond = 0;//刷新时间
	Button									fullScreenBtn;
	RelativeLayout							videoRL;
	/**
	 * Screen density used to turn the 200 dp portrait video height into pixels, e.g. density 2.0
	 * gives 400 px.
	 */
	private float 							densityRatio = 1;
	private String                          discrible = "棒呆了~！！！\n                再也不用担心工作太忙.没时间照顾孩子,也不知道宝宝的情况,DemoCam真的很棒,准备入手买一台家用的智能监控.\n听说还有全景摄像机可以720度无死角拍摄哦。\nacme安防产品真的很棒。";
	/**
	 * Non-null only while a schedule check is active; SwitchFlagTask uses this to decide whether
	 * to restart the check with fresh windows.
	 */
	private TimerTask judgementTimeTask = null;
	/**
	 * Daemon timer created in onCreate that runs the schedule check; cancelled, purged and nulled
	 * in onDestroy.
	 */
	private Timer judgementTimeTimer = null;
	/**
	 * Static handler with a weak reference, so delayed messages in the queue do not keep the
	 * activity reachable.
	 */
	private final Handler	handler			= new msgHandler(this);
	private Animation fadeout;
	private long startTime;
	/**
	 * 0 means no saved state; otherwise one of the two theme styles, written by the fullscreen
	 * controls and saved in onSaveInstanceState.
	 */
	private	int 	mTheme = 0;
	private String THEME = "theme";

	/**
	 * Allowed viewing windows as "HH:MM-HH:MM" strings, rebuilt from the entity's duration JSON
	 * each time it is parsed.
	 */
	String[] times;
	private SharePreferenceUtil util;
	private SharedPreferences share;
	String deviceId = "";
	/**
	 * Set by the schedule task when the current minute lies in any window; cleared at the start
	 * and end of every run.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Taken first so that back-key presses in the first 1000 ms after creation are ignored by
		// onKeyDown.
		startTime = new Date().getTime(); 
		super.onCreate(savedInstanceState);
		// Daemon thread, so a pending schedule check does not hold the process alive.
		judgementTimeTimer = new Timer("Timer",true);
		// The theme must be applied before setContentView for the chosen layout to use it; this is
		// how a restored fullscreen state comes back.
		if(savedInstanceState != null){
			mTheme = savedInstanceState.getInt(THEME);
			switchTheme(mTheme);
		}
		densityRatio = this.getResources().getDisplayMetrics().density;
		// The intent must carry extras with a serializable monitorEntity; every later step reads
		// its device id, name, duration and switch flag.
		monitorEntity = (MonitorEntity) PlayActivity.this.getIntent().getExtras().getSerializable("monitorEntity");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("视频开放时间：\n");
		util = SharePreferenceUtil.getInstance();
		share = util.getSpf(this, "settings");
		// User type "2" is the only value that enables camera control; a missing value defaults to
		// "0".
		userType = share.getString("userType", "0");
		try{
			// Example: an element {"time":"08:00:00,18:30:00"} splits at the comma, and each half
			// keeps its first five characters, giving "08:00-18:30". The label puts each window on
			// its own line and ends the last one with ";".
			JSONArray jsonArray = new JSONArray(monitorEntity.getDuration());
			times = new String[jsonArray.length()];
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject o = (JSONObject) jsonArray.get(i);
				String duration = o.getString("time");
				String[] time = duration.split(",");
				String timeString = time[0].substring(0,5)+"-"+time[1].substring(0,5);
				times[i] = timeString;
				if(i == jsonArray.length()-1){
					stringBuffer.append(timeString+";");
				}else{
					stringBuffer.append(timeString+";\n");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			times = new String[0];
		}
		// Both layouts must contain backIV, line_notice, iv_play, tv_notice, btnsContainer,
		// fullScreenBtn, rl, surfaceContainer and line_loading. Only the normal layout gives
		// tv_opentime.
		if(mTheme == 0 || mTheme == R.style.AppTheme){
			setContentView(R.layout.activity_play);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				// Removes the action bar shadow on Lollipop and later, where elevation is
				// supported.
				getSupportActionBar().setElevation(0);
			}
			ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle(monitorEntity.getDeviceName());
			line_loading = PlayActivity.this.findViewById(R.id.line_loading);
			tv_opentime = PlayActivity.this.findViewById(R.id.tv_opentime);
			tv_opentime.setText(stringBuffer.toString());
			iv_center_hand = PlayActivity.this.findViewById(R.id.iv_center_hand);
			// The hand icon toggles the control pad only for controllers; canControlPort is
			// assigned further down in onCreate, but clicks arrive after onCreate returns, so they
			// see that value.
			iv_center_hand.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(canControlPort){
						if(btnsContainer.getVisibility() == View.VISIBLE){
							btnsContainer.setVisibility(View.GONE);
						}else{
							btnsContainer.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			if("2".equals(userType)){
				iv_center_hand.setVisibility(View.VISIBLE);
			}else{
				iv_center_hand.setVisibility(View.GONE);
			}
			line_notice = PlayActivity.this.findViewById(R.id.line_notice);
			iv_play = PlayActivity.this.findViewById(R.id.iv_play);
			tv_notice = PlayActivity.this.findViewById(R.id.tv_notice);
			backIV = findViewById(R.id.backIV);
			// Hidden in portrait; the fullscreen button shows it when it switches to landscape.
			backIV.setVisibility(View.GONE);
			// Returns to portrait with the 200 dp video height and shows the action bar again,
			// recording the normal theme for a later recreation.
			backIV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoRL.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					videoRL.getLayoutParams().height = (int) (200*densityRatio);
					mTheme = R.style.AppTheme;
					backIV.setVisibility(View.GONE);
					ActionBar actionBar = getSupportActionBar();
					actionBar.show();
					videoRL.setLayoutParams(videoRL.getLayoutParams());
				}		
				
			});
		}else{
			// Fullscreen layout: no action bar is configured here, and the back icon only restores
			// orientation and size.
			setContentView(R.layout.activity_play_fullscreen);
			backIV = findViewById(R.id.backIV);
			line_loading = PlayActivity.this.findViewById(R.id.line_loading);
			line_notice = PlayActivity.this.findViewById(R.id.line_notice);
			iv_play = PlayActivity.this.findViewById(R.id.iv_play);
			tv_notice = PlayActivity.this.findViewById(R.id.tv_notice);
			backIV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoRL.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					videoRL.getLayoutParams().height = (int) (200*densityRatio);
					mTheme = R.style.AppTheme;
					videoRL.setLayoutParams(videoRL.getLayoutParams());
				}		
			});
		}
		manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on during viewing. It is acquired in onResume only if not already held,
		// and released in onStop.
		lock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Lock");
		Log.v("PlayActivity", "on create in play activity");
		btnsContainer = this.findViewById(R.id.btnsContainer);
		fullScreenBtn  = this.findViewById(R.id.fullScreenBtn);
		videoRL = PlayActivity.this.findViewById(R.id.rl);
		// Decides from the requested orientation, not the current one. From landscape it restores
		// portrait, the 200 dp height and the action bar; otherwise it goes landscape, fills the
		// screen and hides the bar. The action bar may be null under the no-action-bar theme,
		// hence the checks.
		fullScreenBtn .setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(PlayActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoRL.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					videoRL.getLayoutParams().height = (int) (200*densityRatio);
					backIV.setVisibility(View.GONE);
					ActionBar actionBar = getSupportActionBar();
					if(actionBar != null){
						actionBar.show();
					}
					mTheme = R.style.AppTheme;
				}else{
					PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					backIV.setVisibility(View.VISIBLE);
					videoRL.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					videoRL.getLayoutParams().height = LayoutParams.MATCH_PARENT;
					mTheme = R.style.AppTheme_NoActionBar;
					ActionBar actionBar = getSupportActionBar();
					if(actionBar != null){
						actionBar.hide();
					}
				}
				// Passing the same params object back triggers a new layout pass; changing its
				// fields alone does not.
				videoRL.setLayoutParams(videoRL.getLayoutParams());
			}
		});
		channelCenter = ChannelCenter.getInstance();
		uid = this.getIntent().getExtras().getString("uid");
		// Without a uid, or without a channel for it, none of the player, receivers or polling is
		// set up, and exitActivity finishes the activity from a worker thread.
		if (uid == null)
		{
			Log.e("PlayActivity", "get uid fail in play activity.");
			exitActivity();
		}
		else
		{
			Log.e("PlayActivity", uid);
			ChannelInfo channel = channelCenter.getChannel(uid);
			if (channel == null)
			{
				Log.e("PlayActivity", "get channel info fail in play activity.");
				exitActivity();
			}
			else
			{
				sipClient =  SipClient.getInstance();
				// Replaces whatever callbacks the shared SipClient held with this activity.
				sipClient.setControlStatusCallback(this);
				sipClient.setChannelStatusCallback(this);
				// Shared H.264 player instance; onDestroy releases it through releasePlayer.
				videoPlayer = VideoPlayer.getInstance(this, Constant.CodeType.H_264);
				videoPlayer.setVideoPlayModel(Constant.VideoPlayModel.RealtimePalyer);
				layout = PlayActivity.this.findViewById(R.id.surfaceContainer);
				player_stoping = false;
				surface = videoPlayer.getVideoSurface();
				android.app.ActionBar.LayoutParams layoutParams = new android.app.ActionBar.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				surface.setLayoutParams(layoutParams);
				surface.setBackgroundColor(Color.BLACK);
				// Control rights come only from the stored user type; the field default is
				// overwritten here.
				if("2".equals(userType)){
					canControlPort = true;
				}else{
					canControlPort = false;
				}
				// Controllers get the drag and pinch gesture listener on the surface; others get a
				// tap that only shows a hidden status bar and then blocks auto-hide for 3000 ms
				// through isInTouchMode.
				if(canControlPort){
					surface.setOnTouchListener(new TouchListener());
					initControlBtns();
				}else{
					// initControlBtns runs on both paths so that line3 and the pad views exist for
					// the network receiver, which uses them without null checks.
					initControlBtns();
					btnsContainer.setVisibility(View.GONE);
					surface.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							if(!getVisibility()){
								setVisibility();
							}
							isInTouchMode = true;
							Timer timer = new Timer();
							timer.schedule(new TimerTask()
							{
								public void run()
								{
									isInTouchMode = false;
									this.cancel();
								}
							}, 3000);
						}
					});
				}
					
				layout.addView(surface);
				// First run after 60 s, then every 60 s. A query still running is cancelled before
				// a new one starts, so at most one is in flight.
				this.closetimer.schedule(new TimerTask()
				{
					
					@Override
					public void run()
					{
						if(switchFlagTask != null && switchFlagTask.getStatus() == android.os.AsyncTask.Status.RUNNING ){
							switchFlagTask.cancel(true);
						}
						switchFlagTask = new SwitchFlagTask();
						switchFlagTask.execute();
					}
				}, 60*1000, 60*1000);
				// Lives until onDestroy and decides when loading starts: each connect restarts the
				// watchdog and the schedule check, and each disconnect stops both.
				connectivityChangeReceiver = new DeviceNetUtil.ConnectivityChangeReceiver() {
					@Override
					protected void onDisconnected() {
						line3.setVisibility(View.GONE);
						line_notice.setVisibility(View.VISIBLE);
						btnsContainer.setVisibility(View.GONE);
						tv_notice.setText("世界上最遥远的距离就是断网");
						line_loading.setVisibility(View.GONE);
						// The settings screen is opened for a result, but onActivityResult only
						// defers to super, so playback resumes through the receiver's next connect
						// callback.
						iv_play.setVisibility(View.GONE);
						iv_play.setImageResource(R.mipmap.refresh);
						iv_play.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
							}
						});
						// Stopping the watchdog and nulling the check task marks the schedule
						// check inactive, so SwitchFlagTask will not restart it until the next
						// connect.
						if(updatetimer != null){
							updatetimer.cancel();
						}
						if(judgementTimeTask != null){
							judgementTimeTask.cancel();
						}
						judgementTimeTask = null;
						if(surface != null){
							surface.setBackgroundColor(Color.BLACK);
						}
					}


					@Override
					protected void onConnected() {
						// On mobile data nothing loads until the play icon is tapped. On Wi-Fi
						// loading starts at once. With neither connected, the views are left
						// unchanged.
						if (DeviceNetUtil.isGprsConnected(PlayActivity.this)) {
							line3.setVisibility(View.GONE);
							line_notice.setVisibility(View.VISIBLE);
							btnsContainer.setVisibility(View.GONE);
							iv_play.setVisibility(View.VISIBLE);
							iv_play.setImageResource(R.mipmap.monitorplay);
							line_loading.setVisibility(View.GONE);
							tv_notice.setText("提示：即将消耗手机流量.");
							iv_play.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									line3.setVisibility(View.VISIBLE);
									line_notice.setVisibility(View.GONE);
									btnsContainer.setVisibility(canControlPort ? View.VISIBLE : View.GONE);
									line_loading.setVisibility(View.VISIBLE);
									updatetimerTask(); //按定时1秒执行是否加载视频
									if(surface != null){
										surface.setBackgroundColor(Color.TRANSPARENT);
									}
									// The check keeps the array passed here; later changes to the
									// times field reach it only when judgementTime is called
									// again.
									judgementTime(times);
								}
							});
						} else {
							if(DeviceNetUtil.isWifiConnected(PlayActivity.this)){
								line3.setVisibility(View.VISIBLE);
								Log.e("Session", String.valueOf(line3)+"");
								line_notice.setVisibility(View.GONE);
								btnsContainer.setVisibility(canControlPort ? View.VISIBLE : View.GONE);
								line_loading.setVisibility(View.VISIBLE);
								updatetimerTask(); //按定时1秒执行是否加载视频
								if(surface != null){
									surface.setBackgroundColor(Color.TRANSPARENT);
								}
								judgementTime(times);
							}
						}
					}
				};
				// Registered against the application context and unregistered in onDestroy.
				DeviceNetUtil.registerReceiver(getApplicationContext(), connectivityChangeReceiver);
				switchFlagChangeReceiver = new SwitchFlagChangeReceiver();
				// Open and close broadcasts update the entity's switch flag and windows for this
				// device.
				IntentFilter switchFlagFilter = new IntentFilter(Constants.ACTION_OPEN_VIDEO);
				switchFlagFilter.addAction(Constants.ACTION_CLOSE_VIDEO);
				registerReceiver(switchFlagChangeReceiver, switchFlagFilter);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Loading watchdog: ticks every second from 1 s after start, on the UI thread. Once the player
	 * reports data, the loading and notice views are hidden. Otherwise, from the 31st tick (about
	 * 31 s) each tick shows the failure notice and drops the pending no-data check. It keeps
	 * ticking until cancelled on stop, disconnect or destroy.
	 */
	private void updatetimerTask(){
		timesecond = 0;
		updatetimer = new Timer();
		updatetimer.schedule(new TimerTask()
		{
			public void run()
			{
				PlayActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						timesecond++;
						if(videoPlayer != null && videoPlayer.getReceiveDataFlag()){
							line_loading.setVisibility(View.GONE);
							line_notice.setVisibility(View.GONE);
							if(surface != null){
								surface.setBackgroundColor(Color.TRANSPARENT);
							}
						}else{
							if(timesecond > 30){
	 							line3.setVisibility(View.GONE);
								line_notice.setVisibility(View.VISIBLE);
								btnsContainer.setVisibility(View.GONE);
								line_loading.setVisibility(View.GONE);
								iv_play.setImageResource(R.mipmap.videoloadfailed);
								tv_notice.setText("视频加载失败!");
								if(surface != null){
									surface.setBackgroundColor(Color.BLACK);
								}
								handler.removeMessages(DATA_RECEIVED_STATUE);
							}
						}
					}
				});
			}
		}, 1000, 1000);
		
	}
	
	/**
	 * Normalises mTheme to one of the two known styles, using AppTheme for any other value, and
	 * applies it with setTheme before the layout is inflated.
	 */
	private void switchTheme(int theme){
		switch(mTheme){
		case R.style.AppTheme:
			mTheme = R.style.AppTheme;
	        break;
		case R.style.AppTheme_NoActionBar:
			mTheme = R.style.AppTheme_NoActionBar;
	        break;
	    default:
	    	mTheme = R.style.AppTheme;
	    }
		setTheme(mTheme);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home arrow finishes directly; a stream still marked as playing is stopped later in
		// onDestroy.
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
       // The back key is always consumed here. Within the first 1000 ms, or while a stop is
       // already under way, it does nothing; otherwise exitActivity stops the player off the UI
       // thread and then finishes.
       if (keyCode == KeyEvent.KEYCODE_BACK)  
       {  
          if (new Date().getTime() - startTime >= 1000) {
			if (player_stoping) {
				Log.e("btn_stop", "player_stoping == true");
			} else {
				Log.e("PlayActivity", "============== KEYCODE_BACK ==========");
				exitActivity();
			}
		}
          return true;
       }
       return super.onKeyDown(keyCode, event);
    } 
    
	private void initControlBtns()
	{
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
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		// The list order runs clockwise from up; hiding walks it from index 0 to 7 and showing
		// from 7 back to 0.
		btns.add(btn_up);
		btns.add(btn_rup);
		btns.add(btn_right);
		btns.add(btn_rdown);
		btns.add(btn_down);
		btns.add(btn_ldown);
		btns.add(btn_left);
		btns.add(btn_lup);
		if(canControlPort){
			initTouchListener();
		}else{
			// Non-controllers never see the centre button, although its drag and tap listener is
			// still attached below.
			btn_center.setVisibility(View.GONE);
		}
		btn_center.setOnTouchListener(new CbtnTouchListener());
	}
	
	/**
	 * Drags the whole control pad around by the centre button, or on a short tap animates the
	 * eight direction buttons hidden or shown.
	 */
	class CbtnTouchListener implements OnTouchListener
	{
		private float      				lastX;
		private float      				lastY;
		private float					lastX0;
		private float					lastY0;
		private long					time = 0;
		private int 					screenWidth = 0;
		private int 					screenHeight = 0;
		public CbtnTouchListener(){
			// Screen size is read once, when the listener is created, and used for the 50 px edge
			// margin while dragging.
			screenWidth = PlayActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = PlayActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		}
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
					// Full opacity while touched; the onResume timer dims the button back to 0.7
					// every 5 s while the buttons are hidden.
					btn_center.setAlpha(1F);
					time = System.currentTimeMillis();
		            lastX = event.getRawX(); 
		            lastY = event.getRawY();
		            lastX0 = event.getRawX();
		            lastY0 = event.getRawY();
					break;
			case MotionEvent.ACTION_UP:
					// A tap means moving less than 5 px on both axes and lifting within 800 ms,
					// e.g. a 3 px drift over 300 ms counts, a 6 px drift does not.
					if(Math.abs(event.getRawX() - lastX0) < 5 && Math.abs(event.getRawY() - lastY0) < 5 && System.currentTimeMillis() - time < 800){
						// Disabled until hindORshowHander reaches the last button and re-enables
						// it, so a second tap cannot start an overlapping animation.
						btn_center.setEnabled(false);
						if(!allGone){//隐藏
							// The period is computed when schedule is called: i is 0 here, so the
							// timer ticks every 25 ms and each tick posts one button index with a
							// 50 ms delay.
							i = 0;
							hindTimer = new Timer();
							hindTimer.schedule(new TimerTask()
							{
								
								@Override
								public void run()
								{
									if(i < btns.size()){
										hindORshowHander.sendEmptyMessageDelayed(i, 50);
										i++;
									}
									// Cancelled once all eight hide messages have been posted.
									if(i == btns.size()){
										hindTimer.cancel();
										
									}
								}
							}, 0,(i+25));
						}else{//显示
							// Here i is 7, so the period is 7+25 = 32 ms, and indices are posted
							// from 7 down to 0.
							i = btns.size()-1;
							showTimer = new Timer();
							showTimer.schedule(new TimerTask()
							{
								@Override
								public void run()
								{
									if(i>=0){
										hindORshowHander.sendEmptyMessageDelayed(i, 50);
										i--;
									}
									if(i == -1){
										showTimer.cancel();
										
									}
								}
							}, 0,(i+25));
						}
					}
					break;
			case MotionEvent.ACTION_MOVE:
				// 靠近屏幕边缘时不再拖动
				if ((event.getRawX()<50||event.getRawY()<50)||((screenWidth - event.getRawX())<50||(screenHeight - event.getRawY() < 50))) {
		            break;
		        }
	            // Offset since the last accepted move; every pad view is shifted by the same
	            // amount so the pad moves as one piece.
	            int dx = (int) (event.getRawX() - lastX); 
	            int dy = (int) (event.getRawY() - lastY); 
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
			default:
			}
			return false;
		}
		/**
		 * 布局重新设置函数
		 */
		private void setlayout(int dx,int dy,View view){
			int l = view.getLeft() + dx;   
            int t = view.getTop() + dy;   
            int r = view.getRight() + dx;   
            int b = view.getBottom() + dy;   
            view.layout(l, t, r, b); 
		}
	}

	/**
	 * Each direction button starts a pan on finger down and stops the same direction on finger up;
	 * other actions, such as cancel, send nothing.
	 */
	private void initTouchListener()
	{
		btn_up.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveUpStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveUpStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_rup.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveRightUpStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveRightUpStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_right.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveRightStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveRightStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_rdown.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveRightDownStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveRightDownStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_down.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveDownStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveDownStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_ldown.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveLeftDownStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveLeftDownStop(MOVESPEED);
					break;
				}
				return false;
			}
		});
		btn_left.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveLeftStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveLeftStop(MOVESPEED);
					break;
				}
				return false;
			}
		});

		btn_lup.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.moveLeftUpStart(MOVESPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.moveLeftUpStop(MOVESPEED);
					break;
				}
				return false;
			}
		});
		// The reduce button is paired with zoomIn start and stop, and the add button with zoomOut.
		btn_reduce.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.zoomInStart(SCALE_SPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.zoomInStop(SCALE_SPEED);
					break;
				}
				return false;
			}
		});
		btn_add.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayer.zoomOutStart(SCALE_SPEED);
					break;
				case MotionEvent.ACTION_UP:
					videoPlayer.zoomOutStop(SCALE_SPEED);
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.print("1111111");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The check avoids acquiring the wake lock twice across repeated resumes; onStop releases
		// it.
		if(!lock.isHeld()){
			lock.acquire(); 
		}
		MobclickAgent.onResume(this);
		player_stoping = false;
		// The status bar is looked up only here, so getVisibility and setVisibility need onResume
		// to have run first.
		statueBar = findViewById(R.id.play_statueBar);
		fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);//操作栏渐隐
		if (handler != null) {
			// A switch flag of "0" means the video is off for this device, and a toast says so on
			// every resume.
			if("0".equals(monitorEntity.getSwitchFlag())){
				Toast.makeText(this,"视频已关闭",Toast.LENGTH_SHORT).show();	
			}
		}
		if (handler != null)
		{
			// After 60 s, if playback has started but no data arrived, the handler warns and
			// re-checks every 10 s.
			handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 60000);
		}
		// First run after 10 s, then every 5 s: asks the handler to fade out the status bar and,
		// while the buttons are hidden, dims the centre button on the main thread.
		this.timer.schedule(new TimerTask()
		{
			public void run()
			{
				handler.sendEmptyMessage(STATUEBAR_STATUE);
				if(allGone){
					hindORshowHander.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(btn_center != null){
								btn_center.setAlpha(0.7F);
							}
						}
					});
				}
				
			}
		}, 10000, 5000);
	}

	@Override
	public void setMessage(byte[] buf, int len)
	{
	}
	@Override
	public void setChannelStatus(byte[] buf, int len, int status)
	{
	}

	/**
	 * Message codes for msgHandler; each branch below handles one of them.
	 */
	private static final int	STATUEBAR_STATUE	= 9999;
	private static final int	DATA_RECEIVED_STATUE	= 10000;
	private static final int	MSG_EXIT_ACTIVITY	= 10001;
	private static final int	VIDEA_CLOSE	= 10002;
	private static final int	VIDEA_OPEN	= 10003;
	/**
	 * Set after play() in the handler and cleared by stopVideo, exitActivity and onDestroy; the
	 * schedule check uses it to avoid a second play or a needless stop.
	 */
	private boolean				isPlaying			= false;
	/**
	 * Pan speed for every move start and stop call; starts at 3.
	 */
	private int MOVESPEED = 3;
	/**
	 * Records the last pinch direction, so that lifting a finger stops the zoom that was started.
	 */
	private boolean isZOOMIN = false;
	/**
	 * The activity reference is used without a null check; onDestroy removes every callback and
	 * message from this handler first.
	 */
	private static class msgHandler extends Handler
	{
		private final WeakReference<PlayActivity> mActivity;

		public msgHandler(PlayActivity activity)
		{
			mActivity = new WeakReference<PlayActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			PlayActivity activity = mActivity.get();
			switch (msg.what)
			{
				case MSG_PLAY_LIVE:
					// Playback waits until the surface reports it is finished, re-posting itself
					// every 500 ms until then; play also needs the player and the uid.
					if (activity.surface != null && activity.surface.isFinished())
					{
						if (activity.videoPlayer != null && activity.uid != null)
						{
							
							activity.videoPlayer.play(activity.uid);
							activity.isPlaying = true;
						}
					}
					else
					{
						activity.handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 500);
					}
				
					break;
				case VIDEA_CLOSE:
					Toast.makeText(activity,"视频已关闭！",Toast.LENGTH_LONG).show();
					break;
				// Sent by exitActivity's worker after the player has stopped, so finish runs on
				// the UI thread.
				case MSG_EXIT_ACTIVITY: 
					if (activity.surface != null)
					{
						activity.surface.setBackgroundColor(Color.BLACK);
					}
					activity.finish();
					break;
				case STATUEBAR_STATUE:
					// Fades and hides the status bar only when it is visible and no touch is in
					// progress; otherwise pending messages are dropped, and the timer sends new
					// ones.
					if(activity.getVisibility() && !activity.isInTouchMode){//当可见的时候才隐藏
						activity.statueBar.startAnimation(activity.fadeout);
						activity.setVisibility();
					}else{
						activity.handler.removeMessages(STATUEBAR_STATUE);
					}
					break;
				case DATA_RECEIVED_STATUE:
					// Re-arms only while playback is marked and no data has arrived; once data
					// flows, the chain of checks ends.
					if (activity.videoPlayer != null && activity.isPlaying && !activity.videoPlayer.getReceiveDataFlag())
					{
						Toast.makeText(activity,"no data received",Toast.LENGTH_LONG).show();
						activity.handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 10000);
					}
					break;
			}
		}
	}
	
	/**
	 * One finger drags to pan and two fingers pinch to zoom; each start call is matched by a stop
	 * call when the finger lifts.
	 */
	class TouchListener implements OnTouchListener
	{
		private static final int	NONE	= 0;
		private static final int	ZOOM	= 1;
		private static final int	DRAG = 2;
		private int					MODE	= NONE;
		/**
		 * Cross-axis tolerance in px. A straight pan needs more than 15 px on its axis and under
		 * 40 px across it; a diagonal needs more than 40 px on both axes.
		 */
		private final int							CLIP = 40;//灵敏度
		private PointF				start = new PointF();
		private PointF				mid	= new PointF();
		private float				oldDist = 1f;
		private int MOVEMODE = 0;
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_MOVE:
					isInTouchMode = true;
					if(MODE == DRAG){
						// Offsets from where the finger first landed. E.g. x = -30, y = 10 starts
						// moveRight (code 1); x = -50, y = -50 starts moveRightDown (code 6).
						// Start calls repeat on every move event.
						float x = event.getX()-start.x;
						float y = event.getY()-start.y;
						if(x<0 && Math.abs(y) < CLIP && Math.abs(x) > 15){
							videoPlayer.moveRightStart(MOVESPEED);
							MOVEMODE = 1;
						}
						if(x>0 && Math.abs(y) < CLIP && Math.abs(x) > 15){
							videoPlayer.moveLeftStart(MOVESPEED);
							MOVEMODE = 2;
						}
						if(y<0 && Math.abs(x) < CLIP && Math.abs(y) > 15){
							videoPlayer.moveDownStart(MOVESPEED);
							MOVEMODE = 4;
						}
						if(y>0 && Math.abs(x) < CLIP && Math.abs(y) > 15){
							videoPlayer.moveUpStart(MOVESPEED);
							MOVEMODE = 3;
						}
						if(x<0 && y<0 && Math.abs(x)>CLIP && Math.abs(y)>CLIP){
							videoPlayer.moveRightDownStart(MOVESPEED);
							MOVEMODE = 6;
						}
						if(x<0 && y>0 && Math.abs(x)>CLIP && Math.abs(y)>CLIP){
							videoPlayer.moveRightUpStart(MOVESPEED);
							MOVEMODE = 5;
						}
						if(x>0 && y<0 && Math.abs(x)>CLIP && Math.abs(y)>CLIP){
							videoPlayer.moveLeftDownStart(MOVESPEED);
							MOVEMODE = 8;
						}
						if(x>0 && y>0 && Math.abs(x)>CLIP && Math.abs(y)>CLIP){
							videoPlayer.moveLeftUpStart(MOVESPEED);
							MOVEMODE = 7;
						}
					}else if(MODE == ZOOM){
						// oldDist is fixed when the second finger lands, so the direction compares
						// with that spread: 200 px growing to 260 px gives 1.3 and zoomOut, 150 px
						// gives 0.75 and zoomIn.
						float newDist = spacing(event);//new distance
						if (newDist > 10f)
						{
							float scale = newDist / oldDist;
							if (scale > 1f)
							{
								videoPlayer.zoomOutStart(SCALE_SPEED);
								isZOOMIN = false;
							}
							else
							{
								videoPlayer.zoomInStart(SCALE_SPEED);
								isZOOMIN = true;
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					// Stops the direction recorded by the last matched drag.
					MODE = NONE;
					isInTouchMode = false;
					stopMove(MOVEMODE);
					break;
				case MotionEvent.ACTION_DOWN:
					// Records the anchor for drag offsets, shows a hidden status bar, and brings
					// back the centre button if it was made invisible.
					start.set(event.getX(), event.getY());
					MODE = DRAG;
					if(!getVisibility()){
						setVisibility();
					}
					if(btn_center.getVisibility() == View.INVISIBLE){
						btn_center.setVisibility(View.VISIBLE);
					}
					isInTouchMode = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);//distance of two finger
					// Zoom mode is entered only if the two fingers start more than 10 px apart.
					// Closer than that, the move events do nothing, because MODE is not DRAG
					// either.
					if (oldDist > 10f)
					{
						midPoint(mid, event);
						MODE = ZOOM;
					}
					isInTouchMode = true;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Stops whichever zoom direction was started last.
					MODE = NONE;
					isInTouchMode = false;
					if(isZOOMIN){
						videoPlayer.zoomInStop(SCALE_SPEED);
					}else{
						videoPlayer.zoomOutStop(SCALE_SPEED);
					}
					break;
			}
			
			// All events are consumed, so the surface receives the whole gesture stream.
			return true;
		}

		/**
		 * Distance between the first two pointers, e.g. 3 px and 4 px apart on the axes gives 5
		 * px.
		 */
		private float spacing(MotionEvent event)
		{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event)
		{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
		/**
		 * The codes match those set in ACTION_MOVE: 1 right, 2 left, 3 up, 4 down, 5 right-up, 6
		 * right-down, 7 left-up, 8 left-down; any other value stops nothing.
		 */
		private void stopMove(int MODE){
			//stop move
			switch (MODE)
			{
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

	public void onClick(View view){
		MOVESPEED = seekBar.getProgress();
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				isInTouchMode = false;
				this.cancel();
			}
		}, 2000);
	}
	private boolean getVisibility(){
		return statueBar.getVisibility() == View.VISIBLE;
	}
	/**
	 * Toggles the status bar between visible and gone.
	 */
	private void setVisibility(){
		if(getVisibility()){
			statueBar.setVisibility(View.GONE);
		}else{
			statueBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop()
	{
		// The loading view is shown again, so a restarted watchdog begins from the loading state.
		line_loading.setVisibility(View.VISIBLE);
		if(updatetimer != null){
			updatetimer.cancel();
		}
		if(lock.isHeld()){
			lock.release();
		}
		super.onStop();
	}
	@Override
	protected void onRestart()
	{
		// Restarts the loading watchdog cancelled in onStop, with a fresh Timer and the tick count
		// reset.
		updatetimerTask();

		super.onRestart();
	}
	@Override
	protected void onDestroy()
	{
		// Receivers go first, so no network or switch broadcast can restart work during teardown.
		DeviceNetUtil.unregisterReceiver(getApplicationContext(),connectivityChangeReceiver);
		if(switchFlagChangeReceiver != null){
			unregisterReceiver(switchFlagChangeReceiver);
		}
		// Clears every queued message, including delayed play, status-bar and no-data checks,
		// before the player is stopped and released.
		handler.removeCallbacksAndMessages(null);
		if(isPlaying){
			stopVideo();
		}
		if(videoPlayer != null){
			// Detaches the player from this activity and frees its decoder before the shared
			// instance is released below.
			videoPlayer.removeCallback();
			videoPlayer.releaseMediaCoder();
		}
		handler.removeMessages(DATA_RECEIVED_STATUE);
		player_stoping = false;
		if (layout != null)
		{
			layout.removeAllViews();
		}
		if(timer != null){
			timer.cancel();
		}
		if(updatetimer!=null){
			updatetimer.cancel();
		}
		if(closetimer != null){
			closetimer.cancel();
		}
			Log.e("PlayActivity", "==== onDestroy() releasePlayer() ====");
			VideoPlayer.releasePlayer();
		if(lock != null && lock.isHeld())
    	{
			lock.release();  
    	}
		if(judgementTimeTask != null){
			judgementTimeTask.cancel();
		}
		judgementTimeTask = null;
		// Cancelling the schedule timer ends its thread; purge drops the cancelled tasks from its
		// queue.
		if(judgementTimeTimer != null){
			judgementTimeTimer.cancel();
			judgementTimeTimer.purge();
		}
		judgementTimeTimer = null;
		super.onDestroy();
		System.gc();
		isPlaying = false;
	}

	private void stopVideo()
	{
		// Does nothing when not playing, so repeated calls are harmless.
		if (isPlaying)
		{
			if (videoPlayer != null)
			{
				videoPlayer.stop();
			}
			isPlaying = false;
		}
	}
	
	private void exitActivity()
	{
		// The player stop runs on a separate thread so the UI thread does not wait on it;
		// finishing is handed back through MSG_EXIT_ACTIVITY.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.e("PlayActivity", "exitActivity() call  stop()");
				player_stoping = true;
				if (videoPlayer != null)
				{
					videoPlayer.stop();
				}
				isPlaying = false;
				Log.e("PlayActivity", "exitActivity() call  stop() end");
				handler.sendEmptyMessage(MSG_EXIT_ACTIVITY);
			}
		});
		thread.start();
	}
	private PowerManager manager;
	private PowerManager.WakeLock    lock;
	private LinearLayout statueBar;
	DeviceNetUtil.ConnectivityChangeReceiver connectivityChangeReceiver;
	SwitchFlagChangeReceiver switchFlagChangeReceiver;
	
	/**
	 * The eight direction buttons in clockwise order from up, filled by initControlBtns and
	 * indexed by the hide and show messages.
	 */
	private List<ImageView> btns = new ArrayList<ImageView>();
	/**
	 * Chooses hide or show on the next centre tap; flipped only when the last message of an
	 * animation arrives.
	 */
	private boolean allGone = true;
	SwitchFlagTask switchFlagTask;
	ProgressDialog dialog;
	String userType;
	/**
	 * Each message's what is a button index. While buttons show, it hides that button and the last
	 * index (7) marks all hidden; while hidden, it shows it and index 0 marks all shown. Both
	 * re-enable the centre button.
	 */
	private Handler hindORshowHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!allGone){
				if(msg.what >= 0 && msg.what < btns.size()){
					btns.get(msg.what).setVisibility(View.INVISIBLE);
					if(msg.what == btns.size()-1){
						allGone = true;
						btn_center.setEnabled(true);
					}
				}else{
					hindORshowHander.removeMessages(msg.what);
				}
				
			}else{
				if(msg.what >= 0 && msg.what < btns.size()){
					btns.get(msg.what).setVisibility(View.VISIBLE);
					if(msg.what == 0){
						allGone = false;
						btn_center.setEnabled(true);
					}
				}else{
					hindORshowHander.removeMessages(msg.what);
				}
			}
		}
	};
	/**
	 * Shared counter between the centre tap and the animation timer thread, walked up when hiding
	 * and down when showing.
	 */
	private int i = 0;
	private Timer hindTimer;
	private Timer showTimer;
	
	private boolean canBrowse = false;//是否可以浏览视频
	/**
	 * Default before onCreate; onCreate sets it from the user type.
	 */
	private boolean canControlPort = true;//是否可以控制视频
	private boolean canSetOriginalPort = false;//是否可以设置原始点
	private boolean canSpeak = false;//是否可以说话
	private boolean canImageControl = false;//是否可以操作图片
	private boolean canVideoControl = false;	//是否可以操作视频
	/**
	 * Fetches the device list for the stored phone number with the session cookie and copies the
	 * switch flag and durations of this device into the entity.
	 */
	public class SwitchFlagTask extends AsyncTask<String, String, String>{
		String message = "";
		String code = "";
		@Override
		protected String doInBackground(String... arg0) {
			try {
				String url = Interface.QUERY_DEVICES_PROPERTY_URL;
				OkHttpClient okHttpClient = new OkHttpClient();
				Log.d("实时监控请求地址", url);
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				JSONObject bodyObject = new JSONObject();
				bodyObject.put("telephone", share.getString("phone_num","13000000000"));
				RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
				Request request = new Request.Builder()
				.addHeader("cookie", SysConfiguration.COOKIE)
				.url(url)
				.post(body)
				.build();
				Response response = okHttpClient.newCall(request).execute();
				// The body is read before the status check; on a non-success status, code stays
				// empty and onPostExecute skips the update.
				String content = response.body().string();
				if(response.isSuccessful()){
					JSONObject myJsonObject = new JSONObject(content);
					code = myJsonObject.get("code")+"";
					message = myJsonObject.get("message")+"";
					JSONArray jsonArray = myJsonObject.getJSONArray("info");
					int length = jsonArray.length();
					for(int i= 0; i<length;i++){
						String deviceId = "";
						JSONObject oj = jsonArray.getJSONObject(i);
						deviceId = oj.getString("deviceId");
						// The first entry with this device id wins; the loop stops there.
						if(monitorEntity.getDeviceId().equals(deviceId)){
							monitorEntity.setSwitchFlag(oj.getString("switchFlag"));
							monitorEntity.setDuration(oj.getString("duration"));
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(PlayActivity.this.getApplicationContext(), e);
			}
			return message;
		}
		@Override
		protected void onPostExecute(String result) {
			//此方法在主线程执行，任务执行的结果作为此方法的参数返回
			if("0000".equals(code)){
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("视频开放时间：\n");
				try{
					JSONArray jsonArray = new JSONArray(monitorEntity.getDuration());
					times = new String[jsonArray.length()];
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject o = (JSONObject) jsonArray.get(i);
						String duration = o.getString("time");
						String[] time = duration.split(",");
						String timeString = time[0].substring(0,5)+"-"+time[1].substring(0,5);
						times[i] = timeString;
						if(i == jsonArray.length()-1){
							stringBuffer.append(timeString+";");
						}else{
							stringBuffer.append(timeString+";\n");
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					times = new String[0];
				}
				if(tv_opentime != null){
					tv_opentime.setText(stringBuffer.toString());
				}
				// The check runs once Wi-Fi or the play tap started it, until disconnect or destroy.
				if(judgementTimeTask != null){
					judgementTime(times);
				}
			}
			super.onPostExecute(result);
		}
	}
	/**判断时间是否在时间段内*/
	private void judgementTime(final String[] times){
		// Cancels any earlier task first, so only one schedule check runs at a time.
		flag = false;
		if(judgementTimeTask != null){
			judgementTimeTask.cancel();
		}
		judgementTimeTask = null;
		judgementTimeTask = new TimerTask() {
			@Override
			public void run() {
				for(int i = 0;i<times.length;i++){
					String first = times[i].split("-")[0];
					String second = times[i].split("-")[1];
					String[] timeFirst = first.split(":");// '.'在Java中使用时，需要注意要写 split("\\.")
					String[] timeSecond = second.split(":");
					Calendar cal = Calendar.getInstance();// 使用日历类
					int hour = cal.get(Calendar.HOUR_OF_DAY);// 得到小时
					int minute = cal.get(Calendar.MINUTE);// 得到分钟
					int minuteOfDay = hour * 60 + minute;// 从0:00到目前多少分钟
					int start = Integer.valueOf(timeFirst[0]) * 60 + Integer.valueOf(timeFirst[1]);
					int end = Integer.valueOf(timeSecond[0]) * 60 + Integer.valueOf(timeSecond[1]);
					if (minuteOfDay >= start && minuteOfDay <= end) {
						System.out.println("在外围内");
						flag = true;
						break;
					} else {
						System.out.println("在外围外");
					}
				}
				// Open window and flag "1": start playback 200 ms later unless already playing.
				if (flag && "1".equals(monitorEntity.getSwitchFlag())) {
					PlayActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isPlaying){
								if(surface != null){
									surface.setBackgroundColor(Color.TRANSPARENT);
								}
								handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 200);
							}
						}
					});
				}
				// Closed window or flag "0": stop the stream and warn, or just warn if nothing
				// plays. A flag that is neither "0" nor "1" inside a window does neither. With no
				// windows, this branch runs on every tick.
				if (!flag || "0".equals(monitorEntity.getSwitchFlag())) {
					PlayActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isPlaying) {
								stopVideo();
								handler.sendEmptyMessage(VIDEA_CLOSE);
								if (handler != null){
									if(surface != null){
										surface.setBackgroundColor(Color.BLACK);
									}
								}
							}else {
								Toast.makeText(PlayActivity.this,"视频已关闭！",Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				flag = false;
			}
		};
		// First run at once, then every 10 s on the daemon timer.
		judgementTimeTimer.schedule(judgementTimeTask, 0, 10000);
	} 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to pick the theme and layout after recreation.
		outState.putInt(THEME, mTheme);
	}
		
	/**
	 * Updates the entity for open and close broadcasts about this device, then rebuilds the
	 * windows and the label. The running check keeps its old windows but reads the new switch flag
	 * on its next tick.
	 */
	class SwitchFlagChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			deviceId = intent.getStringExtra("deviceId");
			String duration = intent.getStringExtra("duration");
			// Compared with literal action strings; broadcasts for other devices change nothing
			// but still rebuild the label.
			if(intent.getAction().equals("com.belberix.baby.common.Constants.ACTION_CLOSE_VIDEO")){
				if(deviceId.equals(monitorEntity.getDeviceId())){
					monitorEntity.setSwitchFlag("0");
					monitorEntity.setDuration(duration);
				}
			}else if(intent.getAction().equals("com.belberix.baby.common.Constants.ACTION_OPEN_VIDEO")){
				if(deviceId.equals(monitorEntity.getDeviceId())){
					monitorEntity.setSwitchFlag("1");
					monitorEntity.setDuration(duration);
				}
			}
			PlayActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("视频开放时间：\n");
					try {
						JSONArray jsonArray = new JSONArray(monitorEntity.getDuration());
						times = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = (JSONObject) jsonArray.get(i);
							String duration = o.getString("time");
							String[] time = duration.split(",");
							String timeString = time[0].substring(0, 5) + "-"
									+ time[1].substring(0, 5);
							times[i] = timeString;
							if(i == jsonArray.length()-1){
								stringBuffer.append(timeString+";");
							}else{
								stringBuffer.append(timeString+";\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						times = new String[0];
					}
					if (tv_opentime != null) {
						tv_opentime.setText(stringBuffer.toString());
					}
				}										
			});
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// In the fullscreen state, portrait and the 200 dp height are restored as the back icon
		// does; otherwise the activity finishes.
		if(mTheme == R.style.AppTheme_NoActionBar){
			PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoRL.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			videoRL.getLayoutParams().height = (int) (200*densityRatio);
			mTheme = R.style.AppTheme;
			videoRL.setLayoutParams(videoRL.getLayoutParams());
		}else{
			finish();
		}
	}
}
