package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not part of this project. There is no GL
 * thread here, so runOnGLThread runs the runnable on the UI thread.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Unlike cocos2d-x, which always queues the runnable for its GL render thread, runOnUiThread
	 * runs it at once before returning when it is called on the UI thread.
	 */
	public void runOnGLThread(final Runnable pRunnable) {
		runOnUiThread(pRunnable);
	}
}
