/* Stand-in for the com.hy.frame library (its HTTP result callback), written for this app's callers. */
package com.hy.frame.http;

public interface IMyHttpListener {
	void onRequestSuccess(int requestCode, Object obj, String msg);

	void onRequestError(int requestCode, int errorCode, String msg);
}
