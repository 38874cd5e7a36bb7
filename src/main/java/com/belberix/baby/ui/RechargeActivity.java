/*
 * Lets the user pick at most one video good and one album good, pays for them through Alipay and
 * reports whether the order went through. onCreate shows the sections chosen by the "goodtype"
 * extra and starts QueryGoodsListTask, which fills both lists and, on a "0000" code, attaches
 * adapters and selection listeners. buy() needs a selection; with an album chosen it first runs
 * GetOrderPrintInfoTask, which either warns or starts GetInfoByGoodsIdTask. That task fetches an
 * order string, runs PayTask.payV2 on its own thread and posts the result to mHandler, which reads
 * the seller id and trade number and starts QueryOrderStatusTask. The steps pass data only through
 * activity fields: the selection strings, orderInfo, sellerId and tradeNo.
 */
package com.belberix.baby.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.alipay.PayResult;
import com.belberix.baby.bean.GoodEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.AlbumListAdapter;
import com.belberix.baby.ui.adapter.RechargeVideoGridAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    @BindView(R.id.gridView_video)
    GridView gridView_video;

    @BindView(R.id.list_album)
    ListView list_album;

    @BindView(R.id.ll_rechargeselect)
    LinearLayout ll_rechargeselect;

    @BindView(R.id.iv_rechargeright)
    ImageView iv_rechargeright;

    @BindView(R.id.tv_buy)
    TextView tv_buy;

    @BindView(R.id.tv_no_album)
    TextView tv_no_album;

    @BindView(R.id.ll_video)
    LinearLayout ll_video;

    @BindView(R.id.ll_album)
    LinearLayout ll_album;

    @BindView(R.id.tv_duetime)
    TextView tv_duetime;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Goods id of the chosen video item; null before any click and "" after deselecting, both of
     * which TextUtils.isEmpty treats as no selection.
     */
    private String videoSelect;
    private String albumSelect;
    /**
     * Catalog id of the chosen album item; when non-empty, buy() runs the already-ordered check
     * before payment.
     */
    private String albumCatalogSelect;

    /**
     * "0" shows only the video section, "1" only the album section, any other value (including a
     * missing extra, which gives null) shows both.
     */
    private String goodtype;

    private RechargeVideoGridAdapter videoAdapter;
    private AlbumListAdapter albumAdapter;
    private String dueTime;

    /**
     * Filled in doInBackground and read in onPostExecute; an item with goodsType "0" goes to the
     * video list and any other type to the album list.
     */
    List<GoodEntity> videoGoodEntityList = new ArrayList<GoodEntity>();
    List<GoodEntity> albumGoodEntityList = new ArrayList<GoodEntity>();

    private SharePreferenceUtil share;

    /**
     * Goods id sent to the order request: one id, or both ids joined by a comma.
     */
    private String goodsIdSelect;
    /**
     * Message.what value that marks a payment result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set by mHandler from the payment result and sent by QueryOrderStatusTask, so they must be
     * assigned before that task starts.
     */
    private String sellerId;
    private String tradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        share = SharePreferenceUtil.getInstance();
        // Called with the "settings" name before the reads below and before any task reads
        // phone_num from the same object.
        share.getSpf(this, "settings");
        // Must run before tv_title or any other bound view is touched, since those fields stay
        // null until binding.
        ButterKnife.bind(this);
        tv_title.setText("服务订购");

        dueTime = share.getString("dueTime", "");
        if (!TextUtils.isEmpty(dueTime)) {
            // Only the first ten characters of the stored value are shown.
            tv_duetime.setText("服务到期时间：" + dueTime.substring(0, 10));
        }

        goodtype = getIntent().getStringExtra("goodtype");
        if ("0".equals(goodtype)) {
            ll_video.setVisibility(View.VISIBLE);
            ll_album.setVisibility(View.GONE);
        } else if ("1".equals(goodtype)) {
            ll_video.setVisibility(View.GONE);
            ll_album.setVisibility(View.VISIBLE);
        } else {
            ll_video.setVisibility(View.VISIBLE);
            ll_album.setVisibility(View.VISIBLE);
        }

        // The goods list is fetched once per creation of the activity.
        new QueryGoodsListTask().execute();
    }

    /**
     * Maps a list position to its selection state, for the video grid (videoSelectedMap) and the
     * album list (albumSelectedMap).
     */
    Map<Integer, Boolean> videoSelectedMap = new HashMap<>();
    Map<Integer, Boolean> albumSelectedMap = new HashMap<>();

    /**
     * Order string handed to payV2; starts empty and is replaced by GetInfoByGoodsIdTask.
     */
    private String orderInfo = "";

    // 接收支付宝支付结果，解析出交易号后查询订单状态
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    JSONObject jsonObject = null;
                    try {
                        // The pay result is JSON whose "alipay_trade_app_pay_response" entry is
                        // read as text and parsed again to reach seller_id and trade_no.
                        jsonObject = new JSONObject(resultInfo);
                        String string = jsonObject.getString("alipay_trade_app_pay_response");
                        JSONObject tradeJsonObject = new JSONObject(string);
                        sellerId = tradeJsonObject.getString("seller_id");
                        tradeNo = tradeJsonObject.getString("trade_no");
                        // The status query starts only when both fields were read; a parse failure
                        // is logged and the user sees no message.
                        new QueryOrderStatusTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    @OnClick(R.id.ll_back_left)
    void back() {
        finish();
    }

    /**
     * 购买接口
     */
    @OnClick(R.id.tv_buy)
    void buy() {
        // Both selections empty (null or "") means nothing was picked, so no request is made.
        if (TextUtils.isEmpty(videoSelect) && TextUtils.isEmpty(albumSelect)) {
            Toast.makeText(RechargeActivity.this, "请选择商品服务", Toast.LENGTH_LONG).show();
        } else {
            //选了相册则先查询是否已订购，否则直接调支付接口
            if (!TextUtils.isEmpty(albumCatalogSelect)) {
                //判断相册是否已经有订购
                new GetOrderPrintInfoTask().execute();
            } else {//直接订购
                // Only a video item is chosen, so no already-ordered check is needed.
                new GetInfoByGoodsIdTask().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The home button and the refresh item both close the screen.
            case android.R.id.home:
            case R.id.refresh:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    //获取视频商品列表、相册商品列表
    public class QueryGoodsListTask extends AsyncTask<String, String, String> {
        /**
         * Starts as "", so if the request fails onPostExecute skips the adapters but still sets
         * the no-album text.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.QUERY_GOODS_LIST + "?telephone=" + share.getString("phone_num", "13800000000");
            try {
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();

                JSONObject myJsonObject = new JSONObject(content);
                // code and message are read only on an HTTP success, but the info array is parsed
                // either way; any exception stops the loop, keeps items already added and is sent
                // to MobclickAgent.
                if (response.isSuccessful()) {
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();

                }
                JSONArray jsonArray = myJsonObject.getJSONArray("info");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    GoodEntity goodEntity = new GoodEntity();
                    goodEntity.setGoodsId(oj.getString("goodsId"));
                    goodEntity.setGoodsCode(oj.getString("goodsCode"));
                    goodEntity.setGoodsName(oj.getString("goodsName"));
                    goodEntity.setGoodsType(oj.getString("goodsType"));
                    goodEntity.setPrice(oj.getString("price"));
                    goodEntity.setCatalogId(oj.getString("catalogId"));
                    // Only goodsType "0" counts as video; every other value is treated as an album
                    // good.
                    if ("0".equals(goodEntity.getGoodsType())) {
                        videoGoodEntityList.add(goodEntity);
                    } else {
                        albumGoodEntityList.add(goodEntity);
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
            // The video list is reversed before the map and adapter are built, so grid positions,
            // map keys and list indexes all refer to the reversed order.
            Collections.reverse(videoGoodEntityList);
            for (int i = 0; i < videoGoodEntityList.size(); i++) {
                videoSelectedMap.put(i, false);
            }
            // With no album goods the album map stays empty and the "no album" text is shown
            // instead.
            if (albumGoodEntityList.size() == 0) {
                tv_no_album.setVisibility(View.VISIBLE);
            } else {
                for (int i = 0; i < albumGoodEntityList.size(); i++) {
                    albumSelectedMap.put(i, false);
                }
                tv_no_album.setVisibility(View.GONE);
            }
            // Only a "0000" code attaches adapters and click listeners; otherwise both views stay
            // empty and nothing can be selected.
            if ("0000".equals(code)) {
                videoAdapter = new RechargeVideoGridAdapter(RechargeActivity.this, R.layout.recharge_item_grid, videoGoodEntityList);
                gridView_video.setAdapter(videoAdapter);
                gridView_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // videoSelectedMap.get(position) is unboxed, so every position needs an entry. These
                        // entries are created above, before this listener is registered.
                        if (videoSelectedMap.get(position)) {//已经为选中，则进行删除
                            // Clicking the selected item clears every entry, so no video is
                            // selected.
                            for (int a = 0; a < videoGoodEntityList.size(); a++) {
                                videoSelectedMap.put(a, false);
                            }
                            videoSelect = "";
                        } else {//未选中，则进行添加选中,且其他重置false
                            // Clicking another item first clears all entries, so at most one video
                            // is selected at any time.
                            for (int a = 0; a < videoGoodEntityList.size(); a++) {
                                videoSelectedMap.put(a, false);
                            }
                            videoSelectedMap.put(position, true);
                            videoSelect = videoGoodEntityList.get(position).getGoodsId();
                        }
                        // The adapter is told after the map and videoSelect have been updated.
                        videoAdapter.toggleSelection(position);
                    }
                });
                //相册商品列表数据
                albumAdapter = new AlbumListAdapter(RechargeActivity.this, albumGoodEntityList);
                list_album.setAdapter(albumAdapter);
                // Measures every row so the ListView can be given a fixed height that fits all
                // rows; for example three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
                int totalHeight = 0;
                for (int i = 0; i < albumAdapter.getCount(); i++) {
                    View rowView = albumAdapter.getView(i, null, list_album);
                    rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // A 0 spec is MeasureSpec.UNSPECIFIED, so each row reports its natural size.
                    rowView.measure(0, 0);
                    totalHeight += rowView.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = list_album.getLayoutParams();
                params.height = totalHeight + (list_album.getDividerHeight() * (albumAdapter.getCount() - 1));
                list_album.setLayoutParams(params);

                list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same toggle rules as the video grid, but both the goods id and the
                        // catalog id are set or cleared together.
                        if (albumSelectedMap.get(position)){//已经为选中，则进行删除
                            for (int a = 0; a < albumGoodEntityList.size(); a++) {
                                albumSelectedMap.put(a, false);
                            }
                            albumSelect = "";
                            albumCatalogSelect = "";
                        }else{//未选中，则进行添加选中,且其他重置false
                            for (int a = 0; a < albumGoodEntityList.size(); a++) {
                                albumSelectedMap.put(a, false);
                            }
                            albumSelectedMap.put(position,true);
                            albumSelect = albumGoodEntityList.get(position).getGoodsId();
                            albumCatalogSelect = albumGoodEntityList.get(position).getCatalogId();
                        }
                        albumAdapter.toggleSelection(position);
                    }
                });
            }
            super.onPostExecute(result);
        }
    }

    //通过商品id，获取支付信息 orderString
    public class GetInfoByGoodsIdTask extends AsyncTask<String, String, String> {
        String code;
        String message;

        @Override
        protected String doInBackground(String... params) {
            // Runs only when at least one item is selected; otherwise code stays null and
            // onPostExecute shows the failure toast.
            if (!TextUtils.isEmpty(videoSelect) || !TextUtils.isEmpty(albumSelect)) {
                if (TextUtils.isEmpty(videoSelect)) {
                    goodsIdSelect = albumSelect;
                } else if (TextUtils.isEmpty(albumSelect)) {
                    goodsIdSelect = videoSelect;
                } else {
                    // For example videoSelect "12" and albumSelect "34" give "12,34".
                    goodsIdSelect = videoSelect + "," + albumSelect;
                }
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("telephone", share.getString("phone_num", "13800000000"));
                    bodyObject.put("goodsId", goodsIdSelect);
                    // When only a video is chosen this may be null, and JSONObject.put with a null
                    // value removes the key, so the body then has no catalogId.
                    bodyObject.put("catalogId", albumCatalogSelect);

                    RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));
                    Request request = new Request.Builder()
                            .addHeader("cookie", SysConfiguration.COOKIE)
                            .url(Interface.FORMAT_ORDER_SERIAL)
                            .post(body)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    String content = response.body().string();
                    JSONObject myJsonObject = new JSONObject(content);
                    if (response.isSuccessful()) {
                        code = myJsonObject.get("code").toString();
                        message = myJsonObject.get("message").toString();
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        int length = jsonArray.length();
                        // Each entry overwrites orderInfo, so the last entry's orderString is the
                        // one paid.
                        for (int i = 0; i < length; i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            orderInfo = oj.getString("orderString");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // code is null when no item was chosen, the request threw or the HTTP status failed,
            // and all of these show the failure toast.
            if ("0000".equals(code)) {
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // payV2 blocks until the payment UI returns, so it runs on a new thread
                        // and the result goes back to the main thread through mHandler.
                        final PayTask alipay = new PayTask(RechargeActivity.this);
                        final Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                Toast.makeText(RechargeActivity.this, "获取订单信息失败!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    //查询订单状态，1为支付成功
    public class QueryOrderStatusTask extends AsyncTask<String, String, String> {
        /**
         * Taken from the last entry of the info array.
         */
        String orderStatus;
        String code;
        String message;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Uses the shared client from MainApplication, while the other two request tasks
                // build a new client each time.
                OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();

                JSONObject json = new JSONObject();
                // Here the phone number defaults to "" when none is stored.
                json.put("telephone", share.getString("phone_num", ""))
                        .put("sellerId", sellerId)
                        .put("tradeNo", tradeNo);
                RequestBody body = RequestBody.create(SysConfiguration.JSON, json.toString());
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.QUERY_ORDER_STATUS)
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();

                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        orderStatus = oj.getString("orderStatus");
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
            // Success needs both a "0000" code and orderStatus "1"; every other combination shows
            // the same failure toast.
            if ("0000".equals(code)) {
                if ("1".equals(orderStatus)) {//支付成功
                    Toast.makeText(RechargeActivity.this, "订购成功", Toast.LENGTH_LONG).show();
                } else {//支付失败
                    Toast.makeText(RechargeActivity.this, "订购失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(RechargeActivity.this, "订购失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    //判断是否订购过，有则提示，否则直接调支付接口
    public class GetOrderPrintInfoTask extends AsyncTask<String, String, String> {
        String code;
        String message;

        @Override
        protected String doInBackground(String... params) {
            //请求是否订购过
            try {
                OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();

                JSONObject json = new JSONObject();
                // The check sends an empty goodsId and only the chosen catalog id, with type "1".
                json.put("telephone", share.getString("phone_num", ""))
                        .put("goodsId", "")
                        .put("catalogId", albumCatalogSelect)
                        .put("type", "1");
                RequestBody body = RequestBody.create(SysConfiguration.JSON, json.toString());
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.IF_PRINTTALBUM)
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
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
            // Only "0000" stops the purchase; any other code, including null after a failed
            // request, goes on to payment.
            if ("0000".equals(code)) {//已经订购过，提示该相册已订购
                Toast.makeText(RechargeActivity.this, "该相册已订购", Toast.LENGTH_LONG).show();
            } else {//直接调支付接口
                new GetInfoByGoodsIdTask().execute();
            }
            super.onPostExecute(result);
        }
    }

}
