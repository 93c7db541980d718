/*
 * Static helpers for local files and HTTP downloads that report most outcomes as strings instead
 * of throwing: "true" on success, and "false" or "false:<reason>" otherwise, so callers compare
 * with "true" or test the prefix. createFile and readFile find the parent folder with
 * StringUtils.getDirectoryOfFile and stop when that folder is missing. readFile then passes its
 * open stream to getBytes to collect the content. The two download methods open the connection the
 * same way; one decodes the body into a Bitmap, and the other hands the raw stream to the caller.
 */
package com.torvirex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileIOManager {
	public static String isFile(String pUrl) {
		String response = "";
		File file = new File(pUrl);
		// exists() is also true for a directory, so a folder path reports "true" here.
		if (file.exists()) {
			response = "true";
		} else {
			response = "false:file not exist";
		}
		return response;
	}

	public static String deleFile(String pUrl) {
		String response = "";
		File file = new File(pUrl);
		if (file.exists()) {
			// delete() returns false for a non-empty directory or when permission is denied, and
			// both give a plain "false" with no reason.
			boolean fileDelete = file.delete();
			if (fileDelete) {
				response = "true";
			} else {
				response = "false";
			}
		} else {
			response = "false:file not exist";
		}
		return response;
	}

	public static String isDir(String pDir) {
		String response = "";
		File dir = new File(pDir);
		if (dir.exists() && dir.isDirectory()) {
			response = "true";
		} else {
			response = "false:directory not exist";
		}
		return response;
	}

	public static String createDir(String pDir) {
		String response = "";
		File dir = new File(pDir);
		// Any existing entry, even a plain file, yields "false:directory exist", so that string
		// does not prove a folder is there.
		if (!dir.exists()) {
			// mkdirs also creates missing parent folders; false means the full path could not be
			// made, though some parents may already exist.
			boolean makeDir = dir.mkdirs();
			if (makeDir) {
				response = "true";
			} else {
				response = "false";
			}
		} else {
			response = "false:directory exist";
		}
		return response;
	}

	public static Bitmap downloadFileUrlInStream(String fileUrl) {
		Bitmap bmImg = null;
		URL myFileUrl = null;
		InputStream is;
		HttpURLConnection conn = null;

		try {
			// A malformed URL leaves myFileUrl null, which skips the download and returns null.
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (myFileUrl != null) {
			try {
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// decodeStream returns null for bytes that are not an image, so a null result
				// covers a bad URL, an I/O failure and undecodable content alike.
				bmImg = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				bmImg = null;
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return bmImg;
	}

	public static InputStream downloadFileUrlInStream(String fileUrl,
			boolean pFlag) {

		URL myFileUrl = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (myFileUrl != null) {
			try {
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				// the caller reads the stream and closes it, which releases the connection
				is = conn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				is = null;
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return is;
	}

	public static String createFile(String pUrl, byte[] pData) {
		String response = "";
		// getDirectoryOfFile keeps the path up to its last "/" and adds a leading "/", e.g.
		// "/sdcard/a/f.txt" gives "//sdcard/a/"; the folder must already exist because it is never
		// created here.
		String Dir = StringUtils.getDirectoryOfFile(pUrl);
		String ResulCreateDir = isDir(Dir);
		if (ResulCreateDir.equals("true")) {
			File dataFile = new File(pUrl);

			// false opens the file in overwrite mode, so old content is replaced;
			// try-with-resources closes the stream on every path.
			try (FileOutputStream mOutput = new FileOutputStream(dataFile, false)) {
				mOutput.write(pData);
				response = "true";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				response = "false:" + e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				response = "false:" + e.toString();
			}

		} else {
			response = "false:directory not exist";
		}
		return response;
	}

	public static String readFile(String pUrl) {
		String response = "";
		String Dir = StringUtils.getDirectoryOfFile(pUrl);
		File dir = new File(Dir);
		// Only the parent folder is checked; a missing file shows up as the FileNotFoundException
		// below.
		if (dir.exists()) {
			File dataFile = new File(pUrl);
			try (FileInputStream mInput = new FileInputStream(dataFile)) {
				// Bytes are decoded with the platform default charset, and on success the file
				// text itself is returned, not "true".
				response = new String(getBytes(mInput));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				response = "false:" + e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				response = "false:" + e.toString();
			}
		} else {
			response = "false:directory not exist";
		}
		return response;
	}

	/**
	 * Reads the stream to its end and returns every byte; the stream is never closed here, so that
	 * stays with the caller.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

		int len;
		int size = 1024;
		byte[] buf;

		if (is instanceof ByteArrayInputStream) {
			// For a ByteArrayInputStream, available() is exactly the number of bytes left, so one
			// read fills a buffer of that size.
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			// Other streams are read in 1024-byte chunks until read returns -1, and the
			// ByteArrayOutputStream grows as needed.
			while ((len = is.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			buf = bos.toByteArray();
		}
		return buf;
	}
}
