/*
 * Shows today's capture records for the stored phone number in a RecyclerView and opens
 * MomentDetailActivity with the tapped entity. onCreate sets up the action bar, the list and the
 * adapter, then starts getWonderfulMomentListTask. That task POSTs a range covering the current
 * day, parses each "info" element with Gson into a task-local list, and on the main thread swaps
 * it into the adapter's list. The refresh menu item clears the list and reruns the task, and the
 * history link opens HistoryMomentActivity.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.WonderfulMomentAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class WonderfulMomentActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    WonderfulMomentAdapter wonderfulMomentAdapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place and followed by
     * notifyDataSetChanged, not replaced.
     */
    List<WonderfulMomentEntity> wonderfulMomentEntityList = new ArrayList<>();
    private SharePreferenceUtil share;

    @OnClick(R.id.historyTV)
    void openHistoryActivity() {
        Intent intent = new Intent(WonderfulMomentActivity.this, HistoryMomentActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wonderful_moment);

        // Elevation is only available from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//去掉阴影
            getSupportActionBar().setElevation(0);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("我订阅的视频");
        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");

        recyclerView = findViewById(R.id.wonderful_moment_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        wonderfulMomentAdapter = new WonderfulMomentAdapter(this, wonderfulMomentEntityList);
        recyclerView.setAdapter(wonderfulMomentAdapter);

        wonderfulMomentAdapter.setOnItemClickListener(new WonderfulMomentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(WonderfulMomentActivity.this, MomentDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the same list the adapter displays, so the tapped row and the
                // entity match; the entity must be Serializable to go into the Bundle.
                bundle.putSerializable("wonderfulMomentEntity", wonderfulMomentEntityList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Binding is what attaches the historyTV click to openHistoryActivity.
        ButterKnife.bind(this);
        new getWonderfulMomentListTask().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:

                // Clearing first empties the screen while the new request runs; the results are
                // filled in by onPostExecute.
                wonderfulMomentEntityList.clear();
                wonderfulMomentAdapter.notifyDataSetChanged();
                new getWonderfulMomentListTask().execute();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.realtime_monitor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public class getWonderfulMomentListTask extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and copied into the adapter's list only in
         * onPostExecute, so the displayed list is changed on the main thread.
         */
        List<WonderfulMomentEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Interface.QUERY_CAPTURE_RECORDS_URL;
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                //JSON方式上传用JSONObject封装数据对象
                JSONObject bodyObject = new JSONObject();
                Date dt = new Date();
                // With nowDate = D, the range runs from "D 00:00:00" to "D 23:59:59", which is the
                // whole current day in device local time.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String nowDate = sdf2.format(dt);
                bodyObject.put("telephone", share.getString("phone_num", "13800000000"));
                bodyObject.put("beginTime", nowDate + " " + "00:00:00");
                bodyObject.put("endTime", nowDate + " " + "23:59:59");

                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));

                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(url)
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(response.body().string());
                    // equals compares the raw value, so a numeric code would not match the string
                    // "0000" and would take the message branch.
                    if (myJsonObject.get("code").equals("0000")) {
                        Gson g = new Gson();
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WonderfulMomentEntity wonderfulMomentEntity = g.fromJson(jsonObject.toString(), WonderfulMomentEntity.class);
                            loaded.add(wonderfulMomentEntity);
                        }
                        // A null return tells onPostExecute the load succeeded; any non-null
                        // string is shown as a toast.
                        return null;
                    } else {
                        return myJsonObject.get("message").toString();
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.reportError(WonderfulMomentActivity.this.getApplicationContext(), e);
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.reportError(WonderfulMomentActivity.this.getApplicationContext(), e);
            }
            // Reached for non-2xx responses and after either caught exception.
            return "连接服务失败！请检查网络。";
        }

        @Override
        protected void onPostExecute(String s) {

            if (s == null) {
                wonderfulMomentEntityList.clear();
                wonderfulMomentEntityList.addAll(loaded);
                wonderfulMomentAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(WonderfulMomentActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(s);
        }
    }
}
