/*
 * Shows the large images passed in the launching intent as a swipeable pager, captioned with each
 * image's child name, and lets the user send a delete or add-to-album action for the current image
 * to a server. setupView binds views and click handlers, then setupData builds mImgUrls from
 * imageEntityList so the two lists stay index-aligned. The pager, the caption and the background
 * task all index both lists by the same position. A button click sets actType and starts a
 * HandlePicturesTask, which posts the picture id and, on a success code, removes that entry from
 * both lists and refreshes the pager, closing the screen once the last image is gone.
 */
package com.belberix.baby.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.DisplayImageOptionsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图展示
 *
 */
public class PrintPhotoviewActivity extends AppCompatActivity implements PhotoViewAttacher.OnViewTapListener, View.OnClickListener {

    /**
     * Large image URLs, one per entry of imageEntityList and in the same order; the adapter's page
     * count comes from this list.
     */
    private List<String> mImgUrls;
    private List<ImageEntity> imageEntityList;
    private PhotoViewPager mViewPager;
    private PhotoViewAdapter mAdapter;
    /**
     * Index of the visible page, taken from the intent, updated on each page selection, and copied
     * into each task when the task is constructed.
     */
    private int mCurrentPosition;
    private PhotoViewAttacher mAttacher;
    /**
     * Overwritten by every page the adapter inflates, so it refers to the most recently
     * instantiated page.
     */
    private PhotoView mPhotoView;
    private ImageView back_left;
    private LinearLayout ll_bottom, ll_handler;
    LinearLayout ll_guangzhao, ll_huaijiu;
    /**
     * actType is set just before a task starts and is read by that task both for the request body
     * and for the toast text; pictureId is filled in by the task.
     */
    private String phoneNumber, time, pictureId, actType;
    private LinearLayoutManager mLayoutManager;
    private TextView tv_delete, tv_addtophoto, tv_handler, tv_title_time, tv_discrible;
    private LinearLayout ll_addxiangkuang, ll_texiaopopupwindow, ll_texiao, ll_tiaojie;
    LinearLayout ll_xuhua;
    /**
     * Holds the latest task only; starting a new one does not cancel an earlier one.
     */
    private HandlePicturesTask handlePicturesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printphoto_viewpager);

        // Views must be bound first because setupData writes the caption and attaches the adapter.
        setupView();
        setupData();
    }

    private void setupView() {
        mViewPager = findViewById(R.id.view_pager);
        mPhotoView = findViewById(R.id.photo);
        tv_delete = findViewById(R.id.tv_delete);
        tv_addtophoto = findViewById(R.id.tv_addtophoto);
        tv_title_time = findViewById(R.id.tv_title_time);
        tv_handler = findViewById(R.id.tv_handler);
        tv_discrible = findViewById(R.id.tv_discrible);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_handler = findViewById(R.id.ll_handler);
        ll_addxiangkuang = findViewById(R.id.ll_addxiangkuang);
        ll_texiao = findViewById(R.id.ll_texiao);
        ll_tiaojie = findViewById(R.id.ll_tiaojie);
        ll_texiaopopupwindow = findViewById(R.id.ll_texiaopopupwindow);
        ll_addxiangkuang.setOnClickListener(this);
        ll_texiao.setOnClickListener(this);
        ll_tiaojie.setOnClickListener(this);
        tv_handler.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_addtophoto.setOnClickListener(this);
        back_left = findViewById(R.id.back_left);
        back_left.setOnClickListener(this);
    }

    private void setupData() {

        // The title shows the current date in year-month-day form, not a date taken from the
        // images.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        time = sDateFormat.format(new Date());

        //获得展示的图片集合
        imageEntityList = new ArrayList<ImageEntity>();
        // getSerializableExtra returns null when the extra is absent, and the loop below then
        // throws a NullPointerException.
        imageEntityList = (List<ImageEntity>) getIntent().getSerializableExtra("imageEntityList");
        mImgUrls = new ArrayList<>();
        for (ImageEntity imageEntity : imageEntityList) {
            mImgUrls.add(imageEntity.getLargeImgUrl());
        }
        //点击第几张图片
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        phoneNumber = getIntent().getStringExtra("phone_num");

        tv_title_time.setText(time);

        mAdapter = new PhotoViewAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption, and the index a later task captures, in step with the visible
                // page.
                mCurrentPosition = position;
                tv_discrible.setText(getDiscrible(mCurrentPosition));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps only after the adapter is set so the page exists; the caption is also set directly
        // because for position 0 the pager is already there and no selection event arrives.
        mViewPager.setCurrentItem(mCurrentPosition);
        tv_discrible.setText(getDiscrible(mCurrentPosition));

    }

    /**
     * Returns the child name stored at that index of imageEntityList and throws
     * IndexOutOfBoundsException for positions outside it.
     */
    public String getDiscrible(int position) {
        return imageEntityList.get(position).getChildName();
    }

    /**
     * A single tap on any zoomable page closes the screen, through the attacher set up in
     * instantiateItem.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        //点击屏幕关闭PhotoView
        finish();
    }

    @Override
    public void onClick(View view) {
        // ll_guangzhao, ll_huaijiu and ll_xuhua only reach this switch after setTeXiaoView has
        // attached this listener to them, and they only show a toast.
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_handler:
                // Swaps the bottom action bar for the editing panel; the back key reverses this in
                // onKeyDown.
                ll_bottom.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_guangzhao:
                Toast.makeText(PrintPhotoviewActivity.this, "荧光", Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_huaijiu:
                Toast.makeText(PrintPhotoviewActivity.this, "怀旧", Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_texiao:
                // Runs on every tap, looking up the effect views again and re-attaching the same
                // listener before the popup is toggled.
                setTeXiaoView();
                if (ll_texiaopopupwindow.getVisibility() != View.VISIBLE) {
                    ll_texiaopopupwindow.setVisibility(View.VISIBLE);
                } else {
                    ll_texiaopopupwindow.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_xuhua:
                Toast.makeText(PrintPhotoviewActivity.this, "虚化", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_delete:
                // actType must be set before excuteTask, since the new task reads the field rather
                // than a parameter.
                actType = "3";
                excuteTask();
                break;
            case R.id.tv_addtophoto:
                actType = "2";
                excuteTask();

                break;
            default:
                break;
        }
    }

    public void setTeXiaoView() {

        ll_xuhua = findViewById(R.id.ll_xuhua);
        ll_guangzhao = findViewById(R.id.ll_guangzhao);
        ll_huaijiu = findViewById(R.id.ll_huaijiu);

        ll_xuhua.setOnClickListener(this);
        ll_guangzhao.setOnClickListener(this);
        ll_huaijiu.setOnClickListener(this);

    }

    /**
     * 设置屏幕背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole window, where 1.0 is fully opaque and 0.0 fully
        // transparent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Both branches start a fresh task because an AsyncTask instance can be executed only once;
     * dropping the old reference does not stop a task already running.
     */
    public void excuteTask() {
        if (handlePicturesTask != null) {
            handlePicturesTask = null;
            handlePicturesTask = new HandlePicturesTask();
            handlePicturesTask.execute();
        } else {
            handlePicturesTask = new HandlePicturesTask();
            handlePicturesTask.execute();
        }
    }

    class PhotoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so after
            // a removal pages bind to shifted indices; deleting index 1 of 3 makes the former
            // index 2 load at index 1.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PrintPhotoviewActivity.this, R.layout.item_photo_view, null);
            mPhotoView = view.findViewById(R.id.photo);
            // Loading runs through the application's shared image loader with the default options
            // from DisplayImageOptionsUtil.
            MainApplication.imageLoader.displayImage(mImgUrls.get(position), mPhotoView, DisplayImageOptionsUtil.defaultOptions);
            // The attacher adds zoom and pan gestures to this page and routes single taps to
            // onViewTap.
            mAttacher = new PhotoViewAttacher(mPhotoView);
            mAttacher.setOnViewTapListener(PrintPhotoviewActivity.this);
            // The view id is set to the page index; isViewFromObject matches pages by object
            // identity, not by this id.
            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only clears the shared field; the attacher of another live page is not affected by
            // this.
            mAttacher = null;
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false when the back key is handled here, so only other keys return the superclass
        // result.
        boolean isKeyRespone = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the editing panel and any open effects popup and restores the
            // bottom bar; only a second press finishes.
            if (ll_handler.getVisibility() == View.VISIBLE) {
                ll_handler.setVisibility(View.GONE);
                if (ll_texiaopopupwindow.getVisibility() == View.VISIBLE) {
                    ll_texiaopopupwindow.setVisibility(View.GONE);
                }

                ll_bottom.setVisibility(View.VISIBLE);
            } else {
                this.finish();
            }
        } else {
            isKeyRespone = super.onKeyDown(keyCode, event);
        }
        return isKeyRespone;
    }

    public class HandlePicturesTask extends AsyncTask<String, String, String> {

        String message = "";
        String code = "";
        // The page shown when the button was clicked: the request and the removal both act on it,
        // even if the user swipes on meanwhile.
        int position = mCurrentPosition;

        @Override
        protected String doInBackground(String... params) {
            // Reads the entity at the captured position on the background thread, storing its id
            // in the shared pictureId field.
            pictureId = imageEntityList.get(position).getPictureId();

            OkHttpClient okHttpClient = new OkHttpClient();
            final JSONObject data = new JSONObject();
            Request request;
            try {
                // The body is a JSON object with telephone, pictureId and actType, sent with the
                // configured cookie header.
                data.put("telephone", phoneNumber)
                        .put("pictureId", pictureId)
                        .put("actType", actType);
                //包装成JSON字符串
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.HANDLE_URL)
                        .post(body)
                        .build();

                Log.d("当前打印库操作地址", Interface.HANDLE_URL);
                // A blocking call, allowed here because doInBackground runs off the main thread.
                Response response = okHttpClient.newCall(request).execute();

                // Expects a JSON object with code and message; a network, parse or missing-key
                // error lands in the catch, leaving both empty, so the toast shows only its prefix
                // and nothing is removed.
                String responseBody = response.body().string();
                JSONObject myJsonObject = new JSONObject(responseBody);
                code = myJsonObject.get("code").toString();
                message = myJsonObject.get("message").toString();
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            // The toast appears whatever the outcome, using the server message as its suffix.
            if ("3".equals(actType)) {
                Toast.makeText(PrintPhotoviewActivity.this, "删除" + result, Toast.LENGTH_LONG).show();
            } else if ("2".equals(actType)) {
                Toast.makeText(PrintPhotoviewActivity.this, "移动电子影集" + result, Toast.LENGTH_LONG).show();
            }
            if ("0000".equals(code)) {
                // With more than one image the entry is removed and the screen stays; with exactly
                // one it is removed and the screen finishes, e.g. deleting the only image leaves
                // both lists empty before finish.
                if (mImgUrls.size() > 1) {
                    // Both lists are cut at the same index to keep them aligned, and before
                    // notifyDataSetChanged, because getCount reads mImgUrls.
                    mImgUrls.remove(position);
                    imageEntityList.remove(position);
                    mAdapter.notifyDataSetChanged();
                } else if (mImgUrls.size() == 1) {
                    mImgUrls.remove(position);
                    imageEntityList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    finish();
                }
            }
            super.onPostExecute(result);
        }
    }
}
