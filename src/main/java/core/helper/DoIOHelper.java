/*
 * Static helpers for working with the file system. They join and split path strings, read and
 * write whole files, copy, list and delete files and directories, zip and unzip trees, resolve app
 * file names, and write or read a scrambled byte format. No state is shared between calls.
 * Higher-level methods chain lower ones: text reads go through readAllBytes and then BOM
 * stripping, directory copies recurse down to the channel-based file copy, and zipping recurses
 * through zipEntry. decodeFile reverses the header, padding and key layout that encryptFile
 * writes.
 */
package core.helper;

import core.interfaces.DoIApp;
import core.object.DoSourceFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Has only static methods and no fields, so each call works only on the paths and bytes passed to
 * it.
 */
public class DoIOHelper {
	public static String standardizeFilePath(String filePath) {
		return filePath.replace("\\", "/");
	}

	/**
	 * Builds rootPath/addressPath/relaPath. If addressPath already starts with rootPath, the root
	 * is dropped. If relaPath starts with a separator, addressPath is ignored. Example: ("/r",
	 * "a/b/", "c.txt") gives "/r/" + "a/b" + "/" + "c.txt" = "/r/a/b/c.txt".
	 */
	public static String getFullUrl(String rootPath, String addressPath,
									String relaPath) {

		String pathString = "";

		if (rootPath != null) {
			pathString = rootPath;
		}

		if (rootPath != null && addressPath != null && addressPath.startsWith(rootPath)) {
			pathString = "";
		}

		if (pathString.length() > 0)
			pathString += "/";

		if (addressPath != null && addressPath.length() > 0
				&& (relaPath.length() <= 0 || relaPath.charAt(0) != '/'
				&& relaPath.charAt(0) != '\\')) {
			// Scans back to the last non-separator character and strips one leading separator from
			// addressPath. If addressPath holds only separators the loop finds nothing, and only
			// relaPath is appended after it.
			char ch;
			// skip trailing separators of addressPath
			for (int i = addressPath.length() - 1; i >= 0; i--) {
				ch = addressPath.charAt(i);
				if (ch != '/' && ch != '\\') {
					if (addressPath.charAt(0) == '/'
							|| addressPath.charAt(0) == '\\') {
						pathString += addressPath.substring(1, i + 1) + "/";
						pathString += relaPath;
					} else {
						pathString += addressPath.substring(0, i + 1) + "/";
						pathString += relaPath;
					}
					return pathString;
				}
			}
			pathString += relaPath;
			return pathString;
		}
		pathString += relaPath;
		return pathString;

	}

	/**
	 * Backslashes become '/' first, so "a\\b\\c.txt" yields "a/b". A path with no separator yields
	 * "", which writeAllBytes takes to mean there is no directory to create.
	 */
	public static String getDirectoryName(String path) {
		if (path == null)
			return "";
		String pathFormat = path.replace('\\', '/');
		int index = pathFormat.lastIndexOf('/');
		if (index >= 0)
			return pathFormat.substring(0, index);
		return "";
	}

	/**
	 * Returns the text after the last separator. When the path ends with a separator or has none,
	 * the original path is returned unconverted, so "a/b/" comes back as "a/b/".
	 */
	public static String getFileName(String path) {
		if (path == null)
			return "";
		String pathFormat = path.replace('\\', '/');
		int index = pathFormat.lastIndexOf('/');
		if (index >= 0 && index + 1 < pathFormat.length())
			return pathFormat.substring(index + 1);
		return path;
	}

	/**
	 * Works on the file name only, so dots in directory names are ignored; "d.x/f.tar.gz" gives
	 * "f.tar".
	 */
	public static String getFileNameWithoutExtension(String path) {
		String name = getFileName(path);
		int index = name.lastIndexOf('.');
		if (index >= 0)
			return name.substring(0, index);
		return name;
	}

	/**
	 * Searches the whole path rather than just the file name, and keeps the dot, so "a/b.txt"
	 * gives ".txt".
	 */
	public static String getExtension(String path) {
		if (path == null)
			return "";
		int index = path.lastIndexOf('.');
		if (index >= 0)
			return path.substring(index);
		return "";
	}

	/**
	 * The buffer is sized from File.length() cast to int and filled by a single read call. The
	 * returned array always has the file's reported length.
	 */
	public static byte[] readAllBytes(String fileFullPath) throws IOException {
		File file = new File(fileFullPath);
		int len = (int) file.length();
		byte[] buf = new byte[len];
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file))) {
			in.read(buf, 0, len);
		}
		return buf;

	}

	public static void writeAllText(String fileFullPath, String content)
			throws IOException {
		// Encodes as UTF-8 with no BOM; getUTF8String accepts files both with and without one.
		byte[] contentBT = content.getBytes("UTF-8");
		writeAllBytes(fileFullPath, contentBT);
	}

	public static void writeAllText(String fileFullPath, String content,
			String charSet) throws Exception {
		byte[] contentBT = content.getBytes(charSet);
		writeAllBytes(fileFullPath, contentBT);
	}

	/**
	 * Creates any missing parent directories before opening the file. FileOutputStream without
	 * append truncates existing content.
	 */
	public static void writeAllBytes(String fileFullPath, byte[] bytes)
			throws IOException {
		File dfile = new File(fileFullPath); // 目标文件

		String strfilepath = getDirectoryName(fileFullPath);

		if (!"".equals(strfilepath.trim())) {
			File filepath = new File(strfilepath);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
		}

		if (!dfile.exists()) {
			dfile.createNewFile();
		}

		try (FileOutputStream fos = new FileOutputStream(dfile)) {
			fos.write(bytes);
		}
	}

	/**
	 * Unlike writeAllBytes, this creates no parent directories, so the target's directory must
	 * already exist. Only the first length bytes are appended, and length must not exceed
	 * bytes.length.
	 */
	public static void appendFileBytes(String targetFullPath, byte[] bytes,
			int length) throws IOException {

		File dfile = new File(targetFullPath); // 目标文件

		if (!dfile.exists()) {
			dfile.createNewFile();
		}

		try (FileOutputStream fos = new FileOutputStream(dfile, true)) {
			fos.write(bytes, 0, length);
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read reports end of stream; an existing target is overwritten.
	 */
	public static void fileCopy(String sourceFullPath, String targetFullPath)
			throws IOException {
		try (InputStream fosfrom = new FileInputStream(sourceFullPath);
				OutputStream fosto = new FileOutputStream(targetFullPath)) {
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
		}
	}

	/**
	 * clear() before each read resets the buffer to take a full 1 KB, and flip() before the write
	 * limits it to the bytes just read. Errors while closing are printed, not rethrown.
	 */
	public static void copyFileByBybeBuffer(String src, String dst)
			throws IOException {
		FileInputStream srcFs = null;
		FileOutputStream dstFs = null;
		try {
			srcFs = new FileInputStream(src);
			dstFs = new FileOutputStream(dst);
			FileChannel srcFC = srcFs.getChannel();
			FileChannel dstFC = dstFs.getChannel();

			ByteBuffer buffer = ByteBuffer.allocate(1024);
			while (true) {
				buffer.clear();
				int r = srcFC.read(buffer);
				if (r == -1) {
					break;
				}
				buffer.flip();
				dstFC.write(buffer);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (srcFs != null)
					srcFs.close();
				if (dstFs != null)
					dstFs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The target is always created as a directory. A directory source has its contents copied into
	 * it; a file source keeps its name, taken from the last "/" onward including the slash. So
	 * "/a/b.txt" into "/t" gives "/t/b.txt", and a file path must contain "/".
	 */
	public static void copyFileOrDirectory(String sourceFullPath,
			String targetFullPath) throws IOException {
		DoIOHelper.createDirectory(targetFullPath);
		File file = new File(sourceFullPath);
		if (file.isDirectory())
			DoIOHelper.directoryCopy(sourceFullPath, targetFullPath);
		else {
			String fileName = sourceFullPath.substring(sourceFullPath
					.lastIndexOf("/"), sourceFullPath.length());
			DoIOHelper.copyFileByBybeBuffer(sourceFullPath, targetFullPath
					+ fileName);
		}
	}

	public static void directoryCopy(String sourcePath, String targetPath)
			throws IOException {
		copyDirectoryRecursive(sourcePath, targetPath);
	}

	/**
	 * Depth-first copy. mkdir makes only one level, which is enough here because each parent is
	 * created before its children are visited.
	 */
	private static void copyDirectoryRecursive(String sourcePath,
			String targetPath) throws IOException {
		File sourceFile = new File(sourcePath);
		File targetFile = new File(targetPath);
		/** 新建目标目录 */
		if (sourceFile.isDirectory()) {
			if (!targetFile.exists()) {
				targetFile.mkdir();
			}
			/** 获取源文件夹当前下的文件或目录 */
			String[] file = sourceFile.list();
			for (String name : file) {
				/** 准备复制的源文件夹 */
				copyDirectoryRecursive(sourceFile + File.separator + name,
						targetFile + File.separator + name);
			}
		} else {
			/** 复制文件 */
			copyFileByBybeBuffer(sourcePath, targetPath);
		}
	}

	/**
	 * isFile() is already false for a missing path, so the exists() call only confirms it.
	 */
	public static boolean existFile(String fileFullName) {
		if (new File(fileFullName).isFile()) {
			return new File(fileFullName).exists();
		} else {
			return false;
		}
	}

	public static boolean existDirectory(String fileFullName) {
		if (new File(fileFullName).isDirectory()) {
			return new File(fileFullName).exists();
		} else {
			return false;
		}
	}

	/**
	 * Returns null when rootDir is not an existing directory, and an empty vector when it has no
	 * subdirectories. Entries are joined with "/" regardless of platform.
	 */
	public static Vector<String> getDirectories(String rootDir) {
		File rootFolder = new File(rootDir);
		if (rootFolder.exists() && rootFolder.isDirectory()) {
			File[] localFiles = rootFolder.listFiles();
			Vector<String> results = new Vector<String>(localFiles.length);
			for (int i = 0; i < localFiles.length; i++) {
				if (localFiles[i].isDirectory()) {
					results.add(rootDir + "/" + localFiles[i].getName());
				}
			}
			return results;
		}
		return null;
	}

	/**
	 * Same contract as getDirectories, but keeps plain files only.
	 */
	public static Vector<String> getFiles(String rootDir) {
		File rootFolder = new File(rootDir);
		if (rootFolder.exists() && rootFolder.isDirectory()) {
			File[] localFiles = rootFolder.listFiles();
			Vector<String> results = new Vector<String>(localFiles.length);
			for (int i = 0; i < localFiles.length; i++) {
				if (localFiles[i].isFile()) {
					results.add(rootDir + "/" + localFiles[i].getName());
				}
			}
			return results;
		}
		return null;
	}

	/**
	 * A path that is a plain file passes this check but is left alone, because the recursive
	 * helper acts only on directories.
	 */
	public static void deleteDirectory(String delFullPath) {
		File delFile = new File(delFullPath);
		if (!delFile.exists()) {
			return;
		}
		deleteDirectoryRecursive(delFile);
	}

	/**
	 * Children are removed before their parent, since File.delete fails on a non-empty directory.
	 */
	private static void deleteDirectoryRecursive(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				File delFile = new File(file, children[i]);
				if (delFile.isDirectory()) {
					deleteDirectoryRecursive(delFile);
					delFile.delete();
				} else {
					delFile.delete();
				}
			}
			file.delete();
			return;
		}
	}

	/**
	 * mkdirs creates any missing parents as well.
	 */
	public static void createDirectory(String directory) {
		File dfile = new File(directory);
		if (dfile.exists()) {
			return;
		}
		dfile.mkdirs();
	}

	public static void deleteFile(String file) {
		File dfile = new File(file);
		if (!dfile.exists()) {
			return;
		}
		dfile.delete();
	}

	/**
	 * Drops the three-byte UTF-8 BOM (EF BB BF) when present. Null input gives null rather than an
	 * exception.
	 */
	public static String getUTF8String(byte[] data)
			throws UnsupportedEncodingException {
		if (data == null)
			return null;

		if (data.length >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB
				&& data[2] == (byte) 0xBF)
			return new String(data, 3, data.length - 3, "UTF-8");
		else
			return new String(data, 0, data.length, "UTF-8");

	}

	public static String readUTF8File(String path)
			throws UnsupportedEncodingException, IOException {
		byte[] data = readAllBytes(path);
		return getUTF8String(data);
	}

	/**
	 * Only the UTF-8 path strips a BOM; any other charset decodes the raw bytes unchanged.
	 */
	public static String readText(String path, String charSet)
			throws UnsupportedEncodingException, IOException {
		if ("UTF-8".equalsIgnoreCase(charSet)) {
			return readUTF8File(path);
		} else {
			return new String(readAllBytes(path), charSet);
		}
	}

	/**
	 * Reads to end of stream and then closes the wrapper, which also closes the caller's stream.
	 * Decoding is UTF-8 with no BOM stripping.
	 */
	public static String readText(InputStream is) throws IOException {
		if (is == null)
			return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		int c;
		byte[] buf = new byte[4096];
		while ((c = bis.read(buf)) != -1) {
			bos.write(buf, 0, c);
		}
		bis.close();
		return bos.toString("UTF-8");
	}

	/**
	 * The path must have a parent component, because getParentFile() is dereferenced directly.
	 */
	public static void createFile(String filePath) throws IOException {
		if (existFile(filePath)) {
			return;
		}
		File file = new File(filePath);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
	}

	/**
	 * Rejects names containing "~" or "..", and throws on null or empty names. It tries the source
	 * file system first and then the data file system. Null means neither returned a path.
	 */
	private static String getFileFullPathInApps(DoIApp curCode, String fileName)
			throws Exception {
		if (fileName != null && fileName.length() > 0) {
			if (fileName.indexOf("~") >= 0 || fileName.indexOf("..") >= 0)
				throw new Exception("文件名中不允许包含~和..");

			String filePath = curCode.getSourceFS().getFileFullPathByName(
					fileName);
			if (filePath != null) {
				return filePath;
			}

			filePath = curCode.getDataFS().getFileFullPathByName(fileName);
			if (filePath != null) {
				return filePath;
			}

		} else {
			throw new Exception("文件名不允许为空！");
		}

		return null;
	}

	/**
	 * When the lookup fails, falls back to the source root joined with fileName without checking
	 * that the file exists.
	 */
	public static String getLocalFileFullPath(DoIApp app, String fileName)
			throws Exception {
		String fullPath = getFileFullPathInApps(app, fileName);
		if (fullPath != null)
			return fullPath;

		return app.getSourceFS().getRootPath() + "/" + fileName;
	}

	/**
	 * Looks up names through the app that owns curCode's source file system, then falls back to
	 * resolving the name relative to curCode itself.
	 */
	public static String getLocalFileFullPath2(DoSourceFile curCode,
			String fileName) throws Exception {
		String fullPath = getFileFullPathInApps(curCode.getSourceFS()
				.getCurrentApp(), fileName);
		if (fullPath != null)
			return fullPath;

		return curCode.getFileFullPath(fileName);
	}

	public static String getHttpUrlPath(String filePath) throws Exception {
		if (filePath != null && filePath.length() > 0) {
			if (filePath.startsWith("http://")
					|| filePath.startsWith("https://"))
				return filePath;
		}

		return null;
	}

	/**
	 * Each source's parent directory becomes the base, so entry names start at the source's own
	 * name. Zipping "/x/dir" yields entries such as "dir/a.txt". An empty array or an empty
	 * destPath throws.
	 */
	public static void zipFolder(File[] srcFile, String destPath)
			throws Exception {
		if (srcFile.length == 0 || "".equals(destPath)) {
			throw new NullPointerException("zip file failed, source 或 target不允许为空！");
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
			for (File s : srcFile) {
				zipEntry(s.getParent() + File.separator, s.getName(), out);
			}
			out.finish();
		}
	}

	public static void zipFile(File srcFile, String destPath) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
			zipEntry(srcFile.getParent() + File.separator, srcFile.getName(), out);
			out.finish();
		}
	}

	/**
	 * path is the base prefix ending in a separator, and srcFile is the relative name that becomes
	 * the entry name. An empty directory gets an entry ending in a separator so it survives
	 * extraction.
	 */
	private static void zipEntry(String path, String srcFile,
			ZipOutputStream out) throws Exception {
		File file = new File(path + srcFile);
		if (file.isFile()) {

			ZipEntry zipEntry = new ZipEntry(srcFile);
			try (FileInputStream in = new FileInputStream(file)) {
				out.putNextEntry(zipEntry);

				int len;
				byte[] buffer = new byte[1024 * 4];
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			out.closeEntry();
		} else {
			String fileList[] = file.list();
			// 如果没有子文件, 则添加进去即可
			if (fileList.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
				out.putNextEntry(zipEntry);
				out.closeEntry();
			}
			// 如果有子文件, 遍历子文件
			for (int i = 0; i < fileList.length; i++) {
				zipEntry(path, srcFile + File.separator + fileList[i], out);
			}
		}
	}

	/**
	 * Each entry is resolved under destDir and written with 4 KB chunks. Directory entries become
	 * folders and file entries become files, with parent directories created as needed.
	 */
	public static void unZipFolder(String srcFile, String destDir)
			throws Exception {

		if ("".equals(srcFile) || "".equals(destDir)) {
			throw new NullPointerException(
					"UnZip file failed, source 或 target不允许为空！");
		}

		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(srcFile))) {
			// entries must stay inside the target directory
			String destCanonical = new File(destDir).getCanonicalPath() + File.separator;

			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				szName = szName.replaceAll("\\\\", File.separator);
				if (zipEntry.isDirectory()) {
					// drop the trailing separator to get the folder name
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(destDir + File.separator + szName);
					// A separator is appended before comparing, so destDir itself passes the check
					// while a sibling such as "dest2" does not match "dest/".
					if (!(folder.getCanonicalPath() + File.separator).startsWith(destCanonical)) {
						continue;
					}
					folder.mkdirs();
				} else {
					File file = new File(destDir + File.separator + szName);
					if (!file.getCanonicalPath().startsWith(destCanonical)) {
						continue;
					}
					// Creates the file's parent directories, since the archive may list a file
					// before or without its folder entry.
					createFile(file.getAbsolutePath());
					try (FileOutputStream out = new FileOutputStream(file)) {
						int len;
						byte[] buffer = new byte[1024 * 4];
						// read returns -1 at the end of the current entry, so each copy stops at
						// the entry boundary.
						while ((len = inZip.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
					}
				}
			}
		}
	}

	/**
	 * Layout: byte 0 is random (1..244), byte 1 is the padding length lenKey (17..32), byte 2 is
	 * keyplace (3..8), then lenKey random bytes, then the payload. Payload bytes where i %
	 * keyplace == 1 are stored as-is and the rest as 255 - b. The first min(key, buffer) bytes,
	 * header included, are then XORed with the key. Example: keyplace 3 and "ABCD" (65,66,67,68)
	 * gives 190,66,188,187.
	 */
	public static void encryptFile(String path, String string, String encryptKey)
			throws IOException {
		byte[] str = string.getBytes("utf-8");
		Random r = new Random();
		int keyplace = r.nextInt(6) + 3;
		int lenKey = r.nextInt(16) + 17;

		byte[] buf = new byte[str.length + lenKey + 3];
		buf[0] = (byte) (r.nextInt(244) + 1);
		buf[1] = (byte) lenKey;
		buf[2] = (byte) keyplace;

		for (int i = 0; i < lenKey; i++) {
			buf[3 + i] = (byte) r.nextInt(255);
		}

		for (int i = 0; i < str.length; i++) {
			if (i % keyplace == 1)
				buf[3 + lenKey + i] = str[i];
			else
				buf[3 + lenKey + i] = (byte) (255 - str[i]);
		}

		if (encryptKey != null && encryptKey.length() > 0) {
			byte[] key = encryptKey.getBytes("utf-8");
			int lenKey2 = key.length < buf.length ? key.length : buf.length;

			for (int i = 0; i < lenKey2; i++) {
				buf[i] = (byte) (buf[i] ^ key[i]);
			}
		}

		writeAllBytes(path, buf);
	}

	/**
	 * Reverses encryptFile. XOR with the same key restores the header, and 255 - x is its own
	 * inverse modulo 256. The result length is buf.length - lenKey - 3.
	 */
	public static byte[] decodeFile(String path, String encryptKey)
			throws IOException {
		byte[] buf = readAllBytes(path);

		if (encryptKey != null && encryptKey.length() > 0) {
			byte[] key = encryptKey.getBytes("utf-8");
			int lenKey2 = key.length < buf.length ? key.length : buf.length;

			for (int i = 0; i < lenKey2; i++) {
				buf[i] = (byte) (buf[i] ^ key[i]);
			}
		}

		int lenKey = buf[1];
		int keyplace = buf[2];
		if (lenKey <= 0 || keyplace <= 0 || buf.length <= lenKey)
			throw new IOException(path + " 文件已经被破坏！");

		byte[] rtn = new byte[buf.length - lenKey - 3];
		for (int i = 0; i < rtn.length; i++) {
			if (i % keyplace == 1)
				rtn[i] = buf[i + lenKey + 3];
			else
				rtn[i] = (byte) (255 - buf[i + lenKey + 3]);
		}

		return rtn;
	}

	/**
	 * Uses the same header and 255 - b unscrambling as decodeFile, with no XOR over the header.
	 * The key is applied afterwards to the tail of the payload, and encryptKey must be non-null.
	 */
	public static byte[] decodeUIFile(String path, String encryptKey)
			throws IOException {
		byte[] buf = readAllBytes(path);

		int lenKey = buf[1];
		int keyplace = buf[2];
		if (lenKey <= 0 || keyplace <= 0 || buf.length <= lenKey)
			throw new IOException(path + " 文件已经被破坏！");

		byte[] rtn = new byte[buf.length - lenKey - 3];
		for (int i = 0; i < rtn.length; i++) {
			if (i % keyplace == 1)
				rtn[i] = buf[i + lenKey + 3];
			else
				rtn[i] = (byte) (255 - buf[i + lenKey + 3]);
		}

		byte[] key = encryptKey.getBytes("utf-8");
		// Aligns the key to the end. With a payload of 10 bytes and a 3-byte key, rtn[7..9] are
		// XORed with key[0..2].
		for (int i = rtn.length - 1, j = key.length - 1; i >= 0 && j >= 0; i--, j--) {
			rtn[i] = (byte) (rtn[i] ^ key[j]);
		}

		return rtn;
	}

}
