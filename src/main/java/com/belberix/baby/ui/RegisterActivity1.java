/*
 * First registration screen: it checks an 11-digit mobile number, requests an SMS verification
 * code over HTTP in a background task, and forwards the phone, password and code to
 * RegisterActivity2. ButterKnife fills the view fields and routes clicks to register, verification
 * and back once onCreate binds them. A confirmed code request starts the shared TimeCount, which
 * locks the verification label for 60 seconds and shows the seconds left. onDestroy cancels that
 * timer.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity1 extends AppCompatActivity {
    @BindView(R.id.phoneNumberET)
    EditText phoneNumberET;
    @BindView(R.id.verificate_edit)
    EditText verificateEt;

    @BindView(R.id.psw_edit)
    EditText psw_edit;
    @BindView(R.id.next_step)
    Button next_step;
    @BindView(R.id.tv_verification)
    TextView tv_verification;
    /**
     * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more; "13900000000" matches,
     * while "12900000000" or any 10-digit string does not.
     */
    public static final String REGEX_MOBILE = "^[1][3-9][0-9]{9}$";
    private TimeCount time;

    private SharePreferenceUtil share;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_one);
        // 60 000 ms in total with a 1 000 ms tick, so the label counts down from about 59s.
        time = new TimeCount(60000, 1000);
        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so onTick and onFinish no longer touch the label after the activity
        // is destroyed.
        time.cancel();
        super.onDestroy();
    }

    // 注册
    @OnClick(R.id.next_step)
    void register() {

        // Checks run in this order and stop at the first failure, so a password of "12345" passes
        // the empty check and is then rejected by the length check below.
        if (TextUtils.isEmpty(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
            return;
        } else if (!isMobile(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(psw_edit.getText().toString())) {
            Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }else if (TextUtils.isEmpty(verificateEt.getText().toString())) {
            Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }else if (psw_edit.getText().toString().length() < 6) {
            Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // This activity is not finished, so it stays on the back stack under the next screen.
            Intent intent = new Intent(this, RegisterActivity2.class);

            intent.putExtra("phoneNumber", phoneNumberET.getText().toString());
            intent.putExtra("passward", psw_edit.getText().toString());
            intent.putExtra("verificateNum", verificateEt.getText().toString());
            startActivity(intent);
        }

    }

    @OnClick(R.id.ll_back_left)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_verification)
    void verification() {
        if (TextUtils.isEmpty(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
            return;
        } else if (!isMobile(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Moves focus to the code field so the code can be typed while the request runs.
        verificateEt.setFocusable(true);
        verificateEt.setFocusableInTouchMode(true);
        verificateEt.requestFocus();
        // A new task is created per tap because an AsyncTask instance can be executed only once.
        GetVerificateTask getVerificateTask = new GetVerificateTask();
        getVerificateTask.execute(new String[]{phoneNumberET.getText().toString()});
    }

    /***
     * 手机号验证
     *
     * @param str
     * @return 验证通过返回true
     */
    public static boolean isMobile(String str) {
        // The pattern is compiled on every call, and matches() requires the whole string to match
        // rather than a substring.
        return Pattern.compile(REGEX_MOBILE).matcher(str).matches(); // 验证手机号
    }

    /**
     * 获取验证码接口
     */
    public class GetVerificateTask extends AsyncTask<String, String, String> {
        /**
         * Results are kept in these fields rather than returned, and they stay empty if the
         * request fails or the body is not parsed.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // The phone number is appended without encoding as the telephone query parameter of a
            // GET request.
            String url = Interface.USER_VERIFICATE
                    + "?telephone=" + params[0];

            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                // The body is read before the status check, and a non-2xx response leaves code
                // empty, which onPostExecute treats as failure.
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any network or JSON error is logged and reported to analytics; code stays empty,
                // so the failure toast is shown.
                MobclickAgent.reportError(RegisterActivity1.this.getApplicationContext(), e);
                return null;

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread; only a code of "0000" counts as sent and starts the
            // countdown, while any other value, including empty, shows the retry message.
            if ("0000".equals(code)) {
                Toast.makeText(RegisterActivity1.this, "验证码发送成功,请注意查收！", Toast.LENGTH_LONG).show();
                time.start();
            } else {
                Toast.makeText(RegisterActivity1.this, "验证码发送失败，请重试！", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Countdown that locks the verification label between code requests.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the label reads "get again" and accepts clicks again.
            tv_verification.setText("重新获取");
            tv_verification.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_verification.setClickable(false);
            // Integer division truncates, so 59 500 ms left shows "59s".
            tv_verification.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
