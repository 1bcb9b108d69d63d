/*
 * Each run starts a new PreloadTask that preloads the stored path.
 */
package helper;

class PreloadRunnable implements Runnable {
	private final String path;

	PreloadRunnable(String path) {
		this.path = path;
	}

	@Override
	public void run() {
		new PreloadTask(this).execute(path);
	}
}
