/*
 * Builds and posts a notification when the alarm broadcast arrives. The title is the app name, the
 * text comes from the intent, and a tap opens the main screen and then dismisses the notification.
 */
package com.belberix.baby.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belberix.baby.R;
import com.belberix.baby.ui.MainActivity;

/**
 * 定时推送：闹钟到时把 noticeStr 以 noticeId 为编号发成通知，点击打开主界面
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing noticeId falls back to 0, and a missing noticeStr leaves the notification text
        // null.
        int noticeId = intent.getIntExtra("noticeId", 0);
        String noticeStr = intent.getStringExtra("noticeStr");
        Intent mainIntent = new Intent(context, MainActivity.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(noticeStr);
        // noticeId serves as both the PendingIntent request code and the notification id. Alarms
        // with different ids therefore produce separate notifications, while a repeated id
        // replaces the earlier one.
        PendingIntent intentPend = PendingIntent.getActivity(context, noticeId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intentPend);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(noticeId, builder.build());
    }
}
