/*
 * Fetches the capture records for the stored phone number, lists them, and opens a detail screen
 * when one is tapped. onCreate binds an adapter to wonderfulMomentEntityList and starts
 * getWonderfulMomentListTask. That task posts a query, parses the results into its own list in the
 * background, and adds them to the shared list on the main thread. The time range is sent as empty
 * strings, and there is no refresh action, so the task runs once each time the activity is
 * created.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.WonderfulMomentAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow, and only on API levels that support elevation.
            getSupportActionBar().setElevation(0.0f);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("本地视频");
        share = SharePreferenceUtil.getInstance();
        // Binding share to the "settings" file must happen before the task runs, because
        // doInBackground reads phone_num through it.
        share.getSpf(this, "settings");
        recyclerView = findViewById(R.id.wonderful_moment_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter holds this exact list object, so later addAll calls plus
        // notifyDataSetChanged are what update the screen.
        wonderfulMomentAdapter = new WonderfulMomentAdapter(this, wonderfulMomentEntityList);
        recyclerView.setAdapter(wonderfulMomentAdapter);
        wonderfulMomentAdapter.setOnItemClickListener(new WonderfulMomentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(LocalVideoActivity.this, MomentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped position is used as an index into the shared list, and the entity is
                // handed to the detail screen as a Serializable extra.
                bundle.putSerializable("wonderfulMomentEntity", wonderfulMomentEntityList.get(postion));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The only load request, started as soon as the list view is ready.
        new getWonderfulMomentListTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the query on a background thread and returns null on success, or otherwise the text to
     * show in a toast.
     */
    public class getWonderfulMomentListTask extends AsyncTask<String, String, String> {
        /**
         * Results stay here until onPostExecute copies them, so the adapter's list is never
         * changed off the main thread.
         */
        List<WonderfulMomentEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = Interface.QUERY_CAPTURE_RECORDS_URL;
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject jsonObject_client_info = new JSONObject();

                // The fallback number is sent when no phone_num has been stored.
                jsonObject_client_info.put("telephone", share.getString("phone_num", "13000000000"));
                // Both times are sent as empty strings instead of a date range.
                jsonObject_client_info.put("beginTime", "");
                jsonObject_client_info.put("endTime", "");
                RequestBody requestBody = RequestBody.create(JSON, String.valueOf(jsonObject_client_info));
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(url)
                        .post(requestBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(response.body().string());
                    // A code other than "0000" returns the server's message, and the list is left
                    // unchanged. The equals check matches only a string-valued code.
                    if (!myJsonObject.get("code").equals("0000")) {
                        return myJsonObject.get("message").toString();
                    }
                    Gson gson = new Gson();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int size = jsonArray.length();
                    // Gson maps each element's JSON text onto WonderfulMomentEntity by field name.
                    // An empty info array gives an empty result that still counts as success.
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        WonderfulMomentEntity wonderfulMomentEntity = gson.fromJson(jsonObject.toString(), WonderfulMomentEntity.class);
                        loaded.add(wonderfulMomentEntity);
                    }
                } else {
                    return "连接服务失败！请检查网络。";
                }
            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
                return "连接服务失败！请检查网络。";
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
                return "连接服务失败！请检查网络。";
            }
            // Reached only after a successful parse, so null means "show loaded".
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s == null) {
                // Results are appended without clearing first. This gives a clean list because the
                // task runs only once from onCreate, while the list is still empty.
                wonderfulMomentEntityList.addAll(loaded);
                wonderfulMomentAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(LocalVideoActivity.this, s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }

    private SharePreferenceUtil share;
    RecyclerView recyclerView;
    WonderfulMomentAdapter wonderfulMomentAdapter;
    List<WonderfulMomentEntity> wonderfulMomentEntityList = new ArrayList<>();
}
