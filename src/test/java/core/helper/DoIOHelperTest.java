/*
 * Pins the behaviour of the static DoIOHelper on real files. The tests cover splitting and joining
 * paths, reading and writing text and bytes, copying, listing and deleting. They also cover
 * resolving an app's file names against its source and data folders, zipping and unzipping, and
 * the encoded file format. Each test writes under its own temporary root, which the
 * TemporaryFolder rule creates before each test and removes after it.
 */
package core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.object.DoApp;
import core.object.DoSourceFile;

@RunWith(RobolectricTestRunner.class)
public class DoIOHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String root;

	@Before
	public void setUp() {
		// root is read here and not in a field initializer, because the rule's folder exists only
		// once the rule has started for the test.
		root = tmp.getRoot().getPath();
	}

	@Test
	public void namePartsOfAPath() {
		// Backslashes become forward slashes before any split, so mixed separators are accepted.
		assertEquals("a/b/c.txt", DoIOHelper.standardizeFilePath("a\\b/c.txt"));
		assertEquals("a/b", DoIOHelper.getDirectoryName("a\\b\\c.txt"));
		// A path with no folder part, and a null path, both give an empty string rather than null.
		assertEquals("", DoIOHelper.getDirectoryName("c.txt"));
		assertEquals("", DoIOHelper.getDirectoryName(null));
		assertEquals("c.txt", DoIOHelper.getFileName("a\\b/c.txt"));
		assertEquals("c.txt", DoIOHelper.getFileName("c.txt"));
		// A path ending in a slash comes back whole, not as an empty name.
		assertEquals("a/", DoIOHelper.getFileName("a/"));
		assertEquals("", DoIOHelper.getFileName(null));
		// Only the last extension is removed or returned, and a returned extension keeps its dot.
		assertEquals("c.tar", DoIOHelper.getFileNameWithoutExtension("a/c.tar.gz"));
		assertEquals("c", DoIOHelper.getFileNameWithoutExtension("a/c"));
		assertEquals(".gz", DoIOHelper.getExtension("a/c.tar.gz"));
		assertEquals("", DoIOHelper.getExtension("a/c"));
		assertEquals("", DoIOHelper.getExtension(null));
	}

	@Test
	public void resolveANameAgainstAFolder() throws Exception {
		assertEquals("/r/ui/x.png", DoIOHelper.getFullUrl("/r", "ui", "x.png"));
		assertEquals("/r/a/x.png", DoIOHelper.getFullUrl("/r", "a", "x.png"));
		// Slashes at either end of the folder part are absorbed, leaving one separator on each
		// side.
		assertEquals("/r/a/x.png", DoIOHelper.getFullUrl("/r", "a/", "x.png"));
		assertEquals("/r/a/x.png", DoIOHelper.getFullUrl("/r", "/a", "x.png"));
		// A name starting with a slash skips the folder and resolves from the root; the result
		// passes through File, which collapses doubled separators, so only the normalized form is
		// pinned.
		assertEquals("/r/x.png", new File(DoIOHelper.getFullUrl("/r", "ui", "/x.png")).getPath());
		assertEquals("/r/x.png", DoIOHelper.getFullUrl("/r", "", "x.png"));
		// With a null root the result stays relative.
		assertEquals("a/x.png", DoIOHelper.getFullUrl(null, "a", "x.png"));
		// getHttpUrlPath passes http and https URLs through unchanged and gives null for ftp and
		// for an empty string.
		assertEquals("http://h/x", DoIOHelper.getHttpUrlPath("http://h/x"));
		assertEquals("https://h/x", DoIOHelper.getHttpUrlPath("https://h/x"));
		assertNull(DoIOHelper.getHttpUrlPath("ftp://h/x"));
		assertNull(DoIOHelper.getHttpUrlPath(""));
	}

	@Test
	public void writeAndReadFiles() throws Exception {
		String text = root + "/new/dir/t.txt";
		// writeAllText creates the missing parent folders new and dir.
		DoIOHelper.writeAllText(text, "héllo");
		assertEquals("héllo", DoIOHelper.readUTF8File(text));
		// Only the first of the two bytes is appended, so the file gains '!' and not '?'; the
		// lower-case charset name on the next line is accepted too.
		DoIOHelper.appendFileBytes(text, "!?".getBytes("UTF-8"), 1);
		assertEquals("héllo!", DoIOHelper.readText(text, "utf-8"));

		String wide = root + "/w.txt";
		DoIOHelper.writeAllText(wide, "héllo", "UTF-16LE");
		// Five characters at two bytes each make 10 bytes, so nothing is written ahead of the
		// text.
		assertEquals(10, DoIOHelper.readAllBytes(wide).length);
		assertEquals("héllo", DoIOHelper.readText(wide, "UTF-16LE"));

		String bom = root + "/deeper/b.txt";
		DoIOHelper.writeAllBytes(bom, new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' });
		// readUTF8File drops the three bytes ahead of 'h' and returns only hi.
		assertEquals("hi", DoIOHelper.readUTF8File(bom));
		assertNull(DoIOHelper.getUTF8String(null));

		String created = root + "/made/e.txt";
		// createFile also makes the missing parent folder made.
		DoIOHelper.createFile(created);
		assertTrue(DoIOHelper.existFile(created));
		// the two bytes of the last character cross the 4096-byte read
		String crossing = "a".repeat(4095) + "é";
		// 4095 one-byte characters and one two-byte character give 4097 bytes, so é occupies bytes
		// 4095 and 4096, counting from zero.
		assertEquals(crossing, DoIOHelper.readText(new ByteArrayInputStream(crossing.getBytes("UTF-8"))));
		// A null stream gives null instead of throwing.
		assertNull(DoIOHelper.readText(null));
	}

	@Test
	public void copyFilesAndFolders() throws Exception {
		String src = root + "/src";
		DoIOHelper.writeAllText(src + "/f.txt", "f");
		DoIOHelper.writeAllText(src + "/sub/deep/g.txt", "g");

		// fileCopy and copyFileByBybeBuffer both copy one file to a new path whose folder already
		// exists.
		DoIOHelper.fileCopy(src + "/f.txt", root + "/f1.txt");
		assertEquals("f", DoIOHelper.readUTF8File(root + "/f1.txt"));
		DoIOHelper.copyFileByBybeBuffer(src + "/f.txt", root + "/f2.txt");
		assertEquals("f", DoIOHelper.readUTF8File(root + "/f2.txt"));

		// Given a file, copyFileOrDirectory treats the target as a folder and keeps the file's
		// name inside it.
		DoIOHelper.copyFileOrDirectory(src + "/f.txt", root + "/into");
		assertEquals("f", DoIOHelper.readUTF8File(root + "/into/f.txt"));
		// Given a folder, it copies the folder's contents rather than the folder itself, so g.txt
		// lands at content/sub/deep and not content/src/sub/deep.
		DoIOHelper.copyFileOrDirectory(src, root + "/content");
		assertEquals("g", DoIOHelper.readUTF8File(root + "/content/sub/deep/g.txt"));

		// directoryCopy also copies the whole tree, recreating nested folders.
		DoIOHelper.directoryCopy(src, root + "/copy");
		assertEquals("f", DoIOHelper.readUTF8File(root + "/copy/f.txt"));
		assertEquals("g", DoIOHelper.readUTF8File(root + "/copy/sub/deep/g.txt"));
	}

	@Test
	public void lookListCreateAndDelete() throws Exception {
		String dir = root + "/d";
		// createDirectory makes d, sub and deep in one call.
		DoIOHelper.createDirectory(dir + "/sub/deep");
		DoIOHelper.writeAllText(dir + "/f.txt", "f");
		DoIOHelper.writeAllText(dir + "/sub/deep/g.txt", "g");

		assertTrue(DoIOHelper.existFile(dir + "/f.txt"));
		assertFalse(DoIOHelper.existDirectory(dir + "/f.txt"));
		assertTrue(DoIOHelper.existDirectory(dir + "/sub"));
		assertFalse(DoIOHelper.existFile(dir + "/sub"));
		// Listings hold full paths of direct children only: f.txt but not g.txt, and sub but not
		// sub/deep.
		assertEquals(Arrays.asList(dir + "/f.txt"), DoIOHelper.getFiles(dir));
		assertEquals(Arrays.asList(dir + "/sub"), DoIOHelper.getDirectories(dir));
		// A missing folder lists as null, not as an empty list.
		assertNull(DoIOHelper.getFiles(root + "/missing"));
		assertNull(DoIOHelper.getDirectories(root + "/missing"));

		DoIOHelper.deleteFile(dir + "/f.txt");
		assertFalse(DoIOHelper.existFile(dir + "/f.txt"));
		// deleteDirectory removes the folder while it still holds sub/deep/g.txt.
		DoIOHelper.deleteDirectory(dir);
		assertFalse(new File(dir).exists());
	}

	@Test
	public void resolveAnAppsFileName() throws Exception {
		String source = root + "/source";
		// DoApp only stores the two paths; the folders come into being when the files below are
		// written.
		DoApp app = new DoApp(source, root + "/data");
		DoIOHelper.writeAllText(source + "/both.txt", "s");
		DoIOHelper.writeAllText(root + "/data/both.txt", "d");
		DoIOHelper.writeAllText(root + "/data/data.txt", "d");

		// A name present in both folders resolves to the source copy, so the source folder is
		// checked first.
		assertEquals(source + "/both.txt", DoIOHelper.getLocalFileFullPath(app, "both.txt"));
		// A name found only in data resolves to the data folder.
		assertEquals(root + "/data/data.txt", DoIOHelper.getLocalFileFullPath(app, "data.txt"));
		// A name found in neither folder falls back to the source path, which need not exist.
		assertEquals(source + "/none.txt", DoIOHelper.getLocalFileFullPath(app, "none.txt"));

		// The page lives in folder a, so getLocalFileFullPath2 resolves names relative to that
		// folder.
		DoSourceFile page = new DoSourceFile(app.getSourceFS(), "a/page.ui");
		// A name found in the data folder resolves there.
		assertEquals(root + "/data/data.txt", DoIOHelper.getLocalFileFullPath2(page, "data.txt"));
		// Otherwise the name falls back beside the page, under source/a.
		assertEquals(source + "/a/none.txt", DoIOHelper.getLocalFileFullPath2(page, "none.txt"));
		// A leading slash resolves from the source root instead of the page's folder; File
		// normalizes the returned path before the comparison.
		assertEquals(source + "/none.txt", new File(DoIOHelper.getLocalFileFullPath2(page, "/none.txt")).getPath());

		// A home prefix, a parent step and an empty name are each refused with an exception.
		for (String bad : new String[] { "~/x", "../x", "" })
			assertThrows(Exception.class, () -> DoIOHelper.getLocalFileFullPath(app, bad));
	}

	@Test
	public void zipAndUnzipGiveBackTheTree() throws Exception {
		String src = root + "/src";
		DoIOHelper.writeAllText(src + "/f.txt", "f");
		DoIOHelper.writeAllText(src + "/sub/g.txt", "g");
		// An empty folder is added so the round trip also covers folders with no files.
		DoIOHelper.createDirectory(src + "/empty");

		// zipFolder stores each given folder under its own name, so the tree comes back under
		// out/src.
		DoIOHelper.zipFolder(new File[] { new File(src) }, root + "/a.zip");
		DoIOHelper.unZipFolder(root + "/a.zip", root + "/out");
		assertEquals("f", DoIOHelper.readUTF8File(root + "/out/src/f.txt"));
		assertEquals("g", DoIOHelper.readUTF8File(root + "/out/src/sub/g.txt"));
		assertTrue(DoIOHelper.existDirectory(root + "/out/src/empty"));

		// zipFile stores the single file at the archive's top level, with no folders.
		DoIOHelper.zipFile(new File(src + "/sub/g.txt"), root + "/g.zip");
		DoIOHelper.unZipFolder(root + "/g.zip", root + "/one");
		assertEquals("g", DoIOHelper.readUTF8File(root + "/one/g.txt"));
	}

	@Test
	public void unzipSkipsEntriesOutsideTheTargetAndEmptyPathsAreRefused() throws Exception {
		// The archive is built by hand because it needs entry names that step out of the target
		// folder.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(root + "/evil.zip"));
		// One entry climbs out as a file, one as a folder, and one stays inside; all three have no
		// bytes.
		for (String name : new String[] { "../escaped.txt", "../escaped/", "ok.txt" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.closeEntry();
		}
		zip.close();
		DoIOHelper.unZipFolder(root + "/evil.zip", root + "/target");
		// The entry that stays inside is still written even though it is empty.
		assertTrue(DoIOHelper.existFile(root + "/target/ok.txt"));
		assertFalse(new File(root + "/escaped.txt").exists());
		assertFalse(new File(root + "/escaped").exists());

		File[] files = { new File(root + "/target") };
		// An empty folder list, an empty archive path and an empty target path each end in
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> DoIOHelper.zipFolder(new File[0], root + "/x.zip"));
		assertThrows(NullPointerException.class, () -> DoIOHelper.zipFolder(files, ""));
		assertThrows(NullPointerException.class, () -> DoIOHelper.unZipFolder("", root + "/x"));
		assertThrows(NullPointerException.class, () -> DoIOHelper.unZipFolder(root + "/evil.zip", ""));
	}

	@Test
	public void encodedFileFormat() throws Exception {
		String path = root + "/enc.bin";
		// Round trips with a key and with a null key both restore text that holds non-ASCII
		// characters.
		DoIOHelper.encryptFile(path, "héllo wörld", "key");
		assertEquals("héllo wörld", new String(DoIOHelper.decodeFile(path, "key"), "UTF-8"));
		DoIOHelper.encryptFile(path, "héllo wörld", null);
		assertEquals("héllo wörld", new String(DoIOHelper.decodeFile(path, null), "UTF-8"));

		// decodeUIFile undoes the body's encoding, then XORs the key into its last bytes
		DoIOHelper.encryptFile(path, "hel\r\r", null);
		// '\r' is 13; 13 XOR 'a' (97) is 108, 'l', and 13 XOR 'b' (98) is 111, 'o', so hel plus
		// those two bytes reads hello.
		assertEquals("hello", new String(DoIOHelper.decodeUIFile(path, "ab"), "UTF-8"));

		DoIOHelper.writeAllBytes(path, new byte[] { 1, 0, 3, 9 });
		// These four bytes, written directly rather than by encryptFile, make decodeFile throw
		// IOException.
		assertThrows(IOException.class, () -> DoIOHelper.decodeFile(path, null));
		DoIOHelper.writeAllBytes(path, new byte[] { 1, 20, 3, 9 });
		// decodeUIFile likewise refuses this four-byte content with IOException.
		assertThrows(IOException.class, () -> DoIOHelper.decodeUIFile(path, "ab"));
	}
}
