/*
 * Static helpers for the app: reading string resources, opening the FinalDb database, building
 * absolute server URLs, managing the external-storage cache folders, validating login input with
 * toast feedback, loading images into views through FinalBitmap, storing the user token, signing
 * request parameters, formatting minutes, and jumping to system settings screens. Most cache-path
 * getters derive from getCachePath, so they all return null together when external storage is not
 * mounted. The two request-code constants pair with openGPSSettings and openPermissionSettings so
 * the calling Activity can tell the two results apart in onActivityResult.
 */
package com.veltania.yasi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.veltania.yasi.R;
import com.veltania.yasi.common.MyApplication;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.FileUtil;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyShare;
import com.hy.frame.util.MyToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class ComUtil {
/**
 * Request code for openPermissionSettings; it differs from LOCATION_SOURCE_SETTINGS_CODE (0) so
 * the results of the two settings screens can be told apart.
 */
public static final int MANAGE_ALL_APPLICATIONS_SETTINGS_CODE=1;
	// 用户token在sharepreference中的键
	public static final String USER_TOKEN = "USER_TOKEN";


	public static final long SLIDER_TIME = 500;


	/**
	 * 获取string文件中的值
	 *
	 */
	public static String getString(Context context, int id) {
		return context.getString(id);
	}


	/**
	 * 获取数据库实例
	 *
	 */
	public static FinalDb getDb(Context context) {
		// Name and version come from string resources; the version string is parsed with
		// Integer.parseInt, so a non-numeric DB_VERSION throws NumberFormatException here.
		return FinalDb.create(context, getString(context, R.string.DB_NAME),
				true,
				Integer.parseInt(getString(context, R.string.DB_VERSION)), null);
	}

	/**
	 * 检查路径
	 *
	 */
	public static String checkPath(Context context, String url) {
		String path;
		// Empty or null input yields null rather than the bare host.
		if (TextUtils.isEmpty(url)) {
			path = null;
		} else {
			// Any value starting with "http", including "https", is taken as already absolute and
			// returned unchanged.
			if (url.startsWith("http")) {
				path = url;
			} else {
				StringBuilder sb = new StringBuilder();
				String host = context.getResources().getString(
						R.string.API_HOST);
				sb.append(host);
				if (!(host.endsWith("/") || url.startsWith("/"))) {
					sb.append("/");
				} else if (host.endsWith("/") && url.startsWith("/")) {
					sb.setLength(sb.length() - 1);
				}
				sb.append(url);
				path = sb.toString();
			}
		}
		return path;
	}

	/**
	 * 获取缓存路径
	 *
	 */
	public static String getCachePath() {
		String path;
		// Null signals no usable external storage; every derived cache path and the cache size
		// check rely on this.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = null;
		} else {
			File f;
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + "GEDU";
			f = new File(path);
			if (!f.exists()) {
				// Created on demand so callers can write straight into the returned folder.
				f.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 获取缓存的大小
	 *
	 */
	public static String getCacheSize(Context context) {
		String path = "0M";
		String s = getCachePath();
		if (s == null) {
			path = "0M";
		} else {
			// Storage unavailable reports "0M"; otherwise the size text comes from FileUtil.
			path = FileUtil.getAutoFileOrFilesSize(s);
		}
		return path;
	}

	/**
	 * 清除缓存
	 *
	 */
	public static void clearCache() {
		// Empties the cache root but keeps the folder itself; nothing happens when storage is
		// unmounted, since delAllFile ignores null.
		delAllFile(getCachePath());
	}
	/**
	 * Same pattern as the other cache getters: a subfolder of the cache root, created if absent,
	 * or null when storage is unmounted.
	 */
	public static String getCachePathCrop() {
		String path;

		String s = getCachePath();
		if (s == null) {
			path = null;
		} else {
			File f;
			path = s + File.separator + "CropFile";
			f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return path;
	}
	/**
	 * 获取应用录音录制缓存路径
	 *
	 */
	public static String getCachePathAudio() {
		String path;

		String s = getCachePath();
		if (s == null) {
			path = null;
		} else {
			File f;
			path = s + File.separator + "AudioFile";
			f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return path;
	}
	/**
	 * 获取应用录音压缩缓存路径
	 *
	 */
	public static String getCachePathAudioC() {
		String path;

		String s = getCachePath();
		if (s == null) {
			path = null;
		} else {
			File f;  
			path = s + File.separator + "AudioFileC";
			f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 获取应用图片缓存路径
	 *
	 */
	public static String getCachePathImage() {
		String path;
		String s = getCachePath();
		if (s == null) {
			path = null;
		} else {
			File f;
			path = s + File.separator + "Image";
			f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 删除指定目录下的所有文件和子目录，目录本身保留
	 * 
	 * @param path 要清空的目录
	 * @return 删除过子目录时返回 true，否则返回 false。
	 */
	public static boolean delAllFile(String path) {
		// The result is true only when at least one subdirectory was removed; deleting plain files
		// alone leaves it false.
		boolean flag = false;
		if (path == null) {
			return flag;
		}
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the given path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Recursion empties the subdirectory first, because File.delete only removes an
				// empty directory.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath 文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath) {
		try {
			// Contents go first so the final delete acts on an empty folder.
			delAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存网络状态
	 *
	 */
	public static void setNetStatus(Context context, int value) {
		MyShare.get(context).putInt("NET_STATUS", value);
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// Reads back the value saved by setNetStatus; any value of zero or above counts as
		// connected, and negative values as offline.
		int status = MyShare.get(context).getInt("NET_STATUS");
		return (status > -1);
	}

	/**
	 * 判断手机号格式
	 */
	public static boolean checkPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			MyToast.show(context, "手机号不能为空");
		} else if (HyUtil.isMobile(phone)) {
			return true;
		} else {
			MyToast.show(context, "请输入正确的手机号码");
		}
		return false;
	}

	/**
	 * 判断用户名格式
	 */
	public static boolean checkUserName(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			MyToast.show(context, "账号不能为空");
		} else if (HyUtil.isMobile(phone) || HyUtil.isEmail(phone)) {
			return true;
		} else {
			MyToast.show(context, "请输入正确的手机号码或邮箱");
		}
		return false;
	}

	/**
	 * 判断用户密码格式
	 */
	public static boolean checkUserPwd(Context context, String userPwd) {
		if (TextUtils.isEmpty(userPwd)) {
			MyToast.show(context, "密码不能为空");
		} else if (userPwd.length() >= 6 && userPwd.length() <= 20) {
			return true;
		} else {
			MyToast.show(context, "密码为6&#8211;16位字母或数字");
		}
		return false;

	}

	/**
	 * 判断用户验证码格式
	 */
	public static boolean checkUserCode(Context context, String userCode) {
		if (TextUtils.isEmpty(userCode)) {
			MyToast.show(context, "验证码不能为空");
		} else if (userCode.length() == 6) {
			return true;
		} else {
			MyToast.show(context, "验证码为6位数字");
		}
		return false;
	}

	/**
	 * 显示图片
	 */
	public static void display(Context context, ImageView view, String imgpath) {

		if (TextUtils.isEmpty(imgpath)) {
			view.setImageResource(R.drawable.image_empty);
		} else {
			// Cache, placeholder and failure images are configured before display; each step goes
			// through FinalBitmap.create again, and the disk cache goes to the Image subfolder.
			FinalBitmap.create(context).configRecycleImmediately(true);
			FinalBitmap.create(context).configMemoryCacheSize(100);
			FinalBitmap.create(context).configDiskCachePath(getCachePathImage());
			FinalBitmap.create(context).configLoadingImage(R.drawable.image_empty);
			FinalBitmap.create(context).configLoadfailImage(R.drawable.image_empty);
			FinalBitmap.create(context).configDiskCacheSize(256);
			String path = checkPath(context, imgpath);
			FinalBitmap.create(context).display(view, path);
		}
	}

	/**
	 * 显示头像
	 */
	public static void displayHead(Context context, ImageView view, String imgpath) {

		if (TextUtils.isEmpty(imgpath)) {
			view.setImageResource(R.drawable.def_head);
		} else {
			FinalBitmap.create(context).configRecycleImmediately(true);
			FinalBitmap.create(context).configMemoryCacheSize(100);
			FinalBitmap.create(context).configDiskCachePath(getCachePathImage());
			FinalBitmap.create(context).configLoadingImage(R.drawable.def_head);
			FinalBitmap.create(context).configLoadfailImage(R.drawable.def_head);
			FinalBitmap.create(context).configDiskCacheSize(256);
			String path = checkPath(context, imgpath);
			// Drops any cached copy of this URL first, so a changed avatar served at the same
			// address is fetched again instead of shown from cache.
			FinalBitmap.create(context).clearCache(path);
			FinalBitmap.create(context).display(view, path);
		}
	}

	// ===================用户登录操作====================

	/**
	 * 用户登录
	 */
	public static void login(Context context, String userInfo) {
		// An empty token is ignored, leaving any earlier stored token in place.
		if (!HyUtil.isEmpty(userInfo)) {
			MyShare.get(context).putString("USER_TOKEN", userInfo);
		}
	}

	public static String getUserToken(Context context){
		return MyShare.get(context).getString("USER_TOKEN");
	}

	/**
	 * 用户注销
	 */
	public static void loginOut(Context context) {
		// Clears both the in-memory application values and the persisted token that getUserToken
		// reads.
		MyApplication.getApp().putValue("USER_INFO", null);
		MyApplication.getApp().putValue("USER_LOGIN", false);
		MyApplication.getApp().putValue("USER_TOKEN", null);
		MyShare.get(context).putString("USER_TOKEN", null);
	}

	// ================请求参数防篡改处理====================
	/**
	 * 参数签名：排序、转小写后拼接并做MD5
	 */
	public static String encryptParam(MyAjaxParams params) {
		if (params == null) {
			return null;
		}
		// Signature: split "key=value" pairs, sort, lowercase, rejoin with "&", append a fixed
		// suffix and MD5 it; e.g. "b=2&A=1" sorts to "A=1","b=2" (uppercase sorts first) and
		// becomes "a=1&b=2".
		String[] strings = params.getParamString().split("&");
		Arrays.sort(strings);
		StringBuilder sb = new StringBuilder();
		for (String s : strings) {
			sb.append(s.toLowerCase(Locale.CHINA) + "&");
		}
		// Removes the trailing "&" added after the last pair.
		sb.deleteCharAt(sb.length() - 1);
		String key = null;
		try {
			// On a hashing exception the trace is printed and null is returned.
			key = MD5.md5Encode(sb.toString() + "GEDU");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
	/**
	 * 将int类型的分钟数转换成04:15格式
	 * */
	public static String intToTime(int time){
		// Minutes to "HH:MM": 255 gives 4 h and 15 min, "04:15"; zero or negative input gives
		// "00:00"; 100 hours or more produce three hour digits.
		if (time > 0) {
			int h = time / 60;
			int m = time % 60;
			return new DecimalFormat("00").format(h) + ":" + new DecimalFormat("00").format(m);
		}else {
			return "00:00";
		}
	}

	/**
	 * 检查系统gps开关后打开设置返回请求
	 * */
	public static final int LOCATION_SOURCE_SETTINGS_CODE = 0;
	/**
	 * 检查系统gps开关是否开启
	 * */
	public static boolean isOpenGPS(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider; network location being on does not make this true.
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsEnabled;
	}

	/** 设置-->>定位服务 **/
	public static void openGPSSettings(Activity mActiviy) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		mActiviy.startActivityForResult(intent, LOCATION_SOURCE_SETTINGS_CODE);
	}
	/**
	 * 打开权限配置
	 * */
	public static void openPermissionSettings(Activity mActiviy){
		// The settings screen is addressed by its action string; the result returns with
		// MANAGE_ALL_APPLICATIONS_SETTINGS_CODE.
		Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
		mActiviy.startActivityForResult(intent, MANAGE_ALL_APPLICATIONS_SETTINGS_CODE);
	}
}
