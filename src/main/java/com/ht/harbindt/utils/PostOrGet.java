/*
 * Sends one form-encoded POST over HttpURLConnection and returns the whole response body as text
 * in the given charset, or an empty string on any failure.
 */
package com.ht.harbindt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具
 */
public class PostOrGet {

	/**
	 * 向给定地址发送 POST 请求
	 *
	 * @param url     地址
	 * @param param   请求正文
	 * @param charset 编码, null 时为 UTF-8
	 * @return 响应正文, 失败时为 ""
	 */
	public static String sendPost(String url, String param, String charset) {
		String encoding = charset == null ? "UTF-8" : charset;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The connect and read steps each wait at most 10 seconds before throwing, which ends
			// in the empty-string result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(param.getBytes(encoding));
			}
			// getInputStream throws for error statuses such as 404 or 500, so those responses also
			// return "".
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				return body.toString(encoding);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
