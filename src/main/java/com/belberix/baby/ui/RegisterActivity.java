/*
 * Registers a parent and child account from a single screen. On creation it loads the school list
 * into a spinner, and choosing a school fetches that school's classes. The school and class
 * listeners store the chosen ids in schoolId and classId, which register() checks before it posts
 * the form. Requesting an SMS code checks the phone number and, once the server accepts, starts a
 * 60-second countdown that locks the resend link. Network calls run in AsyncTask subclasses:
 * doInBackground fills the task's code and message fields, and onPostExecute acts on them on the
 * UI thread.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.ClassEntity;
import com.belberix.baby.bean.SchoolEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.AESUtil;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared state runs one way: the tasks fill schoolList and classList, the spinner listeners turn
 * positions into schoolId and classId, and register() reads those ids.
 */
public class RegisterActivity extends AppCompatActivity {
    @BindView(R.id.parent_name_edit) EditText parentNameEdit;
    @BindView(R.id.psw_edit) EditText psw_edit;
    @BindView(R.id.child_name_edit) EditText childNameEdit;
    @BindView(R.id.register_btn) Button registerBtn;
    @BindView(R.id.sp_class) Spinner sp_class;
    @BindView(R.id.sp_school) Spinner sp_school;
    @BindView(R.id.phoneNumberET) EditText phoneNumberET;
    @BindView(R.id.iv_class) ImageView iv_class;
    @BindView(R.id.iv_school) ImageView iv_school;
    @BindView(R.id.tv_school) TextView tv_school;
    @BindView(R.id.tv_class) TextView tv_class;
    @BindView(R.id.tv_verification) TextView tv_verification;
    @BindView(R.id.verificate_edit) EditText verificateEt;
    /**
     * Stays null until a RegisterTask finishes, because only RegisterTask.onPostExecute assigns
     * it.
     */
    private SharePreferenceUtil share;
    /**
     * Counts down for the verification link; it is built in onCreate, started by GetVerificateTask
     * and cancelled in onDestroy.
     */
    private TimeCount time;

    /**
     * 验证手机格式
     */
    public static final String REGEX_MOBILE = "^[1][3-9][0-9]{9}$";
    /**
     * Filled only by GetSchoolTask on its worker thread. Adapter position p maps to index p - 1
     * here, because position 0 is the placeholder.
     */
    private List<SchoolEntity> schoolList = new ArrayList();
    /**
     * GetClassTask replaces this list when it finishes, and a school change clears it, so it only
     * ever holds one school's classes.
     */
    private List<ClassEntity> classList = new ArrayList();

    /**
     * 密钥
     */
    public final static String APPL_LOGIN_KEY_SECRET = LoginActivity.APPL_LOGIN_KEY_SECRET;
    /**
     * Null until the school spinner reports a selection, and set to "" when the placeholder is
     * chosen; register() treats both as missing.
     */
    private String schoolId;
    /**
     * Cleared whenever the school changes, so a class id from an earlier school cannot go along
     * with a new schoolId.
     */
    private String classId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // 60000 ms total with a 1000 ms tick gives a 60-second lockout, shown as whole seconds in
        // tv_verification.
        time = new TimeCount(60000, 1000);
        ButterKnife.bind(this);
        // Starts the school fetch at once; the spinner keeps no adapter until the task finishes
        // with code "0000" and a non-empty list.
        GetSchoolTask getSchoolTask = new GetSchoolTask();
        getSchoolTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown, so onTick and onFinish cannot touch this screen's views
        // after it is destroyed.
        time.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.register_btn)
    void register() {
        // Checks run in a fixed order and only the first failure is shown. For example, a password
        // of "12345" passes the empty check but fails the length check below, and even then school
        // and class are not checked.
        if (TextUtils.isEmpty(parentNameEdit.getText().toString())) {
            Toast.makeText(this, "家长姓名不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!isMobile(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(psw_edit.getText().toString())) {
            Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(childNameEdit.getText().toString())) {
            Toast.makeText(this, "宝宝名称不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(verificateEt.getText().toString())) {
            Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (psw_edit.getText().toString().length() < 6) {
            Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(schoolId)) {
            Toast.makeText(this, "学校不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(classId)) {
            Toast.makeText(this, "班级不能为空!", Toast.LENGTH_SHORT).show();
                 } else {
            // Each tap makes a new task; nothing here blocks a second tap while a request is still
            // running.
            RegisterTask registerTask = new RegisterTask();
            registerTask.execute();
        }


    }

    @OnClick(R.id.sp_school)
    void spinnerSchool() {
        sp_school.performClick();
    }

    @OnClick(R.id.sp_class)
    void spinnerClass() {
        sp_class.performClick();
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_verification)
    void verification() {
        // Uses the same two phone checks as register(), so a code is only requested for a number
        // that matches REGEX_MOBILE.
        if (TextUtils.isEmpty(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!isMobile(phoneNumberET.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
        } else {
            // Moves focus to the code field before the request is sent, so the user can type while
            // the SMS is on its way.
            verificateEt.setFocusable(true);
            verificateEt.setFocusableInTouchMode(true);
            verificateEt.requestFocus();
            GetVerificateTask task = new GetVerificateTask();
            task.execute(phoneNumberET.getText().toString());
        }
    }

    /**
     * 正则表达式验证手机输入是否正确
     */
    public static boolean isMobile(String mobile) {
        // Matches 11 digits: a leading 1, then 3 to 9, then nine more digits. "13812345678"
        // passes, while "12812345678" fails on its second digit and "1381234567" fails on length.
        // A null argument would throw here.
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    /**
     * Builds a fresh adapter from schoolList each time. The placeholder goes first, so position 0
     * never stands for a real school.
     */
    private void setSpSchoolAdapter() {
        List<String> schoolNames = new ArrayList<>();
        schoolNames.add("宝宝所在学校");
        if (schoolList.size() > 0) {
            for (SchoolEntity school : schoolList) {
                schoolNames.add(school.getName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner_text, schoolNames);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_school.setAdapter(adapter);
    }

    /**
     * Called with an empty classList when the school changes or is cleared, so the class spinner
     * drops back to just the placeholder until GetClassTask returns.
     */
    private void setSpClassAdapter() {
        List<String> className = new ArrayList<>();
        className.add("宝宝所在班级");
        if (classList.size() > 0) {
            for (ClassEntity classEntity : classList) {
                className.add(classEntity.getName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner_text, className);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_class.setAdapter(adapter);
    }

    /**
     * When handleFirst is false, the first onItemSelected call is ignored. This suits the
     * automatic callback for the initial selection; every caller shown passes true.
     */
    private void initSpSchool(final boolean handleFirst) {
        sp_school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //handleFirst 为 false 时忽略第一次自动触发的选择
                if (firstCall && !handleFirst) {
                    firstCall = false;
                } else {
                    // The adapter item is the display name, including the placeholder text, so
                    // tv_school mirrors exactly what the spinner shows.
                    String school = (String) parent.getAdapter().getItem(position);
                    tv_school.setText(school);
                    if (position == 0) {
                        // Selecting the placeholder clears the school id and resets the class
                        // spinner to its placeholder. classId is not changed in this branch.
                        schoolId = "";
                        classList.clear();
                        setSpClassAdapter();
                        initSpClass(true);
                    } else {
                        // Adapter positions are one ahead of schoolList. Position 3 reads
                        // schoolList index 2.
                        schoolId = getIdByPosition(position - 1, 1);
                        // The class choice is cleared before the new class list is fetched, so a
                        // class from the earlier school cannot be submitted.
                        classId = "";
                        classList.clear();
                        setSpClassAdapter();
                        // The schoolId captured here is the one sent. A slower earlier request
                        // that finishes later still overwrites classList in its onPostExecute.
                        GetClassTask getClassTask = new GetClassTask();
                        getClassTask.execute(schoolId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Type 1 reads schoolList and type 2 reads classList; any other type gives "". The caller must
     * pass an index that is already reduced by one for the placeholder, or get() throws
     * IndexOutOfBoundsException.
     */
    private String getIdByPosition(int position, int type) {
        if (type == 1) {
            return schoolList.get(position).getId();
        } else if (type == 2) {
            return classList.get(position).getId();
        } else {
            return "";
        }
    }

    private void initSpClass(final boolean handleFirst) {
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same first-call rule as initSpSchool. After the placeholder or a real class is
                // chosen, classId is "" or that class's id.
                if (firstCall && !handleFirst) {
                    firstCall = false;
                } else {
                    String sclass = (String) parent.getAdapter().getItem(position);
                    tv_class.setText(sclass);
                    if (position == 0) {
                        classId = "";
                    } else {
                        classId = getIdByPosition(position - 1, 2);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 注册请求
     */
    public class RegisterTask extends AsyncTask<String, String, String> {
        /**
         * 返回码
         */
        String code = "";
        /**
         * 返回消息
         */
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            // Builds its own OkHttpClient per request, unlike LoginTask, which takes the shared
            // client from MainApplication.
            OkHttpClient client = new OkHttpClient();
            String url = Interface.REGISTER_URL;
            JSONObject data = new JSONObject();
            Log.d("注册请求地址", Interface.REGISTER_URL);
            try {
                // The phone number goes in both telephone and userName. nurseryName, childSex and
                // addr are always sent as empty strings.
                data.put("telephone", phoneNumberET.getText().toString())
                        .put("name", parentNameEdit.getText().toString())
                        .put("userName", phoneNumberET.getText().toString())
                        .put("userPassword", psw_edit.getText().toString())
                        .put("childName", childNameEdit.getText().toString())
                        .put("verification", verificateEt.getText().toString())
                        .put("nurseryName", "")
                        .put("childSex", "")
                        .put("addr", "")
                        .put("schoolId", schoolId)
                        .put("classId", classId);
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // execute() blocks this worker thread until the reply comes. Any IO or JSON
                // failure lands in the catch block and leaves code as "".
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                // A non-2xx reply leaves code and message empty, so onPostExecute shows an empty
                // toast from its last branch.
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
        protected void onPostExecute(String result) {
            // share is only assigned here. getSpf with "settings" is called before any putString
            // so that the writes below use that file.
            share = SharePreferenceUtil.getInstance();
            share.getSpf(RegisterActivity.this, "settings");
            // "0000" means the account was created. The phone number and the AES hex of the
            // trimmed password are saved for a later login, and uploadPic "1" is saved before
            // moving to UploadBabyPicActivity.
            if ("0000".equals(code)) {
                //请求成功
                share.putString("phone_num", phoneNumberET.getText().toString().trim());
                share.putString("phone_psw", AESUtil.encryptHex(psw_edit.getText().toString().trim(), APPL_LOGIN_KEY_SECRET));
                share.putString("uploadPic", "1");
                Toast.makeText(RegisterActivity.this, "注册成功，请上传宝贝正脸照", Toast.LENGTH_LONG).show();
                Intent intent;
                //上传宝贝照片
                intent = new Intent(RegisterActivity.this, UploadBabyPicActivity.class);
                startActivity(intent);
                finish();
            } else if ("0001".equals(code)) {
                Toast.makeText(RegisterActivity.this, "该手机号已经注册，请直接登录！", Toast.LENGTH_LONG).show();
                share.putString("phone_num", phoneNumberET.getText().toString().trim());
                share.putString("phone_psw", "");
                Intent intent;
                intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                //请求失败
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 登录请求
     */
    public class LoginTask extends AsyncTask<String, String, String> {
        /**
         * 返回码
         */
        String code = "";
        /**
         * 返回消息
         */
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            // Encrypts the trimmed password with the same key that RegisterTask uses when it
            // stores phone_psw, so the value sent here has the same form as the saved one.
            OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();
            JSONObject data = new JSONObject();
            String psw = AESUtil.encryptHex(psw_edit.getText().toString().trim(), APPL_LOGIN_KEY_SECRET);

            try {
                data.put("telephone", phoneNumberET.getText().toString().trim())
                        .put("userPassword", psw);
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder()
                        .url(Interface.USERLOGIN_URL)
                        .post(body)
                        .build();
                Log.d("登录地址", Interface.USERLOGIN_URL);
                Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    this.code = myJsonObject.get("code").toString();
                    this.message = myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Three outcomes: "0000" opens MainActivity and records the sign-in with
            // MobclickAgent. Any other non-empty code means the server rejected the credentials.
            // An empty code means the call failed or got a non-2xx reply.
            if ("0000".equals(code)) {
                //登录成功,
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intent);
                MobclickAgent.onProfileSignIn(phoneNumberET.getText().toString().trim());
                finish();
            } else if (!this.code.equals("")) {
                Toast.makeText(RegisterActivity.this, "账号或密码错误!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "连接服务失败!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 获取验证码
     */
    public class GetVerificateTask extends AsyncTask<String, String, String> {
        /**
         * 返回码
         */
        String code = "";
        /**
         * 返回消息
         */
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // The number is added to the query string as it is. register() and verification() only
            // let through numbers that match REGEX_MOBILE, so the value is plain digits.
            String url = Interface.USER_VERIFICATE + "?telephone=" + strings[0];
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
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
        protected void onPostExecute(String result) {
            // The countdown only starts once the server accepts. On failure tv_verification stays
            // clickable so the user can try again straight away.
            if ("0000".equals(code)) {
                Toast.makeText(RegisterActivity.this, "验证码发送成功,请注意查收！", Toast.LENGTH_LONG).show();
                time.start();
            } else {
                Toast.makeText(RegisterActivity.this, "验证码发送失败，请重试！", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 查询学校返回信息
     */
    public class GetSchoolTask extends AsyncTask<String, String, String> {
        /**
         * 返回码
         */
        String code = "";
        /**
         * 返回消息
         */
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.GET_SCHOOL_URL;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    // code is set before "info" is read. If "info" is missing, getJSONArray throws
                    // while code is already "0000", and onPostExecute then shows the "no schools
                    // found" toast instead of the network one.
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        SchoolEntity schoolEntity = new SchoolEntity();
                        schoolEntity.setId(oj.getString("schoolId"));
                        schoolEntity.setName(oj.getString("name"));
                        schoolEntity.setParentId(oj.getString("parentId"));
                        // Appends to the activity's list rather than a local one, so any items
                        // added before a parsing error stay in schoolList.
                        schoolList.add(schoolEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            if ("0000".equals(code)) {
                // The adapter and listener are only set up when schools arrived. Otherwise
                // sp_school keeps no adapter and schoolId stays null, so register() will stop at
                // the school check.
                if (schoolList.size() > 0) {
                    setSpSchoolAdapter();
                    initSpSchool(true);
                } else {
                    Toast.makeText(RegisterActivity.this, "没有查询到学校列表", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 查询班级列表信息
     */
    public class GetClassTask extends AsyncTask<String, String, String> {
        /**
         * 返回码
         */
        String code = "";
        /**
         * 返回消息
         */
        String message = "";
        /**
         * Collects results locally so that classList is only swapped on the UI thread, in
         * onPostExecute.
         */
        List<ClassEntity> classes = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // schoolId comes from getIdByPosition and is added to the query string without URL
            // encoding.
            String url = Interface.GET_CLASS_URL + "?schoolId=" + strings[0];
            Log.d("查询学校地址", url);
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        ClassEntity classEntity = new ClassEntity();
                        classEntity.setId(oj.getString("classId"));
                        classEntity.setName(oj.getString("name"));
                        classEntity.setParentId(oj.getString("parentId"));
                        classes.add(classEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // The swap happens before the code check, so a failed or empty reply also leaves
            // classList empty or partly filled. The spinner itself was already reset to the
            // placeholder before this task started.
            classList = classes;
            if ("0000".equals(code)) {
                if (classList.size() > 0) {
                    setSpClassAdapter();
                    // Sets a new listener each time, replacing the one from earlier, since a
                    // listener is only assigned once per call.
                    initSpClass(true);
                } else {
                    Toast.makeText(RegisterActivity.this, "没有查询到班级列表", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Used with 60000 and 1000 in onCreate.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Unlocks the link for a new request once the 60 seconds run out.
            tv_verification.setText("重新获取");
            tv_verification.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_verification.setClickable(false);
            // Integer division gives whole seconds. 59400 ms remaining shows "59s", and anything
            // under 1000 ms shows "0s".
            tv_verification.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
