/*
 * Shows one recorded moment from the Serializable entity passed in the intent: its snapshot image,
 * its start and end times and its length in seconds. It then streams the recording in a VideoView
 * with standard media controls. Playback is stopped in onDestroy, and the action bar's up arrow
 * closes the screen.
 */
package com.belberix.baby.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.util.DisplayImageOptionsUtil;

/**
 * 精彩瞬间详情：截图、起止时间，并播放录像
 */
public class MomentDetailActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        ActionBar actionBar = getSupportActionBar();
        // Relies on the theme supplying an action bar. The up arrow then arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("精彩瞬间");

        // The launching intent must carry extras that include a WonderfulMomentEntity under this
        // key. Each of the following lines reads from it.
        WonderfulMomentEntity wonderfulMomentEntity = (WonderfulMomentEntity) getIntent().getExtras().getSerializable("wonderfulMomentEntity");
        MainApplication.imageLoader.displayImage(wonderfulMomentEntity.getRecordPictureUrl(), (ImageView) findViewById(R.id.pictureIV), DisplayImageOptionsUtil.defaultOptions);
        ((TextView) findViewById(R.id.beginTimeTV)).setText("开始时间：" + wonderfulMomentEntity.getBeginTime());
        ((TextView) findViewById(R.id.endTimeTV)).setText("结束时间：" + wonderfulMomentEntity.getEndTime());
        ((TextView) findViewById(R.id.lengthTV)).setText("时长：" + wonderfulMomentEntity.getRecordLength() + "秒");

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(wonderfulMomentEntity.getRecordContentUrl()));
        // Playback starts right away. The media controller lets the user pause or seek, and the
        // address comes from getRecordContentUrl.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity is torn down, so the stream is not left running after
        // the screen is gone.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
