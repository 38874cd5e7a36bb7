/*
 * Loads one picture from the large-image URL in the launching intent into a one-page pager, lets
 * the user preview and confirm a circular blur, the BitmapEffect nostalgic and sunshine effects,
 * seek-bar changes of hue, saturation and brightness, and a downloaded overlay, then uploads the
 * result. The field bitmap holds a snapshot of the shown image, taken when a menu or entry opens,
 * and every preview is built from it into previewBitmap. Confirming writes a non-null preview to
 * pic/tmp.jpg on external storage and shows it, while cancel or back shows the snapshot again.
 * Which panel is visible is the only record of the menu level, and both the back arrow and the
 * back key read it. The is flags stop an effect from being applied twice, and the pending flags
 * tell confirm and cancel whether the current preview set them. Saving writes the shown image to
 * tmp.jpg and uploads it either at once for userType 2 or after the server reports the album
 * service as ordered.
 */
package com.belberix.baby.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.bean.PhotoTemplet;
import com.belberix.baby.common.CustomDialog;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.adapter.RecyclerViewAdapter;
import com.belberix.baby.util.BitmapEffect;
import com.belberix.baby.util.ImageHelper;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 相册中处理相片
 */
public class HandlePhotoActivity extends AppCompatActivity implements PhotoViewAttacher.OnViewTapListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private PhotoViewPager mViewPager;
    /**
     * instantiateItem overwrites this with the PhotoView of the inflated page, so once the pager
     * has built its page every image call here reaches the view inside that page, not the one
     * bound in setupView.
     */
    private PhotoView mPhotoView;
    private PhotoViewAdapter mAdapter;
    /**
     * Updated only by the page listener in setupData; with a single URL in mImgUrls it stays 0.
     */
    private int mCurrentPosition = 0;
    /**
     * setupData adds exactly one URL, the entity's large image, so getCount in PhotoViewAdapter
     * returns 1.
     */
    private List<String> mImgUrls;
    /**
     * Inputs to ImageHelper.handleImageEffect. mHue 0 and both multipliers at 1.0 are the neutral
     * values that the ll_tiaojie button restores, and they match bar position MID_VALUE.
     */
    private float mHue, mSaturation = 1.0f, mLum = 1.0f;//色相
    /**
     * ll_handler is the main menu; ll_qiut and ll_sure cancel and confirm an effect preview, and
     * the two ll_addxiangkuang_ buttons do the same for an overlay preview.
     */
    private LinearLayout ll_texiao, ll_tiaojie, ll_addxiangkuang, ll_handler, ll_qiut, ll_sure, ll_addxiangkuang_qiut, ll_addxiangkuang_sure;
    /**
     * The handlers show one of these panels and hide the others instead of keeping a separate
     * state field, so visibility is the menu state that onClick and onKeyDown read to decide what
     * back does.
     */
    private LinearLayout ll_texiaopopupwindow, ll_xiangkuangpopupwindow, ll_tiaojiepopupwindow, ll_sureandquitpopupwindow, ll_sureandquitxiangkuangpopupwindow;

    /**
     * Looked up and given the click listener in setTeXiaoView, so these stay null until the effect
     * panel has been opened once.
     */
    LinearLayout ll_xuhua;
    LinearLayout ll_guangzhao;
    LinearLayout ll_huaijiu;

    /**
     * Looked up and bound in setTiaoJieView each time the adjustment panel opens.
     */
    private LinearLayout ll_liangdu, ll_duibidu, ll_baohedu;
    private LinearLayout ll_current_print;
    private ImageView iv_tiaojie_sure, iv_tiaojie_quit;
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SeekBar mSeekbar;
    private PhotoViewAttacher mAttacher;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Index into texiaoList of the last tapped overlay. It survives rebuilding the list, so
     * setXiangKuangView scrolls back to it and getBitmapFormUri downloads the entry at this index.
     */
    private int texiaoposition = 0;
    /**
     * Today's date as yyyy-MM-dd, written once in setupData.
     */
    private String time;
    /**
     * Filled on a background thread by GetTeXiaoListTask and read by setXiangKuangView; while it
     * is empty, because the request has not finished or has failed, the built-in URLs are used.
     */
    private List<PhotoTemplet> photoTempletList = new ArrayList<>();
    /**
     * Written on the UI thread when the page download ends; it is false until then, so menu and
     * save taps before that only show the load-failed toast.
     */
    private boolean loadSuccess = false;

    /**
     * Kept so onDestroy can cancel it; set by the save button or by GetOrderPrintInfoTask.
     */
    private UploadHandlerPicTask uploadHandlerPicTask;
    private ImageView back_left;

    private ImageView iv_xuhua, iv_guangzhao, iv_huaijiu;

    private TextView tv_xuhua, tv_guangzhao, tv_huaijiu;

    private ImageView iv_liangdu, iv_duibidu, iv_baohedu;

    private TextView tv_liangdu, tv_duibidu, tv_baohedu;

    private ImageView iv_save;

    //获取图片
    private Bitmap bitmap;

    /**
     * phoneNumber and albumId come from intent extras and are sent as upload form fields.
     */
    private String phoneNumber, albumId, pictureId;

    /**
     * Intent extra position, 0 when absent, sent in the upload as serialNumber.
     */
    private int position;

    /**
     * Bar positions remembered per value, so switching between the three adjustment entries puts
     * the bar back where that value was left. MID_VALUE is static and already 127 when these
     * instance fields are set, although it is declared further down.
     */
    private int hueProgress = MID_VALUE, saturationProgress = MID_VALUE, lumProgress = MID_VALUE;

    /**
     * Screen size in pixels, read in onCreate; width is the horizontal base when setXuhuaView maps
     * touches to bitmap pixels.
     */
    private int height, width;//屏幕大小

    /**
     * Request code passed with the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Blur circle centre in bitmap pixels, written by the touch listener and read by
     * ProcessImageTask code 1; it starts at (0, 0).
     */
    Point center;
    /**
     * Blur circle radius in bitmap pixels; setXuhuaView resets it from the picture size and
     * pinching scales it.
     */
    float radius = 200.0F;

    /**
     * Touch modes for the blur circle: DRAG moves it with one finger, SCALE resizes it while two
     * fingers are down.
     */
    public static final int DRAG = 1;    //拖动
    public static final int SCALE = 2;    //缩放
    int mode = DRAG;
    /**
     * Finger distance when the second finger went down, the divisor of the pinch ratio.
     */
    float startDistance = 1;

    /**
     * One dialog shared by the page download, ProcessImageTask and UploadHandlerPicTask; each sets
     * its own message and shows it.
     */
    ProgressDialog dlg;
    private ImageEntity imageEntity;
    private String actType;//处理类型

    /**
     * previewBitmap holds the pending preview, and bitmap holds the snapshot it was built from.
     */
    Bitmap previewBitmap=null;
    /**
     * isguangzhao, ishuaijiu and isxiangkuang block reapplying an effect: while one is set,
     * ProcessImageTask only shows a toast for its code.
     */
    boolean isguangzhao = false;
    boolean ishuaijiu = false;
    boolean isxiangkuang = false;
    /**
     * pendingXiangkuang is set on the UI thread after an overlay preview is built and lets the
     * overlay confirm and cancel buttons set or clear isxiangkuang.
     */
    boolean pendingXiangkuang = false;
    boolean pendingGuangzhao = false;
    boolean pendingHuaijiu = false;

    /**
     * Overlay URLs for the snapshot's orientation, rebuilt each time the overlay panel opens.
     */
    List<String> texiaoList;

    /**
     * Seek bar maximum, so the bar runs from 0 to 255.
     */
    private static int MAX_VALUE = 255;    // 数值最大值
    /**
     * Seek bar centre, the neutral position for all three adjustment values.
     */
    private static int MID_VALUE = 127;    // 数值中间值

    /**
     * Preferences wrapper; getSpf in onCreate must run before the save button or
     * GetOrderPrintInfoTask read userType, phone_num, avatarUrl or nickName.
     */
    private SharePreferenceUtil share;

    /**
     * Requests storage access, records the screen size, opens the settings preferences, binds
     * views and starts the page load and template fetch. setupView must run before setupData,
     * because setupData hands the adapter to the pager found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handlephoto);

        verifyStoragePermissions(this);

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");

        setupView();
        setupData();
    }

    /**
     * Binds every view and click listener present from the start; the effect and adjustment
     * entries are bound later, when their panels open.
     */
    private void setupView() {
        mViewPager = findViewById(R.id.view_pager);
        mPhotoView = findViewById(R.id.photo);
        ll_current_print = findViewById(R.id.ll_current_print);
        ll_handler = findViewById(R.id.ll_handler);
        ll_texiao = findViewById(R.id.ll_texiao);
        ll_tiaojie = findViewById(R.id.ll_tiaojie);
        ll_addxiangkuang = findViewById(R.id.ll_addxiangkuang);

        ll_qiut = findViewById(R.id.ll_qiut);
        ll_sure = findViewById(R.id.ll_sure);

        iv_tiaojie_sure = findViewById(R.id.iv_tiaojie_sure);
        iv_tiaojie_quit = findViewById(R.id.iv_tiaojie_quit);

        ll_addxiangkuang_qiut = findViewById(R.id.ll_addxiangkuang_qiut);
        ll_addxiangkuang_sure = findViewById(R.id.ll_addxiangkuang_sure);


        iv_xuhua = findViewById(R.id.iv_xuhua);

        iv_guangzhao = findViewById(R.id.iv_guangzhao);

        iv_huaijiu = findViewById(R.id.iv_huaijiu);

        tv_xuhua = findViewById(R.id.tv_xuhua);

        tv_guangzhao = findViewById(R.id.tv_guangzhao);

        tv_huaijiu = findViewById(R.id.tv_huaijiu);


        iv_liangdu = findViewById(R.id.iv_liangdu);

        iv_duibidu = findViewById(R.id.iv_duibidu);

        iv_baohedu = findViewById(R.id.iv_baohedu);

        tv_liangdu = findViewById(R.id.tv_liangdu);

        tv_duibidu = findViewById(R.id.tv_duibidu);

        tv_baohedu = findViewById(R.id.tv_baohedu);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        //色相控制
        mSeekbar = findViewById(R.id.seekBar);
        // The listener is attached only after the bar is set to 127, so no callback runs now,
        // while bitmap is still null and no preview could be built.
        mSeekbar.setMax(MAX_VALUE);
        mSeekbar.setProgress(MID_VALUE);
        mSeekbar.setOnSeekBarChangeListener(this);

        //各个分类弹窗
        ll_texiaopopupwindow = findViewById(R.id.ll_texiaopopupwindow);
        ll_tiaojiepopupwindow = findViewById(R.id.ll_tiaojiepopupwindow);
        ll_xiangkuangpopupwindow = findViewById(R.id.ll_xiangkuangpopupwindow);

        ll_sureandquitpopupwindow = findViewById(R.id.ll_sureandquitpopupwindow);


        // Bound to the view with id ll_addxiangkuangpopupwindow, the bar that holds the overlay
        // confirm and cancel buttons.
        ll_sureandquitxiangkuangpopupwindow = findViewById(R.id.ll_addxiangkuangpopupwindow);

        //分类事件
        ll_addxiangkuang.setOnClickListener(this);
        ll_texiao.setOnClickListener(this);
        ll_tiaojie.setOnClickListener(this);

        //取消和确定事件
        ll_qiut.setOnClickListener(this);
        ll_sure.setOnClickListener(this);
        iv_tiaojie_quit.setOnClickListener(this);
        iv_tiaojie_sure.setOnClickListener(this);

        ll_addxiangkuang_sure.setOnClickListener(this);
        ll_addxiangkuang_qiut.setOnClickListener(this);

        dlg = new ProgressDialog(this);

        center = new Point();

        // Horizontal list for the overlay thumbnails that setXiangKuangView fills.
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.buildDrawingCache(true);

        back_left = findViewById(R.id.back_left);
        back_left.setOnClickListener(this);

        iv_save = findViewById(R.id.iv_save);
        iv_save.setOnClickListener(this);
    }


    /**
     * Reads the intent extras, builds the one-page pager and starts the template request without
     * waiting for it.
     */
    private void setupData() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        time = sDateFormat.format(new Date());
        imageEntity = new ImageEntity();
        // The intent must carry an ImageEntity under imageEntity; without it this is null and the
        // next line throws. The object created just above is replaced here.
        imageEntity = (ImageEntity) this.getIntent().getSerializableExtra("imageEntity");
        mImgUrls = new ArrayList<>();
        mImgUrls.add(imageEntity.getLargeImgUrl());
        position = getIntent().getIntExtra("position", 0);
        phoneNumber = getIntent().getStringExtra("phone_num");
        albumId = getIntent().getStringExtra("albumId");
        mAdapter = new PhotoViewAdapter();

        mViewPager.setAdapter(mAdapter);
        // Only the selected page index is tracked; the scroll callbacks do nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(mCurrentPosition);
        // The editing menus do not wait for this; until it completes, setXiangKuangView uses the
        // built-in list.
        new GetTeXiaoListTask().execute();
    }


    /**
     * Closes the activity on a tap, without saving.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    /**
     * Menu buttons snapshot the shown image into bitmap and open a panel, effect entries start
     * ProcessImageTask, adjustment entries pick what the seek bar drives, and the confirm and
     * cancel buttons keep or drop previewBitmap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                // With the main menu showing, back leaves the activity; otherwise it goes up one
                // level, checking the panels in a fixed order so the first visible one decides.
                if (ll_handler.getVisibility() != View.GONE) {
                    finish();
                } else {
                    if (ll_texiaopopupwindow.getVisibility() == View.VISIBLE) {
                        // Leaving the effect list removes the blur touch listener and attaches a
                        // new PhotoViewAttacher, so pinch zoom and drag work on the photo again.
                        ll_texiaopopupwindow.setVisibility(View.GONE);
                        mPhotoView.setOnTouchListener(null);
                        mAttacher = new PhotoViewAttacher(mPhotoView);
                        ll_handler.setVisibility(View.VISIBLE);
                    } else if (ll_tiaojiepopupwindow.getVisibility() == View.VISIBLE) {
                        // Leaving the adjustments shows the snapshot again, dropping any bar
                        // preview from the screen.
                        mPhotoView.setImageBitmap(bitmap);
                        ll_tiaojiepopupwindow.setVisibility(View.GONE);
                        ll_handler.setVisibility(View.VISIBLE);
                    } else if (ll_xiangkuangpopupwindow.getVisibility() == View.VISIBLE) {
                        ll_xiangkuangpopupwindow.setVisibility(View.GONE);
                        ll_handler.setVisibility(View.VISIBLE);
                    } else if (ll_sureandquitpopupwindow.getVisibility() == View.VISIBLE) {
                        // Leaving an effect preview shows the snapshot and goes back to the effect
                        // list, as the ll_qiut button does.
                        mPhotoView.setImageBitmap(bitmap);
                        mPhotoView.setOnTouchListener(null);
                        mAttacher = new PhotoViewAttacher(mPhotoView);

                        ll_sureandquitpopupwindow.setVisibility(View.GONE);

                        ll_texiaopopupwindow.setVisibility(View.VISIBLE);
                        // Back discards the pending preview as cancel does.
                        if (pendingGuangzhao) {
                            isguangzhao = false;
                        }
                        if (pendingHuaijiu) {
                            ishuaijiu = false;
                        }

                    } else if (ll_sureandquitxiangkuangpopupwindow.getVisibility() == View.VISIBLE) {
                        // Leaving an overlay preview shows the snapshot and goes back to the
                        // overlay list.
                        mPhotoView.setImageBitmap(bitmap);

                        ll_sureandquitxiangkuangpopupwindow.setVisibility(View.GONE);

                        ll_xiangkuangpopupwindow.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }

                    // Whichever branch ran, all six entry icons and labels go back to their grey,
                    // unselected state.
                    iv_xuhua.setImageResource(R.mipmap.xuhua);
                    tv_xuhua.setTextColor(getResources().getColor(R.color.gray));

                    iv_guangzhao.setImageResource(R.mipmap.guangzhao);
                    tv_guangzhao.setTextColor(getResources().getColor(R.color.gray));

                    iv_huaijiu.setImageResource(R.mipmap.huaijiu);
                    tv_huaijiu.setTextColor(getResources().getColor(R.color.gray));


                    iv_liangdu.setImageResource(R.mipmap.liangdu);
                    tv_liangdu.setTextColor(getResources().getColor(R.color.gray));

                    iv_duibidu.setImageResource(R.mipmap.duibidu);
                    tv_duibidu.setTextColor(getResources().getColor(R.color.gray));

                    iv_baohedu.setImageResource(R.mipmap.baohedu);
                    tv_baohedu.setTextColor(getResources().getColor(R.color.gray));
                }
                break;
            case R.id.iv_save:
                if (loadSuccess) {
                    // The save takes whatever the photo view shows, so a preview that was shown
                    // but not confirmed is saved as well. The cast needs the drawable to be a
                    // BitmapDrawable.
                    bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
                    // Nothing is uploaded when tmp.jpg could not be written, because the upload
                    // sends that file.
                    if (!saveBitmapFile(bitmap)) {
                        Toast.makeText(this, "图片保存失败！", Toast.LENGTH_LONG).show();
                        break;
                    }

                    // userType 2 uploads at once; any other value, including the default 0 when
                    // none is stored, first asks GetOrderPrintInfoTask whether the service is
                    // ordered.
                    if ("2".equals(share.getString("userType", "0"))) {
                        uploadHandlerPicTask = new UploadHandlerPicTask();
                        uploadHandlerPicTask.execute();
                    } else {
                        new GetOrderPrintInfoTask().execute();
                    }


                } else {
                    Toast.makeText(this, "图片加载失败！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_texiao://点击第一个分类
                if (loadSuccess) {
                    // Snapshot of the shown image before the effect list opens; each effect entry
                    // takes a fresh one again before it runs.
                    bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
                    setTeXiaoView();
                } else {
                    Toast.makeText(this, "图片加载失败！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_addxiangkuang:
                if (loadSuccess) {
                    // setXiangKuangView reads this snapshot's height and width to choose portrait
                    // or landscape overlays.
                    bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
                    setXiangKuangView();
                } else {
                    Toast.makeText(this, "图片加载失败！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_tiaojie:
                if (loadSuccess) {
                    bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
                    setTiaoJieView();
                    // setLiangduView also replaces the snapshot with the shown image and
                    // highlights the entry that tag 1 drives.
                    setLiangduView();
                    // The snapshot already holds what was confirmed, so the bar drives brightness
                    // again, every value starts neutral and no earlier preview is left to confirm.
                    tag = 1;
                    previewBitmap = null;
                    mHue = 0;
                    mSaturation = 1.0f;
                    mLum = 1.0f;
                    hueProgress = saturationProgress = lumProgress = MID_VALUE;
                    // If the bar is not already at 127, this calls onProgressChanged with tag 1:
                    // mLum becomes 127 / 127 = 1.0 and a neutral preview is built, so
                    // previewBitmap can be non-null again right after being cleared.
                    mSeekbar.setProgress(MID_VALUE);
                } else {
                    Toast.makeText(this, "图片加载失败！", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ll_xuhua:
                // The three effect entries only act once setTeXiaoView has bound them.
                setXuhuaView();
                break;
            case R.id.ll_guangzhao:
                setGuangzhaoView();
                break;
            case R.id.ll_huaijiu:
                setHuaijiuView();
                break;

            case R.id.ll_liangdu:
                // setLiangduView takes a new snapshot from the shown image, which at this point
                // can be the unconfirmed bar preview, so later bar moves build on it.
                setLiangduView();
                tag = 1;
                // Puts the bar back at the remembered brightness position; onProgressChanged runs
                // only if that differs from where the bar is now.
                mSeekbar.setProgress(lumProgress);
                break;

            case R.id.ll_duibidu:
                setDuibiduView();
                // Tag 2 makes the bar drive mHue, starting from its last bar position.
                tag=2;
                mSeekbar.setProgress(hueProgress);
                break;

            case R.id.ll_baohedu:

                setBaoheduView();
                // Tag 3 makes the bar drive mSaturation, starting from its last bar position.
                tag=3;
                mSeekbar.setProgress(saturationProgress);
                break;

            case R.id.ll_qiut://特效取消，返回特效菜单
                ll_sureandquitpopupwindow.setVisibility(View.GONE);
                ll_texiaopopupwindow.setVisibility(View.VISIBLE);
                // The snapshot is shown again; previewBitmap keeps the dropped result until the
                // next task or bar move replaces it.
                mPhotoView.setImageBitmap(bitmap);
                // Only the flags this preview set are cleared, so an effect confirmed earlier
                // stays blocked.
                if (pendingGuangzhao) {
                    isguangzhao = false;
                }

                if (pendingHuaijiu) {
                    ishuaijiu = false;
                }
                break;
            case R.id.ll_sure:
                ll_sureandquitpopupwindow.setVisibility(View.GONE);
                ll_texiaopopupwindow.setVisibility(View.VISIBLE);
                if (previewBitmap != null) {
                    // The confirmed effect is written to tmp.jpg so that a later blur starts from
                    // it, as are confirmed adjustments and frames.
                    saveBitmapFile(previewBitmap);
                    mPhotoView.setImageBitmap(previewBitmap);
                }
                // The flag was already set in the background; here it is set again only when the
                // pending preview is the one that applied it.
                if (pendingGuangzhao) {
                    isguangzhao = true;
                }
                if (pendingHuaijiu) {
                    ishuaijiu = true;
                }
                break;
            case R.id.iv_tiaojie_quit://调节取消关闭调节菜单
                // Shows the snapshot taken when the adjustment panel opened, dropping the bar
                // preview.
                mPhotoView.setImageBitmap(bitmap);
                ll_tiaojiepopupwindow.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_tiaojie_sure://调节确定关闭调节菜单
                ll_tiaojiepopupwindow.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);
                // The confirmed adjustment goes to tmp.jpg and stays shown, so it becomes the base
                // the next menu snapshots.
                if (previewBitmap != null) {
                    saveBitmapFile(previewBitmap);
                    mPhotoView.setImageBitmap(previewBitmap);
                }
                break;
            case R.id.ll_addxiangkuang_qiut://相框取消，返回相框选择菜单
                // Drops the overlay preview, clearing isxiangkuang when a preview was pending so
                // another overlay can be chosen.
                mPhotoView.setImageBitmap(bitmap);
                ll_sureandquitxiangkuangpopupwindow.setVisibility(View.GONE);
                ll_xiangkuangpopupwindow.setVisibility(View.VISIBLE);
                if (pendingXiangkuang) {
                    isxiangkuang = false;
                }

                break;
            case R.id.ll_addxiangkuang_sure://相框确定，返回主菜单
                ll_sureandquitxiangkuangpopupwindow.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);
                // Once confirmed, isxiangkuang makes ProcessImageTask code 4 only show a toast.
                if (pendingXiangkuang) {
                    isxiangkuang = true;
                }

                if (previewBitmap != null) {
                    saveBitmapFile(previewBitmap);
                    mPhotoView.setImageBitmap(previewBitmap);
                }
                break;
        }
    }

    //合并 画中画 和 相框 两张图片（bitmap格式的）
    private Bitmap mergeThumbnailBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {

        // The result has the first bitmap's size and config; the first is drawn at the origin and
        // the second is stretched over it to the same size. Example: a 1000x800 base and a 500x400
        // overlay give scale factors 2.0 and 2.0, so the overlay covers the whole base.
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
// 底图的宽和高
        float w = firstBitmap.getWidth();
        float h = firstBitmap.getHeight();
// 叠加图片的宽和高
        float w1 = secondBitmap.getWidth();
        float h1 = secondBitmap.getHeight();

        Matrix m = new Matrix();

//将叠加图片拉伸到底图大小
        m.setScale(w / w1, h / h1);

        Paint paint = new Paint();

        // Drawn first so the second bitmap lies on top of it.
        canvas.drawBitmap(firstBitmap, 0, 0, null);
//注意m,为Matrix对象
        canvas.drawBitmap(secondBitmap, m, paint);

        return bitmap;
    }

    //下载当前选中的相框图片
    public Bitmap getBitmapFormUri(Activity ac, Uri uri, float width, float height) throws FileNotFoundException, IOException {
//先通过URL得到能够和网络连接的对象
        URL url = new URL(
                texiaoList.get(texiaoposition));
//打开到url的连接
        InputStream input = url.openStream();

        // The URL comes from texiaoList at texiaoposition. This first pass decodes with
        // inJustDecodeBounds, which reads only the image size and allocates no pixels, and its
        // stream is then closed.
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional

        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();//关闭输入流

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // inSampleSize 1 decodes at full resolution, and ARGB_8888 keeps the alpha channel,
        // through which the base shows once mergeThumbnailBitmap draws the overlay on top.
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // A second connection is opened because the bounds pass consumed the first stream, so the
        // file is fetched twice.
        input = url.openStream();


        // This is null when the response is not a decodable image, which fails like a download.
        Bitmap mBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

        input.close();
        if (mBitmap == null) {
            throw new IOException("not an image: " + url);
        }

        return mBitmap;
    }


    /**
     * Starts at 1, and the ll_tiaojie button sets it back to 1 each time the adjustment panel
     * opens.
     */
    private int tag = 1;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar:
                // tag picks which value the bar drives: 1 writes mLum, 2 writes mHue and 3 writes
                // mSaturation, each with the bar position that brings it back. The other two
                // values keep whatever they last held.
                if (tag == 1) {
                    // Example: progress 127 gives 1.0, 255 gives about 2.008 and 0 gives 0.
                    mLum = progress * 1.0F / MID_VALUE;
                    lumProgress = progress;
                } else if (tag == 2) {
                    // The offset from the centre becomes degrees: progress 255 gives 128 * 0.1 /
                    // 127 * 180, about 18.1, and progress 0 gives -18.0, so the range is roughly
                    // plus or minus 18.
                    mHue = (progress - MID_VALUE) * 0.1F / MID_VALUE * 180;
                    hueProgress = progress;
                } else if (tag == 3) {
                    // Same scale as mLum: 127 gives 1.0 and 254 gives 2.0.
                    mSaturation = progress * 1.0F / MID_VALUE;
                    saturationProgress = progress;
                }
                break;
        }
        // The preview is always rebuilt from the snapshot in bitmap using all three current
        // values, so moving the bar never stacks on the previous preview. The result waits in
        // previewBitmap until the confirm button. Setting the progress in code also calls back here
        // whenever the value changes.
        previewBitmap = ImageHelper.handleImageEffect(bitmap, mHue, mSaturation, mLum);
        mPhotoView.setImageBitmap(previewBitmap);
    }


    /**
     * Nothing is needed when a drag starts or ends, because onProgressChanged rebuilds the preview
     * on every change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    //饱和度
    private void setBaoheduView() {
        // Only marks the third adjustment entry as selected and greys the other two.
        iv_liangdu.setImageResource(R.mipmap.liangdu);
        tv_liangdu.setTextColor(getResources().getColor(R.color.gray));

        iv_duibidu.setImageResource(R.mipmap.duibidu);
        tv_duibidu.setTextColor(getResources().getColor(R.color.gray));

        iv_baohedu.setImageResource(R.mipmap.baohedu1);
        tv_baohedu.setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    //对比度
    private void setDuibiduView() {
        // Only marks the second adjustment entry as selected and greys the other two.
        iv_liangdu.setImageResource(R.mipmap.liangdu);
        tv_liangdu.setTextColor(getResources().getColor(R.color.gray));

        iv_duibidu.setImageResource(R.mipmap.duibidu1);
        tv_duibidu.setTextColor(getResources().getColor(R.color.colorPrimary));

        iv_baohedu.setImageResource(R.mipmap.baohedu);
        tv_baohedu.setTextColor(getResources().getColor(R.color.gray));

    }

    //亮度
    private void setLiangduView() {
        // Marks the first adjustment entry as selected and greys the other two.
        iv_liangdu.setImageResource(R.mipmap.liangdu1);
        tv_liangdu.setTextColor(getResources().getColor(R.color.colorPrimary));

        iv_duibidu.setImageResource(R.mipmap.duibidu);
        tv_duibidu.setTextColor(getResources().getColor(R.color.gray));

        iv_baohedu.setImageResource(R.mipmap.baohedu);
        tv_baohedu.setTextColor(getResources().getColor(R.color.gray));

        // Unlike the other two highlight methods, this also replaces the snapshot with the image
        // now shown.
        bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
    }

    //怀旧
    private void setHuaijiuView() {
        // Highlights this entry, restores normal photo gestures, snapshots the shown image and
        // runs ProcessImageTask code 2, which applies BitmapEffect.nostalgic.
        iv_xuhua.setImageResource(R.mipmap.xuhua);
        tv_xuhua.setTextColor(getResources().getColor(R.color.gray));

        iv_guangzhao.setImageResource(R.mipmap.guangzhao);
        tv_guangzhao.setTextColor(getResources().getColor(R.color.gray));

        iv_huaijiu.setImageResource(R.mipmap.huaijiu1);
        tv_huaijiu.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Removes a blur touch listener left by setXuhuaView and attaches a fresh
        // PhotoViewAttacher for zoom and drag.
        mPhotoView.setOnTouchListener(null);
        mAttacher = new PhotoViewAttacher(mPhotoView);

        bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();


        new ProcessImageTask().execute(2);
    }

    //光照
    private void setGuangzhaoView() {
        // Highlights this entry, restores normal photo gestures, snapshots the shown image and
        // runs ProcessImageTask code 3, which applies BitmapEffect.sunshine.
        iv_xuhua.setImageResource(R.mipmap.xuhua);
        tv_xuhua.setTextColor(getResources().getColor(R.color.gray));

        iv_guangzhao.setImageResource(R.mipmap.guangzhao1);
        tv_guangzhao.setTextColor(getResources().getColor(R.color.colorPrimary));

        iv_huaijiu.setImageResource(R.mipmap.huaijiu);
        tv_huaijiu.setTextColor(getResources().getColor(R.color.gray));

        mPhotoView.setOnTouchListener(null);
        mAttacher = new PhotoViewAttacher(mPhotoView);

        bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();

        new ProcessImageTask().execute(3);
    }

    //虚化
    private void setXuhuaView() {

        // Highlights the blur entry, picks the base image and the starting radius, and installs a
        // touch listener that draws a red circle while the finger moves and runs ProcessImageTask
        // code 1 when it lifts.
        iv_xuhua.setImageResource(R.mipmap.xuhua1);
        tv_xuhua.setTextColor(getResources().getColor(R.color.colorPrimary));

        iv_guangzhao.setImageResource(R.mipmap.guangzhao);
        tv_guangzhao.setTextColor(getResources().getColor(R.color.gray));

        iv_huaijiu.setImageResource(R.mipmap.huaijiu);
        tv_huaijiu.setTextColor(getResources().getColor(R.color.gray));

        // The same file saveBitmapFile writes.
        String path = Environment.getExternalStorageDirectory() + "/pic/tmp.jpg";
        // Once nostalgic or sunshine has been confirmed, the blur starts from the JPEG written by
        // the last confirm button rather than from the current drawable.
        if (ishuaijiu||isguangzhao) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
        }
        if (bitmap == null) {
            // tmp.jpg could not be written or read, so the blur starts from the shown picture.
            bitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
        }

        // The radius starts at a quarter of the shorter side in whole pixels: a 1200x900 picture
        // gives 900 / 4 = 225.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            radius = bitmap.getHeight() / 4;
        } else {
            radius = bitmap.getWidth() / 4;
        }
        Log.e("Handle", bitmap.getWidth() + ";" + bitmap.getHeight());

        //单指拖动选择虚化区域，双指缩放半径
        mPhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                float x = (int) event.getX();
                float y = (int) event.getY();

                // Touches are mapped to bitmap pixels by the pager height and the screen width,
                // assuming the image spans both. Example: a 1200-pixel-wide bitmap on a 1080-pixel
                // screen gives xscale 1.111, so a touch at x 540 maps to 600.
                float llheight = mViewPager.getHeight();

                float yscale = bitmap.getHeight() / llheight;
                float xscale = bitmap.getWidth() / (float) width;

                // A fresh RGB_565 copy of the snapshot is drawn for every event, so only the
                // newest circle appears and the snapshot itself is never drawn on.
                Bitmap tmpBm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

                Paint rectPaint = new Paint();
                // Opaque red outline, 3 pixels wide.
                rectPaint.setARGB(0xff, 0xff, 0, 0);

                rectPaint.setStyle(Paint.Style.STROKE);
                rectPaint.setStrokeWidth(3);
                Canvas tmpCanvas = new Canvas(tmpBm);

                tmpCanvas.drawBitmap(bitmap, 0, 0, null);

                float yyy = y * yscale;
                float xxx = x * xscale;

                // ANDing getAction with getActionMasked gives the masked action, since the latter
                // is the former with the pointer index bits cleared, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match for any finger.
                switch (event.getAction() & event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mode = DRAG;

                        // The centre is clamped so the whole circle stays inside the bitmap: with
                        // radius 225 on a 1200-pixel width, x ends up between 226 and 974.
                        if (yyy < radius) {
                            yyy = radius + 1;
                        }
                        if (yyy > bitmap.getHeight() - radius) {
                            yyy = bitmap.getHeight() - radius - 1;
                        }
                        if (xxx < radius) {
                            xxx = radius + 1;
                        }

                        if (xxx > bitmap.getWidth() - radius) {
                            xxx = bitmap.getWidth() - radius - 1;
                        }

                        center.x = (int) xxx;
                        center.y = (int) yyy;

                        tmpCanvas.drawCircle(center.x, center.y, radius, rectPaint);
                        mPhotoView.setImageDrawable(new BitmapDrawable(getResources(), tmpBm));


                        break;
                    case MotionEvent.ACTION_UP:
                        // Any lift, a plain tap included, blurs with the last clamped centre and
                        // radius.
                        new ProcessImageTask().execute(1);

                        break;


                    case MotionEvent.ACTION_MOVE:
                        // In DRAG the circle follows the finger at the current radius.
                        if (mode == DRAG) {

                            if (yyy < radius) {
                                yyy = radius + 1;
                            }
                            if (yyy > bitmap.getHeight() - radius) {
                                yyy = bitmap.getHeight() - radius - 1;
                            }
                            if (xxx < radius) {
                                xxx = radius + 1;
                            }

                            if (xxx > bitmap.getWidth() - radius) {
                                xxx = bitmap.getWidth() - radius - 1;
                            }


                            center.x = (int) xxx;
                            center.y = (int) yyy;

                            tmpCanvas.drawCircle(center.x, center.y, radius, rectPaint);
                            mPhotoView.setImageDrawable(new BitmapDrawable(getResources(), tmpBm));


                        } else {

                            // The change is halved: a ratio of 1.5 multiplies the radius by 1.25
                            // and 0.5 by 0.75. startDistance stays fixed during the gesture, so
                            // each move event applies the factor again to the radius already
                            // changed.
                            float beilv = fingerDistance(event) / startDistance;
                            if (beilv > 1f) {
                                radius = radius * (1.0f + (beilv - 1f) / 2f);

                            } else if (beilv < 1f) {
                                radius = radius * (1.0f - (1.0f - beilv) / 2f);
                            }

                            // The radius is then held between 100 and half the shorter side; above
                            // the cap it becomes the cap minus 2, so on a picture 900 pixels high
                            // it becomes 450 - 2 = 448.
                            if (bitmap.getWidth() >= bitmap.getHeight()) {
                                if (radius > bitmap.getHeight() / 2) {
                                    radius = bitmap.getHeight() / 2 - 2;
                                } else if (radius < 100) {
                                    radius = 100;
                                }
                            } else {
                                if (radius > bitmap.getWidth() / 2) {
                                    radius = bitmap.getWidth() / 2 - 2;
                                } else if (radius < 100) {
                                    radius = 100;
                                }
                            }

                            // The centre is clamped again against the new radius.
                            if (yyy < radius) {
                                yyy = radius + 1;
                            }
                            if (yyy > bitmap.getHeight() - radius) {
                                yyy = bitmap.getHeight() - radius - 1;
                            }
                            if (xxx < radius) {
                                xxx = radius + 1;
                            }

                            if (xxx > bitmap.getWidth() - radius) {
                                xxx = bitmap.getWidth() - radius - 1;
                            }
                            center.x = (int) xxx;
                            center.y = (int) yyy;

                            tmpCanvas.drawCircle(center.x, center.y, radius, rectPaint);
                            mPhotoView.setImageDrawable(new BitmapDrawable(getResources(), tmpBm));
                        }


                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger returns to dragging, so fingerDistance is only reached
                        // while two pointers are down.
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.e("TAG", "多指移动");
                        // startDistance keeps the finger distance at the moment the second finger lands.
                        mode = SCALE;
                        startDistance = fingerDistance(event);
                        break;
                }


                // 消费触摸事件
                return true;
            }
        });

    }

    /**
     * Hides the main menu, toggles the effect list and hides the other two panels; the three
     * effect entries are looked up and bound on every call.
     */
    public void setTeXiaoView() {

        ll_handler.setVisibility(View.GONE);


        if (ll_texiaopopupwindow.getVisibility() != View.VISIBLE) {
            ll_texiaopopupwindow.setVisibility(View.VISIBLE);
        } else {
            ll_texiaopopupwindow.setVisibility(View.GONE);
        }
        ll_tiaojiepopupwindow.setVisibility(View.GONE);
        ll_xiangkuangpopupwindow.setVisibility(View.GONE);
        ll_xuhua = findViewById(R.id.ll_xuhua);
        ll_guangzhao = findViewById(R.id.ll_guangzhao);
        ll_huaijiu = findViewById(R.id.ll_huaijiu);

        ll_xuhua.setOnClickListener(this);
        ll_guangzhao.setOnClickListener(this);
        ll_huaijiu.setOnClickListener(this);


    }

    /**
     * Hides the main menu, toggles the adjustment panel and hides the other two panels, binding
     * the three adjustment entries on every call.
     */
    private void setTiaoJieView() {
        ll_handler.setVisibility(View.GONE);


        if (ll_tiaojiepopupwindow.getVisibility() != View.VISIBLE) {
            ll_tiaojiepopupwindow.setVisibility(View.VISIBLE);
        } else {
            ll_tiaojiepopupwindow.setVisibility(View.GONE);
        }
        ll_texiaopopupwindow.setVisibility(View.GONE);
        ll_xiangkuangpopupwindow.setVisibility(View.GONE);

        ll_liangdu = findViewById(R.id.ll_liangdu);
        ll_duibidu = findViewById(R.id.ll_duibidu);
        ll_baohedu = findViewById(R.id.ll_baohedu);

        ll_liangdu.setOnClickListener(this);
        ll_duibidu.setOnClickListener(this);
        ll_baohedu.setOnClickListener(this);
    }

    //设置相框
    private void setXiangKuangView() {

        // Chooses overlays by the snapshot's shape: taller than wide takes templates of type 1,
        // anything else, squares included, takes type 2.
        texiaoList = new ArrayList<>();
        // A non-empty server list with no template of the matching type leaves texiaoList empty;
        // the built-in list is used only when the server gave nothing.
        if (photoTempletList.size() > 0) {
            if (bitmap.getHeight() > bitmap.getWidth()) {
                for (int i = 0; i < photoTempletList.size(); i++) {
                    if ("1".equals(photoTempletList.get(i).getTempletType())) {
                        texiaoList.add(photoTempletList.get(i).getTempletUrl());
                    }
                }
            } else {

                for (int i = 0; i < photoTempletList.size(); i++) {
                    if ("2".equals(photoTempletList.get(i).getTempletType())) {
                        texiaoList.add(photoTempletList.get(i).getTempletUrl());
                    }
                }
            }

        } else {
            // Ten built-in overlay URLs for each orientation.
            if (bitmap.getHeight() > bitmap.getWidth()) {
                texiaoList.add("http://203.0.113.10/upload/album/texiao1-1.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao2-2.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao3-3.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao4-4.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao5-5.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao6-6.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao7-7.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao8-8.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao9-9.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao10-10.png");
            } else {

                texiaoList.add("http://203.0.113.10/upload/album/texiao1_1.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao2_2.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao3.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao4.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao5.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao6.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao7.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao8.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao9.png");
                texiaoList.add("http://203.0.113.10/upload/album/texiao10.png");
            }


        }

        // A new adapter is set on every opening; tapping a thumbnail stores its index and builds
        // the overlay preview in the background.
        recyclerViewAdapter = new RecyclerViewAdapter(texiaoList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        mRecyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                texiaoposition = position;
                new ProcessImageTask().execute(4);
            }
        });

        mRecyclerView.scrollToPosition(texiaoposition);

        ll_handler.setVisibility(View.GONE);


        // Toggles like the other panels, so opening it while visible hides it.
        if (ll_xiangkuangpopupwindow.getVisibility() != View.VISIBLE) {
            ll_xiangkuangpopupwindow.setVisibility(View.VISIBLE);
        } else {
            ll_xiangkuangpopupwindow.setVisibility(View.GONE);
        }
        ll_texiaopopupwindow.setVisibility(View.GONE);
        ll_tiaojiepopupwindow.setVisibility(View.GONE);


    }


    /**
     * Back-key counterpart of the back arrow: with no panel open it finishes, otherwise it steps
     * up one level in the same panel order.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ll_texiaopopupwindow.getVisibility() == View.VISIBLE) {
                ll_texiaopopupwindow.setVisibility(View.GONE);
                mPhotoView.setOnTouchListener(null);
                mAttacher = new PhotoViewAttacher(mPhotoView);
                ll_handler.setVisibility(View.VISIBLE);
            } else if (ll_tiaojiepopupwindow.getVisibility() == View.VISIBLE) {
                mPhotoView.setImageBitmap(bitmap);
                ll_tiaojiepopupwindow.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);
            } else if (ll_xiangkuangpopupwindow.getVisibility() == View.VISIBLE) {
                ll_xiangkuangpopupwindow.setVisibility(View.GONE);
                ll_handler.setVisibility(View.VISIBLE);
            } else if (ll_sureandquitpopupwindow.getVisibility() == View.VISIBLE) {
                mPhotoView.setImageBitmap(bitmap);
                mPhotoView.setOnTouchListener(null);
                mAttacher = new PhotoViewAttacher(mPhotoView);
                ll_sureandquitpopupwindow.setVisibility(View.GONE);
                ll_texiaopopupwindow.setVisibility(View.VISIBLE);
                // Back discards the pending preview as cancel does.
                if (pendingGuangzhao) {
                    isguangzhao = false;
                }
                if (pendingHuaijiu) {
                    ishuaijiu = false;
                }
            } else if (ll_sureandquitxiangkuangpopupwindow.getVisibility() == View.VISIBLE) {
                mPhotoView.setImageBitmap(bitmap);
                ll_sureandquitxiangkuangpopupwindow.setVisibility(View.GONE);
                ll_xiangkuangpopupwindow.setVisibility(View.VISIBLE);
            } else {
                finish();
            }

            iv_xuhua.setImageResource(R.mipmap.xuhua);
            tv_xuhua.setTextColor(getResources().getColor(R.color.gray));

            iv_guangzhao.setImageResource(R.mipmap.guangzhao);
            tv_guangzhao.setTextColor(getResources().getColor(R.color.gray));

            iv_huaijiu.setImageResource(R.mipmap.huaijiu);
            tv_huaijiu.setTextColor(getResources().getColor(R.color.gray));

            iv_liangdu.setImageResource(R.mipmap.liangdu);
            tv_liangdu.setTextColor(getResources().getColor(R.color.gray));

            iv_duibidu.setImageResource(R.mipmap.duibidu);
            tv_duibidu.setTextColor(getResources().getColor(R.color.gray));

            iv_baohedu.setImageResource(R.mipmap.baohedu);
            tv_baohedu.setTextColor(getResources().getColor(R.color.gray));
            // Returning false without calling super keeps the default back handling out, so only
            // the branches above act; other keys go to super.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Distance between the first two pointers. getX(1) needs a second pointer, which holds because
     * the touch listener calls this only on ACTION_POINTER_DOWN or in SCALE mode. Example: (0, 0)
     * and (30, 40) are 50 apart.
     */
    public float fingerDistance(MotionEvent event) {
        float x1 = event.getX();
        float y1 = event.getY();
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Only write permission is checked, but both permissions are requested. The request is
     * asynchronous and onCreate does not wait for it. Until it is granted, writes in
     * saveBitmapFile fail and it returns false.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Blocking download, decoded at full size; the caller runs it on a worker thread. A malformed
     * URL, a network error or a body that is not an image all return null, which the page shows as
     * a load failure.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public boolean saveBitmapFile(Bitmap bitmap) {
        // Every save writes the same tmp.jpg, replacing the last one. setXuhuaView reads this file
        // back and UploadHandlerPicTask sends it. The result says whether the file was written.
        File file = new File(Environment.getExternalStorageDirectory(), "pic");//将要保存图片的路径
        // mkdir creates only the pic folder, directly under the external storage root.
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = "tmp.jpg";
        File f = new File(file, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            // JPEG at quality 100, so any transparency is dropped. Only FileNotFoundException and
            // IOException are caught and turned into false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-encodes the field bitmap as JPEG, lowering quality by 10 from 90 until the result is at
     * most 500 KB, then decodes that back into bitmap and saves it. Example: 900 KB at 100, 600 KB
     * at 90, then 450 KB at 80 ends the loop with options at 70.
     */
    public void compressBitmap() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;

        //循环判断如果压缩后图片是否大于500kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();//重置baos即清空baos
            //第一个参数：图片格式 第二个参数：图片质量，100为最高，0为最差 第三个参数：保存压缩后的数据的流
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        //压缩好后写入文件
        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //把ByteArrayInputStream数据生成图片

        bitmap = BitmapFactory.decodeStream(isBm, null, null);

        // saveBitmapFile writes the decoded result again at quality 100.
        saveBitmapFile(bitmap);
    }


    //保存bitmap到本地
    public void savebmp(Bitmap bitmap) {
        // Writes the given bitmap as JPEG quality 30 to a fixed path, creating the parent folders
        // with mkdirs; failures are only printed.
        File file = new File("/mnt/sdcard/pic/tmp.jpg");
        File sf = new File("/mnt/sdcard/pic");
        if (!sf.exists()) {
            sf.mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels a running upload task and recycles both bitmaps to free their pixel memory, nulling
     * the fields before the activity goes.
     */
    @Override
    protected void onDestroy() {
        if (uploadHandlerPicTask != null) {
            uploadHandlerPicTask.cancel(true);
            uploadHandlerPicTask = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Results, the one from RechargeActivity started with request code 2 included, only go to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pager adapter with one page per URL in mImgUrls, which setupData fills with one.
     */
    class PhotoViewAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflating the page also rebinds mPhotoView, so later image calls target this page's
            // view.
            View view = ViewGroup.inflate(HandlePhotoActivity.this, R.layout.item_photo_view, null);
            mPhotoView = view.findViewById(R.id.photo);

            // The user cannot dismiss the dialog while the download runs.
            dlg.setMessage("加载中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();

            // The download runs on a plain thread, and the outcome is posted back with
            // runOnUiThread, where the view, the dialog and loadSuccess are updated.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The download result is written into the field bitmap on the worker thread
                    // before the UI post reads it.
                    bitmap = returnBitMap(imageEntity.getLargeImgUrl());
                    if (bitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                // On failure a placeholder image is shown and loadSuccess stays
                                // false, so menus and save only show a toast.
                                mPhotoView.setImageResource(R.mipmap.loadfailed1);
                                loadSuccess = false;
                                Toast.makeText(HandlePhotoActivity.this, "图片加载失败！", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                mPhotoView.setImageBitmap(bitmap);
                                loadSuccess = true;
                            }
                        });
                    }
                }
            }).start();


            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The attacher is dropped together with the page.
            mAttacher = null;
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // 1 here, from setupData.
            return mImgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild the page on notifyDataSetChanged, which runs
            // the download again.
            return POSITION_NONE;
        }
    }

    /**
     * Uploads pic/tmp.jpg with album fields as a multipart form. doInBackground only builds and
     * enqueues the request, so the task ends at once and the result is handled in the OkHttp
     * callbacks, which post to the UI thread.
     */
    public class UploadHandlerPicTask extends AsyncTask<String, String, String> {
        /**
         * Filled from the response JSON on the OkHttp thread; code 0000 means success.
         */
        String message = "";
        String code = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在上传中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            try {

                // Form fields sent beside the file; photoWith and photoHeight come from the field
                // bitmap, which the save button sets to the image it saved.
                Map<String, String> map = new HashMap<>();

                map.put("telephone", phoneNumber);
                map.put("albumId", albumId);
                map.put("childId", "");
                map.put("photoName", "");
                map.put("serialNumber", String.valueOf(position));
                map.put("photoWith", String.valueOf(bitmap.getWidth()));
                map.put("photoHeight", String.valueOf(bitmap.getHeight()));
                map.put("electronicId", imageEntity.getPictureId());

                OkHttpClient client = new OkHttpClient();

                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // The path saveBitmapFile writes, so the save must succeed first, as the save
                // button checks.
                File file = new File(Environment.getExternalStorageDirectory(), "pic/tmp.jpg");
                requestBody.addFormDataPart("albumPicture", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));

                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }

                // The cookie from SysConfiguration goes in the cookie header.
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.UPLOAD_HANDLE_IMAGE)
                        .post(requestBody.build())
                        .tag(this)
                        .build();

                Log.d("图片上传操作地址", Interface.UPLOAD_HANDLE_IMAGE);

                // A derived client with a 50 second read timeout; its other settings are those of
                // the client built above.
                OkHttpClient httpclient = client.newBuilder().readTimeout(50000, TimeUnit.MILLISECONDS).build();

                httpclient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("lfq", "onFailure");
                        // 回调不在主线程，界面操作切回主线程
                        HandlePhotoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                Toast.makeText(HandlePhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A 2xx body is parsed; a parse failure leaves code empty and ends in the
                        // failure toast.
                        if (response.isSuccessful()) {

                            String str = response.body().string();

                            try {
                                JSONObject myJsonObject = new JSONObject(str);
                                code = myJsonObject.get("code").toString();
                                message = myJsonObject.get("message").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MobclickAgent.reportError(getApplicationContext(),e);
                            }

                            HandlePhotoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dlg.dismiss();
                                    // Success closes the activity and shows the server's message.
                                    if ("0000".equals(code)) {
                                        finish();
                                        Toast.makeText(HandlePhotoActivity.this, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(HandlePhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            // A non-2xx response logs the status message and body and shows the
                            // failure toast.
                            Log.i("lfq", response.message() + " error : body " + response.body().string());
                            HandlePhotoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dlg.dismiss();
                                    Toast.makeText(HandlePhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),e);
                // An error while building the request is reported through MobclickAgent and
                // returned as the task result.
                return e.getMessage();
            }
            // message is still empty here, because the response has not arrived when enqueue
            // returns.
            return message;
        }
    }


    /**
     * Builds a preview in the background from the snapshot for code 1 blur, 2 nostalgic, 3
     * sunshine or 4 overlay, posts the panel switch to the UI thread and shows the preview in
     * onPostExecute.
     */
    private class ProcessImageTask
            extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Shows the shared dialog, which onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在处理中...");
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            previewBitmap = bitmap;
            // pendingGuangzhao and pendingHuaijiu record which effect the pending preview holds.
            // They are set on the UI thread only after sunshine or nostalgic was applied. The
            // confirm and cancel buttons read them to keep or undo isguangzhao and ishuaijiu.
            pendingGuangzhao = false;
            pendingHuaijiu = false;


            // Code 1 blurs the snapshot around center and radius and lays the circle bitmap over
            // the blurred one.
            if (params[0] == 1) {
                Bitmap circleBitmap = BitmapEffect.getCircleBitmap(bitmap, 50, center, radius);
                Bitmap blurredBitmap = BitmapEffect.blur(getApplicationContext(), bitmap, 10, center, (int) radius);
                // mergeThumbnailBitmap takes its size from blurredBitmap and stretches
                // circleBitmap to it.
                previewBitmap = mergeThumbnailBitmap(blurredBitmap, circleBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_sureandquitpopupwindow.setVisibility(View.VISIBLE);
                        ll_texiaopopupwindow.setVisibility(View.GONE);
                    }
                });
            } else if (params[0] == 2) {
                // When already applied, previewBitmap stays the snapshot, so onPostExecute shows
                // the picture unchanged alongside the toast.
                if (!ishuaijiu) {

                    previewBitmap = BitmapEffect.nostalgic(previewBitmap);
                    // This is marked as applied at once in the background. The cancel button
                    // resets it when pendingHuaijiu shows that this run set it.
                    ishuaijiu = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_sureandquitpopupwindow.setVisibility(View.VISIBLE);
                            ll_texiaopopupwindow.setVisibility(View.GONE);
                            pendingHuaijiu = true;
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HandlePhotoActivity.this, "已添加该特效", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (params[0] == 3) {
                if (!isguangzhao) {
                    previewBitmap = BitmapEffect.sunshine(previewBitmap);
                    isguangzhao = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_sureandquitpopupwindow.setVisibility(View.VISIBLE);
                            ll_texiaopopupwindow.setVisibility(View.GONE);
                            pendingGuangzhao = true;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HandlePhotoActivity.this, "已添加该特效", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (params[0] == 4) {//相框选择

                // The overlay download runs here on the background thread, as network calls must
                // on Android.
                if (!isxiangkuang) {
                    Uri uri = Uri
                            .parse(texiaoList
                                    .get(texiaoposition));

                    try {
                        Bitmap frameBitmap = getBitmapFormUri(HandlePhotoActivity.this, uri, previewBitmap.getWidth(), previewBitmap.getHeight());

                        // The overlay is stretched over the snapshot to the snapshot's size.
                        previewBitmap = mergeThumbnailBitmap(previewBitmap, frameBitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_sureandquitxiangkuangpopupwindow.setVisibility(View.VISIBLE);
                                ll_xiangkuangpopupwindow.setVisibility(View.GONE);
                                pendingXiangkuang = true;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HandlePhotoActivity.this, "已添加相框", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // CENTER_INSIDE with adjusted bounds fits the result inside the view without enlarging
            // it.
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mPhotoView.setAdjustViewBounds(true);
            // Falls back to the snapshot when there is no preview.
            if (previewBitmap != null) {
                mPhotoView.setImageBitmap(previewBitmap);
            } else {
                mPhotoView.setImageBitmap(bitmap);
            }
            mPhotoView.invalidate();
            dlg.dismiss();
        }
    }

    /**
     * 获取相框模板
     */
    public class GetTeXiaoListTask extends AsyncTask<String, String, String> {
        String code = "", message = "";


        @Override
        protected String doInBackground(String... strings) {
            // Cleared first so a repeated run does not append duplicates.
            photoTempletList.clear();

            OkHttpClient okHttpClient = new OkHttpClient();

            String url = Interface.GET_PHOTO_TEMPLET;
            try {
                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .get()
                        .url(url)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                // The body is read before the status check; only a 2xx body is parsed.
                String str = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(str);
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();

                    // Each item in the info array gives one PhotoTemplet from templetType and
                    // templetUrl; a missing key throws and stops the loop, keeping what was added
                    // before.
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();


                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);

                        PhotoTemplet photoTemplet = new PhotoTemplet();
                        photoTemplet.setTempletType(oj.getString("templetType"));
                        photoTemplet.setTempletUrl(oj.getString("templetUrl"));
                        photoTempletList.add(photoTemplet);
                    }
                }

            } catch (Exception e) {
                // Any failure leaves the list empty or partial; setXiangKuangView falls back to
                // the built-in URLs only when it is empty.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!"0000".equals(code)) {

            }
            super.onPostExecute(s);
        }
    }


    /**
     * 查询是否已订购相册服务
     */
    public class GetOrderPrintInfoTask extends AsyncTask<String, String, String> {
        /**
         * Asks the server about the album service for this album, then uploads on code 0000 or
         * offers the order page. code stays null when the request or the parsing fails, which
         * counts as not ordered.
         */
        String code, message;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Uses the shared client from MainApplication rather than a new one.
                OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();
                JSONObject data = new JSONObject();
                // The phone number here comes from preferences, not from the phone_num extra the
                // upload sends; goodsId is empty and type is 1.
                data.put("telephone", share.getString("phone_num", ""))
                        .put("goodsId", "")
                        .put("catalogId", albumId)
                        .put("type", "1");

                // Sent as a JSON body with the media type SysConfiguration.JSON.
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());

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
                MobclickAgent.reportError(getApplicationContext(),e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground has returned, so code is final here.
            if ("0000".equals(code)) {
                uploadHandlerPicTask = new UploadHandlerPicTask();
                uploadHandlerPicTask.execute();
            } else {
                // The positive button only closes the dialog; the negative one opens
                // RechargeActivity with the stored avatar URL, nick name and goodtype 1, expecting
                // a result under request code 2.
                new CustomDialog.Builder(HandlePhotoActivity.this)
                        .setTitle("服务未订购：")
                        .setIcon(R.mipmap.notice)
                        .setMessage("前往订购相册服务?")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(HandlePhotoActivity.this, RechargeActivity.class);
                                intent.putExtra("avatarUrl", share.getString("avatarUrl", ""));
                                intent.putExtra("nickName", share.getString("nickName", ""));
                                intent.putExtra("goodtype", "1");
                                startActivityForResult(intent, 2);
                            }
                        }).create().show();
            }

            super.onPostExecute(s);
        }
    }
}
