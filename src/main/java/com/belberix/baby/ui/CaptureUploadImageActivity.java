/*
 * Lets the user pick a photo from the album or take one with the camera, both through
 * ImagePicker's grid activity, then uploads it. The click handlers are wired up by the generated
 * view binding. onActivityResult takes the first returned image path and starts uploadPicTask,
 * which decodes the file, compresses it to Base64 JPEG, and posts it as JSON with the stored
 * cookie. The task returns null on success or a message otherwise, and onPostExecute turns that
 * into a toast.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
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

/**
 * Description: 拍照后上传照片界面</p>
 */
public class CaptureUploadImageActivity extends AppCompatActivity {

    /**
     * Preferences helper opened in onCreate; the upload reads phone_num from it.
     */
    private SharePreferenceUtil share;
    /**
     * Request codes; onActivityResult accepts only these two.
     */
    int IMAGE_PICKER = 1;
    int TAKE_PICKERS = 2;

    /**
     * @param savedInstanceState 保存的数据包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_baby_pic);
        // Removes the action bar shadow on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("上传孩子脸部高清照");
        // Must run after setContentView, because the binding looks up both image views in the
        // window's decor view and throws if either is missing.
        ButterKnife.bind(this);
        share = SharePreferenceUtil.getInstance();
        // Runs before any upload can read phone_num through share.
        share.getSpf(this, "settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The home arrow closes the screen; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * 上传本地相册
     */
    @OnClick(R.id.localAlbumIV)
    void localAlbum() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_PICKER);

    }

    /**
     * 拍照上传照片
     */
    @OnClick(R.id.takePhotoIV)
    void takePhoto() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Opens the same picker activity as localAlbum; only the TAKE extra and the request code
        // differ.
        intent.putExtra("TAKE",true);
        startActivityForResult(intent,TAKE_PICKERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Only RESULT_CODE_ITEMS is handled, and any other
        // code, a cancel included, does nothing.
        switch (resultCode){
            case ImagePicker.RESULT_CODE_ITEMS:
                // A null intent or an unknown request code gives the "no data" toast. Only the
                // first image is uploaded, and an empty list does nothing.
                if (data != null && (requestCode == IMAGE_PICKER || requestCode == TAKE_PICKERS)) {
                    ArrayList < ImageItem > images = (ArrayList < ImageItem >) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images.size() > 0) {
                        // A new task is created for each result, because an AsyncTask instance can
                        // only be executed once.
                        new uploadPicTask().execute(images.get(0).path);
                    }
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }

    }

    /**
     * 图片上传异步请求
     */

    public class uploadPicTask extends AsyncTask<String, String, String> {

        /**
         * Inner, non-static class, so it uses the activity's share and bitmaptoString. Returns
         * null for success or a text to show.
         */
        @Override
        protected String doInBackground(String... strings) {
            String finalResult = null;
            try {
                // decodeFile returns null when the file is missing or can't be decoded; the
                // failure text is then returned before any network work.
                Bitmap bmp = BitmapFactory.decodeFile(strings[0]);
                if (bmp == null) {
                    return "上传失败，请稍后重试。";
                }
                String imgstr = bitmaptoString(bmp);
                String url = Interface.UPLOAD_PCITURE_URL;
                /**创建HTTP client*/
                OkHttpClient okHttpClient = new OkHttpClient();
                /**创建请求，待填充*/
                Request request;
                /**创建content_type*/
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                /**创建body*/
                JSONObject bodyObject = new JSONObject();
                // If no phone number is stored, a fixed default number is sent. The suffix "jpg"
                // matches the JPEG compression done in bitmaptoString.
                bodyObject.put("telephone", share.getString("phone_num", "13900000000"));
                bodyObject.put("image_base64", imgstr);
                bodyObject.put("type", 0);
                bodyObject.put("file_suffix_name", "jpg");
                System.out.print(imgstr);

                // String.valueOf gives the JSON text of bodyObject.
                RequestBody requestBody = RequestBody.create(JSON, String.valueOf(bodyObject));
                /**生成request对象*/
                request = new Request.Builder()
                        .addHeader("cookie", SysConfiguration.COOKIE)
                        .addHeader("Content-Type", "application/json")
                        .url(url)
                        .post(requestBody)
                        .build();

                // execute is a blocking call, which is acceptable here because doInBackground runs
                // off the main thread.
                Response response = okHttpClient.newCall(request).execute();
                // The body is read whether or not the HTTP status signals success, and string()
                // reads the whole body into memory.
                String content = response.body().string();

                if (response.isSuccessful()) {
                    /**JSON解析如下所示*/
                    JSONObject myJsonObject = new JSONObject(content);
                    // Compares as a string. For {"code":"0000"} finalResult stays null and the
                    // success toast is shown; for {"code":"1001","message":"x"} the toast shows
                    // "x". A missing key throws JSONException, which is caught below.
                    if (myJsonObject.get("code").equals("0000")) {
                        JSONArray jsonArray = myJsonObject.getJSONArray("info");
                        for (int l = 0, num = jsonArray.length(); l < num; l++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(l);
                        }
                    } else {
                        finalResult = myJsonObject.get("message").toString();
                    }
                } else {
                    finalResult = "上传失败，请稍后重试。";
                }
            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.reportError(CaptureUploadImageActivity.this.getApplicationContext(), e);
                finalResult = e.getMessage();
            } catch (JSONException e) {
                e.printStackTrace();
                MobclickAgent.reportError(CaptureUploadImageActivity.this.getApplicationContext(), e);
                finalResult = e.getMessage();
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // null means the upload completed; any other value is shown as it is.
            if (s == null) {
                Toast.makeText(CaptureUploadImageActivity.this, "上传完毕", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CaptureUploadImageActivity.this, s, Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * @param bitmap
     * @return 对Bitmap进行String转换
     */
    public String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 40 keeps the payload small. NO_WRAP leaves no line breaks in the Base64 text;
        // every 3 bytes become 4 characters, so a 30,000-byte JPEG becomes 40,000 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
