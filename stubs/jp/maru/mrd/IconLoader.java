package jp.maru.mrd;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the icon ad SDK's loader, which is not part of this project. There is no ad server:
 * it only logs what it is asked, and opens a clicked cell's URL through its URLOpener.
 */
public class IconLoader<T> {
	private static final String TAG = "IconLoader";

	public interface URLOpener {
		void openURL(String url);
	}

	private final String mMediaCode;
	private URLOpener mURLOpener;

	public IconLoader(String mediaCode, Context context) {
		mMediaCode = mediaCode;
	}

	public void setRefreshInterval(int seconds) {
		Log.i(TAG, mMediaCode + " setRefreshInterval " + seconds);
	}

	public void setURLOpener(URLOpener opener) {
		mURLOpener = opener;
	}

	public void startLoading() {
		Log.i(TAG, mMediaCode + " startLoading");
	}

	public void stopLoading() {
		Log.i(TAG, mMediaCode + " stopLoading");
	}

	void openURL(String url) {
		if (mURLOpener != null) {
			mURLOpener.openURL(url);
		}
	}
}
