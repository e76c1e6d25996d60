/*
 * Drives QrcodeActivity with Robolectric shadows for location, camera and dialogs. With GPS on, a
 * simulated fix plus synthetic preview frames carrying QR codes lead to a sign-in that the test
 * server records with the converted position. With GPS off, or when Camera.open throws, the
 * activity shows a confirm dialog whose OK button opens the matching settings screen for a result.
 */
package com.veltania.yasi.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.util.PositionTranslate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** GPS check, location, a preview frame's QR code signs in at the backend; a refused camera. */
public class QrcodeTest extends AppTest {

	/**
	 * Sets the GPS provider on or off before the activity starts, because the activity checks the
	 * provider when it opens.
	 */
	private static LocationManager gps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	/** A camera preview frame (NV21) showing a QR code of the text; null text gives a blank frame. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size chroma plane; for example,
		// 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Every byte is set to 255, so the luma plane, the first width*height bytes, is a white
		// picture.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The 200x200 code is drawn at the top-left of the luma plane, with row y starting at
			// byte y*width. Dark modules become 0, so the preview must be at least 200 pixels in
			// each direction.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++)
				for (int x = 0; x < 200; x++)
					if (m.get(x, y)) data[y * size.width + x] = 0;
		}
		return data;
	}

	/**
	 * Reads the title of the most recently shown confirm dialog.
	 */
	private static String title() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txtTitle)).getText().toString();
	}

	@Test
	public void scannedLessonOfTodaySignsInWithLocation() throws Exception {
		login(PHONE);
		LocationManager lm = gps(true);
		QrcodeActivity act = start(QrcodeActivity.class, null).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		// The fix is sent only after the activity has started, so the activity has to be listening
		// for location updates by then.
		shadowOf(lm).simulateLocation(fix);
		// Reads the activity's private camera field so its shadow can feed preview frames by hand.
		Camera camera = ReflectionHelpers.getField(act, "camera");
		ShadowCamera cam = shadowOf(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame carries no code, and scanning goes on afterwards.
		cam.invokePreviewCallback(frame(size, null));
		// BC1001 is refused with the shown toast. The single-record check below shows that this
		// refusal stores no attendance.
		cam.invokePreviewCallback(frame(size, "BC1001"));
		awaitToast("今天没有这节课");
		// The activity was not finished by the refusal, so a further frame is still scanned;
		// BC1004 is accepted.
		cam.invokePreviewCallback(frame(size, "BC1004"));
		awaitToast(act.getString(R.string.clock_out_success));
		// The server gets the WGS-84 fix converted by Gps84_To_bd09 and joined as "lat,lon". The
		// same conversion of 39.9087, 116.3975 yields the expected text.
		PositionTranslate.Gps bd = PositionTranslate.Gps84_To_bd09(39.9087, 116.3975);
		String[] rec = server.getAttendance().get(0);
		assertEquals(1, server.getAttendance().size());
		assertEquals(Arrays.asList(GUID, "BC1004", bd.getWgLat() + "," + bd.getWgLon()), Arrays.asList(rec));
		// A successful sign-in closes the scanner.
		assertTrue(act.isFinishing());
	}

	@Test
	public void gpsOffAsksToOpenSettings() {
		gps(false);
		QrcodeActivity act = start(QrcodeActivity.class, null).get();
		assertEquals(act.getString(R.string.cue_dialog_gps_title), title());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnOk).performClick();
		// The OK button has to start the location settings screen for a result.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
	}

	/** The device refusing the camera (no permission). */
	@Implements(Camera.class)
	public static class RefusedCamera {
		/**
		 * Replaces Camera.open for a single test so that opening the camera throws, as it does
		 * when the device refuses it.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = RefusedCamera.class)
	public void refusedCameraAsksForPermission() {
		gps(true);
		QrcodeActivity act = start(QrcodeActivity.class, null).get();
		assertEquals(act.getString(R.string.cue_dialog_permission_title), title());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnOk).performClick();
		// For a refused camera, the OK button leads to the application settings list.
		assertEquals("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS",
				shadowOf(act).getNextStartedActivityForResult().intent.getAction());
	}
}
