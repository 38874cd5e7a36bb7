/*
 * Shows a live video stream for the channel whose uid comes in the launching intent, and lets the
 * user steer the camera through the shared VideoPlayer. onCreate looks up the channel, gets the
 * player and adds its surface to the layout. onResume takes a full wake lock and posts a play
 * message, which msgHandler re-posts every 500 ms until the surface reports it is finished, then
 * calls play. Camera moves come from ten on-screen buttons, each sending a start call on press and
 * a stop call on release, or from drag and pinch gestures on the video surface. Leaving goes
 * through exitActivity, which stops the player on a worker thread and then posts a message that
 * finishes the activity on the handler's thread.
 */
package com.belberix.baby.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.player.VideoPlayer;
import com.belberix.baby.player.VideoSurface;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.Constant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity3 extends Activity {

	/**
	 * Message codes for msgHandler. hindORshowHander uses button indexes 0 to 9 as its codes, but
	 * the two handlers keep separate queues.
	 */
	private static final int MSG_PLAY_LIVE = 1000;
	private static final int DATA_RECEIVED_STATUE = 10000;
	private static final int MSG_EXIT_ACTIVITY = 10001;
	private static final int STATUEBAR_STATUE = 9999;
	/**
	 * Passed to every zoom start and stop call, from both the zoom buttons and the pinch gesture.
	 */
	private static final int SCALE_SPEED = 5;

	SurfaceView surfaceView;

	private VideoSurface surface;

	ProgressDialog dialog;

	VideoPlayer videoPlayer;

	LinearLayout layout;

	/**
	 * Set by exitActivity's worker thread, and reset in onCreate, onResume and onStop. While it is
	 * true the back key only logs.
	 */
	private boolean player_stoping = false;

	/**
	 * Each onResume schedules one more repeating status-bar task on this timer. All of them are
	 * cancelled together in onDestroy.
	 */
	private Timer timer = new Timer();

	private LinearLayout statueBar;
	private LinearLayout btnsContainer;
	private Animation fadeout;
	/**
	 * True while the user is touching or has just touched. It blocks the status bar auto-hide in
	 * STATUEBAR_STATUE, and timer threads clear it.
	 */
	private boolean isInTouchMode = false;
	private ChannelCenter channelCenter = null;
	private String uid;
	private long startTime;
	/**
	 * Created on the main thread, so its messages are handled there. It holds the activity only
	 * weakly.
	 */
	private final Handler handler = new msgHandler(this);
	private PowerManager manager;
	private PowerManager.WakeLock lock;
	private Map<String, String> map;
	private SeekBar seekBar;

	/**
	 * The order matters: each button's index is the message code hindORshowHander acts on. A hide
	 * sweep runs from index 0 (up) clockwise to the zoom buttons, and a show sweep runs in
	 * reverse.
	 */
	private List<ImageView> btns = new ArrayList<ImageView>();
	private ImageView btn_up, btn_lup, btn_rup, btn_left, btn_right, btn_down,
			btn_rdown, btn_ldown, btn_center, btn_add, btn_reduce;
	/**
	 * Chooses whether a tap on the centre button hides or shows the pad. It flips only when a
	 * sweep's final message is handled.
	 */
	private boolean allGone = false;
	private LinearLayout line1, line2, line3, line4, line5;

	private Timer hindTimer, showTimer;
	/**
	 * Shared step index for the hide and show sweeps. It is written from their timer threads.
	 */
	private int i = 0;

	/**
	 * Each message's what is a button index. When allGone is false it hides that button; when true
	 * it shows it. Handling the last index of a hide sweep (9) or index 0 of a show sweep ends the
	 * sweep and re-enables the centre button. Codes outside the range are dropped, along with any
	 * pending messages that carry the same code.
	 */
	private Handler hindORshowHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!allGone) {
				if (msg.what >= 0 && msg.what < btns.size()) {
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
	 * Set once play is called from MSG_PLAY_LIVE, and cleared by stopVideo, exitActivity and
	 * onDestroy. It gates the stop calls and the no-data check.
	 */
	private boolean isPlaying = false;

	// 镜头移动速度
	private int MOVESPEED = 3;
	// 标识当前镜头的拉近拉远状态
	private boolean isZOOMIN = false;
	// 标识是否能进行播放控制
	// 是否能在查看
	private boolean canBrowse = false;
	// 是否能控制镜头方向
	private boolean canControlPort = true;
	// 是否能设置原始方向点
	private boolean canSetOriginalPort = false;
	// 是否够双向音频
	private boolean canSpeak = false;
	// 是否能进行图片控制
	private boolean canImageControl = false;
	// 是否能进行视频控制
	private boolean canVideoControl = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Recorded first so that onKeyDown can ignore the back key during the first second after
		// launch.
		startTime = new Date().getTime();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on. It is acquired in onResume and released in onStop
		// or onDestroy.
		lock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lock");

		Log.v("PlayActivity3", "on create in play activity");

		btnsContainer = this.findViewById(R.id.btnsContainer);

		channelCenter = ChannelCenter.getInstance();

		uid = getIntent().getStringExtra("uid");

		// If the uid is missing or unknown, exitActivity finishes the activity asynchronously and
		// the rest of setup is skipped. videoPlayer, surface and layout then stay null, which is
		// why later code checks them.
		if (uid == null) {
			Log.e("PlayActivity3", "get uid fail in play activity.");
			exitActivity();
		} else {
			ChannelInfo channel = channelCenter.getChannel(uid);
			if (channel == null) {
				Log.e("PlayActivity3", "get channel info fail in play activity.");
				exitActivity();
			}

			else {
				// onDestroy later calls VideoPlayer.releasePlayer after this instance is stopped.
				videoPlayer = VideoPlayer.getInstance(PlayActivity3.this,
						Constant.CodeType.H_264);
				videoPlayer
						.setVideoPlayModel(Constant.VideoPlayModel.RealtimePalyer);
				layout = this.findViewById(R.id.surfaceContainer);
				player_stoping = false;

				surface = videoPlayer.getVideoSurface();
				ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.FILL_PARENT,
						ActionBar.LayoutParams.FILL_PARENT);
				surface.setLayoutParams(layoutParams);

				// The surface stays black until onResume makes it transparent, and
				// MSG_EXIT_ACTIVITY turns it black again before finishing.
				surface.setBackgroundColor(Color.BLACK);

				// With canControlPort true as declared, the surface gets gesture control and the
				// pad buttons are wired. Otherwise the pad is hidden, and a tap only shows the
				// status bar and holds off auto-hide for 3 s.
				if (canControlPort) {
					surface.setOnTouchListener(new TouchListener());
					initControlBtns();
				} else {
					btnsContainer.setVisibility(View.GONE);
					surface.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!getVisibility()) {
								setVisibility();
							}
							isInTouchMode = true;
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									isInTouchMode = false;
									this.cancel();
								}
							}, 3000);
						}
					});
				}

				// The surface is added only after its listeners are in place.
				layout.addView(surface);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 打开后一秒内忽略返回键
			if (new Date().getTime() - startTime >= 1000L) {

				// While exitActivity's stop is still running, further back presses are only
				// logged, so stop is not started a second time.
				if (player_stoping) {
					Log.e("btn_stop", "player_stoping == true");
				} else {
					Log.e("PlayActivity3",
							"============== KEYCODE_BACK ==========");
					exitActivity();
				}
			}

			// Back is consumed, so leaving the screen always goes through exitActivity rather
			// than the default back handling. Other keys get the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The findViewById calls must come before initTouchListener, which dereferences every button.
	 * The order in which buttons are added to btns sets the sweep order.
	 */
	private void initControlBtns() {
		this.btn_up = this.findViewById(R.id.btn_up);
		this.btn_lup = this.findViewById(R.id.btn_leftup);
		this.btn_rup = this.findViewById(R.id.btn_rightup);
		this.btn_left = this.findViewById(R.id.btn_left);
		this.btn_add = this.findViewById(R.id.add);
		this.btn_reduce = this.findViewById(R.id.reduce);
		this.btn_right = this.findViewById(R.id.btn_right);
		this.btn_center = this.findViewById(R.id.Cbtn);
		this.btn_ldown = this.findViewById(R.id.btn_leftdown);
		this.btn_rdown = this.findViewById(R.id.btn_rightdown);
		this.btn_down = this.findViewById(R.id.btn_down);
		initTouchListener();

		this.line1 = this.findViewById(R.id.line1);
		this.line2 = this.findViewById(R.id.line2);
		this.line3 = this.findViewById(R.id.line3);
		this.line4 = this.findViewById(R.id.line4);
		this.line5 = this.findViewById(R.id.line5);

		this.btns.add(btn_up);
		this.btns.add(btn_rup);
		this.btns.add(btn_right);
		this.btns.add(btn_rdown);
		this.btns.add(btn_down);
		this.btns.add(btn_ldown);
		this.btns.add(btn_left);
		this.btns.add(btn_lup);
		this.btns.add(btn_add);
		this.btns.add(btn_reduce);
		this.btn_center.setOnTouchListener(new CbtnTouchListener());

	}

	/**
	 * Each direction button sends a start call on ACTION_DOWN and the matching stop call on
	 * ACTION_UP, both at the current MOVESPEED. Other actions are ignored. Returning false leaves
	 * each event to the view's own touch handling.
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

		// The reduce button drives the zoomIn calls and the add button drives the zoomOut calls.
		// This matches TouchListener, where a shrinking pinch calls zoomInStart.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded so that repeated resumes never acquire the lock twice.
		if (!lock.isHeld()) {
			lock.acquire();
		}
		player_stoping = false;
		statueBar = findViewById(R.id.play_statueBar);
		fadeout = AnimationUtils.loadAnimation(PlayActivity3.this, R.anim.fadeout);
		// handler is a final field set at construction, so these null checks always pass.
		if (handler != null) {
			if (surface != null) {
				surface.setBackgroundColor(Color.TRANSPARENT);
			}
			// The first play attempt comes 200 ms after resume. The no-data check follows 10 s
			// after resume.
			handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 200);
		}

		if (handler != null) {
			handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 10000);
		}
		
		
		// Runs on the timer's own thread: first after 10 s, then every 5 s. It asks msgHandler to
		// auto-hide the status bar. While the pad is hidden it dims the centre button to 0.7
		// through a post to the main-thread handler, because views cannot be touched from this
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(STATUEBAR_STATUE);
				if (allGone) {
					hindORshowHander.post(new Runnable() {
						public void run() {
							btn_center.setAlpha(0.7f);
						}
					});
				}
			}
		}, 10000, 5000);
	}

	public void onClick(View view) {
		// Sets the speed used by all later move calls from the seek bar's progress. isInTouchMode
		// is cleared 2 s later on a new timer thread.
		MOVESPEED = seekBar.getProgress();
		
		switch (view.getId()) {
		default:
			break;
		}
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				isInTouchMode = false;
				this.cancel();
			}
		}, 2000);

	}

	/**
	 * True only when the status bar is VISIBLE. GONE and INVISIBLE both count as hidden.
	 */
	private boolean getVisibility() {
		return statueBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Toggles the status bar between VISIBLE and GONE. Callers check getVisibility first, so the
	 * call only shows or hides as they intend.
	 */
	private void setVisibility() {
		if (getVisibility()) {
			statueBar.setVisibility(View.GONE);
		} else {
			statueBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		if (isPlaying) {
			stopVideo();
		}

		handler.removeMessages(DATA_RECEIVED_STATUE);
		handler.removeCallbacksAndMessages(null);

		if (videoPlayer != null) {
			videoPlayer.releaseMediaCoder();
		}
		player_stoping = false;
		if (lock.isHeld()) {
			lock.release();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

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

		Log.e("PlayActivity3", "==== onDestroy() releasePlayer() ====");
		VideoPlayer.releasePlayer();
		if (lock != null && lock.isHeld()) {
			lock.release();
		}

		exitActivity();

		super.onDestroy();
		System.gc();
		isPlaying = false;
	}

	/**
	 * Guarded by isPlaying, so a second call does nothing.
	 */
	private void stopVideo() {
		if (isPlaying) {
			if (videoPlayer != null) {
				videoPlayer.stop();
			}
			isPlaying = false;
		}
	}

	/**
	 * Static, and holding the activity through a WeakReference, so queued messages do not keep the
	 * activity alive.
	 */
	private static class msgHandler extends Handler {
		private final WeakReference<PlayActivity3> mActivity;

		public msgHandler(PlayActivity3 activity) {
			mActivity = new WeakReference<PlayActivity3>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivity3 activity = mActivity.get();
			switch (msg.what) {
			// Polls every 500 ms until the surface reports it is finished, then calls play once.
			// Example: it is first posted 200 ms after resume, and if the surface is not ready it
			// retries at 700 ms, 1200 ms and so on.
			case MSG_PLAY_LIVE:
				if (activity.surface != null && activity.surface.isFinished()) {
					if (activity.videoPlayer != null && activity.uid != null) {
						activity.videoPlayer.play(activity.uid);
						activity.isPlaying = true;

						Log.e("MediaCoder", "play线程id" + Thread.currentThread().getId());
					}
				} else {
					activity.handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE, 500);
				}
				break;
			// Fades and hides the bar only if it is visible and no touch is in progress. Otherwise
			// it drops queued copies, and the timer posts new ones every 5 s.
			case STATUEBAR_STATUE:
				if (activity.getVisibility() && !activity.isInTouchMode) {
					activity.statueBar.startAnimation(activity.fadeout);
					activity.setVisibility();
				} else {
					activity.handler.removeMessages(STATUEBAR_STATUE);
				}
				break;

			// If the player is playing but reports no data, this shows a toast and rechecks after
			// another 10 s. Once data arrives, or if play has not started yet, no recheck is
			// scheduled.
			case DATA_RECEIVED_STATUE:
				if (activity.videoPlayer != null && activity.isPlaying
						&& !activity.videoPlayer.getReceiveDataFlag()) {
					{
						Toast.makeText(activity, "no data received",
								Toast.LENGTH_LONG).show();

						 activity.handler.sendEmptyMessageDelayed(DATA_RECEIVED_STATUE, 10000);
					}
				}
				break;
			// The surface is turned black before finish so no stale frame stays on screen.
			case MSG_EXIT_ACTIVITY:
				if (activity.surface != null) {
					activity.surface.setBackgroundColor(Color.BLACK);
				}
				activity.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Calls videoPlayer.stop on a new thread, so the UI thread is not held while it runs.
	 * player_stoping is set first so that back presses are ignored during the stop. When the stop
	 * returns, the handler finishes the activity on the main thread.
	 */
	private void exitActivity() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("PlayActivity3", "exitActivity() call  stop()");
				player_stoping = true;
				if (videoPlayer != null) {
					videoPlayer.stop();
				}
				isPlaying = false;
				Log.e("PlayActivity3", "exitActivity() call  stop() end");
				handler.sendEmptyMessage(MSG_EXIT_ACTIVITY);
			}
		});
		thread.start();
	}

	/**
	 * A short tap on the centre button hides or shows the pad one button at a time. Dragging the
	 * button moves the whole pad. The screen size is read once, when the listener is constructed.
	 */
	class CbtnTouchListener implements OnTouchListener {
		private long time = 0;
		private float lastX;
		private float lastY;
		private float lastX0;
		private float lastY0;
		private int screenWidth = 0;
		private int screenHeight = 0;

		public CbtnTouchListener() {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn_center.setAlpha(1.0f);
				time = System.currentTimeMillis();
				lastX = event.getRawX();
				lastY = event.getRawY();
				lastX0 = event.getRawX();
				lastY0 = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap needs less than 5 px of movement on each axis and less than 800 ms.
				// Example: down at (300,400), up at (303,402) after 600 ms is a tap; an up at
				// (310,400) is not.
				if (Math.abs(event.getRawX() - lastX0) < 5
						&& Math.abs(event.getRawY() - lastY0) < 5) {
					if (System.currentTimeMillis() - time < 800) {
						// The button stays disabled until hindORshowHander handles the sweep's
						// final message, so a second tap cannot start an overlapping sweep.
						btn_center.setEnabled(false);
						if (!allGone) {
							i = 0;
							hindTimer = new Timer();
							// i is 0 when the period is computed, so the task runs at once and
							// then every 25 ms. Each run sends the next index with a 50 ms delay,
							// and the timer cancels itself after index 9, about 225 ms in.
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
							}, 0, 25 + i);

						} else {
							i = btns.size() - 1;
							showTimer = new Timer();
							// i is set to 9 before schedule, so the period is 25 + 9 = 34 ms.
							// Indexes 9 down to 0 are sent, and the timer stops when i reaches -1.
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
							}, 0, 25 + i);
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Moves whose raw point falls within 50 px of any screen edge are ignored, and
				// lastX and lastY are left as they are. The next accepted move then applies the
				// whole offset from the last accepted point.
				if (event.getRawX() < 50 || event.getRawY() < 50
						|| screenWidth - event.getRawX() < 50
						|| screenHeight - event.getRawY() < 50) {
				} else {
					// Example: with the last point at (200,300) and the current one at (212,295),
					// dx is 12 and dy is -5. Every button and line of the pad shifts by that
					// amount.
					int dx = (int) (event.getRawX() - lastX);
					int dy = (int) (event.getRawY() - lastY);
					// 按钮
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
					// 线条
					setlayout(dx, dy, line1);
					setlayout(dx, dy, line2);
					setlayout(dx, dy, line3);
					setlayout(dx, dy, line4);
					setlayout(dx, dy, line5);

					lastX = event.getRawX();
					lastY = event.getRawY();
				}

				break;
			default:
				break;
			}
			return false;
		}

		/**
		 * Shifts the view's current bounds directly and keeps its size. Example: left 100 and top
		 * 50 with dx 12 and dy -5 give left 112 and top 45.
		 */
		private void setlayout(int dx, int dy, View view) {
			int left = view.getLeft() + dx;
			int top = view.getTop() + dy;
			int right = view.getRight() + dx;
			int bottom = view.getBottom() + dy;
			view.layout(left, top, right, bottom);
		}

	}

	/**
	 * 
	 * 进行手势模拟
	 * 
	 */
	class TouchListener implements OnTouchListener {
		/**
		 * MODE is DRAG for one finger and ZOOM for two. The fingers must be more than 10 px apart
		 * for ZOOM. CLIP (40) and CLIP_MOVE (15) are pixel thresholds for telling straight moves
		 * from diagonal ones. MOVEMODE codes 1 to 8 match the cases in stopMove.
		 */
		private static final int NONE = 0;
		private static final int ZOOM = 1;
		private static final int DRAG = 2;
		private int MODE = NONE;
		private PointF start = new PointF();
		private PointF mid = new PointF();
		private float oldDist = 1f;
		private int MOVEMODE = 0;
		private final int CLIP = 40, CLIP_MOVE = 15;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Masking strips the pointer index bits, so a second finger's down and up arrive as
			// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
			case MotionEvent.ACTION_MOVE:
				isInTouchMode = true;
				// 拖动
				if (MODE == DRAG) {
					// Offsets are measured from the down point and are not reset, so the start
					// call repeats on each move past a threshold. Example: x -20, y 10 calls
					// moveRightStart (mode 1), so dragging left turns the camera right. x -50, y
					// -45 calls moveRightDownStart (mode 6). MOVEMODE keeps the last test that
					// matched.
					float x = event.getX() - start.x;
					float y = event.getY() - start.y;
					float x1 = Math.abs(x);
					float y1 = Math.abs(y);
					if (x < 0 && y1 < CLIP && x1 > CLIP_MOVE) {
						// 左
						videoPlayer.moveRightStart(MOVESPEED);
						MOVEMODE = 1;
					}
					if (x > 0 && y1 < CLIP && x1 > CLIP_MOVE) {
						videoPlayer.moveLeftStart(MOVESPEED);
						MOVEMODE = 2;
					}
					if (y < 0 && x1 < CLIP && y1 > CLIP_MOVE) {
						videoPlayer.moveDownStart(MOVESPEED);
						MOVEMODE = 4;
					}
					if (y > 0 && x1 < CLIP && y1 > CLIP_MOVE) {
						videoPlayer.moveUpStart(MOVESPEED);
						MOVEMODE = 3;
					}
					if (x < 0 && y < 0 && x1 > CLIP && y1 > CLIP) {
						videoPlayer.moveRightDownStart(MOVESPEED);
						MOVEMODE = 6;
					}
					if (x < 0 && y > 0 && x1 > CLIP && y1 > CLIP) {
						videoPlayer.moveRightUpStart(MOVESPEED);
						MOVEMODE = 5;
					}
					if (x > 0 && y < 0 && x1 > CLIP && y1 > CLIP) {
						videoPlayer.moveLeftDownStart(MOVESPEED);
						MOVEMODE = 8;
					}
					if (x > 0 && y > 0 && x1 > CLIP && y1 > CLIP) {
						videoPlayer.moveLeftUpStart(MOVESPEED);
						MOVEMODE = 7;
					}
				}
				// 缩放
				else if (MODE == ZOOM) {
					// Compares the current finger spacing with the spacing at the second finger's
					// down, which is never updated. Example: with oldDist 200, newDist 240 gives a
					// ratio of 1.2 and calls zoomOutStart, while 150 calls zoomInStart. isZOOMIN
					// records which zoom to stop.
					float newDist = spacing(event);
					if (newDist > 10f) {
						if (newDist / oldDist > 1) {
							videoPlayer.zoomOutStart(SCALE_SPEED);
							isZOOMIN = false;
						} else {
							videoPlayer.zoomInStart(SCALE_SPEED);
							isZOOMIN = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				MODE = NONE;
				isInTouchMode = false;
				// Stops only the direction recorded by the last drag.
				stopMove(MOVEMODE);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				MODE = NONE;
				isInTouchMode = false;
				// Stops whichever zoom direction was started last.
				if (isZOOMIN) {
					videoPlayer.zoomInStop(SCALE_SPEED);
				} else {
					videoPlayer.zoomOutStop(SCALE_SPEED);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// This records the origin that drag offsets are measured from.
				start.set(event.getX(), event.getY());
				MODE = DRAG;
				if (!getVisibility()) {
					setVisibility();
				}
				isInTouchMode = true;
				break;
			// A second finger switches from DRAG to ZOOM. A move already started keeps running
			// until the last finger lifts.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Fingers 10 px or less apart leave MODE as DRAG.
				if (oldDist > 10f) {
					midPoint(mid, event);
					MODE = ZOOM;
				}
				isInTouchMode = true;
				break;
			}
			return true;
		}

		// 触碰两点间距离
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		// 取手势中心点
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		// 停止移动
		private void stopMove(int mode) {
			switch (mode) {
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

}
