/*
 * Lists the user's video devices in a grid and opens live playback for the one tapped, or shows a
 * recharge prompt when the "viewMonitor" preference is not "1". QueryDevicesTask posts the phone
 * number and turns the "info" array into MonitorEntity objects. On the main thread it copies them
 * into the adapter's list and registers one ChannelInfo per device with ChannelCenter. A tap loads
 * SIP server and user details into the SipClient singleton, then starts PlayActivity with the
 * entity and the matching channel uid.
 */
package com.belberix.baby.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.service.RealtimeMonitorSwitchFlagService;
import com.belberix.baby.sip.SipClient;
import com.belberix.baby.ui.PlayActivity;
import com.belberix.baby.ui.RechargeActivity;
import com.belberix.baby.ui.adapter.RealtimeMonitorGridAdapter;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时视频fragment界面
 */
@SuppressLint("ValidFragment")
public class RealtimeMonitorFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String mTitle;
    private View rootView;
    private GridView mGridView;
    private TextView tv_nodevice;
    private LinearLayout ll_nomonitor;
    private SharePreferenceUtil share;
    private SipClient sipClient;
    private RealtimeMonitorGridAdapter mAdapter;
    /**
     * The adapter holds this same list by reference; it changes only in onPostExecute, which then
     * calls notifyDataSetChanged.
     */
    private List<MonitorEntity> monitorEntityList = new ArrayList<>();
    /**
     * The latest query task, kept so that a refresh or onDestroy can cancel it.
     */
    private QueryDevicesTask queryDevicesTask;

    /**
     * Both callbacks are empty: the binding only keeps the service running, and the binder is
     * never used.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    public RealtimeMonitorFragment() {
    }

    public static RealtimeMonitorFragment getInstance(String title) {
        RealtimeMonitorFragment sf = new RealtimeMonitorFragment();
        sf.mTitle = title;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the refresh item.
        setHasOptionsMenu(true);
        // 播放页面在本页之上时也要收到开关广播，所以服务随本页创建和销毁
        getActivity().bindService(new Intent(getActivity(), RealtimeMonitorSwitchFlagService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated anew on every call, and for subscribed users loadDevices runs again
        // for each new view.
        rootView = inflater.inflate(R.layout.fragment_realtime_monitor, null);
        mGridView = rootView.findViewById(R.id.gridview);
        tv_nodevice = rootView.findViewById(R.id.tv_nodevice);
        ll_nomonitor = rootView.findViewById(R.id.ll_nomonitor);
        share = SharePreferenceUtil.getInstance();
        share.getSpf(getActivity(), "settings");
        // When the flag is not "1", mAdapter and sipClient stay null. onOptionsItemSelected checks
        // mAdapter, so refresh then does nothing, and the grid is hidden, so onItemClick cannot
        // run.
        if ("1".equals(share.getString("viewMonitor", "0"))) {
            mAdapter = new RealtimeMonitorGridAdapter(getActivity(), monitorEntityList);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            // initControl runs before any tap can call setServerInfo and setUserInfo on the same
            // singleton.
            sipClient = SipClient.getInstance();
            sipClient.initControl();
            loadDevices();
        } else {
            //未开通视频服务
            mGridView.setVisibility(View.GONE);
            ll_nomonitor.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    intent.putExtra("goodtype", "0");
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    private void loadDevices() {
        // A running task is cancelled because AsyncTask skips onPostExecute for a cancelled task,
        // so an older reply cannot overwrite the newer one. A pending or finished task is simply
        // replaced.
        if (queryDevicesTask != null && queryDevicesTask.getStatus() == AsyncTask.Status.RUNNING) {
            queryDevicesTask.cancel(true);
        }
        queryDevicesTask = new QueryDevicesTask();
        queryDevicesTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.realtime_monitor_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mAdapter doubles as the "service enabled" flag set in onCreateView.
        if (item.getItemId() == R.id.refresh && mAdapter != null) {
            loadDevices();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 最后一位是通道
     */
    private String channelUid(MonitorEntity monitorEntity) {
        // The same method builds the uid registered with ChannelCenter in onPostExecute and the
        // uid handed to PlayActivity, so the two always match.
        return "sip:DV_C1_" + monitorEntity.getDeviceId() + "00" + "_HKWS@" + SysConfiguration.getDomain();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes monitorEntityList, which is the adapter's own list, so the grid cell
        // and the entity line up.
        MonitorEntity monitorEntity = monitorEntityList.get(position);
        //向sip服务器注册，用设备的密码
        String sipUserName = "sip:user_" + share.getString("phone_num", "13800000000") + new Date().getTime() + "@" + SysConfiguration.getDomain();
        // SysConfiguration.getServerPort() must hold a decimal number, or Integer.parseInt throws
        // here.
        sipClient.setServerInfo(SysConfiguration.getServerIp(), Integer.parseInt(SysConfiguration.getServerPort()), SysConfiguration.getSipUrl());
        sipClient.setUserInfo(sipUserName, monitorEntity.getDevicePassword(), 1, 1);
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("monitorEntity", monitorEntity);
        intent.putExtra("uid", channelUid(monitorEntity));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops onPostExecute from touching views or getActivity after the
        // fragment is gone.
        if (queryDevicesTask != null) {
            queryDevicesTask.cancel(true);
        }
        // Pairs with bindService in onCreate; both use the activity and the same connection
        // object.
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

    public class QueryDevicesTask extends AsyncTask<String, String, String> {
        /**
         * One list per task, filled in the background and read in onPostExecute, so results from a
         * cancelled task never mix with a newer one.
         */
        private List<MonitorEntity> devices = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Interface.QUERY_DEVICES_URL;
                OkHttpClient okHttpClient = new OkHttpClient();
                Log.d("查询设备", url);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("telephone", share.getString("phone_num", "13000000000"));
                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(url)
                        .post(body)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                // The body is read whatever the HTTP status; a body that is not JSON makes the
                // next line throw into the catch block.
                String content = response.body().string();
                JSONObject myJsonObject = new JSONObject(content);
                // Concatenating with "" lets the check work whether code arrives as a string or a
                // number; a numeric 0 becomes "0" and does not match.
                if ("0000".equals(myJsonObject.get("code") + "")) {
                    Gson gson = new Gson();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        devices.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), MonitorEntity.class));
                    }
                    return null;
                }
                return myJsonObject.get("message") + "";
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getContext(), e);
                return "获取设备失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A non-null result is an error message; the grid keeps the devices it already had.
            if (s != null) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            } else {
                // The list is replaced, not appended to, so a refresh never duplicates devices.
                monitorEntityList.clear();
                monitorEntityList.addAll(devices);
                //每个设备一路通道
                for (MonitorEntity monitorEntity : devices) {
                    // Runs on every successful load, refreshes included, so the same uids are
                    // passed again each time.
                    ChannelCenter.getInstance().addChannel(new ChannelInfo(channelUid(monitorEntity), monitorEntity.getDeviceName(), ""));
                }
                mAdapter.notifyDataSetChanged();
            }
            // Runs on both paths. Example: an error before any device was loaded leaves the list
            // empty, so the no-device hint is shown.
            tv_nodevice.setVisibility(monitorEntityList.isEmpty() ? View.VISIBLE : View.GONE);
            super.onPostExecute(s);
        }
    }
}
