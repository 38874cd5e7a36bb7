/*
 * Runs a background poll that asks the server whether new pictures exist. The first request goes
 * out 5 s after creation and then about every 30 s, on a daemon Timer thread. Each request posts
 * the phone number, the stored picture total and a stored begin/end time window. For each returned
 * entry flagged as new, the service saves the new-image count and broadcasts ACTION_NEW_PICTURE.
 * Every entry's total is saved back, so the next request reports the updated count. Binding hands
 * callers the service instance, and onDestroy cancels the task and the timer.
 */
package com.belberix.baby.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belberix.baby.common.Constants;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictrueUpdateService extends Service {
    private SharePreferenceUtil util;
    private Timer getPictrueUpdateTimer = null;
    private TimerTask getPictrueUpdateTask = null;
    private SharedPreferences share;
    private final IBinder mBinder = new PictrueUpdateServiceBinder();
    String code = "";
    String message = "";



    @Override
    public void onCreate(){
        // The flag true makes this a daemon timer, so its thread does not keep the process alive.
        // The timer must exist before startPictureUpdateTask() runs, because that method schedules
        // onto it.
        getPictrueUpdateTimer = new Timer("Timer", true);
        // The task reads its request fields from this settings preference. It must be assigned
        // before the first run, which comes 5 s after scheduling.
        share = SharePreferenceUtil.getInstance().getSpf(getApplicationContext(),"settings");
        util=SharePreferenceUtil.getInstance();
        startPictureUpdateTask();
        super.onCreate();
    }



    public class PictrueUpdateServiceBinder extends Binder {
        public PictrueUpdateService getService() {
            return PictrueUpdateService.this;
        }
    }

    //轮询向服务器查询是否有新图片
    public  void startPictureUpdateTask(){
        getPictrueUpdateTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String url = Interface.JUDGE_IF_UPDATE;
                    OkHttpClient okHttpClient = new OkHttpClient();
                    JSONObject bodyObject = new JSONObject();

                    Date date=new Date();
                    SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The formatted current time is the fallback for both beginTime and endTime.
                    // With no stored range, the window therefore collapses to one instant, e.g.
                    // "2020-01-01 10:00:00" for both.
                    String now=sdf2.format(date);

                    bodyObject.put("telephone", share.getString("phone_num","13000000000"));
                    bodyObject.put("pictureNumbers", share.getString("totalImgNumber","0"));
                    bodyObject.put("beginTime",share.getString("beginTime",now));
                    bodyObject.put("endTime",share.getString("endTime",now));


                    RequestBody body = RequestBody.create(SysConfiguration.JSON, String.valueOf(bodyObject));
                    Request request = new Request.Builder()
                            .addHeader("cookie", SysConfiguration.COOKIE)
                            .url(url)
                            .post(body)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    // The body is read before the status is checked, but it is only parsed as JSON
                    // when the response is successful.
                    String content = response.body().string();
                    if (response.isSuccessful()){
                        JSONObject myJsonObject = new JSONObject(content);
                        // get() throws JSONException when "code" or "message" is absent. The catch
                        // below then ends this round, and no entries are processed.
                        code = myJsonObject.get("code").toString();
                        message = myJsonObject.get("message").toString();
                        JSONArray jsonArray=myJsonObject.getJSONArray("info");
                        int length=jsonArray.length();

                            for(int i=0;i<length;i++){
                                JSONObject oj=jsonArray.getJSONObject(i);
                                if("1".equals(oj.getString("ifNewPicture"))){

                                    // Storage goes through the SharePreferenceUtil singleton
                                    // rather than the share reference read above.
                                    util.putString("newImgNumbers",oj.getString("newImgNumbers"));
                                    //发送广播
                                    Intent intent = new Intent();
                                    intent.setAction(Constants.ACTION_NEW_PICTURE);
                                    SysConfiguration.getContext().sendBroadcast(intent);
                                }
                                // This runs for every entry, flagged or not. With several entries
                                // the last one's totalImgNumber is what gets stored and sent on
                                // the next poll.
                                util.putString("totalImgNumber",oj.getString("totalImgNumber"));
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are printed and reported to analytics. run() then returns normally,
                    // so the timer keeps firing on schedule.
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }
        };
        // Timer.schedule is fixed-delay. The first poll comes at about 5 s, and each later one is
        // 30 s after the previous start. A slow blocking request pushes every later poll back.
        getPictrueUpdateTimer.schedule(getPictrueUpdateTask, 5000, 30000);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy(){
        // Cancelling the task stops future runs. A run already in progress is allowed to finish.
        if(getPictrueUpdateTask!=null){
            getPictrueUpdateTask.cancel();
        }
        getPictrueUpdateTask=null;
        if(getPictrueUpdateTimer!=null){
            getPictrueUpdateTimer.cancel();
            // purge() drops cancelled tasks from the queue after the timer itself is cancelled.
            getPictrueUpdateTimer.purge();
        }
        getPictrueUpdateTimer=null;
        super.onDestroy();
    }

}
