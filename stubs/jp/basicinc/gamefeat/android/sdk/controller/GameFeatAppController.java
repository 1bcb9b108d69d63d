package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the GameFeat ad SDK, which is not part of this project: it only logs what it is
 * asked.
 */
public class GameFeatAppController {
	private static final String TAG = "GameFeatAppController";

	public void activateGF(Activity activity, boolean a, boolean b, boolean c) {
		Log.i(TAG, "activateGF " + a + " " + b + " " + c);
	}

	public void show(Activity activity) {
		Log.i(TAG, "show");
	}
}
