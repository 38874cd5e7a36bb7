/*
 * Runs the splash screen, then decides where the app goes next. After a delay it fetches update
 * info on a worker thread. If the remote versioncode is above the installed versionCode it opens
 * UpdateActivity. Otherwise it logs in again with the stored phone and password, or opens
 * LoginActivity when no login is saved. All persisted state goes through the "settings"
 * preferences held in share, which onCreate must load before either task runs. LoginTask fills the
 * three user fields on its worker thread and writes them to preferences only after a successful
 * login.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.AppUtils;
import com.belberix.baby.util.SharePreferenceUtil;
import com.belberix.baby.util.UpdateAppManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private SharePreferenceUtil share;
    private static final String  TAG="Update_log";
    private UpdateAppManager manager;
    /**
     * These three fields are written by LoginTask.doInBackground and read in its onPostExecute;
     * they hold the values of the last element of the server's info array, or stay null if that
     * array is empty.
     */
    private String userType;
    private String viewMonitor;
    private String viewPlatform;

    /**
     * 用来进行应用密码加密用
     */
    public static final String APPL_LOGIN_KEY_SECRET = LoginActivity.APPL_LOGIN_KEY_SECRET;
    /**
     * Delay in milliseconds before the version check starts; onCreate always overwrites it.
     */
    private int time = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A launch that carries FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought
        // forward, so the splash closes without repeating the version check or login.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        share = SharePreferenceUtil.getInstance();
        // The preferences must be loaded here, before any getString call; the delay choice below
        // and LoginTask's field initializers both read from them.
        share.getSpf(this,"settings");
        // The login flag is stored as a string, and a missing key defaults to "false", giving the
        // 3000 ms delay.
        if("true".equals(share.getString("isLogin", "false"))){
            time = 500;
        }else{
            time = 3000;
        }

        // The Handler is created on the main thread, so run() executes there, which is where
        // AsyncTask.execute has to be called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //版本判断更新
                new AsyncGetVersionInfoTask().execute();
            }
        }, time);


    }


    /**
     * 打开登录界面，已登录时自动登录
     */
    private void startLoginAcivity() {
        if("true".equals(share.getString("isLogin", "false"))){
            // The splash is not finished here, because LoginTask.onPostExecute picks the next
            // screen and finishes the activity itself.
            new LoginTask().execute();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * 打开更新界面
     */
    private void startSysUpdateAcivity() {
        Intent intent = new Intent(this, UpdateActivity.class);
        startActivity(intent);

        // Finishing keeps the back button on UpdateActivity from returning to the splash.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallowing BACK keeps the splash open while the delay or a task is still pending.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 获得当前版本号
     */
    private int getCurrentVersion()
    {
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            Log.e(TAG, "当前版本名和版本号" + info.versionName + "--" + info.versionCode);
            // On any failure this returns 0, so any positive remote versioncode counts as newer
            // and sends the user to the update screen.
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(),e);
            Log.e(TAG, "获取当前版本号出错");
            return 0;
        }
    }

    /**
     * 获得版本信息异步任务
     *
     */
    class AsyncGetVersionInfoTask extends AsyncTask< Void, Void, Map<String, String> > {
        @Override
        protected void onPreExecute() {
        }

        /**
         * 获取更新信息
         * @param
         */
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // A null map, or one without "versioncode", sends onPostExecute to the login path.
            return AppUtils.getUpdateInfo(SysConfiguration.getUpdateUrl());
        }
        /**
         * 根据更新信息决定打开更新界面还是登录
         * @param result
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {
            if(result != null && result.get("versioncode") != null )
            {
                String remoteVersion = result.get("versioncode");
                boolean newer;
                try {
                    // Example: installed 5 and remote " 6 " trims to 6, and 5 < 6 opens the update
                    // screen. A remote value that is not an integer instead compares the text
                    // forms, ignoring case, so "5" against "6a" is negative and also counts as
                    // newer.
                    newer = getCurrentVersion() < Integer.parseInt(remoteVersion.trim());
                } catch (NumberFormatException e) {
                    newer = String.valueOf(getCurrentVersion()).compareToIgnoreCase(remoteVersion) < 0;
                }
                if(newer) {
                    startSysUpdateAcivity();
                }
                else {
                    startLoginAcivity();
                }
            }
            else {
                startLoginAcivity();
            }
        }
    }
    /*
    自动登录的异步任务
     */
    public class LoginTask extends AsyncTask<String, String, String> {

        /**
         * code stays empty unless a successful response's JSON has been read up to the "code"
         * field, and onPostExecute uses that to tell a network failure from a rejected login.
         */
        String code="";
        String message="";
        /**
         * These initializers run when the task is constructed on the main thread, after onCreate
         * has loaded share.
         */
        String phoneNumber = share.getString("phone_num","");
        String password = share.getString("phone_psw","");
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();

            JSONObject data = new JSONObject();

            //保存的密码已是加密后的形式。
            try {
                data.put("telephone",phoneNumber)
                        .put("userPassword",password);

                RequestBody body = RequestBody.create(SysConfiguration.JSON,data.toString());
                Request request = new Request.Builder()
                        .url(Interface.USERLOGIN_URL)
                        .post(body)
                        .build();
                Log.d("登录地址",Interface.USERLOGIN_URL);
                // The blocking execute is allowed because doInBackground runs on a worker thread.
                Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                // For a non-2xx status nothing is parsed, so code stays empty and the
                // network-failure branch runs.
                if (response.isSuccessful()){
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    // Each element overwrites the same three fields, so with two entries the
                    // second one's values are kept.
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        userType = oj.getString("userType");
                        viewMonitor = oj.getString("viewMonitor");
                        viewPlatform = oj.getString("viewPlatform");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),e);
            }
            // The outcome is passed through the fields code, message and the user fields, not
            // through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //登录成功跳转到主页面
            if ("0000".equals(code)){
                share.putString("userType",userType);
                share.putString("viewMonitor",viewMonitor);
                share.putString("viewPlatform",viewPlatform);
                share.putString("isLogin","true");
                share.putString("istishi","true");
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                startActivity(intent);
                MobclickAgent.onProfileSignIn(phoneNumber);
                finish();
                //账号密码错误
            } else if(!code.equals("")) {
                Toast.makeText(SplashActivity.this,"账号或密码错误!",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // An empty code means the request threw, returned a non-success status, or failed
                // before the code was read.
                Toast.makeText(SplashActivity.this,"连接服务失败!请检查网络。",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
            super.onPostExecute(s);
        }
    }


}
