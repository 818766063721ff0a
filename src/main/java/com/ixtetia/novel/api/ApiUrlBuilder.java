/*
 * Builds request URLs by joining the shared base address with an API path and a fixed set of
 * client query parameters, and logs each URL.
 */
package com.ixtetia.novel.api;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.util.Logger;

public final class ApiUrlBuilder {
	public static String baseUrl = "http://api.novel.example";
	
	/**
	 * 生成URL地址
	 */
	public static String buildUrl(String path) {
		StringBuilder url = new StringBuilder();
		// The path must already hold a "?" query start, since every appended parameter begins with
		// "&"; for example "/api/bookapp/rank.m?a=1" gets the client parameters appended after
		// "a=1".
		url.append(baseUrl).append(path)
				.append("&cid=YOUR_CID").append("&version=002")
				.append("&os=android").append("&appverion=")
				.append(String.valueOf(ProApplication.appVersion));
		Logger.d("URL", url.toString());
		return url.toString();
	}
}
