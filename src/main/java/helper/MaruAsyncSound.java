/*
 * Holds one process-wide five-stream SEPlayer and posts each preload request to the UI thread as a
 * runnable. init must run before any preload, because the static preload methods post through the
 * stored activity. mIsPrevTaskRunning is raised when a load starts. It is lowered either by the
 * load-complete callback, whatever the status, or at once when the load cannot start.
 */
package helper;

import android.app.Activity;
import android.content.Context;

/**
 * Preloads sound effects one at a time through PreloadTask and SplitPreloadTask. The tasks wait
 * while loading is paused (mIsSkip) or while the previous load is under way (mIsPrevTaskRunning).
 */
public class MaruAsyncSound extends SEPlayer {
    static MaruAsyncSound mMaruAsyncSound = null;
    /**
     * Both flags are volatile so that a write made on one thread is seen by the waiting runnables
     * on another without locking.
     */
    static volatile boolean mIsSkip = false;
    static volatile boolean mIsPrevTaskRunning = false;
    private static Activity _activity;

    private MaruAsyncSound(Context pContext, int simultaneousStreams) {
        super(pContext, simultaneousStreams);
        setOnLoadCompletionListener(new OnLoadCompletedListener() {
            @Override
            public void onLoadComplete(SEPlayer mp, String path, int sampleId, int status) {
                mIsPrevTaskRunning = false;
            }
        });
    }

    public static void init(Activity activity) {
        _activity = activity;
        // Only the first call builds the player; a later call only replaces the stored activity
        // that the preload methods post through.
        if (mMaruAsyncSound == null) {
            mMaruAsyncSound = new MaruAsyncSound(activity.getApplicationContext(), 5);
        }
    }

    public static MaruAsyncSound getInstance() {
        return mMaruAsyncSound;
    }

    @Override
    protected int createSoundID(String path) {
        // ロード完了の通知で解除される
        mIsPrevTaskRunning = true;
        int soundID = super.createSoundID(path);
        // A 0 ID means the load never started, so no completion will arrive to clear the flag.
        // Clearing it here keeps every later queued load from waiting forever.
        if (soundID == 0) {
            mIsPrevTaskRunning = false;
        }
        return soundID;
    }

    public static void preloadEffectAsync(String path) {
        _activity.runOnUiThread(new PreloadRunnable(path));
    }

    //　複数ロード用
    public static void preloadEffectAsyncArray(String paths) {
        _activity.runOnUiThread(new SplitPreloadRunnable(paths));
    }

    public static void pauseLoadingTask() {
        mIsSkip = true;
    }

    public static void resumeLoadingTask() {
        mIsSkip = false;
    }
}
