/*
 * Shows one image resource in an ImageView and recolours it from seven seek bars using Android
 * ColorMatrix filters. Each user drag turns a bar's progress into a factor and reruns both filter
 * methods in a fixed order: initBitmap scales the channels of a freshly decoded image, and
 * initBitmap1 applies hue, saturation and brightness to that result. Because both methods share
 * the bitmap, canvas and paint fields, initBitmap must run first.
 */
package com.belberix.baby.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belberix.baby.R;

/**
 * 色彩变换的测试方法，这个界面里面有两种实现方式
 */
public class PicHandlerActivity extends Activity implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * baseBitmap is the source that is drawn from and copyBitmap is the target that is drawn into;
     * initBitmap1 reuses the previous copyBitmap as its source.
     */
    private Bitmap baseBitmap;
    private Bitmap copyBitmap;
    private Canvas canvas;
    private Paint paint;
    private ImageView iv;
    private SeekBar redBar;
    private SeekBar greenBar;
    private SeekBar blueBar;
    private SeekBar alphaBar;
    /**
     * Per-channel scale factors; 1 keeps a channel unchanged, so the first render shows the
     * colours as decoded.
     */
    private float redValue = 1;
    private float greenValue = 1;
    private float blueValue = 1;
    private float alphaValue = 1;

    private SeekBar colorBar;
    private SeekBar baoheBar;
    private SeekBar lightBar;
    /**
     * Factors for the second method: colorValue is a hue angle in degrees, baoheValue goes to
     * setSaturation, and lightValue scales RGB.
     */
    private float colorValue = 1;
    private float baoheValue = 1;
    private float lightValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pichandler);
        initView();
    }

    private void initView() {
        iv = this.findViewById(R.id.iv);
        redBar = this.findViewById(R.id.red);
        greenBar = this.findViewById(R.id.green);
        blueBar = this.findViewById(R.id.blue);
        alphaBar = this.findViewById(R.id.alpha);
        // The listener is attached before setProgress, so each setProgress call reaches
        // onProgressChanged, but with fromUser false, so the factors stay at 1.
        redBar.setOnSeekBarChangeListener(this);
        redBar.setProgress(50);
        greenBar.setOnSeekBarChangeListener(this);
        greenBar.setProgress(50);
        blueBar.setOnSeekBarChangeListener(this);
        blueBar.setProgress(50);
        alphaBar.setOnSeekBarChangeListener(this);
        alphaBar.setProgress(50);
        // Must precede initBitmap1, which reads the copyBitmap this call produces.
        initBitmap();
        colorBar = this.findViewById(R.id.color);
        baoheBar = this.findViewById(R.id.baohe);
        lightBar = this.findViewById(R.id.light);
        colorBar.setOnSeekBarChangeListener(this);
        colorBar.setProgress(50);
        baoheBar.setOnSeekBarChangeListener(this);
        baoheBar.setProgress(50);
        lightBar.setOnSeekBarChangeListener(this);
        lightBar.setProgress(50);
        initBitmap1();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Programmatic changes are ignored, so the startup setProgress(50) calls trigger no
        // renders.
        if(fromUser){
            // Progress 50 maps to 1.0 (no change), 0 maps to 0, and 100 maps to 2.0.
            float per = seekBar.getProgress() / 50f;
            switch (seekBar.getId()) {
                case R.id.red:
                    redValue = per;
                    break;
                case R.id.green:
                    greenValue = per;
                    break;
                case R.id.blue:
                    blueValue = per;
                    break;
                case R.id.alpha:
                    alphaValue = per;
                    break;
                case R.id.color:
                    colorValue = per;
                    break;
                case R.id.baohe:
                    baoheValue = per;
                    break;
                case R.id.light:
                    lightValue = per;
                    break;
            }
            // Both renders run again on every change, in this order, because initBitmap1 filters
            // the output of initBitmap.
            initBitmap();
            initBitmap1();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 第一种颜色变化的方式
     */
    private void initBitmap() {
        // The resource is decoded again on each call, so the channel scaling starts from the
        // unfiltered image rather than the previous result.
        baseBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.timg);
        copyBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), baseBitmap.getConfig());
        canvas = new Canvas(copyBitmap);
        paint = new Paint();
        // A 4x5 matrix with the factors on the diagonal and zero offsets; for example, redValue
        // 0.5 turns a red of 200 into 100.
        float[] array = new float[]{redValue, 0, 0, 0, 0, 0, greenValue, 0, 0,
                0, 0, 0, blueValue, 0, 0, 0, 0, 0, alphaValue, 0};
        ColorMatrix colorMatrix = new ColorMatrix(array);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(baseBitmap, new Matrix(), paint);
        iv.setImageBitmap(copyBitmap);
    }

    /**
     * 第二种颜色变化的方式
     */
    private void initBitmap1() {
        // Takes the output of the first method as its input, so the two filters combine instead of
        // replacing each other.
        baseBitmap = copyBitmap;
        copyBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), baseBitmap.getConfig());
        canvas = new Canvas(copyBitmap);
        paint = new Paint();
        // 色相变化
        ColorMatrix mColorMatrix = new ColorMatrix();
        // setRotate takes degrees, so the default colorValue of 1 is a one-degree turn, not no
        // change. Each setRotate starts from the identity, so each axis is turned in its own
        // matrix and concatenated.
        mColorMatrix.setRotate(0, colorValue);
        ColorMatrix mAxisMatrix = new ColorMatrix();
        mAxisMatrix.setRotate(1, colorValue);
        mColorMatrix.postConcat(mAxisMatrix);
        mAxisMatrix.setRotate(2, colorValue);
        mColorMatrix.postConcat(mAxisMatrix);
        // 饱和度变化
        ColorMatrix mBaoheMatrix = new ColorMatrix();
        // 0 gives grey, 1 leaves the colours unchanged, and values above 1 strengthen them.
        mBaoheMatrix.setSaturation(baoheValue);
        // 亮度的变化
        ColorMatrix mLightMatrix = new ColorMatrix();
        // The alpha scale stays at 1; with lightValue 1.5, a channel of 100 becomes 150, and
        // results are clamped at 255.
        mLightMatrix.setScale(lightValue, lightValue, lightValue, 1);
        ColorMatrix mImageViewMatrix = new ColorMatrix();
        // Post-concatenating onto the identity applies the hue rotation first, then saturation,
        // then brightness.
        mImageViewMatrix.postConcat(mColorMatrix);
        mImageViewMatrix.postConcat(mBaoheMatrix);
        mImageViewMatrix.postConcat(mLightMatrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                mImageViewMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(baseBitmap, new Matrix(), paint);
        iv.setImageBitmap(copyBitmap);
    }
}
