package org.cocos2dx.lib;

import android.os.Build;

/**
 * Stand-in for the cocos2d-x engine's helper, which is not part of this project.
 */
public class Cocos2dxHelper {
	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
