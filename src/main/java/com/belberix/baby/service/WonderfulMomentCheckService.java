/*
 * Starts a worker thread in onCreate that loops: it queries today's capture records, counts those
 * with status "0", adds that count to a stored message total, and shows a notification when the
 * count is positive. Each pass posts the stored phone number and a window from 00:00:00 to
 * 23:59:59 of the current date. The thread sleeps CHECK_TICK between passes and checks its stop
 * flag at the top of each loop. The notification opens MainActivity when tapped. onBind returns
 * null, so the service only runs in started form.
 */
package com.belberix.baby.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.MainActivity;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WonderfulMomentCheckService extends Service {

    /**
     * Pause in milliseconds after each poll (60 s).
     */
    private static final int  CHECK_TICK = 60000;
    private static final String TAG = "TAG";
    /**
     * A self-reference set in onCreate. checkNotify reaches notify() through it, so it must be
     * assigned before the thread starts.
     */
    private WonderfulMomentCheckService m_service = null;
    private NotificationManager m_notificationMgr = null;
    private NotifyThread m_notifyThread = null;
    private SharePreferenceUtil share;

    @Override
    public void onCreate() {
        super.onCreate();
        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");
        m_service = this;
        // notify() posts nothing while this manager is null.
        m_notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (m_notificationMgr == null) {
        }
        // The thread is started only after share and m_service are set, because its first pass
        // uses both immediately.
        m_notifyThread = new NotifyThread();
        m_notifyThread.start();
    }

    /**
     * Builds an auto-cancelling notification with the default sound and the launcher icon. Tapping
     * it opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request
     * code 0. Every call posts under notification id 0, so a new notice replaces the previous one
     * instead of stacking.
     */
    public void notify(int iTotal, String strTitle, String strMsg) {
        if (m_notificationMgr != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Intent intent = new Intent(this, MainActivity.class);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setTicker("");
            builder.setContentText(strMsg);
            builder.setContentTitle(strTitle);
            PendingIntent intentPend = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(intentPend);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            manager.notify(0, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning(Context context) {
        ActivityManager activityMgr = (ActivityManager) context.
                getSystemService(ACTIVITY_SERVICE);
        if (activityMgr != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = activityMgr.getRunningServices(50);
            if (!serviceList.isEmpty()) {
                int n = serviceList.size();
                for (int i = 0; i < n; i++) {
                }
            }
        }
        return false;
    }

    /**
     * The message text is fixed. Only the count varies between calls.
     */
    public void checkNotify(int iCount) {
        String strMsg = "您有新的精彩瞬间";
        m_service.notify(iCount, "BelberixBaby", strMsg);
    }

    /**
     * Notify thread work
     */
    private class NotifyThread extends Thread {
        // run-stop flag
        private boolean m_bStop = false;

        /**
         * Setting the flag stops the loop at its next top-of-loop check, which can be up to one
         * full CHECK_TICK sleep later.
         */
        public synchronized void stopThread() {
            m_bStop = true;
        }

        @Override
        public void run() {
            while (true) {
                if (m_bStop) break;
                try {
                    String url = Interface.QUERY_CAPTURE_RECORDS_URL;

                    OkHttpClient okHttpClient = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject bodyObject = new JSONObject();


                    Date date = new Date();
                    // Only the date part is formatted. The day bounds are appended below, so the
                    // query always covers the whole current calendar day.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    String now = sdf2.format(date);
                    bodyObject.put("telephone", share.getString("phone_num", "13000000000"));
                    bodyObject.put("beginTime", now + " 00:00:00");
                    bodyObject.put("endTime", now + " 23:59:59");
                    RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                    Request request = new Request.Builder()
                            .addHeader("cookie", SysConfiguration.COOKIE)
                            .url(url)
                            .post(body)
                            .build();
                    // The call blocks this worker thread, not the main thread, so a slow server
                    // only delays the next pass.
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        JSONObject myJsonObject = new JSONObject(response.body().string());
                        // get() returns the raw JSON value. Only a string "0000" matches here; a
                        // numeric code would not be equal.
                        if (myJsonObject.get("code").equals("0000")) {
                            Gson g = new Gson();
                            JSONArray jsonArray = myJsonObject.getJSONArray("info");
                            int length = jsonArray.length();
                            int newCount = 0;

                            for (int i = 0; i < length; i++) {
                                JSONObject oj = jsonArray.getJSONObject(i);
                                WonderfulMomentEntity wme = g.fromJson(oj.toString(), WonderfulMomentEntity.class);
                                // Only status "0" counts as new. For example, three records with
                                // statuses "0", "1", "0" give newCount = 2.
                                if (wme.getStatus().equals("0")) {
                                    newCount++;
                                }
                            }
                            if (newCount > 0) {
                                // The new count is added to the stored running total. A stored "5"
                                // plus newCount 2 gives 7, which is shown in the notification and
                                // then saved as "7". With no stored value, the total starts from
                                // 0.
                                int totalMsgCount = Integer.parseInt(share.getString("msgCount", "0")) + newCount;
                                checkNotify(totalMsgCount);
                                share.putString("msgCount", String.valueOf(totalMsgCount));
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
                // The sleep sits in its own try block, so an interrupt is reported and the loop
                // simply starts its next pass right away.
                try {
                    // Every pass, failed or not, ends with the pause.
                    sleep(CHECK_TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }
        }
    }
}
