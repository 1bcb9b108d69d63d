/*
 * Each run starts a new SplitPreloadTask on the stored comma-separated path list.
 */
package helper;

class SplitPreloadRunnable implements Runnable {
	private final String paths;

	SplitPreloadRunnable(String paths) {
		this.paths = paths;

	}
	
	
	

	@Override
	public void run() {
		new SplitPreloadTask(this).execute(paths);
	}
}
