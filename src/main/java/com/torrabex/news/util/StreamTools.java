/*
 * Reads a whole stream into memory 1024 bytes at a time and returns it as text.
 */
package com.torrabex.news.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {
	/**
	 * 把输入流的内容读成字符串，读完后关闭输入流
	 */
	public static String getValue(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		// toString decodes with the platform default charset.
		return baos.toString();
	}
}
