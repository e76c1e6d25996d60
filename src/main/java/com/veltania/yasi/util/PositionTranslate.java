/*
 * Converts a WGS-84 latitude and longitude to BD-09 in two steps. The first adds the GCJ-02 offset
 * built from polynomial and sine terms; the second applies the BD-09 rotation, scaling and shift.
 * Only Gps84_To_bd09 is public, and each step returns its result as a Gps pair, latitude first.
 */
package com.veltania.yasi.util;

/**
 * 坐标转换：WGS-84 -> GCJ-02（火星坐标）-> BD-09（百度坐标）
 */
public class PositionTranslate {
	private static final double pi = Math.PI;
	private static final double a = 6378245.0;// 克拉索夫斯基椭球长半轴
	private static final double ee = 0.00669342162296594323;// 偏心率平方
	private static final double x_pi = Math.PI * 3000.0 / 180.0;

	public static Gps Gps84_To_bd09(double lat, double lon) {
		Gps gcj = gps84_To_Gcj02(lat, lon);
		return gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
	}

	private static Gps gps84_To_Gcj02(double lat, double lon) {
		// Both offsets are computed from the coordinates shifted by fixed amounts, not from the
		// raw latitude and longitude.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The offsets are lengths turned into degrees: latitude divides by the ellipsoid's
		// meridian radius of curvature, longitude by the parallel radius N·cos(lat) at this
		// latitude, and each is multiplied by 180/π.
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new Gps(lat + dLat, lon + dLon);
	}

	private static Gps gcj02_To_Bd09(double lat, double lon) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
		// The latitude comes first (z·sin θ plus its shift), then the longitude (z·cos θ plus its
		// shift).
		return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	public static class Gps {
		/**
		 * Holds whichever coordinate pair a step produced, latitude first.
		 */
		private double wgLat, wgLon;

		public Gps(double wgLat, double wgLon) {
			this.wgLat = wgLat;
			this.wgLon = wgLon;
		}

		public double getWgLat() {
			return wgLat;
		}

		public double getWgLon() {
			return wgLon;
		}
	}
}
