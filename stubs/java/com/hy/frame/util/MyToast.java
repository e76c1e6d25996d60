/* Stand-in for the com.hy.frame library (its Toast helper), written for this app's callers. */
package com.hy.frame.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
