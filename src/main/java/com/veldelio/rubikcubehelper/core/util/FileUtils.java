/*
 * Static helpers that move data between app storage and memory. They write and read raw bytes and
 * grids of little-endian shorts, copy asset trees under the app root from Config, and zip lists of
 * files. Each method catches and only logs its own errors, so callers learn of failure only
 * through the result: zero-filled arrays from the readers, false from zip, null from
 * backupCameraPictures, and nothing from the writers or the asset copy.
 */
package com.veldelio.rubikcubehelper.core.util;

import android.content.Context;

import com.veldelio.rubikcubehelper.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	static private Log2 log = new Log2(FileUtils.class);

	FileUtils() {
	}

	public static void writeBytes(File file, byte[] bytes) {
		log.i("writeBytes " + file.toString() + " size="+bytes.length);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
		} catch (IOException e) {
			log.i(e.toString());
		}
		log.i("writeBytes" + file.toString());
	}

	/**
	 * Reads at most sizeBytes from the start of the file and always returns an array of that
	 * length; a missing file is logged and gives an all-zero array.
	 */
	public static byte[] readBytes(File file, int sizeBytes) {
		log.i("readBytes " + file.toString());
		byte[] bytes = new byte[sizeBytes];
		try {
			ByteBuffer bb = ByteBuffer.allocate(sizeBytes);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			try (FileChannel fc = new FileInputStream(file).getChannel()) {
				fc.read(bb);
			}
			bb.flip();
			// The bulk get checks the remaining count before copying, so a file shorter than
			// sizeBytes leaves the whole returned array zero rather than partly filled.
			bb.get(bytes, 0, bytes.length);
		} catch (IOException | BufferUnderflowException e) {
			log.i(e.toString());
		}
		log.i("readBytes " + file.toString());
		return bytes;
	}

	/**
	 * Writes the arrays back to back as 16-bit little-endian values into a buffer of
	 * sectionCount*size shorts. For example, 3 sections of 4 shorts give 24 bytes.
	 */
	public static void writeShorts(File file, short[][] arrays, int sectionCount, int size) {
		try {
			ByteBuffer bb = ByteBuffer.allocate(sectionCount*2*size);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			// The short view has its own position, so bb stays at 0 and fc.write sends the whole
			// buffer, including any unfilled zero tail.
			ShortBuffer sb = bb.asShortBuffer();
			for(short[] item:arrays){
				sb.put(item);
			}
			try (FileChannel fc = new FileOutputStream(file).getChannel()) {
				fc.write(bb);
			}
		} catch (IOException e) {
			log.i(e.toString());
		}
		log.i("writeShorts " + file.toString());
	}

	/**
	 * Must be given the same sectionCount and size as writeShorts. Row i takes the next size
	 * shorts, and a short file fills the earlier rows and leaves the rest zero.
	 */
	public static short[][] readShorts(File file, int sectionCount, int size) {
		short[][] shorts= new short[sectionCount][size];
		try {
			ByteBuffer bb = ByteBuffer.allocate(sectionCount*2*size);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			try (FileChannel fc = new FileInputStream(file).getChannel()) {
				fc.read(bb);
			}
			bb.flip();
			ShortBuffer sb = bb.asShortBuffer();
			for(int i=0;i<sectionCount;i++){
				sb.get(shorts[i]);
			}
		} catch (IOException | BufferUnderflowException e) {
			log.i(e.toString());
		}
		log.i("readShorts " + file.toString());
		return shorts;
	}

	/**
	 * Copies an asset path to the same relative path under the app root. AssetManager.list gives
	 * no names for a plain file, which is streamed in 1 KB chunks; a directory is created and each
	 * child is copied by a recursive call. Each call has its own catch, so a failing child does
	 * not stop its siblings.
	 */
	public static void copyFilesFassets(Context context, String src, String dest) {
		log.i(src + "  ===> " + dest);
		try {
			String[] fileList = context.getAssets().list(src);
			if (fileList.length <= 0) {
				File dst = new File(Config.getInstance().getAppRoot(), dest);
				try (InputStream in = context.getAssets().open(src);
					 FileOutputStream out = new FileOutputStream(dst)) {

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				}
				return;
			} else {
				File dstDirectory = new File(Config.getInstance().getAppRoot(), dest);
				dstDirectory.mkdirs();
				for (String filename : fileList) {
					copyFilesFassets(context, src + "/" + filename, dest + "/" + filename);
				}
			}

		} catch (Exception e) {
			log.i(e.toString());
		}

	}

	/**
	 * Returns false when a file cannot be zipped.
	 */
	public static boolean zip(String[] filesToZip, String outputFile) {
		// Entries are named by the text after the last slash, so the archive is flat. Two inputs
		// with the same name make putNextEntry throw, and any failure returns false.
		try (FileOutputStream dest = new FileOutputStream(outputFile);
			 ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
			int len;
			BufferedInputStream origin;
			int bufferSize = 10000;
			byte data[] = new byte[bufferSize];
			for (int i = 0; i < filesToZip.length; i++) {
				try (FileInputStream fi = new FileInputStream(filesToZip[i])) {
					origin = new BufferedInputStream(fi, bufferSize);
					ZipEntry entry = new ZipEntry(filesToZip[i].substring(filesToZip[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					while ((len = origin.read(data, 0, bufferSize)) != -1) {
						out.write(data, 0, len);
					}
					origin.close();
				}
			}
			return true;
		} catch (Exception e) {
			log.i(e.toString());
		}
		return false;
	}
	private static void createDirIfNotExist(String dirName) {
		File file = new File(Config.getInstance().getAppRoot(), dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Returns null when a picture cannot be zipped.
	 */
	public static File backupCameraPictures() {
		// The face images are read from the app root. CameraBackup is created first because
		// FileOutputStream does not create parent folders.
		String[] fileNames = {"Up.png", "Front.png", "Down.png", "Right.png", "Back.png", "Left.png",};
		String[] filePaths = fileNames.clone();
		createDirIfNotExist("CameraBackup");
		for (int i = 0; i < fileNames.length; i++) {
			filePaths[i] = new File(Config.getInstance().getAppRoot(), fileNames[i]).toString();
		}
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = sdf.format(now.getTime());

		File zipFile = new File(Config.getInstance().getAppRoot(), "CameraBackup/" + date + ".zip");
		boolean zipped = FileUtils.zip(filePaths, zipFile.toString());
		log.i(Arrays.toString(fileNames) + "===>" + zipFile.toString());
		return zipped ? zipFile : null;
	}
}
