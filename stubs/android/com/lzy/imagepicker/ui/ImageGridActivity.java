package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lzy ImagePicker library's picker screen (not its code), its views built here:
 * a grid of the device's pictures (MediaStore images, a camera cell first when showCamera is on),
 * or straight to the camera when extra "TAKE" is true. It returns the tapped picture (single pick),
 * cropped to outPutX × outPutY around the centre in the focus frame's aspect when crop is on.
 * The answer is RESULT_CODE_ITEMS with the ImageItem under EXTRA_RESULT_ITEMS.
 */
public class ImageGridActivity extends Activity {
    private static final int REQUEST_CAMERA = 1001;

    private ImagePicker picker;
    private final List<String> paths = new ArrayList<String>();
    private Uri photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        if (getIntent().getBooleanExtra("TAKE", false)) {
            takePicture();
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        title.setPadding((int) (16 * dp), (int) (12 * dp), 0, (int) (12 * dp));
        root.addView(title);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setEmptyView(empty);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (picker.isShowCamera()) {
            paths.add(null);
        }
        // The pictures are read with no runtime storage-permission request; the library's grid
        // asks for that permission first and loads the pictures only once it is granted.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
            c.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                String path = paths.get(position);
                LinearLayout cell = new LinearLayout(ImageGridActivity.this);
                cell.setOrientation(LinearLayout.VERTICAL);
                if (path == null) {
                    TextView camera = new TextView(ImageGridActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.LTGRAY);
                    cell.addView(camera, new LinearLayout.LayoutParams(size, size));
                    return cell;
                }
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new LinearLayout.LayoutParams(size, size));
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, path, image, size, size);
                }
                TextView name = new TextView(ImageGridActivity.this);
                name.setText(new File(path).getName());
                name.setSingleLine(true);
                cell.addView(name);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (path == null) {
                    takePicture();
                } else {
                    pick(path);
                }
            }
        });
    }

    /** The camera writes into a new entry of the device's pictures. */
    private void takePicture() {
        // No camera permission is asked for before the capture starts, while the library's grid
        // requests it first.
        photo = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || photo == null) {
            return;
        }
        Cursor c = resultCode == RESULT_OK ? getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null) : null;
        String path = c != null && c.moveToFirst() ? c.getString(0) : null;
        if (c != null) {
            c.close();
        }
        if (path != null) {
            pick(path);
            return;
        }
        getContentResolver().delete(photo, null, null);
        if (getIntent().getBooleanExtra("TAKE", false)) {
            finish();
        }
    }

    private void pick(String path) {
        ImageItem item = new ImageItem();
        item.path = picker.isCrop() ? crop(path) : path;
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** The largest centred part in the focus frame's aspect, scaled to outPutX × outPutY. */
    private String crop(String path) {
        // The crop happens at once, with no screen of its own; the library opens its crop screen,
        // where the user moves and scales the picture under the focus frame before it is saved.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return path;
        }
        float aspect = (float) picker.getFocusWidth() / picker.getFocusHeight();
        int w = src.getWidth();
        int h = Math.round(w / aspect);
        if (h > src.getHeight()) {
            h = src.getHeight();
            w = Math.round(h * aspect);
        }
        Bitmap part = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        Bitmap out = Bitmap.createScaledBitmap(part, picker.getOutPutX(), picker.getOutPutY(), true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream o = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, o);
            o.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}
