/* Stand-in for the com.hy.frame library (its request parameter holder), written for this app's callers. */
package com.hy.frame.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyAjaxParams {
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, int value) {
		urlParams.put(key, String.valueOf(value));
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists())
			throw new FileNotFoundException(String.valueOf(file));
		fileParams.put(key, file);
	}

	/** k=v&k2=v2，按加入顺序，不编码 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public LinkedHashMap<String, String> getUrlParams() {
		return urlParams;
	}

	public LinkedHashMap<String, File> getFileParams() {
		return fileParams;
	}
}
