/*
 * Opens MainActivity on the personal tab and checks the user's name, an avatar taken by camera and
 * crop that is uploaded and reloaded, the refusal without external storage, and the menu screens.
 * It also checks that logout clears the token, returns to login and removes the device from the
 * server. The media-store provider and ImageView shadow stand in for device behaviour the camera
 * flow needs.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.common.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** Name and avatar, avatar by camera and crop uploaded, the menu, logout with the device unregistered. */
public class PersonalTest extends AppTest {
	/**
	 * Holds the MainActivity whose personal tab the tests inspect; the avatar test swaps it for a
	 * new one.
	 */
	private MainActivity act;

	@Before
	public void open() throws Exception {
		// Each test starts logged in with the personal tab shown.
		login(PHONE);
		act = start(MainActivity.class, null).get();
		act.findViewById(R.id.main_navPersonal).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The personal tab's own view (the schedule tab has a head_vRight too). */
	private View tab() {
		// Walks up from the user name view until its parent is the main container, giving the
		// tab's root. Searches under it then skip the other tab's views with the same ids.
		View v = act.findViewById(R.id.personal_txtUserName);
		while (((View) v.getParent()).getId() != R.id.main_flyContainer) v = (View) v.getParent();
		return v;
	}

	/** Plays the camera or crop app: writes a picture to the Uri it was given and answers OK. */
	private void answer(String action, int size) throws Exception {
		// Takes the activity the screen just started for a result and checks its action.
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a blank size-by-size PNG to the output Uri's path, so the image's width equals
		// size: 300 for the camera and 77 for the crop.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		// Returning OK lets the activity go on to the next step: crop after the camera, upload
		// after the crop.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	/** The device's media store: scanning a file gives back its Uri (Android hands a file:// output to it). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers a scan request for the path in arg with that file's Uri under
		 * Intent.EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * Only call is used, so the other provider operations return empty values.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The device's decoding of a file Uri into an ImageView (legacy graphics lack it on SDK 35). */
	@Implements(ImageView.class)
	public static class FileUriImageView extends ShadowView {
		@RealObject ImageView real;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Decodes the file at the Uri's path and shows it as a bitmap in the real ImageView.
			real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	@Test
	@Config(shadows = FileUriImageView.class)
	public void avatarByCameraAndCropIsUploadedAndShown() throws Exception {
		// Storage has to be mounted for the camera to be offered a file to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registers the scanner under the media store authority so calls to that authority reach
		// it.
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		assertEquals("张小明", ((TextView) tab().findViewById(R.id.personal_txtUserName)).getText().toString());
		tab().findViewById(R.id.personal_cimgUserHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pictrue_btnCamera).performClick();
		answer(MediaStore.ACTION_IMAGE_CAPTURE, 300);
		// The crop output is 77 pixels wide, and that width is how the test tells the cropped
		// picture apart from the camera's 300-pixel one.
		answer("com.android.camera.action.CROP", 77);
		awaitToast("头像更新成功");
		ImageView local = tab().findViewById(R.id.personal_cimgUserHead);
		assertEquals(77, ((BitmapDrawable) local.getDrawable()).getBitmap().getWidth());
		// Clearing the view and opening a new MainActivity shows that the avatar is reloaded from
		// storage rather than kept in the old view.
		local.setImageBitmap(null);
		MainActivity again = start(MainActivity.class, null).get();
		again.findViewById(R.id.main_navPersonal).performClick();
		ShadowLooper.idleMainLooper();
		// Points tab() at the new activity's views.
		act = again;
		ImageView head = tab().findViewById(R.id.personal_cimgUserHead);
		await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 77);
	}

	@Test
	public void noSdCardOpensNoImagePicker() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tab().findViewById(R.id.personal_cimgUserHead).performClick();
		// Without storage, the photo choice refuses with a toast and starts nothing for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.pictrue_btnPhoto).performClick();
		assertEquals("没有SD卡，不能拍照", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivityForResult());
	}

	@Test
	public void menuAndLogout() throws Exception {
		// Each menu item at index i has to start the screen at the same index.
		int[] items = {R.id.personal_txtQrcode, R.id.personal_txtFeedback, R.id.personal_txtAbout};
		Class<?>[] screens = {MyQrcodeActivity.class, FeedbackActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			tab().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
		// Waits for the device to be registered first, so its removal at logout can be seen.
		await(() -> !server.getDevices(GUID).isEmpty());
		tab().findViewById(R.id.head_vRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnOk).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertEquals(null, MyApplication.getApp().getValue("USER_TOKEN"));
		// Logout removes this device's udid from the server, which happens only after a wait.
		await(() -> !server.getDevices(GUID).containsKey(JPushInterface.getUdid(act)));
	}
}
