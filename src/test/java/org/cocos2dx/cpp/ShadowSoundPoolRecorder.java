/*
 * Extends Robolectric's SoundPool shadow so that every call the sound code makes is appended as a
 * short text line to one static list, which tests compare with expected sequences. Loads still go
 * through the parent shadow to get real sound IDs. Each is then remembered by path together with
 * the pool that made it, so a test can later complete that exact load with a chosen result. The
 * list and maps are concurrent because the sound code calls the pool from other threads while the
 * test thread polls.
 */
package org.cocos2dx.cpp;

import android.media.SoundPool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Records what the sound code asks of SoundPool, and lets a test complete a load as the audio
 * system would.
 */
@Implements(SoundPool.class)
public class ShadowSoundPoolRecorder extends ShadowSoundPool {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final Map<String, ShadowSoundPoolRecorder> loaders = new ConcurrentHashMap<>();
    /**
     * Shared by all pools, so stream IDs keep rising and never repeat within a run.
     */
    private static int lastStreamID = 0;
    /**
     * Per pool, maps each sound ID to its path for the play and unload lines.
     */
    private final Map<Integer, String> paths = new ConcurrentHashMap<>();

    /** Waits until the path was loaded, then completes its load. */
    public static void complete(String path, boolean success) throws InterruptedException {
        awaitLoad(path);
        // The entry is removed, so each load completes at most once. A second complete for the
        // same path waits and fails unless the path is loaded again.
        loaders.remove(path).notifyPathLoaded(path, success);
    }

    public static void awaitLoad(String path) throws InterruptedException {
        // Polls every 10 ms for up to 1000 rounds, about ten seconds, before failing.
        for (int i = 0; !loaders.containsKey(path); i++) {
            if (i == 1000) {
                throw new AssertionError("never loaded: " + path);
            }
            Thread.sleep(10);
        }
    }

    public static void awaitCall(String call) throws InterruptedException {
        for (int i = 0; !calls.contains(call); i++) {
            if (i == 1000) {
                throw new AssertionError("never called: " + call + " in " + calls);
            }
            Thread.sleep(10);
        }
    }

    public static boolean loading(String path) {
        return loaders.containsKey(path);
    }

    @Implementation
    protected int native_setup(int maxStreams, Object attributes, String opPackageName) {
        // Logs the requested stream count, for example "setup 5", so tests can see which pool size
        // was built.
        calls.add("setup " + maxStreams);
        return 0;
    }

    @Override
    @Implementation
    protected int load(String path, int priority) {
        int soundID = super.load(path, priority);
        paths.put(soundID, path);
        loaders.put(path, this);
        calls.add("load " + path);
        return soundID;
    }

    @Override
    @Implementation
    protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
        // The parent call is kept for its bookkeeping, but its return value is replaced by the
        // counter, so each play gets a new nonzero stream ID.
        super._play(soundID, left, right, priority, loop, rate);
        // Locking calls keeps the added line and the counter increment together, so play lines
        // appear in the order their IDs were handed out.
        synchronized (calls) {
            calls.add("play " + paths.get(soundID) + " loop " + loop + " volume " + left);
            return ++lastStreamID;
        }
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop " + streamID);
    }

    @Implementation
    protected void pause(int streamID) {
        calls.add("pause " + streamID);
    }

    @Implementation
    protected void resume(int streamID) {
        calls.add("resume " + streamID);
    }

    @Implementation
    protected void autoPause() {
        calls.add("autoPause");
    }

    @Implementation
    protected void autoResume() {
        calls.add("autoResume");
    }

    @Implementation
    protected void setVolume(int streamID, float left, float right) {
        calls.add("setVolume " + streamID + " " + left);
    }

    @Implementation
    protected boolean unload(int soundID) {
        // Always reports success; the logged path is null if this pool never loaded the ID.
        calls.add("unload " + paths.get(soundID));
        return true;
    }

    @Implementation
    protected void native_release() {
        calls.add("release");
    }
}
