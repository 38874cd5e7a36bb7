/*
 * Hosts the three-tab home screen, where a ViewPager of fragments and a CommonTabLayout are kept
 * in step in both directions. Picture broadcasts arrive through an inner receiver that is
 * registered in onCreate and unregistered in onDestroy. Depending on the action, it posts a
 * notification, updates the unread badge on tab 1 from counts held in the "settings" preferences,
 * refreshes the album fragment, or starts a background request whose success is recorded as a
 * timestamp. The activity also binds a picture service for its lifetime, starts a second service,
 * schedules delayed local notices through AlarmManager, and exits the process on a double back
 * press.
 */
package com.belberix.baby.ui;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.belberix.baby.R;
import com.belberix.baby.common.Constants;
import com.belberix.baby.common.Interface;
import com.belberix.baby.entity.TabEntity;
import com.belberix.baby.receiver.PushReceiver;
import com.belberix.baby.service.PictrueUpdateService;
import com.belberix.baby.service.WonderfulMomentCheckService;
import com.belberix.baby.ui.fragment.DiscoverFragment;
import com.belberix.baby.ui.fragment.MineFragment;
import com.belberix.baby.ui.fragment.RealtimeMonitorFragment;
import com.belberix.baby.util.SharePreferenceUtil;
import com.taobao.sophix.SophixManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * 这个是tablayout的标签
     */
    private CommonTabLayout mTabLayout;
    private View mDecorView; //activity的顶部视图
    private ViewPager mViewPager;//Tablayout 所关联的viewpager
    private Context mContext = this;

    /**
     * 这四个集合是用来关联fragment的
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * mTitles, mIconUnselectIds and mIconSelectIds are parallel to mFragments: index i of each
     * describes the same tab. Index 1 is the album page that the badge code addresses, so
     * reordering one array means reordering all of them.
     */
    private String[] mTitles = {"实时视频", "相册", "我的"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_online_unselect,
            R.mipmap.tab_babyonlie_unselect,
            R.mipmap.tab_mine_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_online_select,
            R.mipmap.tab_babyonlie_select,
            R.mipmap.tab_mine_select};

    /**
     * 这个集合是用来实例化tablayout 的
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Set when the bind in onCreate connects and cleared if the service disconnects, so it is null
     * until the connection arrives.
     */
    private PictrueUpdateService pictrueUpdateService;
    private PictrueUpdateReceiver pictrueUpdateReceiver;
    private SharePreferenceUtil util;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            pictrueUpdateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return a PictrueUpdateServiceBinder; any
            // other binder throws ClassCastException here.
            PictrueUpdateService.PictrueUpdateServiceBinder binder = (PictrueUpdateService.PictrueUpdateServiceBinder) service;
            pictrueUpdateService = binder.getService();
        }
    };
    /**
     * Read-side handle on the "settings" preferences; the receiver reads newImgNumbers, number and
     * phone_num through it.
     */
    private SharedPreferences share;
    /**
     * Kept apart from mFragments so the receiver can call onRefresh on the album page directly.
     */
    private DiscoverFragment discoverFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Insertion order fixes the page positions 0, 1 and 2, which must match mTitles and the
        // tab icons.
        discoverFragment = DiscoverFragment.getInstance("相册");
        mFragments.add(RealtimeMonitorFragment.getInstance("实时视频"));
        mFragments.add(discoverFragment);
        mFragments.add(MineFragment.getInstance("我的"));
        util = SharePreferenceUtil.getInstance();
        // Must be assigned before registerReceiver below, since onReceive reads share and util.
        share = util.getSpf(this, "settings");
        /**
         * 循环实例化
         */
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mDecorView = getWindow().getDecorView();
        mViewPager = mDecorView.findViewById(R.id.vp);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page created and attached, so switching tabs
        // never destroys a page's view.
        mViewPager.setOffscreenPageLimit(2);

        mTabLayout = mDecorView.findViewById(R.id.tl);
        // Needs mViewPager already assigned, because initTabLayout wires listeners on both views.
        initTabLayout();

        pictrueUpdateReceiver = new PictrueUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_NEW_PICTURE);
        intentFilter.addAction(Constants.ACTION_DELETE_COUNT);
        intentFilter.addAction(Constants.ACTION_UPDATE_PICTURE);
        intentFilter.addAction(Constants.ACTION_REFRESH_PICTURE);
        // Registered here and released in onDestroy; the pair must stay balanced or
        // unregisterReceiver throws IllegalArgumentException.
        registerReceiver(pictrueUpdateReceiver, intentFilter);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, PictrueUpdateService.class), serviceConnection, BIND_AUTO_CREATE);
        // Started rather than bound, so it runs independently of this activity; nothing in this
        // class stops it.
        startService(new Intent(this, WonderfulMomentCheckService.class));

        // Asks the Sophix hot-fix manager to check for and load a new patch each time the activity
        // is created.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    /**
     * 在这里初始化tablayout和viewpager
     */
    private void initTabLayout() {
        mTabLayout.setTabData(mTabEntities);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager updates the highlighted tab, mirroring onTabSelect, which
                // moves the pager when a tab is tapped.
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When Android delivers a new intent to this running instance, such as a tap on the
        // new-picture notification, the album page at index 1 is shown.
        mViewPager.setCurrentItem(1);
    }

    /**
     * FragmentPagerAdapter
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


    /**
     * Serves as both the PendingIntent request code and the key suffix in funm_push, so each
     * scheduled notice gets its own alarm and stored entry. It starts at 0 for every new activity
     * instance.
     */
    public int noticeCount = 0;

    /**
     * Takes a timestamp in seconds and converts it to milliseconds; it acts only if that time is
     * still in the future, so a past timestamp is dropped silently. The alarm fires three seconds
     * after the call, not at the timestamp. The timestamp and text are saved under tiemstamp_N and
     * noticeStr_N, where N is the current noticeCount, and N is stored as the latest index before
     * the counter advances.
     */
    public void pushMessage(String noticeStr, long timestamp) {
        long longTime = timestamp * 1000;
        if (longTime > System.currentTimeMillis()) {
            Intent intent = new Intent(this, PushReceiver.class);
            intent.putExtra("noticeId", noticeCount);
            intent.putExtra("noticeStr", noticeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, 3);
            // A distinct request code per notice keeps the PendingIntents from replacing each
            // other; FLAG_UPDATE_CURRENT refreshes the extras only when the same code is reused.
            PendingIntent pi = PendingIntent.getBroadcast(this, noticeCount, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; set is not exact, so newer
            // Android versions may deliver the alarm somewhat later.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

            SharedPreferences sharedPreferences = getSharedPreferences("funm_push", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("tiemstamp_" + noticeCount, longTime);
            editor.putString("noticeStr_" + noticeCount, noticeStr);
            editor.putInt("noticeCount", noticeCount);
            // commit writes synchronously on the calling thread and finishes before noticeCount
            // advances.
            editor.commit();
            noticeCount++;
        }

    }

    /**
     * Time of the last back press that showed the exit hint; 0 means the first press always shows
     * it.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit. A press at t shows the toast and records t. A
            // second press at t+1500 finds 1500 not above 2000 and exits, while one at t+2500
            // shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole app process right after finish, rather than leaving it cached.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Consumes every back press, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the binding acquired in onCreate; both calls assume onCreate
        // ran to completion.
        unregisterReceiver(pictrueUpdateReceiver);
        unbindService(serviceConnection);
    }

    /**
     * Dispatches on the four actions registered in onCreate. Every branch can touch views, which
     * works because registerReceiver without a handler delivers on the main thread.
     */
    class PictrueUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_NEW_PICTURE)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this);
                Intent mainIntent = new Intent(context, MainActivity.class);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                builder.setTicker("");
                builder.setContentText("点击查看...");
                builder.setContentTitle("您有新下发的图片");
                // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for
                // MainActivity, and notification id 0 makes each new alert replace the previous
                // one.
                PendingIntent intentPend = PendingIntent.getActivity(MainActivity.this, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(intentPend);
                NotificationManager manager = (NotificationManager) MainActivity.this.getSystemService(NOTIFICATION_SERVICE);
                manager.notify(0, builder.build());

                // The badge count comes from two string preferences: newImgNumbers is the new
                // batch and number is the running unread total. If number is "0", the batch alone
                // becomes the total; otherwise the two are added, so newImgNumbers "3" and number
                // "2" show 5 on tab 1 and store "5". A batch of 0 changes nothing, and a
                // non-numeric value throws NumberFormatException.
                if (Integer.valueOf(share.getString("newImgNumbers", "0")) > 0) {
                    String num= share.getString("number", "0");
                    if ("0".equals(num)) {
                        util.putString("number", share.getString("newImgNumbers", "0"));
                        mTabLayout.showMsg(1, Integer.valueOf(share.getString("newImgNumbers", "0")));
                        //设置未读消息红点
                        mTabLayout.setMsgMargin(1,-5, 5);
                    } else {
                        int newtotal = Integer.valueOf(share.getString("newImgNumbers", "0")) + Integer.valueOf(share.getString("number", "0"));
                        mTabLayout.showMsg(1, newtotal);
                        util.putString("number", String.valueOf(newtotal));
                        //设置未读消息红点
                        mTabLayout.setMsgMargin(1,-5, 5);
                    }
                    // Reloads the album page so the new pictures appear along with the badge.
                    discoverFragment.onRefresh();

                }
            } else if (intent.getAction().equals(Constants.ACTION_DELETE_COUNT)) {
                // Hides the badge view on the album tab; the stored number total is left as it is.
                mTabLayout.getMsgView(1).setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.ACTION_UPDATE_PICTURE)) {
                // Starts the request below with the stored phone number; its outcome is reported
                // only through preferences, not the UI.
                new GetVerificateTask().execute(share.getString("phone_num", "13800000000"));
            } else if (intent.getAction().equals(Constants.ACTION_REFRESH_PICTURE)) {

                mTabLayout.getMsgView(1).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Runs the request on AsyncTask's background thread and passes the outcome to onPostExecute
     * through the code and message fields; the return value is always null. The fields keep their
     * empty defaults if the HTTP status is unsuccessful or any exception occurs, and onPostExecute
     * then does nothing.
     */
    class GetVerificateTask extends AsyncTask<String, String, String> {
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // Sends a GET to USER_VERIFICATE with the phone number as the telephone query
            // parameter.
            String url = Interface.USER_VERIFICATE + "?telephone=" + strings[0];
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = client.newCall(request).execute();
                // The body is read before the status check. A missing code or message key throws
                // JSONException, which reaches the catch just as network errors do.
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors go to the log and to the Umeng analytics error report; nothing reaches
                // the user.
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only the code "0000" counts as success; in that case the current time in
            // milliseconds is saved as a string under sendMessage.
            if ("0000".equals(code)) {
                util.putString("sendMessage", String.valueOf(System.currentTimeMillis()));

            }
            super.onPostExecute(s);
        }
    }
}
