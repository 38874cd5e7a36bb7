/*
 * Shows an album's photos in a grid. It uses the phone number stored in preferences, plus the
 * album id, photo count and print deadline passed in the starting Intent. onCreate starts
 * QueryAlbumPhotoTask, which posts the phone number and album id to Interface.QUERY_HANDLE_IMAGE,
 * turns each returned entry into an AlbumCalogPhotoBean and hands the list to a GridSelectAdapter.
 * A tapped cell opens HandlePhotoActivity for that position, but only while the deadline has not
 * passed. A reminder bar collapses five seconds after creation. The two AsyncTasks share one
 * progress dialog, showing it before their work and dismissing it afterwards.
 */
package com.belberix.baby.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.GridSelectAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private GridView mGridView;
    private GridSelectAdapter mAdapter;
    List<ImageEntity>imageEntityList=new ArrayList<>();
    private LoadPicTask loadPicTask;
    private ImageView back_left;
    private String phoneNumber;
    private ImageEntity imageEntity;//传过来的影集信息
    private String albumId;//相册id
    /**
     * One dialog is shared by both tasks; each task sets its own message before showing it.
     */
    ProgressDialog dlg ;
    /**
     * Kept as the Intent's string. The adapter receives it unchanged, and getBitmapList parses it
     * as an int.
     */
    private String numBerOfAlbum; //相册的照片数目
    private List<Bitmap> bitmapList=new ArrayList<>();//本地图集的bitmap集合，文件不存在时为null
    private QueryAlbumPhotoTask queryAlbumPhotoTask;//查询相册照片的任务
    private LinearLayout ll_warn;
    /**
     * Deadline string from the Intent. It is shown in the banner and parsed with the pattern
     * yyyy-MM-dd by timeStrToSecond on every grid tap.
     */
    private String printTime;
    private SharePreferenceUtil share;
    private TextView tv_print_time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        //获取手机号
        share = SharePreferenceUtil.getInstance();
        // Selects the "settings" preferences before reading, so phone_num comes from the same
        // store SettingActivity uses; it is empty when nothing has been saved.
        share.getSpf(this, "settings");
        phoneNumber = share.getString("phone_num","");
        //获取传递过来的imageentity
        imageEntity=(ImageEntity) this.getIntent().getSerializableExtra("imageEntity");
        //获取相册id
        albumId=getIntent().getStringExtra("albumId");
        //获取相册照片数目
        numBerOfAlbum=getIntent().getStringExtra("numBerOfAlbum");
        //打印日期
        printTime=this.getIntent().getStringExtra("printTime");

        mGridView = findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);
        back_left= findViewById(R.id.back_left);
        back_left.setOnClickListener(this);
        dlg = new ProgressDialog(this);
        ll_warn = findViewById(R.id.ll_warn);
        tv_print_time = findViewById(R.id.tv_print_time);
        tv_print_time.setText("温馨提示：截止打印日期为"+printTime+"号");
        //请求查询相册照片列表
        queryAlbumPhotoTask = new QueryAlbumPhotoTask();
        queryAlbumPhotoTask.execute();

        //在进入五秒钟之后消失
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //收起提示栏的动画
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        ll_warn.measure(widthSpec, heightSpec);
                        float mDensity = getResources().getDisplayMetrics().density;
                        int height=ll_warn.getMeasuredHeight();
                        int actualHeight = (int) (height * mDensity + 0.5);
                        int origHeight=ll_warn.getHeight();
                        // The collapse runs from the bar's current laid-out height down to zero.
                        // GONE is set only when the animation ends, so the bar shrinks visibly
                        // instead of vanishing at once.
                        ValueAnimator mAnimator = createDropAnimator(ll_warn, origHeight, 0);
                        mAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_warn.setVisibility(View.GONE);
                            }
                        });
                        mAnimator.start();
                    }
                });
            }
        },5000);
    }
    //create下拉消失ValueAnimator 动画对象
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        // Animates an int from start to end over the animator's default duration, writing each
        // value into the view's layout height. Calling setLayoutParams again on each frame is what
        // makes the parent lay the view out anew.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    //加载本地图集的异步操作
    public class LoadPicTask extends  AsyncTask<String,String,String> {
        String message="";
        String code="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在加载中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            getBitmapList();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            mGridView.setAdapter(mAdapter);
            super.onPostExecute(s);
        }
    }


    //查询相册照片的异步操作
    public class QueryAlbumPhotoTask  extends  AsyncTask<String,String,String> {
        /**
         * Filled on the worker thread and read in onPostExecute. AsyncTask orders those two steps,
         * so no locking is needed.
         */
        List<AlbumCalogPhotoBean> list=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在查询中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            //发送请求
            OkHttpClient okHttpClient = new OkHttpClient();
            JSONObject paraJsonObject = new JSONObject();
            try {
                // The body is JSON carrying telephone and albumId, and SysConfiguration's cookie
                // is sent as a header.
                paraJsonObject.put("telephone", phoneNumber)
                        .put("albumId", albumId);

                RequestBody body = RequestBody.create(SysConfiguration.JSON, paraJsonObject.toString());
                Request request = new Request.Builder()
                        .addHeader("cookie",SysConfiguration.COOKIE)
                        .url(Interface.QUERY_HANDLE_IMAGE)
                        .post(body)
                        .build();
                Log.d("查询处理过的图片",Interface.QUERY_HANDLE_IMAGE);

                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = okHttpClient.newCall(request).execute();

                JSONObject myJsonObject = new JSONObject(response.body().string());
                // Only the string "0000" counts as success. Any other code returns the server's
                // message, which onPostExecute shows as a toast.
                if (myJsonObject.get("code").equals("0000")) {
                    Gson gson=new Gson();
                    JSONArray jsonArray= myJsonObject.getJSONArray("info");
                    int l=jsonArray.length();
                    // Each entry must have all seven keys. A missing key makes getString throw,
                    // which jumps to the catch; entries already added stay in the list and still
                    // reach the adapter.
                    for(int i=0;i<l;i++){
                        JSONObject oj=jsonArray.getJSONObject(i);
                        AlbumCalogPhotoBean albumCalogPhotoBean = new AlbumCalogPhotoBean();
                        albumCalogPhotoBean.setAlbumId(oj.getString("albumId"));
                        albumCalogPhotoBean.setChildId(oj.getString("childId"));
                        albumCalogPhotoBean.setPhotoHeight(oj.getString("photoHeight"));
                        albumCalogPhotoBean.setPhotoWith(oj.getString("photoWith"));
                        albumCalogPhotoBean.setSerialNumber(oj.getString("serialNumber"));
                        // Backslashes become forward slashes, so "a\b.jpg" turns into "a/b.jpg".
                        albumCalogPhotoBean.setSmallPhotoUrl(oj.getString("smallPhotoUrl").replace("\\","/"));
                        albumCalogPhotoBean.setPhotoUrl(oj.getString("photoUrl").replace("\\","/"));
                        list.add(albumCalogPhotoBean);
                    }
                    // Returning null tells onPostExecute the query succeeded, so it shows no
                    // toast.
                    return null;
                } else {
                    return myJsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is also reported to the analytics service before the method falls
                // through to the generic message.
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            // reached only after an exception: the request or its reply failed
            return "连接服务失败!";
        }

        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();
            // The adapter is built on success and on failure, so the grid may come up empty; a
            // failure is told by the server's message or a lost connection. The dialog is
            // dismissed in every case.
            if (s != null) {
                Toast.makeText(SelectActivity.this, s, Toast.LENGTH_LONG).show();
            }
            mAdapter = new GridSelectAdapter(SelectActivity.this,R.layout.item_grid_select,list,numBerOfAlbum);
            mGridView.setAdapter(mAdapter);
            super.onPostExecute(s);
        }
    }

    //String转 Long
    public static Long timeStrToSecond(String astrTime){
        Long mtimestamp =-1l;
        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf1.parse(astrTime);
            mtimestamp=d1.getTime();
        }catch (Exception e){
            e.printStackTrace();
        }
        return mtimestamp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The deadline is measured from the start of its day, so a deadline equal to today's date
        // already blocks editing, because that midnight is behind the current time. A -1 from a
        // bad date blocks editing as well.
        long time = timeStrToSecond(printTime);
        if (time < System.currentTimeMillis()){
            Toast.makeText(this,"超过打印日期不能编辑",Toast.LENGTH_LONG).show();
        }else {
                // The position is set on the entity and also sent as a separate extra. This
                // activity then finishes, so pressing back in the editor does not return here.
                imageEntity.setPosition(position);
                Intent intent = new Intent(SelectActivity.this,HandlePhotoActivity.class);
                intent.putExtra("position",position);
                // The phone number here comes from SysConfiguration.getPrefString with a fallback
                // default, not from the phoneNumber field read in onCreate.
                intent.putExtra("phone_num", SysConfiguration.getPrefString("phone_num","13800000000"));
                intent.putExtra("albumId",albumId);
                Bundle bundle=new Bundle();
                bundle.putSerializable("imageEntity",imageEntity);
                intent.putExtras(bundle);
                startActivity(intent);
                SelectActivity.this.finish();

        }

    }

    @Override
    public void onClick(View view) {
        // Only back_left is registered with this listener; any other id falls through with no
        // action.
        switch (view.getId()){
            case R.id.back_left:
                SelectActivity.this.finish();
                break;
        }
    }

    private void getBitmapList(){
        // Integer.valueOf throws NumberFormatException if the count is null or not numeric.
        int size=Integer.valueOf(numBerOfAlbum);
        for (int i=0;i<size;i++){
            String filepath;
            // The first ten names are padded to two digits: i=3 gives 03.jpg, while i=12 gives
            // 12.jpg.
            if (i<10){
                filepath="/mnt/sdcard/pic1/0"+i+".jpg";
            }else {
                filepath="/mnt/sdcard/pic1/"+i+".jpg";
            }
            File file=new File(filepath);
            if (file.exists()){
                Bitmap bm = BitmapFactory.decodeFile(filepath);
                bitmapList.add(bm);
            }else {
                // Adding null for a missing file keeps index i matched to file i in the list.
                bitmapList.add(null);
            }
        }



    }
}
