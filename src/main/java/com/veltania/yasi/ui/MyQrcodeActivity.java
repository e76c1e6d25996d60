/*
 * Shows the logged-in user's guid as a QR code image, and closes at once when nobody is logged in.
 */
package com.veltania.yasi.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.BaseActivity;
import com.hy.frame.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码（用户guid）
 */
public class MyQrcodeActivity extends BaseActivity {

	private ImageView imgQrcode;

	@Override
	protected void initView() {
		customAct(R.layout.act_qrcode);
		initHeaderBack(R.string.personal_qrcode, 0);
		imgQrcode = getView(R.id.qrcode_imgQrcode);
	}

	@Override
	protected void initData() {
		// Checked first because the USER_INFO value read below is stored only at login.
		if (isNoLogin()) {
			actFinish();
			return;
		}
		try {
			imgQrcode.setImageBitmap(createQrcode(((UserInfo) getApp().getValue("USER_INFO")).getGuid(), 400));
		} catch (WriterException e) {
			MyLog.e(e);
		}
	}

	/**
	 * Encodes the text with a UTF-8 hint into a square matrix of the requested side in pixels,
	 * then copies it into an ARGB bitmap one pixel at a time, black for set modules and white for
	 * the rest; the bitmap takes the matrix's own width and height.
	 */
	private Bitmap createQrcode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int w = m.getWidth(), h = m.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row at index y * w + x, so in a 400-wide matrix the
				// point (3, 2) lands at index 803.
				pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}

	@Override
	protected void onViewClick(View v) {
	}
}
