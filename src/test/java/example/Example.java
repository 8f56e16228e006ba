/*
 * Runs the library by hand against real input named by system properties. It resolves a file name
 * in an app whose source and data folders sit under one folder, then zips that folder into a
 * temporary directory, unpacks it and lists the result. Last, it scales a picture to 100 pixels
 * wide and rounds its corners.
 */
package example;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.helper.DoIOHelper;
import core.helper.DoImageHandleHelper;
import core.object.DoApp;

/**
 * A caller's use of the library, run by hand: mvn -q test -Dtest=Example
 * -Dfolder=APP_FOLDER -Dname=FILE_NAME -Dpicture=PICTURE
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		String folder = System.getProperty("folder");
		DoApp app = new DoApp(folder + "/source", folder + "/data");
		String name = System.getProperty("name");
		System.out.println(name + " -> " + DoIOHelper.getLocalFileFullPath(app, name));

		File work = Files.createTempDirectory("example").toFile();
		String zip = work + "/app.zip";
		// The whole folder goes into the archive, so the unpacked tree sits under that folder's
		// name inside unzipped.
		DoIOHelper.zipFolder(new File[] { new File(folder) }, zip);
		DoIOHelper.unZipFolder(zip, work + "/unzipped");
		System.out.println("unzipped into " + work + "/unzipped:");
		printFiles(work + "/unzipped");

		String picture = System.getProperty("picture");
		Bitmap scaled = DoImageHandleHelper.resizeScaleImage(picture, 100, -1);
		System.out.println("scaled " + picture + " to " + scaled.getWidth() + "x" + scaled.getHeight());
		Bitmap round = DoImageHandleHelper.createRoundBitmap(scaled, 10f);
		System.out.println("rounded: " + round.getWidth() + "x" + round.getHeight() + " " + round.getConfig());
	}

	/**
	 * Prints a folder's files before descending into each of its subfolders, depth first.
	 */
	private static void printFiles(String directory) {
		for (String file : DoIOHelper.getFiles(directory))
			System.out.println("  " + file);
		for (String sub : DoIOHelper.getDirectories(directory))
			printFiles(sub);
	}
}
