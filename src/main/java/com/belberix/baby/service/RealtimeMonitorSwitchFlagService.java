/*
 * Polls the server once a minute for the monitoring state of the phone number's devices and
 * broadcasts an open-video or close-video intent per device. Each request posts the stored phone
 * number. Entries whose type is "0" are ignored. For the others, switchFlag "0" maps to close and
 * any other value to open, and the deviceId and duration travel as extras. A second daemon timer
 * can run a time-of-day check. onDestroy tears down both tasks and both timers, each guarded by a
 * null check.
 */
package com.belberix.baby.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealtimeMonitorSwitchFlagService extends Service {
    private Timer getSwitchFlagTimer = null;
    private Timer judgementTimeTimer = null;
    private TimerTask getSwitchFlagTask = null;
    private TimerTask judgementTimeTask = null;
    private SharedPreferences share ;
    private final IBinder mBinder = new RealtimeMonitorSwitchFlagBinder();
    String code = "";
    String message = "";



    @Override
    public void onCreate(){
        // Both timers are daemon timers. The switch-flag timer is scheduled at once by
        // getSwitchFlagTask() below.
        getSwitchFlagTimer = new Timer("Timer", true);
        judgementTimeTimer = new Timer("Timer", true);
        // This preference must be set before the first task run, which is 60 s after scheduling.
        share = SharePreferenceUtil.getInstance().getSpf(getApplicationContext(),"settings");
        getSwitchFlagTask();
        super.onCreate();
    }



    public class RealtimeMonitorSwitchFlagBinder extends Binder {
        public RealtimeMonitorSwitchFlagService getService() {
            return RealtimeMonitorSwitchFlagService.this;
        }
    }
    //轮询向服务器发送请求，视频，音频是否打开
    public  void getSwitchFlagTask(){
        getSwitchFlagTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String url = Interface.QUERY_DEVICES_PROPERTY_URL;
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Log.d("实时监控请求地址",url);
                    // The JSON media type is parsed again on every run; it is the content type of
                    // the posted body.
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
                    String content = response.body().string();
                    if (response.isSuccessful()){
                        JSONObject myJsonObject = new JSONObject(content);
                        code = myJsonObject.get("code").toString();
                        message = myJsonObject.get("message").toString();
                        JSONArray jsonArray=myJsonObject.getJSONArray("info");
                        int length=jsonArray.length();
                        // An empty info array skips the loop entirely, so no broadcast is sent
                        // that round.
                        if(length!=0){
                            for(int i=0;i<length;i++){
                                JSONObject oj=jsonArray.getJSONObject(i);
                                // Entries with type "0" produce no broadcast. A missing "type" key
                                // throws JSONException, which aborts the remaining entries for
                                // this round.
                                if(!"0".equals(oj.getString("type"))){
                                    // Only the exact string "0" selects close. "1", "2" or any
                                    // other present value selects open.
                                    if("0".equals(oj.getString("switchFlag"))){
                                        // 发送广播
                                        Intent intent = new Intent();
                                        intent.putExtra("deviceId",oj.getString("deviceId"));
                                        intent.putExtra("duration",oj.getString("duration"));
                                        // The action is a literal string, not a constant
                                        // reference. A receiver has to register this exact text to
                                        // get the intent.
                                        intent.setAction("com.belberix.baby.common.Constants.ACTION_CLOSE_VIDEO");
                                        SysConfiguration.getContext().sendBroadcast(intent);
                                    }else{
                                        Intent intent = new Intent();
                                        intent.putExtra("deviceId",oj.getString("deviceId"));
                                        intent.putExtra("duration",oj.getString("duration"));
                                        intent.setAction("com.belberix.baby.common.Constants.ACTION_OPEN_VIDEO");
                                        SysConfiguration.getContext().sendBroadcast(intent);
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is reported and swallowed, so the timer keeps polling every
                    // minute.
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }
        };
        // Fixed-delay scheduling: the first run comes at 60 s and later runs about 60 s after each
        // previous start, delayed further by slow requests.
        getSwitchFlagTimer.schedule(getSwitchFlagTask, 60000, 60000);
    }

    /**
     * The check converts the current local time to minutes since midnight and tests the inclusive
     * range 1040..1140, which is 17:20 to 19:00. For example, 18:05 gives 18*60+5 = 1085, which is
     * inside. 19:01 gives 1141, which is outside. The result is only printed.
     */
    private  void judgementTimeTask(){
        judgementTimeTask = new TimerTask() {
            @Override
            public void run() {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int nowTime=hour*60+minute;
                if(nowTime>=1040&&nowTime<=1140){
                    System.out.println("在外围内");
                }else{
                    System.out.println("在外围外"); }
            }
        };
        // A delay of 0 means the first check runs immediately, then again about every 60 s.
        judgementTimeTimer.schedule(judgementTimeTask, 0, 60000);
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy(){
        if(getSwitchFlagTask!=null){
            getSwitchFlagTask.cancel();
        }
        getSwitchFlagTask=null;
        // judgementTimeTask stays null unless judgementTimeTask() was called, so it is
        // null-checked before cancel.
        if(judgementTimeTask!=null){
            judgementTimeTask.cancel();
        }
        judgementTimeTask=null;
        if(getSwitchFlagTimer!=null){
            getSwitchFlagTimer.cancel();
            getSwitchFlagTimer.purge();
        }
        // Each timer is cancelled and purged separately, then both references are cleared so no
        // scheduling can reach a dead timer.
        if(judgementTimeTimer!=null){
            judgementTimeTimer.cancel();
            judgementTimeTimer.purge();
        }
        judgementTimeTimer=null;
        getSwitchFlagTimer=null;
        super.onDestroy();
    }

}
