/*
 * Hands the activity to the static helpers as soon as it is created, before any native call can
 * reach them. It also ties the icon ads to the activity's lifecycle: pausing hides and stops them,
 * and resuming brings back whichever set was showing.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import helper.CCAsyncSEPlayer;
import helper.JniHelper;
import helper.MaruAsyncSound;
import jp.maru.android.nativecode.NativeCodeAD;

/**
 * The game's activity: hands itself to the JNI helpers and the ad manager, and starts the sound
 * bridges. initAll and the sound calls come from the native side.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniHelper._activity = this;
        NativeCodeAD._activity = this;
        CCAsyncSEPlayer.init(this);
        MaruAsyncSound.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeCodeAD.pauseAst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeCodeAD.resumeAst();
    }
}
