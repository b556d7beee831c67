/*
 * Static helpers share folder for the two storage paths and close for both saveFile variants. The
 * two reading converters are instance methods, so they need a Utils object.
 */
package com.team.child.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers: the picture and voice folders, saving files, manifest meta-data, EXIF rotation
 * and the thermometers' hex conversions.
 */
public class Utils {

	/**
	 * The folder pictures are kept in, ending with "/": ChildCamera on the external storage, or the
	 * download cache folder when the storage is not mounted.
	 */
	public static String getsaveImgPath() {
		return folder("/ChildCamera/");
	}

	/** The folder stories are kept in, ending with "/". */
	public static String getSaveVoicePath() {
		return folder("/ChildVoice/");
	}

	/**
	 * When storage is not mounted, name is ignored, so pictures and voices share the download
	 * cache folder. The result of mkdirs is not checked.
	 */
	private static String folder(String name) {
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + name;
		} else {
			path = Environment.getDownloadCacheDirectory() + "/";
		}
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	/** Saves bmp as a JPEG named fileName in the picture folder. */
	public static boolean saveFile(Bitmap bmp, String fileName) {
		if (bmp == null || fileName == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// fileName is appended directly to the folder path, which already ends with a slash.
			out = new FileOutputStream(new File(getsaveImgPath() + fileName));
			// Quality 100 is the highest JPEG setting, and the result is compress's own success
			// flag.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/** Copies in to the file at fullPath; a half-written file is removed. */
	public static boolean saveFile(InputStream in, String fullPath) {
		if (in == null || fullPath == null) {
			return false;
		}
		// The caller keeps ownership of in; it is read to the end but never closed here.
		File file = new File(fullPath);
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			close(out);
			// Closing before delete releases the file, and clearing out keeps finally from closing
			// it twice.
			out = null;
			file.delete();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The application meta-data value named key in the manifest, or null. */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// getString gives null for a key whose value is not a string, such as a number.
			return meta == null ? null : meta.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** How far the picture at path is turned, in degrees, from its EXIF orientation; 0 when unknown. */
	public static int getExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, and flipped or transposed orientations also return 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** Turns hex text of either case ("0a03", "2A") into bytes; null for null, empty or odd-length text. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Each pair becomes one byte: "0a03" gives 10 and 3, and "ff" gives 255, stored as -1.
			// A pair that is not hex makes parseInt throw NumberFormatException.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	/** A Techtion reading: three hex digits of tenths of a degree, "16D" is 36.5. */
	public double calculateTempturate(char[] hex) {
		// For example "170" is 368 tenths, or 36.8; non-hex characters throw
		// NumberFormatException.
		return Integer.parseInt(new String(hex), 16) / 10.0;
	}

	/** A Techtion battery level: two hex digits, in percent. */
	public int calculateDL(char[] hex) {
		// "64" is 100 percent; nothing caps values above that.
		return Integer.parseInt(new String(hex), 16);
	}
}
