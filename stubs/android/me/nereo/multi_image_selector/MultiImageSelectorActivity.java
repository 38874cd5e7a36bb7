package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the multi-image-selector library's picker screen (no registry serves it): lists the
 * device's pictures (MediaStore images), lets the user check up to the allowed number (or take one
 * with the camera app into a new MediaStore entry), and answers RESULT_OK with their paths under
 * "select_result". Views carry framework ids (list, button1 done, button2 camera) for the start command.
 */
public class MultiImageSelectorActivity extends Activity {
    static final String SHOW_CAMERA = "show_camera";
    static final String MAX_COUNT = "max_count";
    static final String ORIGIN = "origin";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> images = new ArrayList<String>();
    private ListView list;
    private Button done;
    private int max;
    private Uri photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(MAX_COUNT, 1);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                images.add(c.getString(0));
            }
            c.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The camera is a button above the list here, not the first cell of the library's grid.
        if (getIntent().getBooleanExtra(SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setId(android.R.id.button2);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, photo), REQUEST_CAMERA);
                }
            });
            root.addView(camera);
        }
        list = new ListView(this);
        list.setId(android.R.id.list);
        // A checklist of file names stands in for the library's thumbnail grid, and every pick
        // waits for the done button, whereas the library's single mode answers on the first tap.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<String>();
        for (String path : images) {
            names.add(new File(path).getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> origin = getIntent().getStringArrayListExtra(ORIGIN);
        for (int i = 0; i < images.size(); i++) {
            list.setItemChecked(i, origin != null && origin.contains(images.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        done = new Button(this);
        done.setId(android.R.id.button1);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<String>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(images.get(i));
                    }
                }
                answer(picked);
            }
        });
        root.addView(done);
        showCount();
        setContentView(root);
    }

    private void showCount() {
        done.setText("完成(" + list.getCheckedItemCount() + "/" + max + ")");
    }

    private void answer(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, picked));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Cursor c = getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            ArrayList<String> picked = new ArrayList<String>();
            if (c.moveToFirst()) {
                picked.add(c.getString(0));
            }
            c.close();
            answer(picked);
        }
    }
}
