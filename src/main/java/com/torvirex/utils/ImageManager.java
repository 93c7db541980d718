/*
 * Reads everything the URL's stream returns into memory and writes it to the path through
 * FileIOManager. The stream is closed whether the write succeeds or throws, and an IOException
 * still reaches the caller.
 */
package com.torvirex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves files fetched from the web, such as the application icon.
 */
public class ImageManager {

	/**
	 * Downloads pUrl into the file pPath, whose folder must exist. Returns FileIOManager.createFile's
	 * answer: "true", or "false:" and the reason.
	 */
	public static String DownloadFromUrl(String pUrl, String pPath) throws IOException {
		InputStream is = new URL(pUrl).openStream();
		try {
			return FileIOManager.createFile(pPath, FileIOManager.getBytes(is));
		} finally {
			is.close();
		}
	}
}
