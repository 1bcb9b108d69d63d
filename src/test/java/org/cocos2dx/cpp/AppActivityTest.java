/*
 * Checks AppActivity's start-up wiring and the JniHelper bridges under Robolectric. setup runs
 * onCreate through onResume, so the static fields are set before each test body runs. tearDown
 * releases the ad manager so the tests stay independent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import helper.CCAsyncSEPlayer;
import helper.JniHelper;
import helper.MaruAsyncSound;
import jp.maru.android.nativecode.NativeCodeAD;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        NativeCodeAD.releaseSharedManager();
    }

    @Test
    public void startHandsTheActivityOnAndKeepsIconAdsInStepWithPauseAndResume() {
        assertSame(activity, JniHelper._activity);
        assertSame(activity, NativeCodeAD._activity);
        // CCAsyncSEPlayer keeps its activity in a private static field, which is read here by
        // reflection.
        assertSame(activity, ReflectionHelpers.getStaticField(CCAsyncSEPlayer.class, "_activity"));
        assertTrue(MaruAsyncSound.getInstance() != null);

        NativeCodeAD.initAll(640, 1024, 0);
        NativeCodeAD.displayAst();
        shadowOf(Looper.getMainLooper()).idle();
        View icons = NativeCodeAD.sharedManager().getIconLayout();
        assertEquals(View.VISIBLE, icons.getVisibility());
        // Pausing the controller reaches onPause, which hides the icons at once; showing them
        // again after resume needs the looper run.
        controller.pause();
        assertEquals(View.GONE, icons.getVisibility());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icons.getVisibility());
    }

    @Test
    public void showMarketOpensThisPackageInTheMarket() {
        JniHelper.showMarket();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.cocos2dx.cpp", intent.getDataString());

        // When nothing resolves the market intent, showMarket starts nothing and does not throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        JniHelper.showMarket();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no activity set, showMarket returns quietly.
        JniHelper._activity = null;
        JniHelper.showMarket();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void systemInfo() {
        // Moves the clock to 999 ms past a whole second. For example, from 1500 ms it advances
        // 1999 - 500 = 1499, reaching 2999.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1999 - SystemClock.elapsedRealtime() % 1000));
        // For 2999 ms, (2999 - 999) / 1000 = 2, so uptime is in whole seconds, rounded down.
        assertEquals((SystemClock.elapsedRealtime() - 999) / 1000, JniHelper.getSystemUptime());
        assertTrue(JniHelper.getNativeAndDalvikFreeMemory().matches("NativeHeap:\\d+MB\nDalvikHeap:\\d+MB"));
        assertEquals("1.0", JniHelper.getAppVersion());
        JniHelper._activity = null;
        // With no activity, getAppVersion gives null.
        assertNull(JniHelper.getAppVersion());
    }
}
