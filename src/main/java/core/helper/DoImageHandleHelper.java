package core.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import core.DoServiceContainer;

public class DoImageHandleHelper {
	/**
	 * 获取带圆角的图片
	 *
	 * @param bitmap
	 *            原始图片
	 * @param ratio
	 *            圆角的程度
	 * @return Bitmap 带圆角的图片
	 */
	public static Bitmap createRoundBitmap(Bitmap bitmap, float ratio) {
		float radiusX = ratio * 2;
		float radiusY = ratio * 2;

		Paint paint = new Paint();
		paint.setColor(android.graphics.Color.RED);
		paint.setAntiAlias(true);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(out);

		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, radiusX, radiusY, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return out;
	}

	/**
	 * 获取圆形图片
	 *
	 * @param bitmap
	 *            原始图片
	 * @param distance
	 *            圆的半径
	 * @return Bitmap 圆形图片
	 */
	public static Bitmap createCircleBitmap(Bitmap bitmap, float distance) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int radius = size / 2;

		if (Math.abs(distance) > radius) {
			distance = radius;
		}

		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawCircle(radius, radius, distance, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// centre the source so the circle shows its middle
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
				(size - bitmap.getHeight()) / 2f, paint);

		return out;
	}

	/**
	 * 由Drawable创建位图对象
	 *
	 * @param drawable
	 *            待转的 Drawable
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return Bitmap 位图图片
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width,
			int height) {
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 根据要求宽、高重新设置图片大小
	 *
	 * @param imgPath
	 *            图片路径
	 * @param width
	 *            要求宽度，-1 表示不限
	 * @param height
	 *            要求高度，-1 表示不限
	 * @return 缩放后的图片
	 */
	public static Bitmap resizeScaleImage(String imgPath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(imgPath, options);

		if (width == -1 && height > 0) {
			options.inSampleSize = options.outHeight / height;
		} else if (height == -1 && width > 0) {
			options.inSampleSize = options.outWidth / width;
		} else if (width == -1 && height == -1) {
			options.inSampleSize = calculateInSampleSize(options, DoServiceContainer
					.getGlobal().getScreenWidth(), DoServiceContainer
					.getGlobal().getScreenHeight());
		} else {
			options.inSampleSize = calculateSampleSize(options, width * height);
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private static int calculateSampleSize(BitmapFactory.Options options, int maxPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int initialSize = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		int sampleSize = (128 >= initialSize && maxPixels == -1) ? 1 : initialSize;
		// small sizes round up to a power of 2, larger ones to a multiple of 8
		if (sampleSize <= 8) {
			int roundedSize = 1;
			while (roundedSize < sampleSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		return (sampleSize + 7) / 8 * 8;
	}

}
