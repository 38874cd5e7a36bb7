/*
 * Applies hue, saturation and brightness changes to a bitmap by multiplying three ColorMatrix
 * objects into one and drawing through it once.
 */
package com.belberix.baby.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片色彩调节
 */
public class ImageHelper {

	/**
	 * 依次做色相旋转（hue 度）、饱和度（1 为原样）和亮度缩放（1 为原样），返回新图，原图不变。
	 */
	public static Bitmap handleImageEffect(Bitmap bm, float hue, float saturation, float lum) {
		Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColorMatrix hueMatrix = new ColorMatrix();
		// setRotate 每次从单位矩阵开始，各轴分别旋转后再连乘
		hueMatrix.setRotate(0, hue);
		ColorMatrix axisMatrix = new ColorMatrix();
		axisMatrix.setRotate(1, hue);
		// postConcat applies its argument after the current matrix, so the three axis rotations
		// combine in red, green, blue order.
		hueMatrix.postConcat(axisMatrix);
		axisMatrix.setRotate(2, hue);
		hueMatrix.postConcat(axisMatrix);

		ColorMatrix saturationMatrix = new ColorMatrix();
		saturationMatrix.setSaturation(saturation);

		ColorMatrix lumMatrix = new ColorMatrix();
		lumMatrix.setScale(lum, lum, lum, 1);

		// Starts as identity, and the postConcat order applies hue first, then saturation, then
		// brightness. Example: hue 0, saturation 1 and lum 1 produce a plain copy, while
		// saturation 0 produces grey.
		ColorMatrix imageMatrix = new ColorMatrix();
		imageMatrix.postConcat(hueMatrix);
		imageMatrix.postConcat(saturationMatrix);
		imageMatrix.postConcat(lumMatrix);

		paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
		canvas.drawBitmap(bm, 0, 0, paint);
		return bmp;
	}
}
