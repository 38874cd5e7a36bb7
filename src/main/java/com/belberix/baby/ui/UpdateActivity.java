/*
 * Shows the installed and newest app versions, then downloads and installs an update. On creation
 * it either reattaches to a download still running in the static task or fetches the update info
 * map in the background, and showVersionInfo renders the result. When the offered version code is
 * higher, the download row becomes clickable and carries the map as its tag. Tapping that row
 * starts AsyncDownloadTask, which streams the package to the download folder and mirrors progress
 * in a notification. It then checks that the package is signed like the installed app and hands it
 * to the installer. Progress reaches the screen through a listener that uses negative values for
 * failure and cancellation.
 */
package com.belberix.baby.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.R;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the download row, the refresh area and the cancel icon; the back icon
 * is bound through ButterKnife instead.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Update_log";
    private TextView tvCurVersion;
    private TextView tvNewVersion;
    private TextView tvTime;
    private TextView tvFileSize;
    private TextView tvMark;
    private LinearLayout llUpdate;
    private TextView textView;
    private ProgressBar progressBar;
    private ProgressBar pbDownload;
    private LinearLayout linearLayout;
    private LinearLayout llDownLoad;
    private LinearLayout llProgress;
    private ImageView ivCancel;
    private LinearLayout llNewVersion;
    private TextView tvProcess;
    /**
     * Static so a download outlives the activity being recreated, such as on rotation. onCreate
     * reattaches the new instance's listener to it. It is null when no download has started or
     * after one was cancelled.
     */
    private static AsyncDownloadTask asyncDownloadTask;

    /**
     * Set only as a side effect of getCurrentVersion, so that call must come before the name is
     * shown.
     */
    private String curVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);

        linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(this);
        llUpdate = findViewById(R.id.ll_update);
        llNewVersion = findViewById(R.id.ll_new_version);
        llDownLoad = findViewById(R.id.ll_download);
        llDownLoad.setOnClickListener(this);
        llProgress = findViewById(R.id.ll_progress);
        progressBar = findViewById(R.id.progressBar);
        pbDownload = findViewById(R.id.pbDownload);
        tvProcess = findViewById(R.id.tvProcess);
        textView = findViewById(R.id.textView);
        tvCurVersion = findViewById(R.id.tv_cur_version);
        tvNewVersion = findViewById(R.id.tv_new_version);
        tvTime = findViewById(R.id.tv_time);
        tvFileSize = findViewById(R.id.tv_file_size);
        tvMark = findViewById(R.id.tv_mark);
        ivCancel = findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(this);

        // A task still running means an earlier instance started a download, so show its info and
        // progress instead of checking the server again.
        if (asyncDownloadTask != null && !asyncDownloadTask.isCancelled()
                && asyncDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            showVersionInfo(asyncDownloadTask.getInfo());
            llDownLoad.setVisibility(View.GONE);
            llProgress.setVisibility(View.VISIBLE);
            // Replaces the listener so progress now goes to this instance's views rather than the
            // destroyed one's.
            asyncDownloadTask.setOnProgressUpdateListener(onProgressUpdateListener);
        } else {
            new AsyncGetVersionInfoTask().execute((Void) null);
        }
    }


    /**
     * A null map means the update info could not be fetched. The loading area then stays visible
     * with a retry message and becomes clickable, so a tap fetches again. Otherwise the loading
     * area is swapped for the version panel.
     */
    private void showVersionInfo(Map<String, String> info) {
        if (info == null) {
            // Called only for its side effect of setting curVersionName; the returned code is not
            // needed on this path.
            getCurrentVersion();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());

            progressBar.setVisibility(View.GONE);
            tvCurVersion.setText(curVersionName);
            tvFileSize.setText("31.1M");
            tvTime.setText(sdf.format(curDate));
            tvMark.setText("优化app,修复bug.");
            textView.setText("获取新版本信息失败，点击屏幕刷新...");
            linearLayout.setClickable(true);
        } else {
            linearLayout.setVisibility(View.GONE);
            llUpdate.setVisibility(View.VISIBLE);

            // The installed version code as text, so both sides reach compareVersionCode as
            // strings.
            String curVersion = String.valueOf(getCurrentVersion());
            String newVersion = info.get("versioncode");
            String newVersionName = info.get("versionname");
            tvCurVersion.setText(curVersionName);

            // Only a strictly higher code offers the download. An equal or lower code shows the
            // up-to-date message, and the download row keeps its layout state.
            if (compareVersionCode(newVersion, curVersion) > 0) {
                tvNewVersion.setText(newVersionName);
                llNewVersion.setVisibility(View.VISIBLE);
                // The whole map rides on the view tag so onClick can read the url from it later.
                llDownLoad.setTag(info);
                llDownLoad.setVisibility(View.VISIBLE);
                tvMark.setText(info.get("remark"));
            } else {
                tvMark.setText("当前已是最新版本，无需更新！");
            }

            tvFileSize.setText(info.get("filesize"));
            tvTime.setText(info.get("publishtime"));

        }
    }

    // Numeric comparison when both codes are integers, text comparison otherwise
    private static int compareVersionCode(String newVersion, String curVersion) {
        try {
            int newCode = Integer.parseInt(newVersion);
            int curCode = Integer.parseInt(curVersion);
            // Example: new "12" and current "9" give 1 here, while a plain text comparison would
            // rank "12" below "9".
            return newCode > curCode ? 1 : (newCode < curCode ? -1 : 0);
        } catch (NumberFormatException e) {
            // A code that is not a plain integer, such as "1.2a", falls back to ordering by
            // characters, ignoring case.
            return newVersion.compareToIgnoreCase(curVersion);
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws, in which case
     * curVersionName keeps whatever value it had before.
     */
    private int getCurrentVersion() {
        int version = 0;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            Log.e(TAG, "当前版本名和版本号" + packageInfo.versionName + "--" + packageInfo.versionCode);
            curVersionName = packageInfo.versionName;
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Sends the exception to the analytics agent as well as the log, so the failure is
            // visible outside the device.
            MobclickAgent.reportError(getApplicationContext(), e);
            Log.e(TAG, "获取当前版本号出错");
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        if (v == llDownLoad) {
            llDownLoad.setVisibility(View.GONE);
            llProgress.setVisibility(View.VISIBLE);

            // The tag holds the map set by showVersionInfo; the row only becomes visible after
            // that call has set it.
            Map<String, String> info = (Map<String, String>) v.getTag();
            String url = info.get("url");
            // Keeps the last slash, so ".../files/app.apk" yields "/app.apk", which is appended
            // directly to the download directory path.
            String fileName = url.substring(url.lastIndexOf('/'));
            // Stored in the static field so a recreated activity can find the download and resume
            // showing it.
            asyncDownloadTask = new AsyncDownloadTask(this, info, getString(R.string.app_name) + "下载安装",
                    SysConfiguration.getAppDownloadPath() + fileName, getPackageManager(), getPackageName());
            asyncDownloadTask.setOnProgressUpdateListener(onProgressUpdateListener);
            asyncDownloadTask.execute((Void) null);
        } else if (v == linearLayout) {
            new AsyncGetVersionInfoTask().execute((Void) null);
        } else if (v == ivCancel) {
            if (asyncDownloadTask != null) {
                // An interrupting cancel; the task's onCancelled then removes the notification and
                // reports -2 to the listener.
                asyncDownloadTask.cancel(true);
                asyncDownloadTask = null;
            }
            llDownLoad.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the download and clears the static field, so a later instance
        // starts with a fresh version check. A rotation keeps it for the new instance to resume.
        if (asyncDownloadTask != null && !isChangingConfigurations()) {
            asyncDownloadTask.cancel(true);
            asyncDownloadTask = null;
        }
        llDownLoad.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    /**
     * Receives the percentage from the download task, or a negative code once it ends without
     * success: -1 after a failed or rejected download, -2 after cancellation. Either negative code
     * brings the download row back so the user can retry.
     */
    private AsyncDownloadTask.OnProgressUpdateListener onProgressUpdateListener = new AsyncDownloadTask.OnProgressUpdateListener() {
        @Override
        public void onProgressUpdate(Integer... values) {
            // Values from 0 to 100 update the text and bar, including the 100 sent directly after
            // a successful download.
            if (values[0] >= 0) {
                tvProcess.setText("已下载" + values[0] + "%");
                pbDownload.setProgress(values[0]);
            } else {
                llDownLoad.setVisibility(View.VISIBLE);
                llProgress.setVisibility(View.GONE);
                if (values[0] == -1) {
                    Toast.makeText(UpdateActivity.this, "下载失败，请重试!", Toast.LENGTH_LONG).show();
                } else if (values[0] == -2) {
                    Toast.makeText(UpdateActivity.this, "已取消下载!", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Fetches the update info off the main thread and passes the map, or null, to showVersionInfo.
     */
    class AsyncGetVersionInfoTask extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在获取新版本信息...");
            // Blocks repeated taps on the refresh area while a fetch is in flight; showVersionInfo
            // makes it clickable again only on failure.
            linearLayout.setClickable(false);
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return AppUtils.getUpdateInfo(SysConfiguration.getUpdateUrl());
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            showVersionInfo(result);
        }
    }


    /**
     * Static, so it holds only what the constructor and setter hand it. This lets the listener be
     * swapped when the activity is recreated.
     */
    public static class AsyncDownloadTask extends AsyncTask<Void, Integer, Boolean> {

        private static final int NOTIFICATION_ID = 1;
        private int progress = 0;
        private Context context;
        private String tickerText;
        private String file;

        Notification.Builder builder;
        private NotificationManager nm;
        private PackageManager pm;
        private RemoteViews views;
        private OnProgressUpdateListener onProgressUpdateListener;
        private Map<String, String> info;
        /**
         * Time of the last forwarded progress update, used to throttle updates to one per second;
         * 0 means none has been sent yet.
         */
        private long lastUpdateTime;
        private ActivityManager am;
        private String packageName;

        public AsyncDownloadTask(Context context, Map<String, String> info, String tickerText, String file, PackageManager pm, String packageName) {
            super();
            this.context = context;
            this.info = info;
            this.tickerText = tickerText;
            this.file = file;
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            this.pm = pm;
            this.packageName = packageName;
        }

        @Override
        protected void onPreExecute() {
            Intent intent = null;
            // Reuse the app's existing task as the notification target when there is one
            List<android.app.ActivityManager.RecentTaskInfo> list = am.getRecentTasks(10, 0);
            // Each candidate base intent gains NEW_TASK, which starting an activity from a
            // notification needs. It also loses RESET_TASK_IF_NEEDED, so tapping returns to the
            // task as it is. The first intent that resolves to this package is used.
            for (android.app.ActivityManager.RecentTaskInfo rtInfo : list) {
                rtInfo.baseIntent.setFlags((rtInfo.baseIntent.getFlags()
                        & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo ri = pm.resolveActivity(rtInfo.baseIntent, 0);
                if (ri != null && ri.activityInfo.packageName.equals(packageName)) {
                    intent = rtInfo.baseIntent;
                    break;
                }
            }
            if (intent == null) {
                // Fallback when no recent task belongs to this package.
                intent = pm.getLaunchIntentForPackage(packageName);
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder = new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher3);
            builder.setContentTitle("BelberixBaby");
            builder.setContentText("下载更新包");
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            // The first notification has no progress bar; the progress configured below appears
            // from the first forwarded progress update onward.
            nm.notify(NOTIFICATION_ID, builder.build());
            builder.setProgress(100, 0, false);
            builder.setWhen(System.currentTimeMillis());
        }

        private void download() throws IOException {
            URL downloadUrl = new URL(info.get("url"));
            URLConnection con = downloadUrl.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            FileOutputStream out = null;
            try {
                // Returns -1 when the server sends no length, which turns off the percentage
                // below.
                int lengthOfFile = con.getContentLength();

                File fileOut = new File(file);
                File parentFile = fileOut.getParentFile();
                if (parentFile != null) {
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }
                if (!fileOut.exists()) {
                    fileOut.createNewFile();
                }
                out = new FileOutputStream(fileOut);

                long total = 0;
                byte bytes[] = new byte[1024];
                int c;

                // Checking isCancelled before each read lets the loop stop soon after cancel,
                // keeping only the bytes written so far.
                while (!isCancelled() && (c = in.read(bytes)) != -1) {
                    total += c;
                    // Progress is only known when the server reports a content length
                    if (lengthOfFile > 0) {
                        // Example: 512000 of 1024000 bytes gives 50. The product is computed as a
                        // long, so large files do not overflow int before the division.
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }
                    out.write(bytes, 0, c);
                }
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Forwards at most one update per second, so a fast download does not flood the
            // notification manager or the listener. Updates arriving in between are dropped, not
            // queued.
            if (!isCancelled() && (lastUpdateTime == 0 || ((System.currentTimeMillis() - lastUpdateTime) >= 1000))) {
                progress = values[0];
                builder.setProgress(100, progress, false);
                nm.notify(NOTIFICATION_ID, builder.build());
                builder.setContentText("下载" + progress + "%");
                lastUpdateTime = System.currentTimeMillis();
                if (onProgressUpdateListener != null) {
                    onProgressUpdateListener.onProgressUpdate(values);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                download();
                // Skipped after cancellation. Otherwise a package that fails the signature check
                // is deleted, and the result becomes a failure that the listener sees as -1.
                if (!isCancelled() && !isSignedLikeInstalledPackage()) {
                    new File(file).delete();
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        /**
         * True only when the file parses as a package, has this app's package name, and has a
         * signature set equal to the installed app's. Sets ignore order and duplicates, so [A, B]
         * matches [B, A], but [A] does not match [A, B].
         */
        private boolean isSignedLikeInstalledPackage() {
            PackageInfo archive = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
            if (archive == null || !packageName.equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (installed.signatures == null || installed.signatures.length == 0) {
                    return false;
                }
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The install is handed off first, then 100 goes straight to the listener,
                // bypassing the once-per-second throttle so the screen shows completion.
                AppUtils.installPackage(context, file);
                if (onProgressUpdateListener != null) {
                    onProgressUpdateListener.onProgressUpdate(100);
                }
            } else {
                if (onProgressUpdateListener != null) {
                    if (isCancelled()) {
                        onProgressUpdateListener.onProgressUpdate(-2);
                    } else {
                        onProgressUpdateListener.onProgressUpdate(-1);
                    }
                }
            }
            // Removes the notification whether the download succeeded or failed.
            nm.cancel(NOTIFICATION_ID);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            nm.cancel(NOTIFICATION_ID);
            if (onProgressUpdateListener != null) {
                onProgressUpdateListener.onProgressUpdate(-2);
            }
        }

        public Map<String, String> getInfo() {
            return info;
        }

        public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
            this.onProgressUpdateListener = onProgressUpdateListener;
        }

        /**
         * Receives percentages from 0 to 100 or the negative end codes; implementations read only
         * values[0].
         */
        public interface OnProgressUpdateListener {
            void onProgressUpdate(Integer... values);
        }
    }

}
