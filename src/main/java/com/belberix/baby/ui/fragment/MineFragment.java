/*
 * Shows the signed-in user's saved profile (nickname, child name, avatar, service due date) and
 * sends taps on the menu entries to their activities. The header is always painted from the
 * "settings" preferences, never straight from the network. onResume starts QueryRegisterInfoTask;
 * its background step writes the server reply into those preferences, and its main-thread step
 * repaints from them. initView must run before any task starts, because it sets the share field
 * that the task reads.
 */
package com.belberix.baby.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.CaptureUploadImageActivity;
import com.belberix.baby.ui.ChangePassWordActivity;
import com.belberix.baby.ui.CurrentPrintActivity;
import com.belberix.baby.ui.LocalVideoActivity;
import com.belberix.baby.ui.MySubscriptionActivity;
import com.belberix.baby.ui.OrderRecodeActivity;
import com.belberix.baby.ui.RechargeActivity;
import com.belberix.baby.ui.TemperatureMonitorActivity;
import com.belberix.baby.ui.UpdateUserInfoActivity;
import com.belberix.baby.ui.WonderfulMomentActivity;
import com.belberix.baby.util.DisplayImageOptionsUtil;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “我的”页：头部显示注册信息（昵称、孩子姓名、头像、服务到期时间），下面是个人的各项功能入口
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once and kept when the view is recreated, so the lookups and listeners in initView
     * happen only on the first inflation.
     */
    private View rootView;
    private String mTitle;
    private SharePreferenceUtil share;
    private ImageView iv_avatar;
    private TextView tv_nickname, tv_childname, tv_duetime;

    public MineFragment() {
    }

    public static MineFragment getInstance(String title) {
        MineFragment sf = new MineFragment();
        sf.mTitle = title;
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view may still be attached to the previous container. It is
        // detached first because a View can have only one parent, and attaching it again would
        // otherwise throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated with a null parent, so the fragment manager attaches it to container, not
            // the inflater.
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View v) {
        // share is the singleton preferences helper bound to the "settings" file; the background
        // task also writes through this same object.
        share = SharePreferenceUtil.getInstance();
        share.getSpf(getActivity(), "settings");
        iv_avatar = v.findViewById(R.id.iv_avatar);
        tv_nickname = v.findViewById(R.id.tv_nickname);
        tv_childname = v.findViewById(R.id.tv_childname);
        tv_duetime = v.findViewById(R.id.tv_duetime);
        // Every id here must also have a case in onClick, or tapping that entry does nothing.
        int[] ids = {R.id.tv_userinfo, R.id.tv_baby_pic, R.id.tv_temperature, R.id.tv_wonderful_moment,
                R.id.tv_local_video, R.id.tv_subscription, R.id.tv_current_print, R.id.tv_recharge,
                R.id.tv_order_recode, R.id.tv_change_password};
        for (int id : ids) {
            v.findViewById(id).setOnClickListener(this);
        }
        // Paints the cached values at once, so the header is filled before the first server reply
        // arrives.
        showRegisterInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        //到期时间等在订购、修改资料后会变，回到本页时重新查询
        new QueryRegisterInfoTask().execute();
    }

    /**
     * Reads the four keys the task stores. Example: an empty dueTime shows the no-service text,
     * and an empty avatarUrl makes the loader show the empty-URI placeholder from
     * DisplayImageOptionsUtil.
     */
    private void showRegisterInfo() {
        tv_nickname.setText(share.getString("nickName", ""));
        tv_childname.setText("宝贝：" + share.getString("childName", ""));
        String dueTime = share.getString("dueTime", "");
        tv_duetime.setText(TextUtils.isEmpty(dueTime) ? "未订购服务" : "服务到期时间：" + dueTime);
        MainApplication.imageLoader.displayImage(share.getString("avatarUrl", ""), iv_avatar, DisplayImageOptionsUtil.defaultOptions);
    }

    @Override
    public void onClick(View v) {
        // Stays null for an id with no case, so an unlisted view is ignored instead of reaching
        // startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_userinfo:
                intent = new Intent(getActivity(), UpdateUserInfoActivity.class);
                break;
            case R.id.tv_baby_pic:
                intent = new Intent(getActivity(), CaptureUploadImageActivity.class);
                break;
            case R.id.tv_temperature:
                intent = new Intent(getActivity(), TemperatureMonitorActivity.class);
                break;
            case R.id.tv_wonderful_moment:
                intent = new Intent(getActivity(), WonderfulMomentActivity.class);
                break;
            case R.id.tv_local_video:
                intent = new Intent(getActivity(), LocalVideoActivity.class);
                break;
            case R.id.tv_subscription:
                intent = new Intent(getActivity(), MySubscriptionActivity.class);
                break;
            case R.id.tv_current_print:
                intent = new Intent(getActivity(), CurrentPrintActivity.class);
                break;
            case R.id.tv_recharge:
                intent = new Intent(getActivity(), RechargeActivity.class);
                break;
            case R.id.tv_order_recode:
                intent = new Intent(getActivity(), OrderRecodeActivity.class);
                break;
            case R.id.tv_change_password:
                intent = new Intent(getActivity(), ChangePassWordActivity.class);
                intent.putExtra("type", "1");
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 查询注册信息，保存昵称、头像和服务到期时间
     */
    class QueryRegisterInfoTask extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes those writes
         * visible on the main thread. Both stay empty when the HTTP status is not successful or
         * the call throws before parsing, so onPostExecute then shows nothing.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("telephone", share.getString("phone_num", ""));
                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.QUERY_RREGISTER_INFO_URL)
                        .post(body)
                        .build();
                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx status leaves code empty, which onPostExecute treats as a silent
                // failure.
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(response.body().string());
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    // Only "0000" counts as success; any other code keeps the old preferences and
                    // leaves message for onPostExecute to show.
                    if ("0000".equals(code)) {
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        // Every element overwrites the same four keys, so with several entries the
                        // last one wins, and an empty array leaves the old values in place.
                        // optString gives "" for a missing field, which clears that key.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            share.putString("nickName", oj.optString("nickName"));
                            share.putString("childName", oj.optString("childName"));
                            share.putString("avatarUrl", oj.optString("avatarUrl"));
                            share.putString("dueTime", oj.optString("dueTime"));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing "code" or "message" key, is only logged and
                // reported; the returned value is never used.
                e.printStackTrace();
                MobclickAgent.reportError(MainApplication.getInstance(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment may have been detached while the request ran; without this check,
            // showRegisterInfo and the Toast would touch views or a null activity.
            if (!isAdded()) {
                return;
            }
            if ("0000".equals(code)) {
                showRegisterInfo();
            } else if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
