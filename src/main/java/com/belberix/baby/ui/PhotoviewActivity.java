/*
 * Full-screen pager over the image list passed in the intent. It opens at the given position and
 * keeps mCurrentPosition and the child-name caption in step with the page the user swipes to. The
 * select action sends the current image, along with the album id, page count and print time it
 * received, on to the page-choice screen. Back simply finishes.
 */
package com.belberix.baby.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 相册大图浏览：从点击的那张开始左右翻看，“放入相册”把当前这张带到选页界面。
 * 返回时结果为 RESULT_CANCELED，相册页据此重新加载。
 */
public class PhotoviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Comes straight from the intent and is read by both the adapter and the page listener. It
     * must be non-empty, because the caption is read at mCurrentPosition as soon as the screen is
     * created.
     */
    private List<ImageEntity> imageEntityList;
    private PhotoViewPager mViewPager;
    /**
     * Starts at the intent's position, which defaults to 0, and is updated on every page change.
     * The select action reads it to know which image to send.
     */
    private int mCurrentPosition;
    private TextView tv_discrible;
    /**
     * Received from the caller and forwarded unchanged to SelectActivity. This screen never reads
     * them itself.
     */
    private String albumId, numBerOfAlbum, printTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        // Unchecked cast: the caller must put a List of ImageEntity under this key.
        imageEntityList = (List<ImageEntity>) getIntent().getSerializableExtra("imageEntityList");
        // Must be a valid index into the list. A missing extra means the first image.
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        albumId = getIntent().getStringExtra("albumId");
        numBerOfAlbum = getIntent().getStringExtra("numBerOfAlbum");
        printTime = getIntent().getStringExtra("printTime");

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("time"));
        tv_discrible = findViewById(R.id.tv_discrible);
        ImageView back_left = findViewById(R.id.back_left);
        back_left.setOnClickListener(this);
        findViewById(R.id.tv_select).setOnClickListener(this);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PhotoViewAdapter());
        // Keeps mCurrentPosition and the caption in line with the visible page. For example,
        // swiping from page 2 to page 3 sets mCurrentPosition to 3 and shows entry 3's child name.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                tv_discrible.setText(imageEntityList.get(position).getChildName());
            }
        });
        // The adapter is set first so the pager knows how many pages exist before it jumps to the
        // starting one.
        mViewPager.setCurrentItem(mCurrentPosition);
        // The caption is also set directly here, so the starting page shows its child name without
        // waiting for a page-change callback.
        tv_discrible.setText(imageEntityList.get(mCurrentPosition).getChildName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_select:
                Intent intent = new Intent(PhotoviewActivity.this, SelectActivity.class);
                Bundle bundle = new Bundle();
                // Sends the image at mCurrentPosition, so the user picks exactly the image
                // currently on screen.
                bundle.putSerializable("imageEntity", imageEntityList.get(mCurrentPosition));
                intent.putExtras(bundle);
                intent.putExtra("albumId", albumId);
                intent.putExtra("numBerOfAlbum", numBerOfAlbum);
                intent.putExtra("printTime", printTime);
                startActivity(intent);
                break;
        }
    }

    /**
     * Makes one page per list entry. Each page inflates its own layout and loads the large image
     * into a zoomable PhotoView.
     */
    class PhotoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageEntityList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own views, so a plain identity check matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PhotoviewActivity.this, R.layout.item_photo_view, null);
            PhotoView photoView = view.findViewById(R.id.photo);
            MainApplication.imageLoader.displayImage(imageEntityList.get(position).getLargeImgUrl(), photoView, DisplayImageOptionsUtil.defaultOptions);
            // The page must be added to the container here, because the pager only displays views
            // that instantiateItem has attached.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager no longer keeps, so off-screen images do not pile up as
            // views.
            container.removeView((View) object);
        }
    }
}
