/*
 * Exercises the sound helpers under Robolectric, with the SoundPool calls recorded as text. setUp
 * starts AppActivity, which sets up both sound players. It then clears the recorded calls and the
 * native callback lists, so each test sees only its own calls. Each test uses its own path prefix,
 * such as /s3/. Background work is awaited by polling the recorded calls rather than by idling the
 * looper.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.ShadowSoundPoolRecorder.awaitCall;
import static org.cocos2dx.cpp.ShadowSoundPoolRecorder.calls;
import static org.cocos2dx.cpp.ShadowSoundPoolRecorder.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import helper.AsyncSEPlayer;
import helper.CCAsyncSEPlayer;
import helper.IdableSEPlayer;
import helper.MaruAsyncSound;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        calls.clear();
        ShadowCCAsyncSEPlayer.succeeded.clear();
        ShadowCCAsyncSEPlayer.failed.clear();
    }

    private static AsyncSEPlayer player() {
        // The private static player is read by reflection to reach the listener and map-based
        // play, which the static bridge does not offer.
        return ReflectionHelpers.getStaticField(CCAsyncSEPlayer.class, "mPlayer");
    }

    @Test
    public void onePlayerWithThreeStreamsOnlyOnGtI9100() {
        Object instance = CCAsyncSEPlayer.getInstance();
        Object player = player();
        try {
            for (String model : new String[] {"GT-I9100T", "Nexus"}) {
                // The instance is cleared so that init builds again for each model; the finally
                // block restores both fields so later tests keep the original player.
                ReflectionHelpers.setStaticField(CCAsyncSEPlayer.class, "mInstance", null);
                ShadowBuild.setModel(model);
                CCAsyncSEPlayer.init(activity);
                assertSame(CCAsyncSEPlayer.getInstance(), CCAsyncSEPlayer.getInstance());
            }
            // The GT-I9100T model got a 3-stream pool and the other model got 5.
            assertEquals(Arrays.asList("setup 3", "setup 5"), calls);
        } finally {
            ReflectionHelpers.setStaticField(CCAsyncSEPlayer.class, "mInstance", instance);
            ReflectionHelpers.setStaticField(CCAsyncSEPlayer.class, "mPlayer", player);
        }
    }

    @Test
    public void preloadsReportEachResultToTheNativeSide() throws Exception {
        CCAsyncSEPlayer.preloadEffectAsyncArray("/s2/a,/s2/b");
        complete("/s2/a", true);
        complete("/s2/b", false);
        assertEquals(Arrays.asList("load /s2/a", "load /s2/b"), calls);
        assertEquals(Arrays.asList("/s2/a"), ShadowCCAsyncSEPlayer.succeeded);
        assertEquals(Arrays.asList("/s2/b"), ShadowCCAsyncSEPlayer.failed);
    }

    @Test
    public void playsRunBeforePendingPreloadsNewestFirst() throws Exception {
        // While loading is paused, the preload and three plays are queued. On resume the plays run
        // newest first, each loading and then playing, and the preload comes last.
        CCAsyncSEPlayer.pauseLoadingTask();
        CCAsyncSEPlayer.preloadEffectAsync("/s3/pre");
        CCAsyncSEPlayer.playEffectStatic("/s3/once", false);
        CCAsyncSEPlayer.playEffectStatic("/s3/loop", true);
        // While paused, the play is only queued and no stream exists yet, so 0 comes back.
        assertEquals(0, CCAsyncSEPlayer.playEffectStatic("/s3/twice", 2));
        CCAsyncSEPlayer.resumeLoadingTask();
        complete("/s3/pre", true);
        // loop true maps to -1 and false to 0, while an int count such as 2 passes through
        // unchanged.
        assertEquals(Arrays.asList("load /s3/twice", "play /s3/twice loop 2 volume 1.0",
                "load /s3/loop", "play /s3/loop loop -1 volume 1.0",
                "load /s3/once", "play /s3/once loop 0 volume 1.0", "load /s3/pre"), calls);
    }

    @Test
    public void streamControlsReachTheSoundPool() throws Exception {
        // Stops streams left playing by earlier tests, so the final stop below covers only this
        // test's stream.
        CCAsyncSEPlayer.stopAllEffectsStatic();
        CCAsyncSEPlayer.playEffectStatic("/s4/a", true);
        awaitCall("play /s4/a loop -1 volume 1.0");
        calls.clear();
        // Controls on an unknown stream ID still reach the pool.
        CCAsyncSEPlayer.pauseEffectStatic(9999);
        CCAsyncSEPlayer.resumeEffectStatic(9999);
        CCAsyncSEPlayer.stopEffectStatic(9999);
        CCAsyncSEPlayer.pauseAllEffectsStatic();
        CCAsyncSEPlayer.resumeAllEffectsStatic();
        CCAsyncSEPlayer.stopAllEffectsStatic();
        // The first stopAll stops the one playing stream and the second finds none, which makes
        // six lines in total.
        CCAsyncSEPlayer.stopAllEffectsStatic();
        assertEquals(6, calls.size());
        assertEquals(Arrays.asList("pause 9999", "resume 9999", "stop 9999", "autoPause", "autoResume"),
                calls.subList(0, 5));
        assertTrue(calls.get(5).startsWith("stop "));
    }

    @Test
    public void unloadStopsThePathsStreamsAndEndReleasesThePool() throws Exception {
        CCAsyncSEPlayer.playEffectStatic("/s5/a", true);
        CCAsyncSEPlayer.playEffectStatic("/s5/b", true);
        awaitCall("play /s5/a loop -1 volume 1.0");
        awaitCall("play /s5/b loop -1 volume 1.0");
        calls.clear();
        // Unloading stops the path's one stream and then unloads it; /s5/b keeps playing.
        CCAsyncSEPlayer.unloadEffectStatic("/s5/a");
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("stop "));
        assertEquals("unload /s5/a", calls.get(1));

        CCAsyncSEPlayer.endStatic();
        // end releases the pool and rebuilds it with the same 5 streams, and the path loads again
        // on the next play.
        assertEquals(Arrays.asList("release", "setup 5"), calls.subList(2, 4));
        CCAsyncSEPlayer.playEffectStatic("/s5/a", false);
        awaitCall("play /s5/a loop 0 volume 1.0");
    }

    @Test
    public void effectsVolumeAppliesToStreamsAndLaterPlays() throws Exception {
        CCAsyncSEPlayer.playEffectStatic("/s6/a", true);
        awaitCall("play /s6/a loop -1 volume 1.0");
        try {
            // The new volume goes to live streams and to the next play. The finally block puts
            // back 1.0 because the player outlives the test.
            CCAsyncSEPlayer.setEffectsVolumeStatic(0.5f);
            assertEquals(0.5f, CCAsyncSEPlayer.getEffectsVolumeStatic(), 0f);
            assertTrue(calls.stream().anyMatch(c -> c.startsWith("setVolume ") && c.endsWith(" 0.5")));
            CCAsyncSEPlayer.playEffectStatic("/s6/b", false);
            awaitCall("play /s6/b loop 0 volume 0.5");
        } finally {
            CCAsyncSEPlayer.setEffectsVolumeStatic(1.0f);
        }
    }

    @Test
    public void queuedRequestsWaitWhileLoadingIsPaused() throws Exception {
        CCAsyncSEPlayer.pauseLoadingTask();
        CCAsyncSEPlayer.playEffectStatic("/s7/a", false);
        // For 300 ms nothing may reach the pool while loading is paused.
        Thread.sleep(300);
        assertTrue(calls.isEmpty());
        CCAsyncSEPlayer.resumeLoadingTask();
        awaitCall("play /s7/a loop 0 volume 1.0");
    }

    @Test
    public void completionListenerGetsEachPlay() throws Exception {
        BlockingQueue<String> plays = new ArrayBlockingQueue<>(1);
        // The listener gets the stream ID, file, id and loop count. The queue holds only one
        // entry, so the poll sees the first play.
        player().setOnPlayCompletionListener((mp, streamId, file, id, loopTimes) ->
                plays.add(streamId + " " + file + " " + id + " " + loopTimes));
        try {
            Map<String, String> input = new HashMap<>();
            input.put("file", "/s8/a");
            input.put("id", "4");
            input.put("loop_count", "3");
            // The map gives the file, id and loop_count under those keys.
            player().playEffect(input);
            String play = plays.poll(10, TimeUnit.SECONDS);
            // The stream ID must be a positive number with no leading zero.
            assertTrue(play, play.matches("[1-9]\\d* /s8/a 4 3"));
        } finally {
            player().setOnPlayCompletionListener(null);
        }
    }

    @Test
    public void idablePlayerAddressesStreamsByPathAndId() {
        // Built directly with one stream, so its "setup 1" line is recorded first.
        IdableSEPlayer player = new IdableSEPlayer(activity, 1);
        int first = player.playEffect("/s9/a", 1);
        int second = player.playEffect("/s9/a", 1);
        int other = player.playEffect("/s9/a", 2);
        player.pauseEffect("/s9/a", 1);
        player.resumeEffect("/s9/a", 1);
        player.stopEffect("/s9/a", 1);
        player.stopEffect("/s9/a", 1);
        player.pauseEffect("/s9/a", 1);
        String play = "play /s9/a loop 0 volume 1.0";
        // A second play with the same path and id stops the first stream before starting, so each
        // path and id pair keeps one stream; id 2 plays alongside. The repeated stop and the pause
        // after it find no stream and log nothing.
        assertEquals(Arrays.asList("setup 1", "load /s9/a", play, "stop " + first, play, play,
                "pause " + second, "resume " + second, "stop " + second), calls);
        assertTrue(other != second);
    }

    @Test
    public void maruAsyncSoundLoadsOneAtATime() throws Exception {
        // Preloads queued while paused reach nothing. After resume each waits for the previous
        // load's completion, so only one load line appears until complete is called.
        MaruAsyncSound.pauseLoadingTask();
        MaruAsyncSound.preloadEffectAsync("/s10/a");
        MaruAsyncSound.preloadEffectAsyncArray("/s10/b,/s10/c");
        Thread.sleep(300);
        assertTrue(calls.isEmpty());
        MaruAsyncSound.resumeLoadingTask();
        for (String path : new String[] {"/s10/a", "/s10/b", "/s10/c"}) {
            ShadowSoundPoolRecorder.awaitLoad(path);
            // The 200 ms wait gives a following load time to start, so the size check shows that
            // it did not.
            Thread.sleep(200);
            assertEquals(1, calls.size());
            calls.clear();
            complete(path, true);
        }
        // After the last completion no load is left pending for /s10/c.
        assertFalse(ShadowSoundPoolRecorder.loading("/s10/c"));
    }
}
