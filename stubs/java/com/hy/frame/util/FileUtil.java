/* Stand-in for the com.hy.frame library (its file size helper), written for this app's callers. */
package com.hy.frame.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

	/** 文件或文件夹大小，如 0B、1.23KB、4.5MB、1.2GB */
	public static String getAutoFileOrFilesSize(String path) {
		long s = size(new File(path));
		DecimalFormat df = new DecimalFormat("0.##");
		if (s < 1024)
			return s + "B";
		if (s < 1048576)
			return df.format(s / 1024d) + "KB";
		if (s < 1073741824)
			return df.format(s / 1048576d) + "MB";
		return df.format(s / 1073741824d) + "GB";
	}

	private static long size(File f) {
		File[] fs = f.listFiles();
		if (fs == null)
			return f.length();
		long s = 0;
		for (File c : fs)
			s += size(c);
		return s;
	}
}
