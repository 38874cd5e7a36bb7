/*
 * Shows one album's processed photos in a draggable grid and lets the user open, delete, reorder
 * and save them until a print deadline passed in the launching Intent. onCreate reads the phone
 * number from preferences and the album id, album count and deadline from extras. It then starts
 * QueryAlbumPhotoTask to fill the shared list behind the grid adapter, and collapses the warning
 * banner after five seconds. Every edit path first compares the deadline from timeStrToSecond with
 * the current time. Network work runs in AsyncTask subclasses that post JSON with the session
 * cookie and treat a response code of "0000" as success; returning from the photo editor (request
 * 3) or a failed reorder reloads the list from the server.
 */
package com.belberix.baby.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.common.CustomDialog;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.PrintCanDeleteGridAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.belberix.baby.view.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Resources resources;
    private ProgressDialog dlg;
    private ImageView back_left;
    /**
     * Backing list handed to each new PrintCanDeleteGridAdapter; QueryAlbumPhotoTask appends to
     * it, so callers clear it before starting a new query to avoid duplicated entries.
     */
    List<AlbumCalogPhotoBean> list = new ArrayList<>();
    private PrintCanDeleteGridAdapter mAdapter;
    private DragGridView mGridView;
    private TextView tv_print_time;
    /**
     * Album count is only forwarded to the adapter; printTime is the "yyyy-MM-dd" deadline checked
     * before every edit.
     */
    private String phoneNumber, albumId, numBerOfAlbum, printTime;
    private SharePreferenceUtil share;
    private ImageView iv_save;
    /**
     * Kept so a running query can be cancelled before a replacement starts, which prevents two
     * tasks from appending into the same list.
     */
    private QueryAlbumPhotoTask queryAlbumPhotoTask;
    /**
     * Row view whose delete icon was last tapped; set by the adapter callback before the delete
     * dialog opens and hidden by DeletePicTask once the server confirms.
     */
    private View deleteIconView;
    private LinearLayout ll_warn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printmanager);
        initViewAndData();
    }

    /**
     * Order matters here: preferences and extras must be read before QueryAlbumPhotoTask runs,
     * because its background thread reads phoneNumber and albumId.
     */
    private void initViewAndData() {
        share = SharePreferenceUtil.getInstance();
        // Binds the singleton to the "settings" preference file; every later share.getString in
        // this activity reads from it.
        share.getSpf(this, "settings");
        phoneNumber = share.getString("phone_num", "");
        albumId = getIntent().getStringExtra("albumId");
        numBerOfAlbum = getIntent().getStringExtra("numBerOfAlbum");
        printTime = getIntent().getStringExtra("printTime");
        resources = getResources();
        dlg = new ProgressDialog(this);
        mGridView = findViewById(R.id.gridView);
        ll_warn = findViewById(R.id.ll_warn);
        back_left = findViewById(R.id.back_left);

        back_left.setOnClickListener(this);
        iv_save = findViewById(R.id.iv_save);
        tv_print_time = findViewById(R.id.tv_print_time);
        // A missing printTime extra shows "null" here and also makes every deadline check fail,
        // because timeStrToSecond returns -1.
        tv_print_time.setText("温馨提示：截止打印日期为" + printTime + "号");
        iv_save.setOnClickListener(this);

        mGridView.setOnItemClickListener(this);

        queryAlbumPhotoTask = new QueryAlbumPhotoTask();
        queryAlbumPhotoTask.execute();

        // 5 秒后收起提示栏
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        ll_warn.measure(widthSpec, heightSpec);

                        // 获取wrap_content 情况下布局的实际高度
                        float density = getResources().getDisplayMetrics().density; // 获取屏幕密度
                        int measuredHeight = ll_warn.getMeasuredHeight(); // 得到顶部布局的实际高度
                        int move = (int) (measuredHeight * density + 0.5);
                        // The collapse starts from the banner's current laid-out height, not the
                        // measured value above.
                        final int height = ll_warn.getHeight();
                        ValueAnimator dropAnimator = createDropAnimator(ll_warn, height, 0);
                        dropAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Height 0 alone would still leave the view in layout; GONE
                                // removes it once the animation finishes.
                                ll_warn.setVisibility(View.GONE);
                            }
                        });
                        dropAnimator.start();
                    }
                });
            }
        }, 5000);


    }

    /**
     * Animates view height from start to end in pixels using ValueAnimator's default duration,
     * rewriting layoutParams.height on every frame so the parent re-lays out as it shrinks or
     * grows.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // Reassigning the params is what requests a new layout; changing the height field
                // alone would not redraw.
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.iv_save:
                // Save is refused once the deadline has passed; otherwise a userType of "2"
                // uploads directly, and any other type first checks the print order.
                long time = timeStrToSecond(printTime);
                if (time < System.currentTimeMillis()) {
                    Toast.makeText(PrintManagerActivity.this, "超过打印日期不能编辑", Toast.LENGTH_LONG).show();
                } else {
                    if("2".equals(share.getString("userType", "0"))){
                        new UploadHandlerPicTask().execute();
                    }else {
                        new GetOrderPrintInfoTask().execute();
                    }
                }
                break;
        }
    }

    /**
     * Parses a "yyyy-MM-dd" string to epoch milliseconds at the start of that day in the default
     * time zone. A null or malformed string is caught and yields -1. Callers compare the result
     * with System.currentTimeMillis(), so -1 always counts as past the deadline and blocks
     * editing. Because the day's start is used, editing is refused during the deadline day itself.
     */
    public static Long timeStrToSecond(String timeStr) {
        Long timeSecond;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            timeSecond = sdf.parse(timeStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            timeSecond = -1l;
        }
        return timeSecond;
    }


    /**
     * Opens HandlePhotoActivity for the tapped photo when the deadline has not passed; request
     * code 3 makes onActivityResult reload the grid afterwards, whatever the result code.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long time = timeStrToSecond(printTime);
        if (time < System.currentTimeMillis()) {
            Toast.makeText(PrintManagerActivity.this, "超过打印日期不能编辑", Toast.LENGTH_LONG).show();
        } else {
            List<AlbumCalogPhotoBean> albumCalogPhotoBeanList = mAdapter.getPhotoList();
            // The adapter's list can hold null slots, which the upload tasks also skip; tapping
            // one does nothing.
            AlbumCalogPhotoBean albumCalogPhotoBean = albumCalogPhotoBeanList.get(position);
            if (albumCalogPhotoBean != null) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setPosition(position);
                imageEntity.setLargeImgUrl(albumCalogPhotoBean.getPhotoUrl());
                imageEntity.setPictureId(albumCalogPhotoBean.getElectronicId());
                Intent intent = new Intent(PrintManagerActivity.this, HandlePhotoActivity.class);
                intent.putExtra("position", position);
                // The phone number here comes from SysConfiguration rather than the "settings"
                // preference file used elsewhere in this class.
                intent.putExtra("phone_num", SysConfiguration.getPrefString("phone_num", "00000000000"));
                intent.putExtra("albumId", albumId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageEntity", imageEntity);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Asks for confirmation before deleting the photo at this grid position. The button registered
     * as negative carries the confirm label and starts DeletePicTask; the positive button only
     * closes the dialog.
     */
    public void delete(final int position) {
        new CustomDialog.Builder(PrintManagerActivity.this)
                .setTitle("温馨提示：")
                .setIcon(R.mipmap.notice)
                .setMessage("确认删除该图片?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeletePicTask().execute(String.valueOf(position));
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Pushes the current grid order to the server in the background unless the deadline has
     * passed; UpdateLocatePicTask reloads from the server if that push fails.
     */
    public void updataphoto() {
        long time = timeStrToSecond(printTime);
        if (time < System.currentTimeMillis()) {
            Toast.makeText(PrintManagerActivity.this, "超过打印日期不能编辑", Toast.LENGTH_LONG).show();
        } else {
            new UpdateLocatePicTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 3 (the photo editor) reload; request 2 from RechargeActivity
        // falls through to the superclass with no refresh.
        if (requestCode == 3) {
            // Cleared first because the new query appends into this same list.
            list.clear();
            if (queryAlbumPhotoTask != null && queryAlbumPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the old
                // task will not rebuild the adapter.
                queryAlbumPhotoTask.cancel(true);
            }
            queryAlbumPhotoTask = new QueryAlbumPhotoTask();
            queryAlbumPhotoTask.execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the album's processed photos and appends one bean per entry of the "info" array to
     * the shared list. onPostExecute always builds a fresh adapter from that list, even after an
     * error, so the grid then shows whatever was parsed before the failure.
     */
    public class QueryAlbumPhotoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在查询中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();

        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            JSONObject paraJsonObject = new JSONObject();
            try {
                paraJsonObject.put("telephone", phoneNumber)
                        .put("albumId", albumId);
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.QUERY_HANDLE_IMAGE)
                        .post(requestBody)
                        .build();
                Log.d("查询处理过的图片", Interface.QUERY_HANDLE_IMAGE);
                Response response = okHttpClient.newCall(request).execute();
                JSONObject myJsonObject = new JSONObject(response.body().string());
                // Success requires code to be the string "0000"; a numeric code would not match
                // equals and falls into the message branch.
                if (myJsonObject.get("code").equals("0000")) {
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        AlbumCalogPhotoBean albumCalogPhotoBean = new AlbumCalogPhotoBean();
                        albumCalogPhotoBean.setAlbumId(oj.getString("albumId"));
                        albumCalogPhotoBean.setChildId(oj.getString("childId"));
                        albumCalogPhotoBean.setPhotoHeight(oj.getString("photoHeight"));
                        albumCalogPhotoBean.setPhotoWith(oj.getString("photoWith"));
                        albumCalogPhotoBean.setSerialNumber(oj.getString("serialNumber"));
                        // Backslashes in returned paths are turned into forward slashes so they
                        // work as URL paths.
                        albumCalogPhotoBean.setSmallPhotoUrl(oj.getString("smallPhotoUrl").replace("\\", "/"));
                        albumCalogPhotoBean.setPhotoUrl(oj.getString("photoUrl").replace("\\", "/"));
                        list.add(albumCalogPhotoBean);
                    }
                    // Success returns null; otherwise the server message is returned, and
                    // onPostExecute does not use it.
                    return null;
                } else {
                    return myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            // A new adapter and delete listener are installed on every query, replacing any
            // previous ones on the grid.
            mAdapter = new PrintCanDeleteGridAdapter(PrintManagerActivity.this, R.layout.print_can_delete_item_grid, list, numBerOfAlbum);
            mGridView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new PrintCanDeleteGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Stored before the dialog so the later DeletePicTask can hide this exact
                    // view.
                    deleteIconView = v;
                    long time = timeStrToSecond(printTime);
                    if (time < System.currentTimeMillis()) {
                        Toast.makeText(PrintManagerActivity.this, "超过打印日期不能编辑", Toast.LENGTH_LONG).show();
                    } else {
                        delete(position);
                    }
                }

            });
            super.onPostExecute(s);
        }
    }

    /**
     * Saves the current grid order: every non-null photo is sent in one "multipartproperty" array
     * to the update-position endpoint, and the user gets a success or failure toast.
     */
    public class UploadHandlerPicTask extends AsyncTask<String, String, String> {
        /**
         * Start empty rather than null, so a thrown exception leaves code unequal to "0000" and
         * the failure toast is shown.
         */
        String message = "";
        String code = "";
        List<AlbumCalogPhotoBean> list1 = new ArrayList<>();
        /**
         * Next free slot in the JSON array; it counts only non-null photos, so the array has no
         * holes.
         */
        int index = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在上传中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();

        }

        @Override
        protected String doInBackground(String... params) {
            list1 = mAdapter.getPhotoList();
            // Each non-null photo gets its list index as serialNumber, counting null slots too:
            // for [A, null, B], A gets "0" and B gets "2", while index puts them at JSON positions
            // 0 and 1.
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i) != null) {
                    list1.get(i).setSerialNumber(String.valueOf(i));
                }
            }
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                JSONArray j = new JSONArray();
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i) != null) {
                        JSONObject js = new JSONObject();
                        js.put("albumId", list1.get(i).getAlbumId());
                        js.put("childId", list1.get(i).getChildId());
                        js.put("electronicId", list1.get(i).getElectronicId());
                        js.put("photoName", list1.get(i).getPhotoName());
                        js.put("photoWith", list1.get(i).getPhotoWith());
                        js.put("photoHeight", list1.get(i).getPhotoHeight());
                        js.put("serialNumber", list1.get(i).getSerialNumber());
                        js.put("photoUrl", list1.get(i).getPhotoUrl());
                        js.put("smallPhotoUrl", list1.get(i).getSmallPhotoUrl());
                        j.put(index, js);
                        index++;
                    }
                }
                JSONObject paraJsonObject = new JSONObject();
                paraJsonObject.put("telephone", phoneNumber)
                        .put("albumId", albumId)
                        .put("multipartproperty", j);
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.UPDATE_POSITION)
                        .post(requestBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                JSONObject myJsonObject = new JSONObject(response.body().string());
                // If the response lacks code or message, the exception leaves code at its last
                // value and the failure toast appears.
                code = myJsonObject.get("code").toString();
                message = myJsonObject.get("message").toString();

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            if ("0000".equals(code)) {
                Toast.makeText(PrintManagerActivity.this, "上传成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PrintManagerActivity.this, "上传失败，请重新上传", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(s);
        }
    }


    /**
     * Deletes one photo on the server and, on "0000", removes it from the adapter; any other code,
     * or an exception that leaves code null, shows a failure toast and keeps the grid unchanged.
     */
    public class DeletePicTask extends AsyncTask<String, String, String> {
        String message;
        String code;
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在删除中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // The grid position is sent as serialNumber, the same numbering the upload and reorder
            // tasks assign from list order.
            position = Integer.valueOf(params[0]);
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                JSONObject paraJsonObject = new JSONObject();
                paraJsonObject.put("telephone", phoneNumber)
                        .put("albumId", albumId)
                        .put("serialNumber", params[0]);
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.DELETE_ALBUM_PHOTO)
                        .post(requestBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                JSONObject myJsonObject = new JSONObject(response.body().string());
                code = myJsonObject.get("code").toString();
                message = myJsonObject.get("message").toString();

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            if ("0000".equals(code)) {
                // deleteIconView must already be set by the adapter's click callback; it is hidden
                // before the adapter drops the item at the saved position.
                deleteIconView.setVisibility(View.GONE);
                mAdapter.delete(position);
            } else {
                Toast.makeText(PrintManagerActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }


    /**
     * Same request as UploadHandlerPicTask, but it is silent: no progress dialog is shown and
     * success gives no toast. On failure the local order is discarded by clearing the list and
     * querying the server again, so the grid returns to the server's order.
     */
    public class UpdateLocatePicTask extends AsyncTask<String, String, String> {
        String message;
        String code;
        List<AlbumCalogPhotoBean> list1 = new ArrayList<>();
        int index = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            list1 = mAdapter.getPhotoList();
            // Renumbering as in UploadHandlerPicTask: serialNumber becomes the list index, with
            // null slots still counted.
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i) != null) {
                    list1.get(i).setSerialNumber(String.valueOf(i));
                }
            }
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                JSONArray j = new JSONArray();
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i) != null) {
                        JSONObject js = new JSONObject();
                        js.put("albumId", list1.get(i).getAlbumId());
                        js.put("childId", list1.get(i).getChildId());
                        js.put("electronicId", list1.get(i).getElectronicId());
                        js.put("photoName", list1.get(i).getPhotoName());
                        js.put("photoWith", list1.get(i).getPhotoWith());
                        js.put("photoHeight", list1.get(i).getPhotoHeight());
                        js.put("serialNumber", list1.get(i).getSerialNumber());
                        js.put("photoUrl", list1.get(i).getPhotoUrl());
                        js.put("smallPhotoUrl", list1.get(i).getSmallPhotoUrl());
                        j.put(index, js);
                        index++;
                    }
                }
                JSONObject paraJsonObject = new JSONObject();
                paraJsonObject.put("telephone", phoneNumber)
                        .put("albumId", albumId)
                        .put("multipartproperty", j);
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.UPDATE_POSITION)
                        .post(requestBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                JSONObject myJsonObject = new JSONObject(response.body().string());
                code = myJsonObject.get("code").toString();
                message = myJsonObject.get("message").toString();

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            // Success needs no action, because the grid already shows the new order.
            if ("0000".equals(code)) {

            } else {
                Toast.makeText(PrintManagerActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                list.clear();
                if (queryAlbumPhotoTask != null && queryAlbumPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
                    queryAlbumPhotoTask.cancel(true);
                }
                // Same reload sequence as onActivityResult: clear, cancel any running query, then
                // start a fresh one.
                queryAlbumPhotoTask = new QueryAlbumPhotoTask();
                queryAlbumPhotoTask.execute();
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Checks whether an album print service is ordered for this album (type "1", empty goodsId)
     * before saving. On "0000" it chains into UploadHandlerPicTask; anything else, including a
     * non-2xx HTTP status or an exception, leaves code unset and offers RechargeActivity instead.
     */
    public class GetOrderPrintInfoTask extends AsyncTask<String, String, String> {

        String message;
        String code;


        @Override
        protected String doInBackground(String... params) {
            try {
                // Unlike the other tasks, this one uses the application-wide client from
                // MainApplication instead of building a new OkHttpClient.
                OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();

                JSONObject paraJsonObject = new JSONObject();
                paraJsonObject.put("telephone", share.getString("phone_num", "")).
                        put("goodsId", "").
                        put("catalogId", albumId)
                        .put("type", "1");
                RequestBody requestBody = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE).
                        url(Interface.IF_PRINTTALBUM)
                        .post(requestBody)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                // The body is read before the status check, and it is parsed only when the HTTP
                // status is successful.
                String result = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(result);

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
                new UploadHandlerPicTask().execute();

            } else {
                // As in delete(), the negative button holds the confirm label and opens the
                // recharge screen, while the positive button only dismisses.
                new CustomDialog.Builder(PrintManagerActivity.this)
                        .setTitle("服务未订购：")
                        .setIcon(R.mipmap.notice)
                        .setMessage("前往订购相册服务?")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(PrintManagerActivity.this, RechargeActivity.class);
                                intent.putExtra("avatarUrl", share.getString("avatarUrl", ""));
                                intent.putExtra("nickName", share.getString("nickName", ""));
                                intent.putExtra("goodtype", "1");
                                // Request code 2 is not handled in onActivityResult, so returning
                                // from recharge does not reload the grid or retry the save.
                                startActivityForResult(intent, 2);
                            }
                        })
                        .create()
                        .show();
            }
            super.onPostExecute(s);
        }

    }


}
