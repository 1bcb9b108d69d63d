/*
 * Preloads one path off the main thread while holding the lock on MaruAsyncSound.mMaruAsyncSound,
 * first waiting until its skip and previous-task flags are both false.
 */
package helper;

import android.os.AsyncTask;

class PreloadTask extends AsyncTask<String, Void, Void> {
	final PreloadRunnable owner;

	PreloadTask(PreloadRunnable owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(String... params) {
		// 　前の音声をロード中は先にすすませない
		// 前の音声をがロードし終わるまでループ
		synchronized (MaruAsyncSound.mMaruAsyncSound) {
			while (MaruAsyncSound.mIsSkip || MaruAsyncSound.mIsPrevTaskRunning) {
			}
			MaruAsyncSound.getInstance().preloadEffect(params[0]);
		}
		return null;
	}
}
