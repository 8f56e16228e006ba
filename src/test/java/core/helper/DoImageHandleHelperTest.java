/*
 * Checks DoImageHandleHelper's bitmap work under Robolectric. The cases are corner rounding,
 * circle cropping, drawing a Drawable into a bitmap, and choosing a sample size when a picture
 * file is loaded scaled. Source bitmaps come from blue, an opaque RGB_565 fill, so changes in size
 * and pixel format are easy to see.
 */
package core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoImageHandleHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Bitmap blue(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	@Test
	public void roundBitmapIsANewArgbCopyOfTheSourceSize() {
		Bitmap src = blue(40, 20);
		Bitmap out = DoImageHandleHelper.createRoundBitmap(src, 5f);
		// The result is a new bitmap at the same 40x20 size, switched from the source's RGB_565 to
		// ARGB_8888.
		assertNotSame(src, out);
		assertEquals(40, out.getWidth());
		assertEquals(20, out.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
		// Robolectric records drawing as a text description instead of pixels, so this checks that
		// the source's blue fill was drawn onto the result.
		assertTrue(shadowOf(out).getDescription().contains("erased with 0xff0000ff"));
	}

	@Test
	public void circleBitmapIsASquareOfTheShorterSide() {
		// The square takes the shorter side, 20 of 40x20; a radius of 100 does not enlarge it, and
		// the centre pixel at 10,10 keeps the source's blue.
		Bitmap out = DoImageHandleHelper.createCircleBitmap(blue(40, 20), 100f);
		assertEquals(20, out.getWidth());
		assertEquals(20, out.getHeight());
		assertEquals(Color.BLUE, out.getPixel(10, 10));
	}

	@Test
	public void drawableToBitmapTakesTheSizeAndAConfigByOpacity() {
		// The bitmap takes the requested 30x10, not a size from the drawable.
		Bitmap opaque = DoImageHandleHelper.drawableToBitmap(new ColorDrawable(Color.RED), 30, 10);
		assertEquals(30, opaque.getWidth());
		assertEquals(10, opaque.getHeight());
		assertEquals(Bitmap.Config.RGB_565, opaque.getConfig());
		// An opaque colour gave RGB_565; alpha 0x80 makes this drawable translucent, which gives
		// ARGB_8888.
		Bitmap translucent = DoImageHandleHelper.drawableToBitmap(new ColorDrawable(0x80FF0000), 30, 10);
		assertEquals(Bitmap.Config.ARGB_8888, translucent.getConfig());
	}

	@Test
	public void resizeScaleImageSamplesByWidthHeightDisplayOrPixelBudget() throws Exception {
		File picture = tmp.newFile("p.png");
		// A blank 2000x1000 PNG is written with ImageIO, so the loader works on a real file.
		ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", picture);
		String path = picture.getPath();
		// Width 100 with height -1 scales by width alone; on the next line, width -1 with height
		// 50 scales by height alone.
		assertEquals(100, DoImageHandleHelper.resizeScaleImage(path, 100, -1).getWidth());
		assertEquals(50, DoImageHandleHelper.resizeScaleImage(path, -1, 50).getHeight());
		// Robolectric's display is 320x470: halve while both halves stay larger
		assertEquals(1000, DoImageHandleHelper.resizeScaleImage(path, -1, -1).getWidth());
		// the root of 2000*1000/(500*500) rounds up to 3, then to the power of 2, 4
		assertEquals(500, DoImageHandleHelper.resizeScaleImage(path, 500, 500).getWidth());
		// the root of 2000*1000/(20*20) rounds up to 71, then to the multiple of 8, 72
		assertEquals(27, DoImageHandleHelper.resizeScaleImage(path, 20, 20).getWidth());
	}

	@Test
	public void calculateInSampleSizeKeepsASmallPicture() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 100;
		options.outHeight = 100;
		// The 100x100 picture is kept whole: 1 for a 200x50 request, whose width exceeds the
		// picture's 100, and for 60x60, where a halved side of 50 would fall below 60.
		assertEquals(1, DoImageHandleHelper.calculateInSampleSize(options, 200, 50));
		assertEquals(1, DoImageHandleHelper.calculateInSampleSize(options, 60, 60));
	}
}
