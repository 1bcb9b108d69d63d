/*
 * Wraps one SoundPool, caches a sound ID per path and records the path of each stream it starts,
 * so that stop, unload and volume changes can reach every stream of a path. preloadEffect is the
 * only place that loads, and playEffect goes through it, so playing an unloaded path loads it
 * first. SoundPool's completion callback maps the sample ID back to its path before telling the
 * optional listener. end swaps in a fresh pool and empty maps, so IDs handed out earlier no longer
 * apply.
 */
package helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays sound effects through one SoundPool. Each path is loaded once, and the streams it plays
 * are kept under it so that unloading the path stops them. A path that starts with "/" is a file,
 * any other an asset of the app.
 */
public class SEPlayer {

    public interface OnLoadCompletedListener {
        void onLoadComplete(SEPlayer mp, String path, int sampleId, int status);
    }

    private final Context mContext;
    private int mSimultaneousStreams;
    private SoundPool mSoundPool;
    /**
     * Synchronized on itself in preloadEffect and in the load callback, so a lookup followed by an
     * insert acts as one step.
     */
    private ConcurrentHashMap<String, Integer> mPathSoundIDMap;
    /**
     * Holds only streams that actually started, with a nonzero ID. An entry leaves only through
     * stopEffect, so a stream that ends on its own stays listed.
     */
    private ConcurrentHashMap<Integer, String> mStreamIDPathMap;
    private OnLoadCompletedListener mListener = null;
    private float mVolume = 1.0f;

    public SEPlayer(Context pContext, int simultaneousStreams) {
        mContext = pContext;
        initData(simultaneousStreams);
    }

    protected void initData(int simultaneousStreams) {
        mSimultaneousStreams = simultaneousStreams;
        mPathSoundIDMap = new ConcurrentHashMap<String, Integer>();
        mStreamIDPathMap = new ConcurrentHashMap<Integer, String>();
        mSoundPool = new SoundPool(simultaneousStreams, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                String path = null;
                // preloadEffectがIDを登録し終えるまで待つ
                synchronized (mPathSoundIDMap) {
                    // The scan is linear. The path stays null when no entry holds the ID, for
                    // example after unloadEffect has removed it.
                    for (Map.Entry<String, Integer> entry : mPathSoundIDMap.entrySet()) {
                        if (entry.getValue() == sampleId) {
                            path = entry.getKey();
                        }
                    }
                }
                // The status is passed on unchanged, so the listener must tell success from
                // failure itself.
                if (mListener != null) {
                    mListener.onLoadComplete(SEPlayer.this, path, sampleId, status);
                }
            }
        });
    }

    public void setOnLoadCompletionListener(OnLoadCompletedListener l) {
        mListener = l;
    }

    /**
     * Loads a path once and returns its sound ID, or 0 when the load cannot start.
     */
    public int preloadEffect(String path) {
        synchronized (mPathSoundIDMap) {
            // A repeat call for a path returns the cached ID without loading again.
            Integer soundID = mPathSoundIDMap.get(path);
            if (soundID == null) {
                soundID = createSoundID(path);
                // A failed start (0) is not cached, so a later call retries the load; the 0 still
                // goes back to the caller.
                if (soundID != 0) {
                    mPathSoundIDMap.put(path, soundID);
                }
            }
            return soundID;
        }
    }

    protected int createSoundID(String path) {
        try {
            // For example, "/se/jump.ogg" is loaded as a file, while "se/jump.ogg" is opened as an
            // asset descriptor.
            if (path.startsWith("/")) {
                return mSoundPool.load(path, 1);
            }
            return mSoundPool.load(mContext.getAssets().openFd(path), 1);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Plays with SoundPool's loop count: 0 once, -1 forever, n for n more times.
     */
    public int playEffect(String path, int loop) {
        // Stays 0 when the path cannot be loaded or SoundPool starts no stream; 0 is what callers
        // get as failure.
        int streamID = 0;
        int soundID = preloadEffect(path);
        if (soundID != 0) {
            // Priority 1 and rate 1.0 are fixed. The current mVolume goes to both channels, so a
            // volume set earlier also applies to new plays.
            streamID = mSoundPool.play(soundID, mVolume, mVolume, 1, loop, 1.0f);
            if (streamID != 0) {
                mStreamIDPathMap.put(streamID, path);
            }
        }
        return streamID;
    }

    public void stopEffect(int streamID) {
        mSoundPool.stop(streamID);
        // Dropping the entry keeps stopAllEffects and setEffectsVolume from touching this stream
        // again.
        mStreamIDPathMap.remove(streamID);
    }

    public void pauseEffect(int streamID) {
        mSoundPool.pause(streamID);
    }

    public void resumeEffect(int streamID) {
        mSoundPool.resume(streamID);
    }

    public void pauseAllEffects() {
        mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        mSoundPool.autoResume();
    }

    public void stopAllEffects() {
        // Iterating a ConcurrentHashMap tolerates stopEffect removing entries during the loop.
        for (Integer streamID : mStreamIDPathMap.keySet()) {
            stopEffect(streamID);
        }
    }

    public void unloadEffect(String path) {
        // Every listed stream of the path is stopped before its sound is unloaded.
        for (Map.Entry<Integer, String> entry : mStreamIDPathMap.entrySet()) {
            if (entry.getValue().equals(path)) {
                stopEffect(entry.getKey());
            }
        }
        Integer soundID = mPathSoundIDMap.remove(path);
        if (soundID != null) {
            // A path that was never cached leaves the pool untouched.
            mSoundPool.unload(soundID);
        }
    }

    public void unloadAllEffect() {
        for (String path : mPathSoundIDMap.keySet()) {
            unloadEffect(path);
        }
    }

    public float getEffectsVolume() {
        return mVolume;
    }

    public void setEffectsVolume(float volume) {
        mVolume = volume;
        // Only streams still listed get the new volume.
        for (Integer streamID : mStreamIDPathMap.keySet()) {
            mSoundPool.setVolume(streamID, volume, volume);
        }
    }

    /**
     * Releases the pool, and starts again with an empty one.
     */
    public void end() {
        // The pool is released first. initData then builds a new one with the same stream count
        // and drops all cached IDs and stream paths.
        mSoundPool.release();
        initData(mSimultaneousStreams);
    }
}
