/*
 * Tracks the device position for the caller through the system LocationManager, acting as its own
 * LocationListener. getLocation picks the best enabled provider for fine accuracy, seeds a
 * position from the last known fix, falling back to any provider and then to coarse accuracy, and
 * then registers for updates. Every fix, seeded or live, passes through updateToNewLocation, which
 * converts it with PositionTranslate and stores it in one shared CurrentLocation. destroy
 * unregisters the listener and must come last, since it nulls the manager.
 */
package com.veltania.yasi.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veltania.yasi.R;

import java.util.List;

/**
 * 手机定位管理类
 *
 */
public class CustomLocationManger implements LocationListener {
	private Context mContext = null;
	private LocationManager manager = null;

	private CurrentLocation mLocation = null;

	public CustomLocationManger(Context context) {
		mContext = context;
		initManager();
	}

	private void initManager() {
		manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void getLocation() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Only enabled providers are considered; with none available nothing is seeded and no
		// updates are registered.
		String provider = manager.getBestProvider(criteria, true);
		// 没有可用的定位方式
		if (provider == null) {
			return;
		}

		Location lastLocation = manager.getLastKnownLocation(provider);
		if (lastLocation != null) {
			updateToNewLocation(lastLocation);
		} else if (!getLastLocation()) {
			// Last resort when no provider had any fix: retry with coarse accuracy and seed from
			// that provider.
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			provider = manager.getBestProvider(criteria, true);
			lastLocation = manager.getLastKnownLocation(provider);
			updateToNewLocation(lastLocation);
		}
		// Updates come at most every 100000 ms and 500 m, from whichever provider was chosen last.
		manager.requestLocationUpdates(provider, 100000, 500, this);
	}

	/**
	 * Seeds from the first provider, in getAllProviders order, that has a cached fix, and reports
	 * whether one was found.
	 */
	public boolean getLastLocation() {
		boolean have = false;
		List<String> list = manager.getAllProviders();
		for (String provider : list) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				updateToNewLocation(location);
				have = true;
				break;
			}
		}
		return have;
	}

	public CurrentLocation getCurrentLocation() {
		return mLocation;
	}

	public String getLocationStr() {
		// "0.0,0.0" until a first fix arrives; afterwards "latitude,longitude" from the converted
		// values.
		String loc = "0.0,0.0";
		if (mLocation != null) {
			loc = mLocation.latitude + "," + mLocation.longitude;
		}
		return loc;
	}

	private void updateToNewLocation(Location location) {
		// The holder is created lazily on the first non-null fix; null fixes leave the previous
		// position untouched.
		if (mLocation == null && location != null) {
			mLocation = new CurrentLocation();
		}
		if (location != null) {
			// Both coordinates come from the Gps84_To_bd09 result's getWgLat and getWgLon,
			// computed once for each field.
			mLocation.latitude = PositionTranslate.Gps84_To_bd09(
					location.getLatitude(), location.getLongitude())
					.getWgLat();
			mLocation.longitude = PositionTranslate.Gps84_To_bd09(
					location.getLatitude(), location.getLongitude())
					.getWgLon();
		}
	}

	public void destroy() {
		// The manager is nulled, so no method that uses it may be called afterwards.
		manager.removeUpdates(this);
		manager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.e("1111", location.getLatitude() + "," + location.getLongitude());
		updateToNewLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// 网络定位不可用时改用GPS定位
		if (status == LocationProvider.OUT_OF_SERVICE) {
			// When the network provider goes out of service, the user is told and GPS updates are
			// added with no time or distance limit.
			if ("network".equals(provider)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.lost_netcript_service),
						Toast.LENGTH_SHORT).show();
				manager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		}

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Plain holder for the converted coordinates; the fields stay package-visible.
	 */
	class CurrentLocation {
		double latitude;
		double longitude;
	}

}
