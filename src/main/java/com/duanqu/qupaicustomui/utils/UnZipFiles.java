package com.duanqu.qupaicustomui.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件
 */

public class UnZipFiles {
	/**
	 * 解压dirPath目录下的所有zip文件到targetPathDir目录下
	 * 
	 * @param dirPath
	 * @param targetPathDir
	 */
	public static void unZipDirFiles(String dirPath,String targetPathDir) throws IOException {
		final File dirFile = new File(dirPath);
		File[] files = dirFile.listFiles();
		// dirPath must be an existing directory, or listFiles returns null. targetPathDir is
		// joined to the name with no separator, so "/out/" plus "a.zip" gives "/out/a.zip".
		for (int i = 0; i < files.length; i++) {
			unZipFiles(files[i].getAbsolutePath(), targetPathDir + files[i].getName());
		}
	}

	/**
	 * 解压filePath的压缩文件到targetPathDir目录
	 * 
	 * @param filePath
	 * @param targetPathDir
	 */
	public static void unZipFiles(String filePath, String targetPathDir) throws IOException {
		unZipFiles(new File(filePath), targetPathDir);
	}

	/**
	 * @param file
	 *            需要解压缩的文件
	 * @param dest
	 *            解压后的目录
	 */
	public static void unZipFiles(File file, String dest) throws IOException {

		File destDir = new File(dest);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		String prePath = null; //前缀

		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ZipEntry zipEntry = null;
		// The trailing separator stops a sibling such as "/out2" from passing the prefix check for
		// "/out".
		String destCanonical = destDir.getCanonicalPath() + File.separator;
		while (entries.hasMoreElements()) {
			zipEntry = entries.nextElement();

			if (zipEntry.isDirectory()) { // 遇到一个目录
				continue;
			} else {
				String entryName = zipEntry.getName();
				// The first file entry's top-level folder, with its "/", becomes the prefix stripped
				// from all entries; a first entry at the top level gives the empty prefix.
				if (prePath == null) {
					//获取第一个前缀名
					prePath = entryName.substring(0, entryName.indexOf("/") + 1);
				}

				// replaceAll reads prePath as a regex and removes every "prePath". With prefix
				// "res/", "res/img/a.png" becomes dest/img/a.png.
				String outPath = dest + File.separator + entryName.replaceAll(prePath, "");
				File outFile = new File(outPath);
				// 跳过解压到目标目录之外的条目
				if (!outFile.getCanonicalPath().startsWith(destCanonical)) {
					continue;
				}
				// Existing files are kept, so extracting again never overwrites them.
				if (outFile.exists()) {
					continue;
				}
				outFile.getParentFile().mkdirs();
				outFile.createNewFile();
				OutputStream out = new FileOutputStream(outPath);
				InputStream input = zipFile.getInputStream(zipEntry);
				byte[] buff = new byte[1024];
				int len;
				while ((len = input.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
				input.close();
				out.close();
			}
		}
	}
}
