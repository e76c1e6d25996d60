// Stand-in for the Umeng update SDK's UmengDialogButtonListener.
package com.umeng.update;

public interface UmengDialogButtonListener {
	/** 5 立即更新, 6 以后再说, 7 忽略 */
	void onClick(int status);
}
