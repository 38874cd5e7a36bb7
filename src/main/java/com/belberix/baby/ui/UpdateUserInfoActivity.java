/*
 * Lets the user edit the parent and child names, pick a school and a class, and post them to the
 * server. onCreate starts GetSchoolTask, which fills schoolList in the background; its
 * onPostExecute builds the school spinner and attaches its listener. Picking a school clears the
 * class side and starts GetClassTask, which swaps in that school's classes and rebuilds the class
 * spinner. Both spinners keep a placeholder at position 0, so spinner position n maps to list
 * index n-1. The update button checks all four values before UpdateUserInfoTask sends them
 * together with the phone number read through share.
 */
package com.belberix.baby.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belberix.baby.R;
import com.belberix.baby.bean.ClassEntity;
import com.belberix.baby.bean.SchoolEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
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

public class UpdateUserInfoActivity extends AppCompatActivity {

    @BindView(R.id.parent_name_edit)
    EditText parentNameEdit;
    @BindView(R.id.child_name_edit)
    EditText childNameEdit;
    @BindView(R.id.sp_school)
    Spinner sp_school;
    @BindView(R.id.sp_class)
    Spinner sp_class;
    @BindView(R.id.tv_school)
    TextView tv_school;
    @BindView(R.id.tv_class)
    TextView tv_class;

    /**
     * GetSchoolTask appends to this list from its background thread rather than replacing it.
     * Entry i is shown at spinner position i+1.
     */
    private List<SchoolEntity> schoolList = new ArrayList<>();
    /**
     * Cleared when a school is picked and replaced as a whole in GetClassTask.onPostExecute. Entry
     * i is shown at spinner position i+1.
     */
    private List<ClassEntity> classList = new ArrayList<>();

    /**
     * These stay null until a spinner selection sets them and become "" when the placeholder is
     * picked (classId also when another school is picked). updateUserInfo treats both states as
     * missing.
     */
    private String schoolId;
    private String classId;
    /**
     * Set in onCreate before any task starts; UpdateUserInfoTask reads "phone_num" from it and
     * falls back to "13000000000" when that key is absent.
     */
    private SharePreferenceUtil share;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateuserinfo);
        ButterKnife.bind(this);

        share = SharePreferenceUtil.getInstance();
        // share has to be pointed at "settings" before UpdateUserInfoTask looks up phone_num.
        share.getSpf(this, "settings");

        // Neither spinner has an adapter or a listener until this fetch succeeds with at least one
        // school.
        new GetSchoolTask().execute();
    }


    @OnClick(R.id.update_btn)
    void updateUserInfo() {
        // The checks run in order and only the first failing one shows a toast. A schoolId that is
        // still null because nothing was picked counts as empty, just like "".
        if (TextUtils.isEmpty(parentNameEdit.getText().toString())) {
            Toast.makeText(this, "家长姓名不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(childNameEdit.getText().toString())) {
            Toast.makeText(this, "宝宝名称不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(schoolId)) {
            Toast.makeText(this, "学校不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(classId)) {
            Toast.makeText(this, "班级不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            new UpdateUserInfoTask().execute();
        }
    }

    @OnClick(R.id.ll_back_left)
    void back() {
        finish();
    }

    @OnClick(R.id.ll_school)
    void spinnerSchool() {
        // Forwards a click on the surrounding row to the spinner, so its dropdown opens.
        sp_school.performClick();
    }

    @OnClick(R.id.ll_class)
    void spinnerClass() {
        sp_class.performClick();
    }

    private void setSpSchoolAdapter() {
        List<String> schoolNames = new ArrayList<>();
        // The placeholder shifts every school down one place, e.g. schoolList index 0 appears at
        // position 1.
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

    private void setSpClassAdapter() {
        List<String> className = new ArrayList<>();
        // Same placeholder scheme as the school spinner; with an empty classList only this entry
        // remains.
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
     * With handleFirst false, the first onItemSelected call is swallowed. The only caller passes
     * true, so the initial position-0 callback after setAdapter also runs and resets the class side.
     */
    private void initSpSchool(final boolean handleFirst) {
        sp_school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each call to initSpSchool attaches a new listener, so this flag starts over as true
            // every time.
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // unless handleFirst is set, ignore the first callback fired when the listener is attached
                if (firstCall && !handleFirst) {
                    firstCall = false;
                } else {
                    String school = (String) parent.getAdapter().getItem(position);
                    tv_school.setText(school);
                    // Position 0 is the placeholder. The class spinner is rebuilt with only its
                    // placeholder, and its new listener handles the first callback, which sets
                    // classId to "".
                    if (position == 0) {
                        schoolId = "";
                        classList.clear();
                        setSpClassAdapter();
                        initSpClass(true);
                    } else {
                        // Undoes the placeholder shift, e.g. position 3 reads schoolList index 2.
                        schoolId = getIdByPosition(position-1,1);

                        // The previous school's class and class list are dropped at once; the
                        // new school's classes come with GetClassTask.
                        classId = "";
                        classList.clear();
                        setSpClassAdapter();
                        // The id becomes params[0] in GetClassTask. The class listener is attached
                        // only once that task succeeds.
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
     * type 1 looks in schoolList and type 2 in classList; any other type gives "". Callers pass
     * the spinner position minus one.
     */
    private String getIdByPosition(int position,int type){
        if(type==1){
            return schoolList.get(position).getId();
        }else if(type==2){
            return classList.get(position).getId();
        }else{
            return "";
        }
    }

    /**
     * Same handleFirst rule as initSpSchool; every caller passes true.
     */
    private void initSpClass(final boolean handleFirst) {
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // unless handleFirst is set, ignore the first callback fired when the listener is attached
                if (firstCall && !handleFirst) {
                    firstCall = false;
                } else {
                    String sclass = (String) parent.getAdapter().getItem(position);
                    tv_class.setText(sclass);
                    // Placeholder picked, so the class counts as missing again in updateUserInfo.
                    if (position == 0) {
                        classId = "";
                    } else {
                        // Position 2 reads classList index 1.
                        classId = getIdByPosition(position-1,2);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Fetches the classes of the school id in params[0] into its own list and only swaps it into
     * classList on the main thread. code stays "" when the request throws or is not successful,
     * and that case ends in the network-failure toast.
     */
    public class GetClassTask extends AsyncTask<String, String, String> {
        String code = "";
        String message = "";
        List<ClassEntity> classes = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.GET_CLASS_URL + "?schoolId=" + params[0];
            Log.d("查询学校地址", url);
            Request request = null;
            try {
                request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                // The body is read before the status is checked; on a non-success status code
                // stays "" and classes stays empty.
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    // If a later entry fails to parse, code has already been set, and the entries
                    // parsed so far are kept.
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();

                    JSONObject oj;

                    for (int i = 0; i < length; i++) {
                        oj = jsonArray.getJSONObject(i);
                        ClassEntity classEntity = new ClassEntity();
                        classEntity.setId(oj.getString("classId"));
                        classEntity.setName(oj.getString("name"));
                        classEntity.setParentId(oj.getString("parentId"));
                        classes.add(classEntity);
                    }
                }
            } catch (Exception e) {

                // Errors are logged and reported to analytics, not rethrown, so onPostExecute
                // still runs with whatever code and classes were reached.
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            // The result is unused; onPostExecute works only from the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The list is replaced here, on the main thread, which also reads it.
            classList = classes;
            // Only the code "0000" counts as success.
            if ("0000".equals(code)) {
                if (classList.size() > 0) {
                    setSpClassAdapter();
                    // The listener is attached after the adapter, so the first callback for
                    // position 0 is handled and resets tv_class and classId.
                    initSpClass(true);
                } else {
                    Toast.makeText(UpdateUserInfoActivity.this, "没有查询到班级列表", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(UpdateUserInfoActivity.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Unlike GetClassTask, this task appends straight into schoolList from the background thread.
     * Only onCreate starts it.
     */
    public class GetSchoolTask extends AsyncTask<String, String, String> {
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.GET_SCHOOL_URL;
            Log.d("查询学校地址", Interface.GET_SCHOOL_URL);
            Request request = null;
            try {
                request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();

                    JSONObject oj;

                    for (int i = 0; i < length; i++) {
                        oj = jsonArray.getJSONObject(i);
                        SchoolEntity schoolEntity = new SchoolEntity();
                        schoolEntity.setId(oj.getString("schoolId"));
                        schoolEntity.setName(oj.getString("name"));
                        schoolEntity.setParentId(oj.getString("parentId"));
                        // Entries appended before an exception stay in schoolList.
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
        protected void onPostExecute(String s) {
            if ("0000".equals(code)) {
                if (schoolList.size() > 0) {
                    setSpSchoolAdapter();
                    // Handling the first callback makes the listener reset schoolId to "" and
                    // clear the class spinner once the adapter is set.
                    initSpSchool(true);
                } else {
                    Toast.makeText(UpdateUserInfoActivity.this, "没有查询到学校列表", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(UpdateUserInfoActivity.this, "连接服务失败！请检查网络。", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Posts the form as JSON with the cookie header. It reads the EditTexts, schoolId and classId
     * on the background thread when it runs. On "0000" it closes the activity; on any other
     * outcome it shows the server message.
     */
    public class UpdateUserInfoTask extends AsyncTask<String, String, String> {
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.UPDATE_USERINFO;
            JSONObject data = new JSONObject();
            try {
                // nurseryName, childSex and addr are always sent empty.
                data.put("telephone", share.getString("phone_num","13000000000"))
                        .put("name", parentNameEdit.getText().toString())
                        .put("childName", childNameEdit.getText().toString())
                        .put("nurseryName", "")
                        .put("childSex", "")
                        .put("addr", "")
                        .put("schoolId", schoolId)
                        .put("classId", classId);
                // Creating the body, building the request and parsing the reply all happen inside
                // the try, so a failure in any of them leaves code and message as "".
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder()
                        .addHeader("cookie",SysConfiguration.COOKIE)
                        .url(url)
                        .post(body)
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
        protected void onPostExecute(String s) {
            if ("0000".equals(code)) {
                Toast.makeText(UpdateUserInfoActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // message is "" when no reply was parsed, so the toast then shows no text.
                Toast.makeText(UpdateUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }
}
