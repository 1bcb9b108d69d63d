/*
 * Splits a comma-separated path list and preloads each path in order on a background thread.
 * Before each one it waits until MaruAsyncSound's skip and previous-task flags are false, and
 * unlike PreloadTask it takes no lock.
 */
package helper;

import android.os.AsyncTask;

class SplitPreloadTask extends AsyncTask<String, Void, Void> {
	final SplitPreloadRunnable owner;

	SplitPreloadTask(SplitPreloadRunnable owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(String... params) {
		String[] array = params[0].split(",");
		int i = 0;
		do {
			// 　前の音声をロード中は先にすすませない
			// 前の音声をがロードし終わるまでループ
			while (MaruAsyncSound.mIsSkip || MaruAsyncSound.mIsPrevTaskRunning) {

			}
			MaruAsyncSound.getInstance().preloadEffect(array[i]);
			i++;
		} while (i < array.length);
			
		return null;
    	}
}
