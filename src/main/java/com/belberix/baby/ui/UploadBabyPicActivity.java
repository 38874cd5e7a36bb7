/*
 * Lets the user take or pick a single photo, crops it to 800×800 through ImagePicker, and uploads
 * it as a Base64 JPEG inside a JSON POST. The camera and album icons both open ImageGridActivity,
 * each with its own request code, and onActivityResult passes the first returned path to
 * uploadPicTask. The "uploadPic" preference marks an upload that is part of sign-up. When it is
 * "1", a successful upload or the home button starts LoginTask, which logs in with the stored
 * phone and password, saves the returned permissions and opens MainActivity. Both tasks share the
 * ProgressDialog dlg and the settings preferences, and they report exceptions to MobclickAgent.
 */
package com.belberix.baby.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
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

public class UploadBabyPicActivity extends AppCompatActivity {
    public static final String APPL_LOGIN_KEY_SECRET = LoginActivity.APPL_LOGIN_KEY_SECRET;
    /**
     * Request codes passed to startActivityForResult; onActivityResult accepts only these two, so
     * they must stay distinct.
     */
    int IMAGE_PICKER = 1;
    int TAKE_PICKERS = 2;
    /**
     * Bound to the "settings" file in onCreate; both tasks read the phone number, the password and
     * the "uploadPic" flag through it.
     */
    private SharePreferenceUtil share;
    @BindView(R.id.tv_define)
    TextView tv_define;
    @BindView(R.id.sv_define)
    ScrollView sv_define;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * These three fields are filled by LoginTask.doInBackground and then saved to preferences in
     * its onPostExecute.
     */
    private String userType;//用户类型
    private String viewMonitor;//查看者权限
    private String viewPlatform;//登录权限
    /**
     * Created in onCreate, shown by uploadPicTask before the request and dismissed when the
     * request finishes.
     */
    ProgressDialog dlg;

    @OnClick(R.id.takePhotoIV)
    void takePhoto() {//拍照按钮点击事件
        Toast.makeText(this, "请拍正脸照", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(UploadBabyPicActivity.this, ImageGridActivity.class);
        // Only the "TAKE" extra separates this launch from the album one; both results come back
        // to onActivityResult.
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, TAKE_PICKERS);

    }

    @OnClick(R.id.localAlbumIV)
    void localAlbum() {//打开选择路径事件


        Toast.makeText(this, "请选宝宝正脸照", Toast.LENGTH_LONG).show();

        Intent intent = new Intent(UploadBabyPicActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_PICKER);

    }

    @OnClick(R.id.tv_define)
    void showScrollView() {
        // Each tap on the underlined text flips the panel: GONE becomes VISIBLE, and any other
        // state becomes GONE.
        if (sv_define.getVisibility() == ScrollView.GONE) {
            sv_define.setVisibility(ScrollView.VISIBLE);
        } else {
            sv_define.setVisibility(ScrollView.GONE);
        }
    }

    @OnClick(R.id.ll_back_left)
    void back() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_baby_pic);
        // Binding must follow setContentView so the annotated views and click handlers can be
        // found in the inflated layout.
        ButterKnife.bind(this);

        tv_define.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_title.setText("上传宝贝正脸照");

        // ImagePicker is a singleton, so these settings stay in effect for later picks elsewhere
        // until they are changed; single mode is what allows cropping, and the 800 focus and
        // output sizes give a square 800×800 result.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(false);//设置单选
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);//聚焦宽度
        imagePicker.setFocusHeight(800);//聚焦高度
        imagePicker.setOutPutX(800);  //保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);  //保存文件的高度。单位像素

        dlg = new ProgressDialog(this);
        share = SharePreferenceUtil.getInstance();
        share.getSpf(this, "settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // "1" means the upload belongs to sign-up, so leaving shows the pending-review
                // notice and logs in; the default "0" simply closes the screen.
                if ("1".equals(share.getString("uploadPic", "0"))) {
                    Toast.makeText(this, "注册成功,待审核", Toast.LENGTH_LONG).show();
                    LoginTask loginTask = new LoginTask();
                    loginTask.execute();
                } else {
                    UploadBabyPicActivity.this.finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULT_CODE_ITEMS is handled, and other result codes are ignored
        // silently; a matching code with null data or an unknown request code shows the "no data"
        // toast.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && (requestCode == IMAGE_PICKER || requestCode == TAKE_PICKERS)) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Single mode yields at most one item, and only its file path goes to the upload
                // task.
                if (images.size() > 0) {
                    uploadPicTask uploadPicTask = new uploadPicTask();
                    uploadPicTask.execute(images.get(0).path);
                }

            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //类型转换，bitmap=>String
    public String bitmaptoString(Bitmap bitmap) {
        //转为byte数组
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 40 whatever the source format; NO_WRAP keeps the Base64 on
        // one line so it embeds in the JSON without newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public class uploadPicTask extends AsyncTask<String, String, String> {
        /**
         * Set from the server reply in doInBackground and read in onPostExecute; they stay empty
         * after a network or JSON error or a non-2xx response, and anything other than "0000"
         * counts as failure.
         */
        String code = "";
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage("正在上传中...");
            // Not cancellable, so back cannot dismiss the dialog while the upload runs.
            dlg.setCancelable(false);
            dlg.setIndeterminate(true);
            dlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // If the path cannot be decoded, the task returns null with code still empty, so
            // onPostExecute shows the failure toast.
            Bitmap bmp = BitmapFactory.decodeFile(strings[0]);
            if (bmp == null) {
                return null;
            }
            String base64Str = bitmaptoString(bmp);
            try {
                String url = Interface.UPLOAD_PCITURE_URL;

                OkHttpClient okHttpClient = new OkHttpClient();


                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                //JSON方式上传用JSONObject封装数据对象
                JSONObject bodyObject = new JSONObject();
                // The "type" 0 and the "jpg" suffix accompany the JPEG produced by bitmaptoString.
                bodyObject.put("telephone", share.getString("phone_num", "13800000000"));
                bodyObject.put("image_base64", base64Str);
                bodyObject.put("type", 0);
                bodyObject.put("file_suffix_name", "jpg");
                //构建body
                System.out.print(base64Str);
                RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObject));

                //构建请求

                Request request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .addHeader("Content-Type", "application/json")
                        .url(url)
                        .post(body)
                        .build();


                // This is a blocking call, which is allowed because doInBackground runs off the
                // main thread; the body is read before the status check.
                okhttp3.Response response = okHttpClient.newCall(request).execute();
                String content = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(content);

                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.reportError(UploadBabyPicActivity.this.getApplicationContext(), e);
                // The returned message is never shown, because onPostExecute decides only from
                // code.
                return e.getMessage();
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.reportError(UploadBabyPicActivity.this.getApplicationContext(), e);
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dlg.dismiss();

            // On success with "uploadPic" at "1", the flag is cleared and LoginTask starts 3000 ms
            // later; otherwise it was a plain photo change and the screen closes.
            if ("0000".equals(code)) {
                if ("1".equals(share.getString("uploadPic", "0"))) {
                    share.putString("uploadPic", "0");
                    Toast.makeText(UploadBabyPicActivity.this, "上传成功。", Toast.LENGTH_LONG).show();
                    //3秒后自动登录
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            LoginTask loginTask = new LoginTask();
                            loginTask.execute();
                        }
                    }, 3000);
                } else {
                    Toast.makeText(UploadBabyPicActivity.this, "上传图片完毕", Toast.LENGTH_LONG).show();
                    UploadBabyPicActivity.this.finish();
                }
            } else {
                Toast.makeText(UploadBabyPicActivity.this, "上传失败，请稍后重试。", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }

    public class LoginTask extends AsyncTask<String, String, String> {
        String code = "";
        String message = "";
        /**
         * Read when the task object is constructed, on the main thread before execute.
         */
        String phoneNumber = share.getString("phone_num", "");
        String password = share.getString("phone_psw", "");

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = MainApplication.getOkHttpClientInstance();
            JSONObject data = new JSONObject();

            try {
                data.put("telephone", phoneNumber)
                        .put("userPassword", password);
                RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());

                //构建请求
                Request request = new Request.Builder()
                        .url(Interface.USERLOGIN_URL)
                        .post(body)
                        .build();
                Log.d("登录地址",Interface.USERLOGIN_URL);
                Response response = okHttpClient.newCall(request).execute();
                String responseBody = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject myJsonObject = new JSONObject(responseBody);

                    code = myJsonObject.get("code").toString();
                    message = myJsonObject.get("message").toString();
                    // Each element of "info" overwrites the three fields, so with several entries
                    // the last one wins, and an empty array leaves the earlier values.
                    JSONArray jsonArray = myJsonObject.getJSONArray("info");
                    int length = jsonArray.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        userType = oj.getString("userType");
                        viewMonitor = oj.getString("viewMonitor");
                        viewPlatform = oj.getString("viewPlatform");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(UploadBabyPicActivity.this.getApplicationContext(), e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // Saves the permissions, marks the user as logged in and clears the pending-upload
            // flag, then opens MainActivity and closes this screen.
            if ("0000".equals(code)) {
                share.putString("uploadPic", "0");
                share.putString("userType", userType);
                share.putString("viewMonitor", viewMonitor);
                share.putString("viewPlatform", viewPlatform);
                share.putString("isLogin", "true");


                Intent intent = new Intent(UploadBabyPicActivity.this, MainActivity.class);
                UploadBabyPicActivity.this.startActivity(intent);
                //登录成功,发送数据到友盟的登录统计中
                MobclickAgent.onProfileSignIn(phoneNumber);
                UploadBabyPicActivity.this.finish();

            } else {
                Toast.makeText(UploadBabyPicActivity.this, "连接服务失败!", Toast.LENGTH_LONG).show(); //给出提示

            }

            super.onPostExecute(s);
        }
    }

}
