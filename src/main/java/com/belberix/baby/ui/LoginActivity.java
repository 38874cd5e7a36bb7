/*
 * Checks a phone number and password, saves them to the "settings" preferences, and logs in with a
 * background request, opening the main screen on success. login validates the fields, saves the
 * number and an AES-encrypted password, and then starts LoginTask, which reads the saved password
 * back and posts it with the number. The task writes the response code, message, user type and
 * view flags in doInBackground, and onPostExecute reads them. On success it saves the flags and
 * login markers and finishes. onCreate and onResume both refill the fields from preferences, so
 * the password box holds the stored encrypted value.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.AESUtil;
import com.belberix.baby.util.SharePreferenceUtil;
import com.belberix.baby.util.UpdateAppManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Matches exactly eleven digits whose first is 1 and whose second is 3 to 9. For example, a
     * number starting 12 fails on the second digit, and a ten-digit number fails on length.
     */
    public final static String REGEX_MOBILE = "^[1][3-9][0-9]{9}$";
    /**
     * Key passed to AESUtil.encryptHex when the password is saved.
     */
    public static final String APPL_LOGIN_KEY_SECRET = "REPLACE_ME_16CHR";
    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.phoneNumberET)
    EditText phoneNumberET;
    @BindView(R.id.psw_edit)
    EditText passwordET;
    @BindView(R.id.tv_register)
    TextView tv_register;
    @BindView(R.id.tv_forget_psw)
    TextView tv_forget_psw;

    @OnClick(R.id.settings)
    void setting() {
        Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.tv_register, R.id.tv_forget_psw})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity1.class);
                startActivity(intent);
                break;
            case R.id.tv_forget_psw:
                Intent i = new Intent(LoginActivity.this, ChangePassWordActivity.class);
                // The type is passed as the string "0" in the intent extras.
                i.putExtra("type", "0");
                startActivity(i);
                break;
        }
    }

    @OnClick(R.id.loginButton)
    void login() {
        // The checks run in order: both fields non-empty, then the number format, then a password
        // of at least six characters. Each failure shows its own toast, and no request is sent.
        if (!TextUtils.isEmpty(phoneNumberET.getText().toString()) && !TextUtils.isEmpty(passwordET.getText().toString())) {
            if (isMobile(phoneNumberET.getText().toString())) {
                // Length is measured before trimming, so spaces count toward the six characters,
                // while the saved value is trimmed.
                if (!(passwordET.getText().toString()).equals("") && (passwordET.getText().toString()).length() >= 6) {
                    share.putString("phone_num", phoneNumberET.getText().toString().trim());
                    // 只保存加密后的密码；未改动的预填密码已是加密形式
                    String psw = passwordET.getText().toString().trim();
                    // The stored value is read inside the argument, before putString overwrites
                    // it, so the comparison sees the value the field was prefilled with.
                    share.putString("phone_psw", psw.equals(share.getString("phone_psw", "")) ? psw : AESUtil.encryptHex(psw, APPL_LOGIN_KEY_SECRET));
                    // A new task is created on each press because an AsyncTask instance can
                    // execute only once.
                    loginTask = new LoginTask();
                    loginTask.execute();
                } else {
                    Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "手机号或密码不能为空!", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * 验证手机格式
     */
    public static boolean isMobile(String mobile) {
        // Pattern.matches succeeds only if the whole string matches, so extra leading or trailing
        // characters fail.
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);

        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");
        String phoneNumber = share.getString("phone_num", "");
        String password = share.getString("phone_psw", "");
        phoneNumberET.setText(phoneNumber);
        passwordET.setText(password);
        // The update check starts every time this screen is created.
        manager = new UpdateAppManager(this);
        manager.getUpdateMsg();
    }


    @Override
    protected void onDestroy() {
        loginTask = null;
        super.onDestroy();
    }

    //捕获back 事件，结束进程
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        // Reloads both fields from preferences on every resume, so the encrypted password that
        // login just stored replaces whatever is in the box.
        String phoneNumber = share.getString("phone_num", "");
        String password = share.getString("phone_psw", "");
        phoneNumberET.setText(phoneNumber);
        passwordET.setText(password);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Posts the number and stored password off the main thread. The outcome travels through code,
     * message and the activity's user fields, not through the return value.
     */
    public class LoginTask extends AsyncTask<String, String, String> {

        /**
         * code stays empty when the request throws before reading it or the status is
         * unsuccessful, which onPostExecute treats as a connection failure. Any other non-"0000"
         * code is treated as wrong credentials.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();
            JSONObject jsonObject = new JSONObject();
            try {
                // Sends the stored encrypted hex rather than the raw text in the field, so the
                // server receives the value login just saved.
                String psw = share.getString("phone_psw", "");
                jsonObject.put("telephone", phoneNumberET.getText().toString().trim())
                        .put("userPassword", psw);
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(Interface.USERLOGIN_URL)
                        .post(requestBody)
                        .build();
                Log.d("登录地址", Interface.USERLOGIN_URL);
                Response response = okHttpClient.newCall(request).execute();
                // The body is read whatever the status, but it is parsed only when the response is
                // successful.
                String str = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(str);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int size = jsonArray.length();
                    // If info has several entries, the last entry's values win. With an empty
                    // array the three fields keep their earlier values, which are null on a first
                    // attempt.
                    for (int i = 0; i < size; i++) {
                        JSONObject myJsonArray = jsonArray.getJSONObject(i);
                        userType = myJsonArray.getString("userType");
                        viewMonitor = myJsonArray.getString("viewMonitor");
                        viewPlatform = myJsonArray.getString("viewPlatform");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the main screen is started, the user flags and the "true" markers for
            // isLogin and firstLogin are saved, and this screen closes.
            if ("0000".equals(code)) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                share.putString("userType", userType);
                share.putString("viewMonitor", viewMonitor);
                share.putString("viewPlatform", viewPlatform);
                share.putString("isLogin", "true");
                share.putString("firstLogin","true");
                MobclickAgent.onProfileSignIn(phoneNumberET.getText().toString().trim());
                finish();
            } else if (!code.equals("")) {
                Toast.makeText(LoginActivity.this, "账号或密码错误!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, "连接服务失败!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Encodes the UTF-8 bytes of str as Base64 without line breaks; for example, "abc" becomes
     * "YWJj". It returns null only when getBytes throws.
     */
    public String getBase64(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

        if (bytes != null) {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            return null;
        }
    }

    private LoginTask loginTask;
    private SharePreferenceUtil share;

    private UpdateAppManager manager;

    /**
     * Written by LoginTask on its background thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground has finished.
     */
    private String userType;
    private String viewMonitor;
    private String viewPlatform;

}
