/*
 * Robolectric tests of four screens. They decode the QR code on MyQrcodeActivity back to GUID,
 * check feedback validation and that feedback reaches the test server, check the About screen's
 * version, dial and site links, and check how WebActivity shows a page.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My QR code, feedback, about, web page. */
public class ScreensTest extends AppTest {

	@Test
	public void myQrcodeHoldsTheGuid() throws Exception {
		// Without a login the QR code screen finishes at once.
		assertTrue(start(MyQrcodeActivity.class, null).get().isFinishing());
		login(PHONE);
		MyQrcodeActivity act = start(MyQrcodeActivity.class, null).get();
		// The drawable's ARGB pixels go to ZXing: RGBLuminanceSource turns them into luminance,
		// HybridBinarizer into black and white, and QRCodeReader reads the text.
		Bitmap bmp = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.qrcode_imgQrcode)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
		assertEquals(GUID, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText());
	}

	@Test
	public void feedbackIsStored() throws Exception {
		login(PHONE);
		FeedbackActivity act = start(FeedbackActivity.class, null).get();
		// An empty content is rejected with a toast before anything is sent.
		act.findViewById(R.id.feedback_btnSubmit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.feedback_editContent)).setText("希望增加课程提醒");
		act.findViewById(R.id.feedback_btnSubmit).performClick();
		awaitToast("反馈成功，谢谢");
		// Entry 1 of each stored feedback array holds the submitted content.
		assertEquals("希望增加课程提醒", server.getFeedback().get(0)[1]);
		assertTrue(act.isFinishing());
	}

	@Test
	public void aboutShowsVersionDialsAndOpensSite() throws Exception {
		AboutActivity act = start(AboutActivity.class, null).get();
		PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		assertEquals(pi.versionName, ((TextView) act.findViewById(R.id.about_txtVersion)).getText().toString());
		act.findViewById(R.id.about_txtService).performClick();
		// ACTION_DIAL only fills in the dialer with a tel: URI made from the service number
		// resource.
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + act.getString(R.string.about_service_val), dial.getDataString());
		act.findViewById(R.id.about_txtOfficial).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(act.getString(R.string.about_official_val), web.getStringExtra("FLAG2"));
		// The same intent the About screen built is used to start WebActivity.
		WebActivity page = start(WebActivity.class, web).get();
		assertEquals("网站地址", ((TextView) page.findViewById(R.id.head_vTitle)).getText().toString());
		WebView wv = page.findViewById(R.id.web_wvView);
		assertEquals(act.getString(R.string.about_official_val), shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_pbBar).getVisibility());
		// The shadow WebView loads nothing, so the test reaches progress 100 by calling the chrome
		// client directly; this must hide the bar.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, page.findViewById(R.id.web_pbBar).getVisibility());
		page.findViewById(R.id.head_vLeft).performClick();
		assertTrue(page.isFinishing());
	}
}
