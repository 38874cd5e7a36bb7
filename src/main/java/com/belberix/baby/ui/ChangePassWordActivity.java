/*
 * Handles a password change or reset: the user enters a phone number, asks for a verification
 * code, and submits a new password twice along with the code. The two click handlers check the
 * input on the UI thread and then start background tasks that call the server. Each task stores
 * the server's code in its own field, and onPostExecute acts on that field. A successful code
 * request starts a 60-second countdown that locks the code button. A successful change saves the
 * phone number and the encrypted password to preferences, then moves on to login.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.AESUtil;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangePassWordActivity extends AppCompatActivity {

    //手机号输入框
    @BindView(R.id.phoneNumberET)
    EditText phoneNumberET;
    @BindView(R.id.passwordET)
    EditText passwordET;
    @BindView(R.id.passwordETagain)
    EditText passwordETagain;
    @BindView(R.id.verificate_edit)
    EditText verificateEt;
    @BindView(R.id.tv_verification)
    TextView tv_verification;
    @BindView(R.id.change_btn)
    Button changeBtn;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * 手机号验证
     */
    public static final String REGEX_MOBILE = "^[1][3-9][0-9]{9}$";
    /**
     * Shared preferences helper. It is set up with the name settings in onCreate, read there to
     * fill in the phone field, and written through the same instance after a successful change.
     */
    private SharePreferenceUtil share;

    /**
     * Countdown that locks the code button. It is created in onCreate, started only after a code
     * request succeeds, and cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_changepassword);
        time = new TimeCount(60000, 1000);

        // Binding must come after setContentView and before any bound view is used, such as
        // tv_title just below.
        ButterKnife.bind(this);


        // Only the value "0" changes the title. Any other value, or no extra at all, keeps the
        // title from the layout.
        final String type = getIntent().getStringExtra("type");
        if("0".equals(type)){
            tv_title.setText("忘记密码");
        }

        // 获取存储的手机号并填入输入框
        share = SharePreferenceUtil.getInstance();
        // Called with the name settings before the first getString, so the phone number is read
        // from that store.
        share.getSpf(this, "settings");
        phoneNumberET.setText(share.getString("phone_num", ""));


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further onTick or onFinish calls from touching tv_verification
        // after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 提交修改
     */
    @OnClick(R.id.change_btn)
    void changePassword() {
        String phonenum = phoneNumberET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        String repassword = passwordETagain.getText().toString().trim();
        String verifyStr = verificateEt.getText().toString().trim();
        // Checks run in a fixed order and only the first failure is shown: empty phone, phone
        // format, empty password, empty repeat, empty code, then mismatch. The request is sent
        // only if every check passes.
        if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(ChangePassWordActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            // The format check uses the untrimmed text. A number with a leading space passes the
            // empty check above but fails here.
            if (!isMobile(phoneNumberET.getText().toString())) {
                Toast.makeText(ChangePassWordActivity.this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(ChangePassWordActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(repassword)) {
                        Toast.makeText(ChangePassWordActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(verifyStr)) {
                            Toast.makeText(ChangePassWordActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Both values are trimmed, so "abc " and "abc" count as a match.
                            if (!password.equals(repassword)) {
                                Toast.makeText(ChangePassWordActivity.this, "两次密码不一致!", Toast.LENGTH_SHORT).show();
                            } else {
                                // A fresh task is created for each click because an AsyncTask
                                // instance can be executed only once.
                                ChangePassWordTask changePassWordTask = new ChangePassWordTask();
                                changePassWordTask.execute();
                            }
                        }
                    }
                }
            }


        }


    }

    /**
     * 提交修改的异步线程
     */
    public class ChangePassWordTask extends AsyncTask<String, String, String> {

        /*
         * 返回的错误码和错误信息
         */
        String code = "";
        /**
         * Both fields stay empty when the request throws or the HTTP status is not successful, and
         * onPostExecute then treats the result as a failure.
         */
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.CHANGE_PASSWORD_URL;
            JSONObject data = new JSONObject();

            String psw = AESUtil.encryptHex(passwordET.getText().toString().trim(), LoginActivity.APPL_LOGIN_KEY_SECRET);
            Log.d("修改密码地址",Interface.CHANGE_PASSWORD_URL);
            try {
                data.put("telephone", phoneNumberET.getText().toString())
                        .put("userPassword", psw)
                        .put("verification", verificateEt.getText().toString());

                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();

                // The body is parsed only on a 2xx status. A missing code or message key throws
                // inside the try, so code can stay empty.
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // All failures end here and the method returns null. The result is passed only
                // through the code field, never through the return value.
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only the exact string "0000" counts as success. Any other value, including the empty
            // default, shows the failure toast.
            if ("0000".equals(code)) {
                //保存修改后的电话号码和密码
                share.putString("phone_num", phoneNumberET.getText().toString().trim());
                share.putString("phone_psw", AESUtil.encryptHex(passwordET.getText().toString().trim(), LoginActivity.APPL_LOGIN_KEY_SECRET));
                Toast.makeText(ChangePassWordActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
                // Calling finish after starting the login screen removes this screen from the back
                // stack.
                Intent intent=new Intent(ChangePassWordActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(ChangePassWordActivity.this, "修改失败!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    /**
     * 获取验证码设置验证码发送成功或者失败提示
     */
    @OnClick(R.id.tv_verification)
    void verification() {

        if (TextUtils.isEmpty(phoneNumberET.getText().toString())) {
            Toast.makeText(ChangePassWordActivity.this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            if (!isMobile(phoneNumberET.getText().toString())) {
                Toast.makeText(ChangePassWordActivity.this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            } else {
                // Focus moves to the code field so the user can type the code once it arrives.
                verificateEt.setFocusable(true);
                verificateEt.setFocusableInTouchMode(true);
                verificateEt.requestFocus();
                GetVerificateTask getVerificateTask = new GetVerificateTask();
                getVerificateTask.execute(phoneNumberET.getText().toString());
            }
        }

    }


    /**
     * The pattern accepts exactly 11 digits, where the first is 1 and the second is 3 to 9. For
     * example, "13" followed by nine digits matches, while "12" followed by nine digits, or only
     * ten digits, does not.
     */
    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    /**
     * 获取验证码异步线程
     */
    public class GetVerificateTask extends AsyncTask<String, String, String> {

        /*
         * JSON返回的错误码
         */
        String code = "";
        /*
         * 错误信息
         */
        String message = "";


        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.USER_VERIFICATE + "?" + "telephone" + "=" + strings[0];

            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();

                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if ("0000".equals(code)) {
                Toast.makeText(ChangePassWordActivity.this, "验证码发送成功，请注意查收！",
                        Toast.LENGTH_LONG).show();
                // The countdown starts only after the server succeeds. On failure the button stays
                // clickable so the user can try again at once.
                time.start();
            } else {
                Toast.makeText(ChangePassWordActivity.this, "验证码发送失败，请重试！", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }


    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is locked on each tick, not at start, so it becomes unclickable at the
            // first tick that follows time.start().
            tv_verification.setClickable(false);
            // Integer division gives whole seconds, so 59999 ms remaining shows as "59s". With the
            // 60000/1000 setup, the display counts down from about 59.
            tv_verification.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is unlocked and its label changes back so a new
            // code can be requested.
            tv_verification.setText("重新获取");
            tv_verification.setClickable(true);
        }
    }


}
