/* Stand-in for the com.hy.frame library (its fragment-to-host message interface), written for this app's callers. */
package com.hy.frame.common;

public interface IFragmentListener {
	void sendMsg(int flag, Object obj);
}
