/*
 * Lists the user's order records in a cover-flow pager, filtered by a time range chosen from a
 * spinner. Each selection sets endTime to now and beginTime from getBeginTime, cancels any running
 * GetRecodeTask and starts a new one. The task posts those bounds with the stored phone number and
 * parses the info array into RecodeBean items. Back on the main thread, these become GoodBean
 * pages, or the empty-state layout is shown. The shared lists are cleared at the start of every
 * run, and currentPosition carries the last viewed page across searches.
 */
package com.belberix.baby.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.bean.GoodBean;
import com.belberix.baby.bean.RecodeBean;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.inteface.OnPageSelectListener;
import com.belberix.baby.util.SharePreferenceUtil;
import com.belberix.baby.view.CoverFlowViewPager;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRecodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled on the background thread, then read on the main thread to build list; both lists are
     * emptied at the start of each task run.
     */
    List<RecodeBean> recodeBeanList = new ArrayList<>();
    List<GoodBean> list = new ArrayList<>();
    private TextView tv_search;
    private Spinner sp_time;
    private String endTime;
    private String beginTime;
    private SharePreferenceUtil share;
    private GetRecodeTask getRecodeTask;
    private CoverFlowViewPager mCover;

    private LinearLayout ll_no_recode;
    private LinearLayout ll_back_left;
    private TextView tv_title;
    /**
     * Index of the last selected cover page, reused to reopen the same page after a new search.
     */
    private int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_recode);
        share = SharePreferenceUtil.getInstance();
        // Runs before any share.getString call below; the returned object is not kept.
        share.getSpf(this, "settings");
        mCover = findViewById(R.id.cover);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        ll_back_left = findViewById(R.id.ll_back_left);
        ll_back_left.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("订购记录");

        sp_time = findViewById(R.id.sp_time);
        ll_no_recode = findViewById(R.id.ll_no_recode);
        // Spinner positions map to getBeginTime types: 0, 1, and any other index.
        String[] times = getResources().getStringArray(R.array.recodeTimes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_text, times);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_time.setAdapter(adapter);
        // Android also calls this once when the adapter is first laid out, so the position-0 range
        // loads without any user action.
        sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The header text mirrors the chosen range; tapping it reopens the spinner through
                // onClick.
                tv_search.setText((String) adapterView.getAdapter().getItem(i));
                endTime = SysConfiguration.getCurrentTime();
                beginTime = getBeginTime(i);
                // A running task is cancelled with interruption before a fresh one starts, since
                // an AsyncTask instance can execute only once. Both branches end with a new task
                // executing.
                if (getRecodeTask != null) {
                    getRecodeTask.cancel(true);
                    getRecodeTask = null;
                    getRecodeTask = new GetRecodeTask();
                    getRecodeTask.execute();
                } else {
                    getRecodeTask = new GetRecodeTask();
                    getRecodeTask.execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Returns now minus a span, formatted as yyyy-MM-dd HH:mm:ss: type 0 goes back six months,
     * type 1 one year, and anything else ten years. Calendar is lenient, so a negative month rolls
     * into the previous year; month index 2 minus 6 is -4, which becomes month index 8 of the year
     * before. The parse and second format yield the same second-precision string as formatting
     * directly.
     */
    public static String getBeginTime(int type) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = null;
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        if (type == 0) {
            date.set(Calendar.MONTH, date.get(Calendar.MONTH) - 6);
        } else if (type == 1) {
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 1);
        } else {
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 10);
        }
        try {
            beginDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(beginDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back_left:
                finish();
                break;
            case R.id.tv_search:
                // Opens the spinner's dropdown, since the visible header is tv_search rather than
                // the spinner.
                sp_time.performClick();
                break;
        }
    }

    /**
     * Posts a JSON body of telephone, beginTime, endTime and status "1" with the cookie from
     * SysConfiguration. It reports back through code, message and recodeBeanList rather than its
     * null return value.
     */
    public class GetRecodeTask extends AsyncTask<String, String, String> {
        /**
         * Five placeholder images are cycled by record index: record i uses ids[i % 5], so the
         * sixth record (i = 5) reuses the first image.
         */
        int[] ids = new int[]{R.mipmap.hd, R.mipmap.hd2, R.mipmap.hd3, R.mipmap.hd4, R.mipmap.hd5};
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            // Clearing here keeps results from accumulating across searches.
            list.clear();
            recodeBeanList.clear();
            try {
                String url = Interface.MY_ORDERCHARGE_RECORD;
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("telephone", share.getString("phone_num", "13900000000"));
                bodyObject.put("beginTime", beginTime);
                bodyObject.put("endTime", endTime);
                bodyObject.put("status", "1");
                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(url)
                        .post(body)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                // The JSON is parsed and info is read even when the HTTP status failed; code then
                // stays empty, so onPostExecute ignores whatever was parsed.
                JSONObject myJsonObject = new JSONObject(content);
                if (response.isSuccessful()) {
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }
                JSONArray jsonArray = myJsonObject.getJSONArray("info");
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    RecodeBean recodeBean = new RecodeBean();
                    recodeBean.setMoney(oj.getString("money"));
                    // Keeps only the first ten characters of orderDate. A shorter value throws
                    // StringIndexOutOfBoundsException, caught below like other errors, which
                    // leaves the records parsed so far in the list.
                    recodeBean.setOrderDate(oj.getString("orderDate").substring(0, 10));
                    recodeBean.setType(oj.getString("type"));
                    recodeBean.setGoodsName(oj.getString("goodsName"));
                    recodeBeanList.add(recodeBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Nothing changes on screen unless code is "0000", so a failed request leaves the
            // previous pages visible.
            if ("0000".equals(code)) {
                if (recodeBeanList.size() == 0) {
                    Toast.makeText(OrderRecodeActivity.this, "没有订购记录。", Toast.LENGTH_LONG).show();
                    mCover.setVisibility(View.GONE);
                    ll_no_recode.setVisibility(View.VISIBLE);
                } else {
                    mCover.setVisibility(View.VISIBLE);
                    ll_no_recode.setVisibility(View.GONE);
                    for (int i = 0; i < recodeBeanList.size(); i++) {
                        ImageView img = new ImageView(OrderRecodeActivity.this);
                        img.setImageResource(ids[i % 5]);
                        GoodBean goodBean = new GoodBean();
                        goodBean.setView(img);
                        goodBean.setOrderTime(recodeBeanList.get(i).getOrderDate());
                        goodBean.setGoodsName(recodeBeanList.get(i).getGoodsName());
                        goodBean.setPrice(recodeBeanList.get(i).getMoney());
                        list.add(goodBean);
                    }
                    // The pager receives the rebuilt list before update selects a page.
                    mCover.setViewList(list);
                    // Both branches amount to update(currentPosition), reopening the page last
                    // selected, or the first page on the first load.
                    if (currentPosition == 0) {
                        mCover.update(0);
                    } else {
                        mCover.update(currentPosition);
                    }
                    // Selecting a page updates the pager and remembers the index for the next
                    // search.
                    mCover.setOnPageSelectListener(new OnPageSelectListener() {
                        @Override
                        public void select(int index) {
                            mCover.update(index);
                            currentPosition = index;
                        }
                    });
                }
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Builds a six-digit uppercase hex RGB string without a leading #, padding each channel to two
     * digits. For example, values 10, 255 and 0 give "0A", "FF" and "00", so the result is
     * "0AFF00".
     */
    public static String getRandColorCode() {
        String r, g, b;
        Random random = new Random();
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return r + g + b;
    }

}
