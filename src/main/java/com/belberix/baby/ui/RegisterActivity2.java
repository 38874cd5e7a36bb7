/*
 * Runs the second registration step: it collects the parent's and child's names, lets the user
 * pick a school and then one of its classes from lists fetched from the server, and posts the
 * registration. onCreate starts GetSchoolTask, which fills the school spinner. Picking a school
 * starts GetClassTask for that school, which fills the class spinner. The register button
 * validates the fields and runs RegisterTask, which also reads the phone number, password and
 * verification code from the launching Intent. Both spinners show a placeholder at position 0, so
 * spinner position p maps to list index p - 1, and the chosen ids live in schoolId and classId.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity2 extends AppCompatActivity {

    @BindView(R.id.parent_name_edit)
    EditText parentNameEdit;
    @BindView(R.id.child_name_edit)
    EditText childNameEdit;

    @BindView(R.id.tv_school)
    TextView tv_school;
    @BindView(R.id.tv_class)
    TextView tv_class;
    @BindView(R.id.register_btn)
    Button registerBtn;
    @BindView(R.id.sp_school)
    Spinner sp_school;

    @BindView(R.id.sp_class)
    Spinner sp_class;

    @BindView(R.id.iv_school)
    ImageView iv_school;

    @BindView(R.id.iv_class)
    ImageView iv_class;

    /**
     * Null or empty means nothing chosen yet; TextUtils.isEmpty in register() treats both the
     * same, so submission waits until a real school and class are picked.
     */
    private String schoolId;
    private String classId;

    /**
     * Filled by GetSchoolTask in server order; its indices line up with school spinner positions
     * shifted by one for the placeholder.
     */
    private List<SchoolEntity> schoolList;
    /**
     * Cleared whenever the school changes and replaced wholesale by GetClassTask.onPostExecute.
     */
    private List<ClassEntity> classList;
    /**
     * Assigned only in RegisterTask.onPostExecute.
     */
    private SharePreferenceUtil share;



    /**
     * Only delegates, so no selection, id or fetched list is added to the saved state here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        // Must follow setContentView because the bound views are looked up in the inflated layout;
        // before this call every @BindView field is null.
        ButterKnife.bind(this);

        // Both lists must exist before GetSchoolTask starts, because its background code appends
        // to schoolList and the adapters read their sizes.
        schoolList = new ArrayList<>();
        classList = new ArrayList<>();
        new GetSchoolTask().execute();

    }

    /**
     * The same key LoginActivity uses, so the password stored after registration is encrypted with
     * the login key.
     */
    public static final String APPL_LOGIN_KEY_SECRET = LoginActivity.APPL_LOGIN_KEY_SECRET;

    /**
     * Checks parent name, child name, school and class in that order and shows a toast for the
     * first empty one. RegisterTask starts only when all four pass. Choosing a new school resets
     * classId, so a class must be picked again after any school change.
     */
    @OnClick(R.id.register_btn)
    void register() {
        if (TextUtils.isEmpty(parentNameEdit.getText().toString())) {
            Toast.makeText(this, "家长姓名不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(childNameEdit.getText().toString())) {
            Toast.makeText(this, "宝宝名称不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(schoolId)) {
            Toast.makeText(this, "学校不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(classId)) {
            Toast.makeText(this, "班级不能为空!", Toast.LENGTH_SHORT).show();
        } else{
            new RegisterTask().execute();

        }

    }


    /**
     * The ll_school and ll_class rows wrap the spinners; tapping a row opens that spinner's
     * dropdown as if the spinner itself were tapped.
     */
    @OnClick(R.id.ll_school)
    void spinnerSchool() {
        sp_school.performClick();
    }

    @OnClick(R.id.ll_class)
    void spinnerClass() {
        sp_class.performClick();
    }

    @OnClick(R.id.ll_back_left)
    void back() {
        finish();
    }





    /**
     * Index 0 always holds the placeholder, so with three schools the adapter has four entries and
     * spinner position 2 refers to schoolList.get(1). Replacing the adapter also resets the
     * spinner's selection.
     */
    private void setSpSchoolAdapter() {

        List<String> schoolNames = new ArrayList<>();
        schoolNames.add("宝宝所在学校");

        if (schoolList.size() > 0) {


            for (SchoolEntity schoolEntity : schoolList) {
                schoolNames.add(schoolEntity.getName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_text, schoolNames);

        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_school.setAdapter(adapter);
    }


    /**
     * With an empty classList this leaves only the placeholder. The school listener relies on that
     * to blank the class choices while a new class list loads.
     */
    private void setSpClassAdapter() {

        List<String> className = new ArrayList<>();
        className.add("宝宝所在班级");

        if (classList.size() > 0) {

            for (ClassEntity classEntity : classList) {

                className.add(classEntity.getName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_text, className);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

    }



    /**
     * handleFirst decides whether the first selection callback after the listener is attached is
     * processed or swallowed. Every caller in this class passes true, so the first callback,
     * normally the placeholder at position 0, runs through the normal branch.
     */
    private void initSpSchool(final boolean handleFirst) {

        sp_school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // unless handleFirst is set, the first selection callback is ignored
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstCall && !handleFirst) {
                    firstCall = false;
                } else {
                    String school = (String) parent.getAdapter().getItem(position);
                    tv_school.setText(school);
                    // The placeholder was chosen: forget the school, empty the class spinner and
                    // attach a fresh class listener with handleFirst true, so a placeholder
                    // selection there clears classId.
                    if (position == 0) {
                        schoolId = "";

                        classList.clear();
                        setSpClassAdapter();
                        initSpClass(true);
                    } else {
                        // Example: position 3 reads schoolList.get(2). classId and classList are
                        // cleared before the fetch, so classes from the previously chosen school
                        // cannot be picked while GetClassTask runs.
                        schoolId = getIdByPosition(position - 1, 1);
                        classId = "";
                        classList.clear();
                        setSpClassAdapter();

                        new GetClassTask().execute(schoolId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * type 1 reads schoolList, type 2 reads classList, and any other value yields "". The position
     * must already be shifted past the placeholder; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    private String getIdByPosition(int position, int type) {
        return type == 1 ? schoolList.get(position).getId()
                : type == 2 ? classList.get(position).getId() : "";
    }

    /**
     * Same pattern as the school spinner: position 0 clears classId, and any other position p
     * stores the id of classList.get(p - 1).
     */
    private void initSpClass(final boolean handleFirst) {
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // unless handleFirst is set, the first selection callback is ignored
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
     * Fetches the school list with a GET and expects JSON with code, message and an info array
     * whose elements carry schoolId, name and parentId. Any exception (network failure, malformed
     * JSON, missing key) is printed and reported through MobclickAgent, and code stays "".
     */
    public class GetSchoolTask extends AsyncTask<String, String, String> {

        /**
         * Stays "" unless a successful response was parsed; onPostExecute treats "" like any other
         * non-success code.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            String url = Interface.GET_SCHOOL_URL;


            try {

                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                // The body is read before checking the status, so a non-2xx response is consumed
                // but ignored and code stays "".
                String content = response.body().string();

                if (response.isSuccessful()) {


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

            // Only "0000" is treated as success. A non-empty list populates the spinner and
            // attaches its listener; an empty list gets a toast. Any other code, including ""
            // after a failure, shows the connection-failure toast.
            if ("0000".equals(code)) {

                if (schoolList.size() > 0) {

                    setSpSchoolAdapter();
                    initSpSchool(true);
                } else {
                    Toast.makeText(RegisterActivity2.this, "没有查询到学校列表", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(RegisterActivity2.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Fetches the classes of the school whose id is passed as strings[0] and parses them like
     * GetSchoolTask, but into its own list. The shared classList is only touched later, on the UI
     * thread.
     */
    public class GetClassTask extends AsyncTask<String, String, String> {

        String code = "";
        String message = "";
        /**
         * Per-task buffer that onPostExecute swaps in as classList.
         */
        List<ClassEntity> classes = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            // The school id is appended as a raw query parameter without URL encoding.
            String url = Interface.GET_CLASS_URL + "?schoolId=" + strings[0];

            Log.d("查询学校地址", url);


            try {

                Request request = new Request.Builder().url(url).build();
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
            // Assigned before the code check, so after a failure classList holds whatever was
            // parsed before the exception, possibly nothing.
            classList = classes;

            if ("0000".equals(code)) {

                if (classList.size() > 0) {

                    setSpClassAdapter();
                    initSpClass(true);
                } else {
                    Toast.makeText(RegisterActivity2.this, "没有查询到班级列表", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(RegisterActivity2.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }


            super.onPostExecute(result);
        }
    }

    /**
     * Builds a JSON body from the Intent extras phoneNumber (sent as both telephone and userName),
     * passward and verificateNum, plus the two names and the chosen ids. It sends nurseryName,
     * childSex and addr as empty strings, POSTs the body as SysConfiguration.JSON, and keeps only
     * code and message from the reply.
     */
    public class RegisterTask extends AsyncTask<String,String,String>{

        String code = "";
        String message = "";


        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            String url = Interface.REGISTER_URL;


            JSONObject data = new JSONObject();

            Log.d("注册请求地址", Interface.REGISTER_URL);


            try {

                data.put("telephone", getIntent().getStringExtra("phoneNumber"))
                        .put("name",parentNameEdit.getText().toString())
                        .put("userName",getIntent().getStringExtra("phoneNumber"))
                        .put("userPassword",getIntent().getStringExtra("passward"))
                        .put("childName",childNameEdit.getText().toString())
                        .put("verification",getIntent().getStringExtra("verificateNum"))
                        .put("nurseryName","")
                        .put("childSex","")
                        .put("addr","")
                        .put("schoolId", schoolId)
                        .put("classId",classId);

                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder().url(url).post(body).build();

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
            // The "settings" preferences are opened before branching because both the "0000" and
            // "0001" branches write to them.
            share =  SharePreferenceUtil.getInstance();
            share.getSpf(RegisterActivity2.this,"settings");
           // "0000" stores the phone number and encrypted password, moves on to
           // UploadBabyPicActivity, and finishes this screen so Back does not return to the form.
           if ("0000".equals(code)) {



                   share.putString("phone_num", getIntent().getStringExtra("phoneNumber"));
                   // Stored as the hex output of AESUtil.encryptHex with the shared login key,
                   // never as the plain Intent extra.
                   share.putString("phone_psw",AESUtil.encryptHex(getIntent().getStringExtra("passward"),APPL_LOGIN_KEY_SECRET));

                   share.putString("uploadPic","1");
                   Toast.makeText(RegisterActivity2.this, "注册成功，请上传宝贝正脸照", Toast.LENGTH_LONG).show();
                   Intent intent = new Intent(RegisterActivity2.this, UploadBabyPicActivity.class);
                   startActivity(intent);
                   RegisterActivity2.this.finish();


            }else if("0001".equals(code)){

                Toast.makeText(RegisterActivity2.this, "该手机号已经注册，请直接登录！", Toast.LENGTH_LONG).show();
                share.putString("phone_num", getIntent().getStringExtra("phoneNumber"));
                share.putString("phone_psw","");

                Intent intent = new Intent(RegisterActivity2.this, LoginActivity.class);
                startActivity(intent);
                RegisterActivity2.this.finish();

            } else {
                Toast.makeText(RegisterActivity2.this,message,Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Posts telephone and the AES-hex-encrypted password to USERLOGIN_URL, using the shared client
     * from MainApplication instead of a new one.
     */
    public class LoginTask extends AsyncTask<String,String,String>{

        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();

            JSONObject data = new JSONObject();

            String psw =  AESUtil.encryptHex(getIntent().getStringExtra("passward"),APPL_LOGIN_KEY_SECRET);

            try {
                data.put("telephone",getIntent().getStringExtra("phoneNumber"))
                        .put("userPassword",psw);

                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());

                Request request = new Request.Builder().url(Interface.USERLOGIN_URL).post(body).build();

                Log.d("登录地址", Interface.USERLOGIN_URL);

                Response response = okHttpClient.newCall(request).execute();

                String content = response.body().string();

                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);

                    code = myJsonObject.get("code").toString();

                    message = myJsonObject.get("message").toString();

                }
            }catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ("0000".equals(code)) {
                Intent intent = new Intent(RegisterActivity2.this,MainActivity.class);
                startActivity(intent);

                // Records the sign-in with MobclickAgent under the phone number from the Intent.
                MobclickAgent.onProfileSignIn(getIntent().getStringExtra("phoneNumber"));
                RegisterActivity2.this.finish();
            } else {
                // An empty code means no response was parsed, so it is reported as a connection
                // failure. Any other non-success code is reported as a wrong account or password.
                if (!code.equals("")) {
                    Toast.makeText(RegisterActivity2.this, "账号或密码错误!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterActivity2.this, "连接服务失败!", Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }
    }

}
