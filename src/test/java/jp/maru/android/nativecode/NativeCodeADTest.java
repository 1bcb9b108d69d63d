/*
 * Robolectric tests that drive the ad manager through its static entry points, as the native side
 * would. Each test starts AppActivity and calls initAll with 640x1024 and debug 0, then runs the
 * main looper so that posted UI work lands. tearDown releases the shared manager, so the next test
 * builds a fresh one. Most checks count log lines by tag and exact message, or read view
 * visibility and layout gravity.
 */
package jp.maru.android.nativecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import jp.maru.android.adynamic.AD;
import jp.maru.android.adynamic.ADView;
import jp.maru.mrd.IconContent;

@RunWith(RobolectricTestRunner.class)
public class NativeCodeADTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        init(640, 1024, 0);
    }

    @After
    public void tearDown() {
        NativeCodeAD.releaseSharedManager();
    }

    private static void init(int width, int height, int debug) {
        NativeCodeAD.initAll(width, height, debug);
        // initAll posts its view work to the main looper, so the looper must be idled before any
        // view can be inspected.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long logged(String tag, String msg) {
        // Only exact matches are counted, so a repeated log line for the same call would make the
        // count 2 and fail the equals-1 checks.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    private static ViewGroup adyContainer() {
        // The ADynamic container is found inside the manager's container by its tag value 1.
        return (ViewGroup) NativeCodeAD.getViewContainer().findViewWithTag(1);
    }

    @Test
    public void initAllBuildsTheAdViewsFromTheMetaData() {
        FrameLayout container = NativeCodeAD.getViewContainer();
        // The container is attached directly to the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        // 1024 / 640 = 1.6, so the container keeps the game's aspect ratio whatever its pixel
        // size.
        assertEquals(1.6, (double) params.height / params.width, 0.01);
        assertSame(NativeCodeAD.mAD.getADView(), adyContainer().getChildAt(0));
        assertTrue(adyContainer().getChildAt(0) instanceof ADView);
        assertEquals("ady-url", AD.ADPROVIDER_URL);
        assertEquals(1, logged("GameFeatAppController", "activateGF false false false"));
        NativeCodeAD nac = NativeCodeAD.sharedManager();
        assertEquals(1, logged("Bead", nac.getBead() + " startAd "));
        assertEquals(1, logged("Bead", nac.getOptBead() + " startOptionalAd "));
        // In release mode the continuous field is left at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, jp.beyond.bead.x.a.b.continuous);
        assertEquals(View.GONE, nac.getIconLayout().getVisibility());
        assertEquals(View.GONE, nac.getIconLayoutForResult().getVisibility());
        // Eight icon cells each log once when added to a loader and once when given the opaque
        // black title shadow ff000000.
        assertEquals(8, ShadowLog.getLogsForTag("IconCell").stream()
                .filter(item -> item.msg.endsWith(" addToIconLoader")).count());
        assertEquals(8, ShadowLog.getLogsForTag("IconCell").stream()
                .filter(item -> item.msg.endsWith(" setTitleShadowColor ff000000")).count());

        // A second initAll on the same manager switches to debug settings: the -debug URL and IDs
        // and a refresh interval of 15.
        init(0, 0, 1);
        params = (FrameLayout.LayoutParams) NativeCodeAD.getViewContainer().getLayoutParams();
        // With width and height both 0, the ratio is still 1.6, so zero sizes fall back to the
        // same proportions.
        assertEquals(1.6, (double) params.height / params.width, 0.01);
        assertEquals("ady-url-debug", AD.ADPROVIDER_URL);
        assertEquals(300000, jp.beyond.bead.x.a.b.continuous);
        assertEquals(1, logged("IconLoader", "asta-id-title-debug setRefreshInterval 15"));
        assertEquals(1, logged("IconLoader", "asta-id-result-debug setRefreshInterval 15"));
        init(640, 1024, 2);
        // debug 2 behaves like release here and restores Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, jp.beyond.bead.x.a.b.continuous);
    }

    @Test
    public void adynamicShowsHidesAndMovesToTheGivenGravity() {
        NativeCodeAD.displayADynamic(false);
        idle();
        // Hiding sets the container to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, adyContainer().getVisibility());
        NativeCodeAD.displayADynamic(true);
        NativeCodeAD.updateAdynamicGravity("bottom|center");
        idle();
        ViewGroup container = adyContainer();
        // Right after a gravity change the container is GONE. It shows again only once the clock
        // has advanced one second.
        assertEquals(View.GONE, container.getVisibility());
        // "bottom|center" becomes BOTTOM combined with CENTER_HORIZONTAL, on both the container
        // and the ad view inside it.
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        assertEquals(gravity, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(gravity, ((FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).gravity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, container.getVisibility());

        NativeCodeAD.updateAdynamicGravity("top");
        idle();
        // A single word sets only that gravity.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
    }

    @Test
    public void displayBeadShowsTheExitAdOrEndsTheProcess() {
        NativeCodeAD.displayBead();
        idle();
        assertEquals(1, logged("Bead", NativeCodeAD.sharedManager().getBead() + " showAd"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With no shared manager there is no ad to show, so displayBead kills the process instead.
        NativeCodeAD.releaseSharedManager();
        NativeCodeAD.displayBead();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void conversionIsBroadcastInReleaseModeOnly() {
        // In release mode one conversion broadcast goes out, carrying the promotion ID, the source
        // package and a positive timestamp.
        NativeCodeAD.notificationConversionAst();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent intent = broadcasts.get(0);
        assertEquals("jp.maru.mrd.ACTION_CV", intent.getAction());
        assertEquals("ast-promotion-id", intent.getStringExtra("ast-promotion"));
        assertEquals("org.cocos2dx.cpp", intent.getStringExtra("src-package"));
        assertTrue(intent.getLongExtra("timestamp", 0) > 0);

        init(640, 1024, 1);
        NativeCodeAD.notificationConversionAst();
        // After re-init with debug 1 the count stays at 1, so debug mode sends nothing.
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void iconSetsShowHidePauseAndResume() {
        NativeCodeAD nac = NativeCodeAD.sharedManager();
        NativeCodeAD.displayAst();
        idle();
        assertEquals(View.VISIBLE, nac.getIconLayout().getVisibility());
        assertEquals(1, logged("IconLoader", "asta-id-title startLoading"));
        // Showing the result set hides the title set, so at most one set is visible at a time.
        NativeCodeAD.displayAstForResult();
        idle();
        assertEquals(View.GONE, nac.getIconLayout().getVisibility());
        assertEquals(View.VISIBLE, nac.getIconLayoutForResult().getVisibility());
        assertEquals(1, logged("IconLoader", "asta-id-result startLoading"));

        // pauseAst hides and stops the current set at once, with no idle needed. resumeAst brings
        // back only the set that was showing.
        NativeCodeAD.pauseAst();
        assertEquals(View.GONE, nac.getIconLayoutForResult().getVisibility());
        assertEquals(1, logged("IconLoader", "asta-id-result stopLoading"));
        NativeCodeAD.resumeAst();
        idle();
        assertEquals(View.VISIBLE, nac.getIconLayoutForResult().getVisibility());
        assertEquals(View.GONE, nac.getIconLayout().getVisibility());

        // After nonDisplayAst no set is marked as showing, so resumeAst shows neither.
        NativeCodeAD.nonDisplayAst();
        idle();
        NativeCodeAD.resumeAst();
        idle();
        assertEquals(View.GONE, nac.getIconLayout().getVisibility());
        assertEquals(View.GONE, nac.getIconLayoutForResult().getVisibility());
        assertEquals(1, logged("IconLoader", "asta-id-title stopLoading"));
    }

    private void tap(int cellNo, String title, String url) {
        ViewGroup layout = NativeCodeAD.sharedManager().getIconLayout();
        MaruAppIconCell cell = (MaruAppIconCell) layout.findViewById(activity.getResources()
                .getIdentifier("icon_ad" + cellNo, "id", activity.getPackageName()));
        cell.setIconContent(new IconContent(title, url));
        // The touch event and the click are both sent, so a handler on either path runs.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        cell.performClick();
    }

    @Test
    public void tappedIconOpensGameFeatTheOptionalBeadOrItsUrl() {
        // The titles of cells 0 and 1 are matched by text: one opens the GameFeat list, the other
        // the optional Bead, and neither starts an activity.
        tap(0, "おすすめゲーム", "market://details?id=a");
        assertEquals(1, logged("GameFeatAppController", "show"));
        tap(1, "イチオシアプリ", "market://details?id=b");
        assertEquals(1, logged("Bead", NativeCodeAD.sharedManager().getOptBead() + " showAd"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other title opens its URL. The #Intent suffix is parsed away, so the data keeps only
        // the address, the component is null, and only FLAG_ACTIVITY_NEW_TASK is set.
        tap(2, "Game", "market://details?id=c#Intent;component=x.y/.Z;end");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=c", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        // With activity checking on, an intent that nothing resolves is not started, and the tap
        // must not throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(3, "Game", "market://details?id=d");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void releaseStopsEverythingAndTheNextManagerIsFresh() {
        NativeCodeAD nac = NativeCodeAD.sharedManager();
        // Release stops both loaders and ends the Bead ad; the ADynamic view is inactivated and
        // then destroyed, each once.
        NativeCodeAD.releaseSharedManager();
        assertEquals(1, logged("IconLoader", "asta-id-title stopLoading"));
        assertEquals(1, logged("IconLoader", "asta-id-result stopLoading"));
        assertEquals(1, logged("Bead", nac.getBead() + " endAd"));
        assertEquals(1, logged("AD", nac.getAD() + " onInactivate"));
        assertEquals(1, logged("AD", nac.getAD() + " destroy"));
        // sharedManager after a release builds a new manager, which has no Bead until initAll
        // runs.
        assertNotSame(nac, NativeCodeAD.sharedManager());
        assertNull(NativeCodeAD.sharedManager().getBead());
    }
}
