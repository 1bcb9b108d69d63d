/*
 * Runs one scripted pass through the calls the native side makes and prints each visible result
 * instead of asserting. The pass covers ad setup, a two-path preload with one success and one
 * failure, a single play, an ADynamic gravity change and showing the title icons. The sound
 * results are read from the two recording shadow classes.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.CCAsyncSEPlayer;
import jp.maru.android.nativecode.NativeCodeAD;

/**
 * Starts the game's activity and makes the calls that the game's native code would, printing what
 * comes back. Run it with: mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static String shown(View view) {
        // Anything that is not VISIBLE prints as hidden, whether it is GONE or INVISIBLE.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName());

        NativeCodeAD.initAll(640, 1024, 0);
        shadowOf(Looper.getMainLooper()).idle();
        NativeCodeAD nac = NativeCodeAD.sharedManager();
        System.out.println("initAll: ad view " + nac.getADView().getClass().getSimpleName()
                + ", title icons " + shown(nac.getIconLayout())
                + ", result icons " + shown(nac.getIconLayoutForResult()));

        CCAsyncSEPlayer.preloadEffectAsyncArray("/se/jump.ogg,/se/missing.ogg");
        // complete waits until the background load has reached SoundPool, then fires its
        // completion with the given result.
        ShadowSoundPoolRecorder.complete("/se/jump.ogg", true);
        ShadowSoundPoolRecorder.complete("/se/missing.ogg", false);
        System.out.println("native side told: loaded " + ShadowCCAsyncSEPlayer.succeeded
                + ", failed " + ShadowCCAsyncSEPlayer.failed);

        CCAsyncSEPlayer.playEffectStatic("/se/jump.ogg", false);
        // The play runs off the calling thread, so the printing waits for the recorded call.
        ShadowSoundPoolRecorder.awaitCall("play /se/jump.ogg loop 0 volume 1.0");
        System.out.println("sound pool: " + ShadowSoundPoolRecorder.calls);

        NativeCodeAD.displayADynamic(true);
        NativeCodeAD.updateAdynamicGravity("bottom|center");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ADynamic after updateAdynamicGravity: " + shown(nac.getADView()));
        // The second print comes after the one-second delay before the ADynamic container is shown
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("ADynamic 1 s later: " + shown(nac.getADView()));

        NativeCodeAD.displayAst();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("displayAst: title icons " + shown(nac.getIconLayout())
                + ", result icons " + shown(nac.getIconLayoutForResult()));
    }
}
