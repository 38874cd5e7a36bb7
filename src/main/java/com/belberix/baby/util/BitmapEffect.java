/*
 * Builds new ARGB_8888 bitmaps from a source for a focus effect and two colour effects. The focus
 * effect works in two steps: blur makes a fully blurred copy, and getCircleBitmap cuts a sharp
 * disc with a soft edge out of the original to draw on top of it. blur works on an int array of
 * packed pixels through boxBlur and add; the other methods draw through a Canvas or rewrite pixels
 * directly.
 */
package com.belberix.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * 相片特效：虚化（清晰圆 + 模糊底图）、怀旧、光照。结果都与原图同样大小，原图不变。
 */
public class BitmapEffect {

	/**
	 * 取原图中以 center 为圆心、radius 为半径的圆，圆外透明；圆边最后 feather 像素渐隐，
	 * 叠到模糊底图上时边缘自然过渡。
	 */
	public static Bitmap getCircleBitmap(Bitmap src, int feather, Point center, float radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The fraction of the radius that stays fully opaque. Example: radius 100 with feather 20
		// gives 0.8, so alpha fades over the outer 20 px. A feather at least as large as the
		// radius gives 0, and the whole disc fades from the centre.
		float solid = Math.max(0f, (radius - feather) / radius);
		paint.setShader(new RadialGradient(center.x, center.y, radius,
				new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, solid, 1f}, Shader.TileMode.CLAMP));
		canvas.drawCircle(center.x, center.y, radius, paint);
		paint.setShader(null);
		// SRC_IN keeps source pixels only where the disc was drawn and scales their alpha by the
		// disc's, which is why the disc is drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	/**
	 * 整张图模糊（三次盒式模糊，近似高斯），blurRadius 为模糊半径（像素）。center、radius 是调用方
	 * 随后用 getCircleBitmap 盖上的清晰圆，圆内也一并模糊，叠加后看不出。
	 */
	public static Bitmap blur(Context context, Bitmap source, int blurRadius, Point center, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs rows into tmp, then columns back into pixels, so after the loop the
		// result is in pixels; three box passes approximate a Gaussian.
		for (int i = 0; i < 3; i++) {
			boxBlur(pixels, tmp, w, h, blurRadius, true);
			boxBlur(tmp, pixels, w, h, blurRadius, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	// 每行（或每列）取前后 r 个像素的平均，超出边缘的取边上的像素
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// Window width; for example, r 2 averages 5 pixels. Integer division truncates each
		// channel.
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int start = horizontal ? l * w : l;
			int[] sum = new int[4];
			// Seeds the window for index 0, clamping indices below 0 to the first pixel and
			// indices past the end to the last.
			for (int i = -r; i <= r; i++) {
				add(sum, in[start + Math.min(Math.max(i, 0), len - 1) * step], 1);
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// Slides the window: the pixel entering on the right is added and the one leaving
				// on the left is removed, both clamped. Example with r 1: index 0 averages pixels
				// 0, 0 and 1; then pixel 2 is added and pixel 0 removed, giving 0, 1 and 2 for
				// index 1.
				add(sum, in[start + Math.min(i + r + 1, len - 1) * step], 1);
				add(sum, in[start + Math.max(i - r, 0) * step], -1);
			}
		}
	}

	private static void add(int[] sum, int p, int sign) {
		// The unsigned shift keeps alpha in 0-255 instead of going negative for opaque pixels.
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * ((p >> 16) & 0xff);
		sum[2] += sign * ((p >> 8) & 0xff);
		sum[3] += sign * (p & 0xff);
	}

	/**
	 * 怀旧：褐色调。
	 */
	public static Bitmap nostalgic(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each output channel is a weighted sum of input red, green and blue, clamped at 255.
		// White gives red about 344, clamped to 255, and blue about 239, so whites turn warm. The
		// last row keeps alpha unchanged.
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0})));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/**
	 * 光照：图片中心一团光，越靠近中心越亮，光圈半径为短边的一半。
	 */
	public static Bitmap sunshine(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cx = w / 2;
		int cy = h / 2;
		int radius = Math.min(cx, cy);
		float strength = 150f;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Example on a 200x100 bitmap: radius is 50 and pixel (125, 50) is 25 away, so
				// light is 75 and each colour rises by 75, capped at 255. Pixels at or beyond the
				// radius, and alpha everywhere, are left unchanged.
				double distance = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
				if (distance < radius) {
					int light = (int) (strength * (1.0 - distance / radius));
					int p = pixels[y * w + x];
					pixels[y * w + x] = Color.argb(Color.alpha(p), Math.min(255, Color.red(p) + light),
							Math.min(255, Color.green(p) + light), Math.min(255, Color.blue(p) + light));
				}
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}
}
