/*
 * Shows the child's most recent temperature reading and photo. onCreate binds the two views and
 * starts getTemperatureTask. That task POSTs the saved phone number, with empty begin and end
 * times and the configured cookie, to the temperature query URL. It maps each object in the "info"
 * array onto a TemperatureEntity through Gson. Back on the main thread, the last entry supplies
 * the picture and a text coloured by status. The task's result string is null on success and
 * otherwise holds a message that is shown as a toast.
 */
package com.belberix.baby.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.TemperatureEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureMonitorActivity extends AppCompatActivity {

    @BindView(R.id.childPicIV) ImageView childPicIV;
    @BindView(R.id.temperatureTV) TextView temperatureTV;

    /**
     * Filled on the worker thread and read in onPostExecute; it is never cleared, so running the
     * task again would append to the earlier entries.
     */
    ArrayList<TemperatureEntity> temperatureEntityArrayList = new ArrayList<>();
    private SharePreferenceUtil share;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_monitor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow only on API 21 and later.
            getSupportActionBar().setElevation(0);
        }
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("体温检测");

        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");

        // Binding has to happen before the task starts, so the views are set by the time
        // onPostExecute writes to them.
        ButterKnife.bind(this);
        new getTemperatureTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // 在OnCreate方法中已经为Home键对应的actionBar添加了监听器
            case android.R.id.home:
                // The home arrow simply finishes this screen and returns to the previous one.
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public class getTemperatureTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                final String url = Interface.QUERY_TEMPERATURE_URL;

                OkHttpClient okHttpClient = new OkHttpClient();

                MediaType JSON = MediaType.parse("application/json");
                JSONObject bodyObject = new JSONObject();
                // When phone_num is absent, a fixed default number is sent instead.
                bodyObject.put("telephone",share.getString("phone_num", "13000000000"));
                // Empty strings are sent for both time bounds.
                bodyObject.put("beginTime","");
                bodyObject.put("endTime","");
                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .addHeader("Content-Type", "application/json")
                        .url(url)
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(response.body().string());
                    // Any code other than the string "0000" returns the server's message as the
                    // error to show.
                    if (!myJsonObject.get("code").equals("0000")) {
                        return  myJsonObject.get("message").toString();
                    } else {
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        int length = jsonArray.length();
                        Gson g = new Gson();
                        for (int i = 0; i < length; i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            // Each info object is turned back into text and mapped onto
                            // TemperatureEntity by Gson.
                            TemperatureEntity temperatureEntity = g.fromJson(oj.toString(), TemperatureEntity.class);
                            temperatureEntityArrayList.add(temperatureEntity);
                        }
                    }
                } else {
                    return "连接服务失败！请检查网络。";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),e);
                return "连接服务失败！请检查网络。";
            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),e);
                return "连接服务失败！请检查网络。";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                for (int i = 0; i < temperatureEntityArrayList.size(); i++) {

                }
                // The last element is treated as the latest reading, so with 3 entries index 2 is
                // used; with an empty list the views stay unchanged.
                if (temperatureEntityArrayList.size() > 0) {
                    Glide.with(TemperatureMonitorActivity.this).load(temperatureEntityArrayList.get(temperatureEntityArrayList.size()-1).getPicturePath()).into(childPicIV);
                    // Status 0 shows a normal label and 1 an abnormal label in red; any other
                    // status still loads the picture but leaves the text as it was.
                    if (temperatureEntityArrayList.get(temperatureEntityArrayList.size()-1).getStatus() == 0) {
                        temperatureTV.setText(temperatureEntityArrayList.get(temperatureEntityArrayList.size()-1).getTemperature()+"  体温正常");
                        temperatureTV.setTextColor(0xFF39DFBA);
                    } else if (temperatureEntityArrayList.get(temperatureEntityArrayList.size()-1).getStatus() == 1) {
                        temperatureTV.setText(temperatureEntityArrayList.get(temperatureEntityArrayList.size()-1).getTemperature()+"  体温异常");
                        temperatureTV.setTextColor(Color.RED);
                    }
                }
            } else {
                // A non-null result is either the server's message or the network-failure text.
                Toast.makeText(TemperatureMonitorActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
