/*
 * Shows a paged grid of picture previews for the phone number stored in the "settings"
 * preferences, filtered by album, scene, expression and lesson, and lets the user upload new
 * pictures into the selected album. Building the view starts two loads: the album catalog, whose
 * result fills the album spinner, and the scene, expression and lesson lists, which fill the other
 * three spinners. The album spinner's first selection starts GetPreviewPicturesTask, which reads
 * currentPage, albumId and the filter fields and appends each page to imageUrlList and
 * imageEntityList, the lists the GridAdapter draws. Scrolling, pull-to-refresh, filter changes,
 * returning from the viewer and a finished upload either advance currentPage or reset it to 1 and
 * start a new task. A Timer polls the server every five minutes and broadcasts when new pictures
 * are reported.
 */
package com.belberix.baby.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.bean.PictureCatalogEntity;
import com.belberix.baby.common.Constants;
import com.belberix.baby.common.CustomProgressDialog;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.listener.AutoLoadListener;
import com.belberix.baby.ui.PhotoviewActivity;
import com.belberix.baby.ui.PrintManagerActivity;
import com.belberix.baby.ui.adapter.GridAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.belberix.baby.view.PullView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * 发现fragment界面
 */
@SuppressLint("ValidFragment")
public class DiscoverFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullView.OnRefreshListener, PullView.OnCancelListener {
    /**
     * Request code for the read-storage permission; onRequestPermissionsResult matches it to rerun
     * pickImage once access is granted.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * Upload progress dialog, created in initView, shown in uploadPicTask.onPreExecute and
     * dismissed in the upload callbacks on the main thread.
     */
    ProgressDialog dlg;
    /**
     * Id of the album picked in sp_time; it is sent with every preview search and upload and
     * passed on to the viewer and print manager screens, and stays null until the first album
     * selection.
     */
    private String albumId;
    /**
     * Picture count of the selected album, kept as text and capped at "60" when an album is
     * selected.
     */
    private String numBerOfAlbum;
    private String printTime;
    private LinearLayout ll_lesson, ll_print_manager;
    private LinearLayout ll_locate;
    private TextView tv_lesson;
    /**
     * 1-based page number sent with each preview request. The scroll callback increments it, while
     * refresh, filter changes and upload success set it back to 1.
     */
    private int currentPage = 1;

    /**
     * An empty value means no scene filter; otherwise it holds the chosen sp_locate position as
     * text, and express and lesson below follow the same rule.
     */
    private String locate = "";
    private String express = "";
    private String lesson = "";
    private String print = "";
    /**
     * Start and end of the selected album, split from map in initSpTime and also written to the
     * preferences under the same key names.
     */
    private String beginTime = "";
    private String endTime = "";
    /**
     * The one preview task this fragment tracks; many restart paths replace it only when it is
     * non-null, so a null here stops those paths from loading.
     */
    private GetPictureCatalogTask getPictureCatalogTask;
    private GetPreviewPicturesTask getPreviewPicturesTask;
    private View rootView;
    //公共sp
    private SharePreferenceUtil share;
    private String mTitle;
    private GridView mGridView;
    private Spinner sp_time, sp_express, sp_locate, sp_lesson;
    private PullView pullView;
    private LinearLayout ll_time, ll_express;
    private TextView tv_express, tv_time, tv_locate, tv_nopictrue;
    private String phoneNumber;
    //预览图list
    private List<String> imageUrlList = new ArrayList<>();
    private boolean isFirstInitExpress = false, isFirstInitLocate = false, isFirstInitLesson = false;
    private GridAdapter mAdapter;
    private ArrayList<String> mSelectPath;
    private LinearLayout ll_addlocale;
    private static final int REQUEST_IMAGE = 2;
    /**
     * True from onCreate until the first preview page arrives.
     */
    private boolean isFirstCreate = false;

    /**
     * Holds one entity per entry of imageUrlList at the same index, so a grid position also
     * selects the matching entity in the viewer.
     */
    private List<ImageEntity> imageEntityList = new ArrayList<>();
    /**
     * Albums in server order, filled on the catalog task's background thread; index i matches
     * sp_time position i and key i of map.
     */
    List<PictureCatalogEntity> pictureCatalogEntityList = new ArrayList<>();
    private CustomProgressDialog customProgressDialog;
    /**
     * Request code for the picture viewer; onActivityResult reloads the grid when the viewer
     * returns with RESULT_CANCELED.
     */
    private static int REQUESTCODE = 1; // 查看大图的请求码
    /**
     * Display name of the selected album, shown in tv_time and passed to the viewer.
     */
    private String time;
    //定时更新图片线程
    private Timer pictrueUpdateTimer = new Timer();

    public DiscoverFragment() {
    }

    /**
     * The title is written straight into the field of the new instance rather than into a fragment
     * arguments bundle.
     */
    public static DiscoverFragment getInstance(String title) {
        DiscoverFragment sf = new DiscoverFragment();
        sf.mTitle = title;
        return sf;
    }

    /**
     * 上拉加载回调
     */
    AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

        @Override
        public void execute() {
            // The page is advanced before the task starts so the new request asks for the next
            // page, e.g. 1 becomes 2. A task is created only if one existed before, so nothing
            // loads until the album spinner has started the first page, and the running task is
            // replaced without being cancelled.
            currentPage = currentPage + 1;
            if (getPreviewPicturesTask != null) {
                getPreviewPicturesTask = null;
                getPreviewPicturesTask = new GetPreviewPicturesTask();
                getPreviewPicturesTask.execute();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before the super call so it is already true when the first preview task
        // checks it.
        isFirstCreate = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /***使用getParent()获得该view已经存在的父控件*/
        /***ViewGroup所有View的父控件*/
        if (rootView != null) {
            // The cached view is reused when the view is created again; it is first detached from
            // its old parent because Android throws IllegalStateException when a view that already
            // has a parent is added to another.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                /***把此控件从原父控件中移除*/
                parent.removeView(rootView);
            }

        } else {
            /***第一次创建*/
            rootView = inflater.inflate(R.layout.fragment_discover1, null);

            /***初始化*/
            initView(rootView);

        }
        // Either way the same rootView is returned, so initView and its network loads run only on
        // the first creation.
        return rootView;
    }

    //初始化
    private void initView(View v) {
        //公共sp
        share = SharePreferenceUtil.getInstance();
        // Points the shared preferences helper at the "settings" file before the phone number is
        // read from it.
        share.getSpf(getActivity(), "settings");
        phoneNumber = share.getString("phone_num", "");
        //gridView
        pullView = v.findViewById(R.id.pullView);
        pullView.setOnRefreshListener(this);
        pullView.setOnCancelListener(this);
        // The refresh indicator starts on; the preview task's onPostExecute or the catalog task's
        // empty or error path turns it off.
        pullView.setRefreshing(true);
        mGridView = v.findViewById(R.id.gridView);
        dlg = new ProgressDialog(getActivity());
        //  拍摄日期相关
        tv_time = v.findViewById(R.id.tv_time);
        tv_express = v.findViewById(R.id.tv_express);
        tv_locate = v.findViewById(R.id.tv_locate);
        tv_lesson = v.findViewById(R.id.tv_lesson);
        sp_time = v.findViewById(R.id.sp_time);
        tv_nopictrue = v.findViewById(R.id.tv_nopictrue);
        sp_express = v.findViewById(R.id.sp_express);
        sp_locate = v.findViewById(R.id.sp_locate);
        sp_lesson = v.findViewById(R.id.sp_lesson);
        ll_time = v.findViewById(R.id.ll_time);
        ll_express = v.findViewById(R.id.ll_express);
        ll_locate = v.findViewById(R.id.ll_locate);
        ll_lesson = v.findViewById(R.id.ll_lesson);
        ll_print_manager = v.findViewById(R.id.ll_print_manager);
        ll_addlocale = v.findViewById(R.id.ll_addlocale);

        //lsn
        ll_time.setOnClickListener(this);
        ll_express.setOnClickListener(this);
        ll_locate.setOnClickListener(this);
        ll_lesson.setOnClickListener(this);
        ll_print_manager.setOnClickListener(this);
        ll_addlocale.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        // Scroll events go to AutoLoadListener, which calls callBack above to request the next
        // page.
        mGridView.setOnScrollListener(autoLoadListener);

        //开启获取相册目录信息线程,并获取枚举值
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The catalog and enum tasks are started together from a worker thread and run
                // independently; the catalog result drives the album spinner and the enum result
                // drives the other three spinners.
                getPictureCatalogTask = new GetPictureCatalogTask();
                getPictureCatalogTask.execute();
                new GetEnumBaseInfoTask().execute();
            }
        }).start();

        //定时更新图片
        pictureUpdate();

    }


    @Override
    public void onDestroy() {
        // Cancelling the timer stops the periodic new-picture poll, which would otherwise keep
        // running after the fragment is gone.
        super.onDestroy();
        if (pictrueUpdateTimer != null) {
            pictrueUpdateTimer.cancel();
        }
        // A page that comes after the screen is gone has nowhere to show.
        if (getPreviewPicturesTask != null) {
            getPreviewPicturesTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //点击gridView后，清除之前的number
        share.putString("number", "0");
        //点击gridView后，通知减去接受到的图片张数
        Intent intent1 = new Intent();
        intent1.setAction(Constants.ACTION_DELETE_COUNT);
        SysConfiguration.getContext().sendBroadcast(intent1);

        // The viewer receives the tapped position, which indexes imageEntityList, plus the whole
        // entity list and the album fields; REQUESTCODE routes its return to onActivityResult.
        Intent intent = new Intent(getActivity(), PhotoviewActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("position", position);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("albumId", albumId);
        intent.putExtra("numBerOfAlbum", numBerOfAlbum);
        intent.putExtra("printTime", printTime);
        Bundle bundle = new Bundle();
        // The list is put in the bundle as Serializable, which works only if every ImageEntity it
        // holds can be serialized too.
        bundle.putSerializable("imageEntityList", (Serializable) imageEntityList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUESTCODE);
    }

    //监听事件
    @Override
    public void onClick(View view) {
        // Each filter row forwards its click to the matching spinner's performClick, so tapping
        // anywhere on the row opens that spinner's dropdown.
        switch (view.getId()) {
            case R.id.ll_time:
                sp_time.performClick();
                break;

            case R.id.ll_express:
                sp_express.performClick();
                break;

            case R.id.ll_locate:
                sp_locate.performClick();
                break;

            case R.id.ll_lesson:
                sp_lesson.performClick();
                break;

            case R.id.ll_print_manager:
                // The print manager gets the same album id, count and print time as the viewer;
                // before any album is selected these extras are null.
                Intent intent = new Intent(getActivity(), PrintManagerActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("numBerOfAlbum", numBerOfAlbum);
                intent.putExtra("printTime", printTime);
                startActivity(intent);
                break;


            case R.id.ll_addlocale:
                pickImage();
                break;

            default:
                break;
        }
    }

    private void pickImage() {

        // Below API 16 the permission check is skipped and the selector opens at once.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When access is missing, the request's answer comes back through
            // onRequestPermissionsResult, which calls this method again only if access was
            // granted.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // 选择图片
            int maxNum = 9;
            boolean showCamera = true;
            // Opens a multi-select picker of up to 9 images with a camera entry, pre-selecting the
            // previous choice in mSelectPath; the chosen paths return to onActivityResult under
            // REQUEST_IMAGE.
            MultiImageSelector selector = MultiImageSelector.create(getContext());
            selector.showCamera(showCamera);
            selector.count(maxNum);
            selector.multi();
            selector.origin(mSelectPath);
            selector.start(DiscoverFragment.this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, an explanation dialog appears first
        // and the permission is requested only after the positive button; the negative button
        // closes the dialog without asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle("获取相片访问权限！")
                    .setMessage(rationale)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the read-storage request is handled here; any other request code goes to the
        // default handling.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // 请求被中断时结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With access now granted, pickImage skips the request branch and opens the
                // selector.
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh makes sense only once albums are known, because the preview request needs an
        // album; without any, the indicator is simply switched off.
        if (pictureCatalogEntityList.size() > 0) {
            if (getPreviewPicturesTask != null && getPreviewPicturesTask.getStatus() == AsyncTask.Status.RUNNING) {
                // The running task is cancelled before the lists are cleared so its page does not
                // join the new first page.
                getPreviewPicturesTask.cancel(true);
            }
            currentPage = 1;
            imageEntityList.clear();
            imageUrlList.clear();
            // a grid still flinging (a new-picture notice lands mid-scroll) would ask for the cleared rows
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Unlike the other restart paths, a refresh always creates a task, so it also recovers
            // after onCancel has cleared the reference.
            getPreviewPicturesTask = new GetPreviewPicturesTask();
            getPreviewPicturesTask.execute();
        } else {
            if (pullView.isRefreshing()) {
                pullView.setRefreshing(false);
            }
        }

    }

    @Override
    public void onCancel() {
        // Clearing the reference also stops the scroll callback, filter listeners and viewer
        // return from loading, until a refresh or the first album selection creates a new task.
        if (getPreviewPicturesTask != null) {
            getPreviewPicturesTask.cancel(true);
            getPreviewPicturesTask = null;
        }
    }

    /**
     * Maps an album spinner position to that album's "beginTime;endTime", e.g. key 0 holding "a;b"
     * is split back into "a" and "b" in initSpTime.
     */
    Map<Integer, String> map = new HashMap<>();

    private void nextStep(List<PictureCatalogEntity> pictureCatalogEntityList) {
        // Album names become the spinner items in catalog order, so spinner position i, map key i
        // and list index i all refer to the same album.
        String[] times = new String[pictureCatalogEntityList.size()];
        for (int i = 0; i < pictureCatalogEntityList.size(); i++) {
            times[i] = pictureCatalogEntityList.get(i).getAlbumName();
            map.put(i, pictureCatalogEntityList.get(i).getBeginTime() + ";" + pictureCatalogEntityList.get(i).getEndTime());
        }

        //拍摄日期
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_text, times);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // Once the adapter is set, the spinner reports its initial selection of position 0 to the
        // listener installed just after, which loads the first page for the first album.
        sp_time.setAdapter(adapter);

        //监听时间筛选 - 获取开始和结束时间
        initSpTime();
    }

    private void pictureUpdate(){
        // First run after 10000 ms, then every 5 * 60 * 1000 = 300000 ms, on the timer thread,
        // which is why the request uses the blocking execute call.
        pictrueUpdateTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    String url = Interface.JUDGE_IF_UPDATE;
                    OkHttpClient okHttpClient = new OkHttpClient();
                    JSONObject bodyObject = new JSONObject();

                    Date date = new Date();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf2.format(date);
                    // The body carries the phone number and the last stored total picture count,
                    // with the defaults "10000000000" and "0" when nothing is stored.
                    bodyObject.put("telephone", share.getString("phone_num", "10000000000"));
                    bodyObject.put("pictureNumbers", share.getString("totalImgNumber", "0"));
                    bodyObject.put("beginTime", "");
                    bodyObject.put("endTime", "");

                    RequestBody body = RequestBody.create(SysConfiguration.JSON, String.valueOf(bodyObject));
                    Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE).url(url).post(body).build();
                    Response response = okHttpClient.newCall(request).execute();
                    // The body is read before the status check and only parsed on a success
                    // status.
                    String content = response.body().string();
                    if (response.isSuccessful()) {
                        JSONObject myJsonObject = new JSONObject(content);
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            // For each entry whose ifNewPicture is "1", the new count is stored
                            // and ACTION_NEW_PICTURE is broadcast, and the reported total is then
                            // stored so the next poll sends the updated figure.
                            if ("1".equals(oj.getString("ifNewPicture"))) {
                                share.putString("newImgNumbers", oj.getString("newImgNumbers"));
                                //开始接收图片
                                Intent intent = new Intent();
                                intent.setAction(Constants.ACTION_NEW_PICTURE);
                                SysConfiguration.getContext().sendBroadcast(intent);
                                share.putString("totalImgNumber", oj.getString("totalImgNumber"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged and reported; the timer keeps its schedule and
                    // tries again at the next period.
                    e.printStackTrace();
                    MobclickAgent.reportError(ContextUtils.getApplicationContext(), e);
                }

            }
        }, 10000 , 5 * 60 * 1000);

    }

    //设置表情adapter
    private void setSpExpressAdapter() {
        // Copies the enum list into an array for the adapter; element 0 is the label added by the
        // enum task, so position 0 stands for no filter.
        String[] levels = new String[expressList.size()];
        for (int i = 0; i < expressList.size(); i++) {
            levels[i] = expressList.get(i);
        }

        //表情
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_text, levels);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_express.setAdapter(adapter);
    }

    //设置场景adapter
    private void setSpLocateAdapter() {
        // Same construction as the expression spinner: element 0 is the scene label and later
        // positions are the scene values.
        String[] levels = new String[locateList.size()];
        for (int i = 0; i < locateList.size(); i++) {
            levels[i] = locateList.get(i);
        }

        //场景
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_text, levels);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_locate.setAdapter(adapter);
    }

    //设置课程adapter
    private void setSpLessonAdapter() {
        // Same construction for lessons, with the lesson label at position 0.
        String[] levels = new String[lessonList.size()];
        for (int i = 0; i < lessonList.size(); i++) {
            levels[i] = lessonList.get(i);
        }

        //课程
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_text, levels);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_lesson.setAdapter(adapter);
    }

    //选择筛选时间
    private void initSpTime() {
        sp_time.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // True only until the first selection, which is the automatic initial one; that first
            // pass always starts a new preview task, while later picks restart only an existing
            // one.
            boolean flag = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //设置currentPage为1
                currentPage = 1;
                //设置选择日期
                time = (String) parent.getAdapter().getItem(position);
                tv_time.setText(time);
                // Looks up the stored pair for this position and splits it at ';', e.g. "a;b"
                // gives beginTime "a" and endTime "b".
                beginTime = map.get(position).split(";")[0];
                endTime = map.get(position).split(";")[1];
                share.putString("beginTime", beginTime);
                share.putString("endTime", endTime);
                // Position indexes pictureCatalogEntityList directly because the spinner items
                // were built from it in the same order.
                albumId = pictureCatalogEntityList.get(position).getAlbumId();
                numBerOfAlbum = pictureCatalogEntityList.get(position).getNumberOfAlbum();
                // Caps the album count at 60, e.g. "75" becomes "60" while "40" stays as it is.
                if (Integer.valueOf(numBerOfAlbum) > 60) {
                    numBerOfAlbum = "60";
                }
                printTime = pictureCatalogEntityList.get(position).getPrintTime();
                // On later selections the loaded rows are dropped so the first page of the new
                // album replaces them rather than being appended.
                if (!flag) {
                    imageEntityList.clear();
                    imageUrlList.clear();
                    if (getPreviewPicturesTask != null) {
                        getPreviewPicturesTask.cancel(true);
                        getPreviewPicturesTask = null;
                        getPreviewPicturesTask = new GetPreviewPicturesTask();
                        getPreviewPicturesTask.execute();
                    }
                } else {
                    getPreviewPicturesTask = new GetPreviewPicturesTask();
                    getPreviewPicturesTask.execute();
                    flag = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //选择筛选表情
    private void initSpExpress() {
        // The flag swallows the automatic initial selection, so attaching this spinner only sets
        // the label and does not reload the grid.
        sp_express.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            boolean flag = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //设置currentPage为1
                currentPage = 1;
                //设置选择表情
                if (position == 0) {
                    express = "";
                } else {
                    express = String.valueOf(position);
                }
                tv_express.setText((String) parent.getAdapter().getItem(position));
                // A real selection clears the loaded rows and restarts paging from page 1, but
                // only when a preview task already exists.
                if (!flag) {
                    imageEntityList.clear();
                    imageUrlList.clear();
                    if (getPreviewPicturesTask != null) {
                        getPreviewPicturesTask.cancel(true);
                        getPreviewPicturesTask = null;
                        getPreviewPicturesTask = new GetPreviewPicturesTask();
                        getPreviewPicturesTask.execute();
                    }
                } else {
                    flag = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //选择筛选地点
    private void initSpLocate() {
        // Same pattern as the expression spinner: the initial automatic selection only sets the
        // label.
        sp_locate.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            boolean flag = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //设置currentPage为1
                currentPage = 1;
                //设置选择场景
                if (position == 0) {
                    locate = "";
                } else {
                    locate = String.valueOf(position);
                }
                tv_locate.setText((String) parent.getAdapter().getItem(position));
                if (!flag) {
                    imageEntityList.clear();
                    imageUrlList.clear();
                    if (getPreviewPicturesTask != null) {
                        getPreviewPicturesTask.cancel(true);
                        getPreviewPicturesTask = null;
                        getPreviewPicturesTask = new GetPreviewPicturesTask();
                        getPreviewPicturesTask.execute();
                    }
                } else {
                    flag = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    //选择筛选课程
    private void initSpLesson() {
        // Same pattern again for the lesson spinner.
        sp_lesson.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            boolean flag = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //设置currentPage为1
                currentPage = 1;
                //设置选择课程
                if (position == 0) {
                    lesson = "";
                } else {
                    lesson = String.valueOf(position);
                }
                tv_lesson.setText((String) parent.getAdapter().getItem(position));
                if (!flag) {
                    imageEntityList.clear();
                    imageUrlList.clear();
                    if (getPreviewPicturesTask != null) {
                        getPreviewPicturesTask.cancel(true);
                        getPreviewPicturesTask = null;
                        getPreviewPicturesTask = new GetPreviewPicturesTask();
                        getPreviewPicturesTask.execute();
                    }
                } else {
                    flag = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked image paths are joined with ';', e.g. ["/a.jpg","/b.jpg"] gives "/a.jpg;/b.jpg;";
        // the trailing empty piece disappears when uploadPicTask splits the text, because
        // String.split drops trailing empty strings.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append(";");
            }

            // The path list is kept in mSelectPath so the next pick opens with the same images
            // pre-selected.
            new uploadPicTask().execute(sb.toString());
        }
        // PhotoviewActivity returns Activity.RESULT_CANCELED on back. The grid then reloads from
        // page 1 so changes made in the viewer show up.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUESTCODE) {
            pullView.setRefreshing(true);
            currentPage = 1;
            imageEntityList.clear();
            imageUrlList.clear();
            // The reload starts only if a preview task exists; otherwise the lists stay empty and
            // the indicator stays on until another load runs.
            if (getPreviewPicturesTask != null) {
                getPreviewPicturesTask.cancel(true);
                getPreviewPicturesTask = null;
                getPreviewPicturesTask = new GetPreviewPicturesTask();
                getPreviewPicturesTask.execute();
            }
        }
        // Forwarded to the default handling in every case, after the upload and viewer results are
        // handled.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //获取场景、表情和课程枚举信息
    public class GetEnumBaseInfoTask extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute; both stay "" when the request or
         * parsing fails.
         */
        String code = "";
        String message = "";

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Interface.GET_ENUM_BASE_INFO;
            try {
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE).url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                // The body is parsed before the status is checked, so a non-JSON error page ends
                // up in the catch block.
                JSONObject myJsonObject = new JSONObject(content);
                if (response.isSuccessful()) {
                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        //场景枚举值
                        JSONObject oj = jsonArray.getJSONObject(i);
                        // Only the values of each entry are kept and the keys are dropped; a
                        // value's spinner position is its place in key iteration plus one, because
                        // of the label before it.
                        if (i == 0) {
                            locateList.add("场景");
                            Iterator<String> iterator = oj.keys();
                            while (iterator.hasNext()) {
                                locateList.add(oj.getString(iterator.next()));
                            }
                        }
                        //表情枚举值
                        if (i == 1) {
                            expressList.add("表情");
                            Iterator<String> iterator = oj.keys();
                            while (iterator.hasNext()) {
                                expressList.add(oj.getString(iterator.next()));
                            }
                        }
                        //课程枚举值
                        if (i == 2) {
                            lessonList.add("课程");
                            Iterator<String> iterator = oj.keys();
                            while (iterator.hasNext()) {
                                lessonList.add(oj.getString(iterator.next()));
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(ContextUtils.getApplicationContext(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The main screen closed before the answer came, so there is nothing to show it in.
            if (getActivity() == null) {
                return;
            }
            // "0000" is the success code; only then are the three spinners filled and their
            // listeners attached.
            if ("0000".equals(code)) {
                //设置表情spinner信息
                setSpExpressAdapter();
                initSpExpress();
                //设置场景spinner信息
                setSpLocateAdapter();
                initSpLocate();
                //设置课程spinner信息
                setSpLessonAdapter();
                initSpLesson();
            } else {
                // On failure the server message is shown and the filter spinners stay empty.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(result);
        }
    }


    //上传图片
    public class uploadPicTask extends AsyncTask<String, String, String> {
        String message = "";
        String code = "";


        public uploadPicTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed with back while the upload runs; only the success or
            // failure callbacks dismiss it.
            dlg.setMessage("正在上传中...");
            dlg.setCancelable(false);//设置进度条是否可以按退回键取消
            dlg.setIndeterminate(true);
            dlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Text form fields sent with the files: the phone number and the selected album
                // id.
                Map<String, Object> map = new HashMap<>();
                map.put("telephone", phoneNumber);
                map.put("albumCatalogId", albumId);
                // Splits the ';' joined path list built in onActivityResult back into single
                // paths.
                String[] strs = strings[0].split(";");
                List<File> files = new ArrayList<>();
                for (String string : strs) {
                    File file = new File(string);
                    files.add(file);
                }
                OkHttpClient client = new OkHttpClient();
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);//表单类型
                if (files != null) {
                    for (File file : files) {
                        requestBody.addFormDataPart("largePicture", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                    }
                }
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String k = String.valueOf(entry.getKey());
                        String v = String.valueOf(entry.getValue());
                        requestBody.addFormDataPart(k, v);
                    }
                }
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE)
                        .url(Interface.UPLOAD_IMAGE_URL)
                        .post(requestBody.build())
                        .tag(getActivity())
                        .build();

                Log.d("图片上传操作地址", Interface.UPLOAD_IMAGE_URL);
                // newBuilder keeps the base client's settings but allows 50000 ms (50 s) for
                // reading the response.
                OkHttpClient mOkHttpClient = client.newBuilder()
                        .readTimeout(50000, TimeUnit.MILLISECONDS)
                        .build();
                // enqueue returns at once and the callbacks run on an OkHttp thread, so every UI
                // change is posted to the main thread.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("lfq", "onFailure");
                        // 回调不在主线程，需切回主线程操作界面
                        // (a fragment that has left its screen meanwhile has no activity to show it on)
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String content = response.body().string();
                            try {
                                JSONObject myJsonObject = new JSONObject(content);
                                // code and message are set on the OkHttp thread and read
                                // afterwards in the Runnable on the main thread.
                                code = myJsonObject.get("code").toString();
                                message = myJsonObject.get("message").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MobclickAgent.reportError(getContext(),e);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dlg.dismiss();
                                    // After a successful upload, paging restarts from page 1 so
                                    // the new pictures show, again only if a preview task exists.
                                    if ("0000".equals(code)) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        currentPage = 1;
                                        imageEntityList.clear();
                                        imageUrlList.clear();
                                        if (getPreviewPicturesTask != null) {
                                            getPreviewPicturesTask.cancel(true);
                                            getPreviewPicturesTask = null;
                                            getPreviewPicturesTask = new GetPreviewPicturesTask();
                                            getPreviewPicturesTask.execute();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            // The error body is read only for the log before the failure path
                            // runs.
                            Log.i("lfq", response.message() + " error : body " + response.body().string());
                            // an HTTP error status fails the upload as a lost connection does
                            onFailure(call, new IOException(response.message()));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getContext(),e);
                return e.getMessage();
            }
            // enqueue does not wait for the answer, so message is returned before the callbacks
            // have run, and onPostExecute ignores the value anyway.
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Filter values for the three spinners, each with its label at index 0; the enum task fills
     * them and the setSp*Adapter methods read them.
     */
    List<String> locateList = new ArrayList<>();
    List<String> expressList = new ArrayList<>();
    List<String> lessonList = new ArrayList<>();

    //获取预览图信息
    public class GetPreviewPicturesTask extends AsyncTask<String, String, String> {
        /**
         * These hold only the rows of this one page, which onPostExecute adds to imageUrlList and
         * imageEntityList on the main thread. It also uses list to tell an empty further page
         * apart from the whole grid being empty.
         */
        List<String> list = new ArrayList<>();
        List<ImageEntity> entityList = new ArrayList<>();
        /**
         * Server message kept when the search answers with a non-success code.
         */
        String message = "";

        public GetPreviewPicturesTask() {

        }

        @Override
        protected void onPreExecute() {
            if (!isFirstCreate) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            JSONObject data = new JSONObject();
            try {
                // One page of at most 32 rows, with the current page, the filters, print "0",
                // empty begin and end times and the selected album id.
                data.put("telephone", phoneNumber)
                        .put("currentPage", String.valueOf(currentPage))
                        .put("limit", "32")
                        .put("locate", locate.equals("全部场景") ? "" : locate)
                        .put("express", express.equals("全部表情") ? "" : express)
                        .put("lesson", lesson.equals("全部课程") ? "" : lesson)
                        .put("print", "0")
                        .put("beginTime", "")
                        .put("endTime", "")
                        .put("albumCatalogId", albumId);
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE).url(Interface.SEARCH_URL).post(body).build();
                Log.d("预览请求地址", Interface.SEARCH_URL);
                Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                JSONObject myJsonObject = new JSONObject(content);
                // get returns an Object, and the comparison holds when the server sends code as
                // the string "0000".
                if (myJsonObject.get("code").equals("0000")) {
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        // Backslashes in the URLs are turned into forward slashes, e.g. "a\b.jpg"
                        // becomes "a/b.jpg"; the same conversion is applied to all three image
                        // sizes.
                        list.add(oj.getString("smallImgUrl").replace("\\", "/"));
                        ImageEntity imageEntity = new ImageEntity();
                        imageEntity.setChildName(oj.getString("childName"));
                        imageEntity.setExpress(oj.getString("express"));
                        imageEntity.setLesson(oj.getString("lesson"));
                        imageEntity.setLocate(oj.getString("locate"));
                        imageEntity.setMediumImgUrl(oj.getString("mediumImgUrl").replace("\\", "/"));
                        imageEntity.setSmallImgUrl(oj.getString("smallImgUrl").replace("\\", "/"));
                        imageEntity.setLargeImgUrl(oj.getString("largeImgUrl").replace("\\", "/"));
                        imageEntity.setPictureId(oj.getString("pictureId"));
                        imageEntity.setPrint(oj.getString("changePrint"));
                        imageEntity.setCreateTime(oj.getString("createTime"));
                        entityList.add(imageEntity);
                    }
                } else {
                    // A non-success code returns the server message with an empty page.
                    message = myJsonObject.get("message").toString();
                    return message;
                }

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getContext(),e);
                // Any exception returns a fixed failure text, which onPostExecute shows when a
                // further page was requested.
                return "连接服务失败!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh indicator is cleared whatever the result, since this is where every
            // preview load ends.
            if (pullView.isRefreshing()) {
                pullView.setRefreshing(false);
            }
            isFirstCreate = false;
            // Page rows are appended on the main thread, so the adapter's list only changes here
            // and in the reset paths.
            imageUrlList.addAll(list);
            imageEntityList.addAll(entityList);
            if (imageUrlList != null && imageUrlList.size() > 0) {
                tv_nopictrue.setVisibility(View.GONE);
                // Only pages after the first reuse the existing adapter; page 1 builds a new
                // adapter below.
                if (currentPage > 1) {
                    // An empty further page means the end was reached. currentPage stays at the
                    // number that came back empty, so the next scroll asks for the page after it.
                    // A failed page is told as such and asked for again on the next scroll.
                    if (list.size() == 0 && result != null) {
                        currentPage = currentPage - 1;
                        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                    } else if (list.size() == 0) {
                        Toast.makeText(getActivity(), "已经到最后一页了", Toast.LENGTH_LONG).show();
                    } else {
                        mAdapter = (GridAdapter) mGridView.getAdapter();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Page 1 wraps imageUrlList in a new adapter, so later pages only need
                    // notifyDataSetChanged on it.
                    mAdapter = new GridAdapter(getActivity(), R.layout.item_grid, imageUrlList);
                    mGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // No row loaded at all, so the empty-grid text is shown instead.
                tv_nopictrue.setVisibility(View.VISIBLE);

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the user's albums by phone number and, on success, fills the album spinner through
     * nextStep; on failure or an empty catalog it only stops the refresh indicator.
     */
    public class GetPictureCatalogTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // The phone number is appended to the query string as it is.
            String url = Interface.GET_PICTURE_CATALOG + "?telephone=" + phoneNumber;
            Log.d("查询相册目录", url);
            try {
                Request request = new Request.Builder().addHeader("cookie", SysConfiguration.COOKIE).url(url).build();
                Response response = client.newCall(request).execute();
                String content = response.body().string();
                // The body is parsed before any status check, so a non-JSON body goes to the catch
                // block and the task returns null.
                JSONObject myJsonObject = new JSONObject(content);
                if (myJsonObject.get("code").equals("0000")) {
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        PictureCatalogEntity pictureCatalogEntity = new PictureCatalogEntity();
                        pictureCatalogEntity.setAlbumHeight(oj.getString("albumHeight"));
                        pictureCatalogEntity.setAlbumName(oj.getString("albumName"));
                        pictureCatalogEntity.setAlbumSize(oj.getString("albumSize"));
                        pictureCatalogEntity.setAlbumType(oj.getString("albumType"));
                        pictureCatalogEntity.setAlbumWidth(oj.getString("albumWidth"));
                        pictureCatalogEntity.setBeginTime(oj.getString("beginTime"));
                        pictureCatalogEntity.setCreateTime(oj.getString("createTime"));
                        pictureCatalogEntity.setEndTime(oj.getString("endTime"));
                        pictureCatalogEntity.setNumberOfAlbum(oj.getString("numberOfAlbum"));
                        pictureCatalogEntity.setPictureUrl(oj.getString("pictureUrl"));
                        // The id is read from the key "albumCalogId" as the server sends it.
                        pictureCatalogEntity.setAlbumId(oj.getString("albumCalogId"));
                        pictureCatalogEntity.setPrintTime(oj.getString("printTime"));
                        // The list is filled on the background thread and read on the main thread
                        // only from onPostExecute, which AsyncTask runs after doInBackground has
                        // finished.
                        pictureCatalogEntityList.add(pictureCatalogEntity);
                    }
                } else {
                    return myJsonObject.get("message").toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getContext(),e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment has left its activity, so there are no views to update.
            if (getActivity() == null) {
                return;
            }
            // A non-null result is the server message for a non-success code; an exception returns
            // null and falls into the empty-catalog branch.
            if (s != null) {
                //获取相册目录失败，结束刷新
                if (customProgressDialog != null) {
                    customProgressDialog.dismiss();
                }
                if ((pullView.isRefreshing())) {
                    pullView.setRefreshing(false);
                }
            } else {
                if (pictureCatalogEntityList.size() > 0) {
                    //有相册目录，设置拍摄日期选项
                    nextStep(pictureCatalogEntityList);
                } else {
                    if (customProgressDialog != null) {
                        customProgressDialog.dismiss();
                    }
                    if ((pullView.isRefreshing())) {
                        pullView.setRefreshing(false);
                    }
                }
            }
            super.onPostExecute(s);
        }
    }
}
