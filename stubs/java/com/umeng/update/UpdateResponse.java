// Stand-in for the Umeng update SDK's UpdateResponse (the newer version found).
package com.umeng.update;

public class UpdateResponse {
	public final int versionCode;
	public final String version, updateLog;

	public UpdateResponse(int versionCode, String version, String updateLog) {
		this.versionCode = versionCode;
		this.version = version;
		this.updateLog = updateLog;
	}
}
