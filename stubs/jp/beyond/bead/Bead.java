package jp.beyond.bead;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Bead ad SDK, which is not part of this project: it only logs what it is asked,
 * each line starting with this object.
 */
public class Bead {
	private static final String TAG = "Bead";

	public Bead(Activity activity) {
	}

	public void startAd(String id) {
		Log.i(TAG, this + " startAd " + id);
	}

	public void startOptionalAd(String id) {
		Log.i(TAG, this + " startOptionalAd " + id);
	}

	public void setDismissOnShow(boolean dismissOnShow) {
		Log.i(TAG, this + " setDismissOnShow " + dismissOnShow);
	}

	public void showAd(Activity activity) {
		Log.i(TAG, this + " showAd");
	}

	public void endAd() {
		Log.i(TAG, this + " endAd");
	}
}
