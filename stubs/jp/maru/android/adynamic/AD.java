package jp.maru.android.adynamic;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ADynamic ad SDK, which is not part of this project: an empty ad view, and a log
 * line for what it is asked.
 */
public class AD {
	private static final String TAG = "AD";
	public static String ADPROVIDER_URL;

	private final ADView mADView;

	public AD(Activity activity) {
		mADView = new ADView(activity);
		Log.i(TAG, this + " created for " + ADPROVIDER_URL);
	}

	public ADView getADView() {
		return mADView;
	}

	public void onInactivate() {
		Log.i(TAG, this + " onInactivate");
	}

	public void destroy() {
		Log.i(TAG, this + " destroy");
	}
}
