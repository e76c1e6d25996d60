/*
 * Robolectric tests of ComUtil's static helpers: paths, minute-to-time text, request signing,
 * input checks with their toasts, the login token, the network status flag, cache folders,
 * placeholder images and the database. They also test ListType.fromString lookups.
 */
package com.veltania.yasi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.MyShare;
import com.telnenor.mobile.csdk.umupdate.models.ListType;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.common.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** ComUtil's public calls and ListType. */
public class ComUtilTest extends AppTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void pathsAndTimes() {
		String host = ctx.getString(R.string.API_HOST);
		// A relative path gets the API_HOST prefix, a full URL is returned unchanged, and an empty
		// path gives null.
		assertEquals(host + "api/x", ComUtil.checkPath(ctx, "api/x"));
		assertEquals("https://a.b/c", ComUtil.checkPath(ctx, "https://a.b/c"));
		assertNull(ComUtil.checkPath(ctx, ""));
		// Minutes become HH:mm text; for example 255 = 4 × 60 + 15 gives "04:15", and 1439 = 23 ×
		// 60 + 59 gives "23:59".
		assertEquals("04:15", ComUtil.intToTime(255));
		assertEquals("00:00", ComUtil.intToTime(0));
		assertEquals("23:59", ComUtil.intToTime(1439));
	}

	@Test
	public void signIsMd5OfSortedLowerCasedPairs() throws Exception {
		MyAjaxParams p = new MyAjaxParams();
		p.put("mobile", "13800138001");
		p.put("loginType", 1);
		// The expected plain text is built by lower-casing the keys, sorting the pairs by key
		// ("logintype" before "mobile"), joining them with &, and appending a fixed suffix.
		String plain = "logintype=1&mobile=13800138001GEDU";
		// %032x keeps any leading zeros that BigInteger would drop, so the digest is always 32
		// lower-case hex characters.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
		assertEquals(md5, ComUtil.encryptParam(p));
		assertNull(ComUtil.encryptParam(null));
	}

	@Test
	public void checksToastTheirReason() {
		// Each failing check shows a toast that gives its reason.
		assertFalse(ComUtil.checkPhone(ctx, ""));
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(ComUtil.checkPhone(ctx, "13800138001"));
		assertTrue(ComUtil.checkUserName(ctx, "a@b.cn"));
		assertFalse(ComUtil.checkUserName(ctx, "abc"));
		assertEquals("请输入正确的手机号码或邮箱", ShadowToast.getTextOfLatestToast());
		// A 5-character password fails and a 6-character one passes.
		assertFalse(ComUtil.checkUserPwd(ctx, "12345"));
		assertTrue(ComUtil.checkUserPwd(ctx, "123456"));
		assertFalse(ComUtil.checkUserCode(ctx, "12345"));
		assertEquals("验证码为6位数字", ShadowToast.getTextOfLatestToast());
		assertTrue(ComUtil.checkUserCode(ctx, "123456"));
	}

	@Test
	public void loginLoginOutAndNetStatus() {
		ComUtil.login(ctx, "abc");
		assertEquals("abc", ComUtil.getUserToken(ctx));
		// USER_LOGIN is set first so the test can see loginOut reset it to false.
		MyApplication.getApp().putValue("USER_LOGIN", true);
		ComUtil.loginOut(ctx);
		assertNull(ComUtil.getUserToken(ctx));
		assertEquals(false, MyApplication.getApp().getValue("USER_LOGIN"));
		assertTrue(ComUtil.isNetworkConnected(ctx));
		// A status of -1 reads as disconnected and is stored under NET_STATUS in MyShare.
		ComUtil.setNetStatus(ctx, -1);
		assertFalse(ComUtil.isNetworkConnected(ctx));
		assertEquals(-1, MyShare.get(ctx).getInt("NET_STATUS"));
	}

	@Test
	public void cacheFoldersSizeAndClear() throws Exception {
		// With external storage unmounted there is no image cache path, and the cache size reads
		// "0M".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(ComUtil.getCachePathImage());
		assertEquals("0M", ComUtil.getCacheSize(ctx));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File img = new File(ComUtil.getCachePathImage(), "a.jpg");
		FileOutputStream out = new FileOutputStream(img);
		// 2048 bytes are reported as "2KB".
		out.write(new byte[2048]);
		out.close();
		assertTrue(new File(ComUtil.getCachePathAudio()).isDirectory());
		assertEquals("2KB", ComUtil.getCacheSize(ctx));
		// Clearing the cache deletes the files inside it but leaves the cache root as a directory.
		ComUtil.clearCache();
		assertFalse(img.exists());
		assertTrue(new File(ComUtil.getCachePath()).isDirectory());
	}

	@Test
	public void emptyImagesAndDatabase() {
		ImageView v = new ImageView(ctx);
		// A null or empty URL gives a fixed placeholder: image_empty for images and def_head for
		// heads.
		ComUtil.display(ctx, v, null);
		assertEquals(R.drawable.image_empty, shadowOf(v.getDrawable()).getCreatedFromResId());
		ComUtil.displayHead(ctx, v, "");
		assertEquals(R.drawable.def_head, shadowOf(v.getDrawable()).getCreatedFromResId());
		ComUtil.getDb(ctx);
		// getDb creates the database file named by DB_NAME.
		assertTrue(ctx.getDatabasePath(ctx.getString(R.string.DB_NAME)).exists());
	}

	@Test
	public void listTypeMatchesTextBeforeTheDot() {
		// The lookup keys are not the constant names: "iconlist" gives GRID while "grid" gives
		// null, and null input gives null.
		assertEquals(ListType.WATERFALL, ListType.fromString("waterfall.x"));
		assertEquals(ListType.GRID, ListType.fromString("iconlist"));
		assertNull(ListType.fromString("grid"));
		assertNull(ListType.fromString(null));
	}
}
