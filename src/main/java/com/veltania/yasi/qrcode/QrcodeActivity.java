/*
 * Check-in screen that reads a QR code from the camera preview and posts its text, with the
 * current location, to the attendance API. onResume checks GPS, either prompting for settings or
 * starting a location lookup, and opens the camera; the preview starts once both a camera and a
 * surface exist, whichever comes second. Frames are decoded one at a time through one-shot preview
 * callbacks, re-armed after a miss or a failed request, and a success shows a toast and closes the
 * screen. The camera is released in onPause and onDestroy, the location manager in onDestroy.
 */
package com.veltania.yasi.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltania.yasi.R;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.ui.CustomAlertDialog;
import com.veltania.yasi.ui.MyQrcodeActivity;
import com.veltania.yasi.util.ComUtil;
import com.veltania.yasi.util.CustomLocationManger;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyToast;

/**
 * 扫码签到：GPS定位 + 相机预览解码二维码(BeginClassSN)
 */
public class QrcodeActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, IMyHttpListener {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	/**
	 * Created only once GPS is on and kept until onDestroy, so the location lookup starts at most
	 * once per activity.
	 */
	private CustomLocationManger locationManager;
	/**
	 * Reused across resumes, so returning from settings doesn't stack dialogs.
	 */
	private CustomAlertDialog dlgGps;

	@Override
	protected void initView() {
		customAct(R.layout.qrcode);
		initHeaderBack(R.string.clock_out, 0);
		getViewAndClick(R.id.qrcode_llyMyQrcode);
		holder = ((SurfaceView) getView(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Every click opens MyQrcodeActivity, without checking which view was tapped.
	 */
	@Override
	protected void onViewClick(View v) {
		startAct(MyQrcodeActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen re-checks GPS and reopens the
		// camera that onPause released.
		checkGps();
		openCamera();
	}

	/** GPS未开启提示设置，开启后定位（一次） */
	private void checkGps() {
		if (!ComUtil.isOpenGPS(context)) {
			if (dlgGps == null) {
				dlgGps = new CustomAlertDialog(context);
				dlgGps.init(getString(R.string.cue_dialog_gps_title), getString(R.string.cue_dialog_gps_massage),
						dlg -> ComUtil.openGPSSettings(this));
			}
			if (!dlgGps.isShowing()) {
				dlgGps.show();
			}
		} else if (locationManager == null) {
			locationManager = new CustomLocationManger(context);
			locationManager.getLocation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from location settings re-checks GPS and creates the location manager if GPS
		// was just turned on.
		if (requestCode == ComUtil.LOCATION_SOURCE_SETTINGS_CODE) {
			checkGps();
		}
	}

	private void openCamera() {
		try {
			// A thrown error and a null result from Camera.open are treated alike and lead to the
			// permission dialog.
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null) {
			//没有相机权限
			CustomAlertDialog dlg = new CustomAlertDialog(context);
			dlg.init(getString(R.string.cue_dialog_permission_title), getString(R.string.cue_dialog_permission_massage),
					d -> ComUtil.openPermissionSettings(this));
			dlg.show();
			return;
		}
		// Arms decoding of the next preview frame before the preview starts.
		camera.setOneShotPreviewCallback(this);
		// When the surface isn't ready yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			MyLog.e(e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			// The callback is cleared, the preview stopped and the camera released in that order,
			// and the field is nulled so later checks see no camera.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		String text = null;
		try {
			// Uses the whole frame, uncropped: the first width × height bytes of the preview data
			// are read as the luminance image.
			Camera.Size size = cam.getParameters().getPreviewSize();
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// 没有二维码
		}
		if (HyUtil.isEmpty(text)) {
			cam.setOneShotPreviewCallback(this);//下一帧
			return;
		}
		// Scanning stays paused while the request runs; onRequestError re-arms it.
		cam.setOneShotPreviewCallback(null);
		MyHttpClient client = new MyHttpClient(context, this);
		// USER_TOKEN must have been stored at login, otherwise toString fails on a missing value.
		client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
		client.setShowDialog(true);
		MyAjaxParams params = new MyAjaxParams();
		params.put("BeginClassSN", text);
		// Without a location manager, which means GPS was off, a fixed zero coordinate string is
		// sent.
		params.put("Location", locationManager == null ? "0.0,0.0" : locationManager.getLocationStr());
		// The reply is taken as a plain String, so any reply below status 300, even an empty one,
		// counts as success.
		client.post(R.string.API_ATTENDANCE, params, String.class);
	}

	@Override
	public void onRequestSuccess(int requestCode, Object obj, String msg) {
		MyToast.show(context, getString(R.string.clock_out_success));
		actFinish();
	}

	@Override
	public void onRequestError(int requestCode, int errorCode, String msg) {
		// Shows the server's message or the transport error text, or a default string when the
		// message is empty.
		MyToast.show(context, HyUtil.isEmpty(msg) ? getString(R.string.clock_out_default) : msg);
		// onPause may have released the camera while the request ran; scanning then starts again
		// through openCamera on the next resume.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);//重新扫描
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		// The preview is not restarted until a new surface is created.
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		// Releasing in onPause frees the camera for other apps, and onResume opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// closeCamera does nothing if onPause already released the camera.
		closeCamera();
		if (locationManager != null) {
			locationManager.destroy();
			locationManager = null;
		}
		super.onDestroy();
	}
}
