/*
 * Replaces CCAsyncSEPlayer's two native load callbacks with recorders, one list for each outcome,
 * which tests clear in setUp and compare with the expected paths. The lists are copy-on-write so
 * they can be written and read on different threads.
 */
package org.cocos2dx.cpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import helper.CCAsyncSEPlayer;

/** Stands in for the game's native library: keeps each path that a load result reports. */
@Implements(CCAsyncSEPlayer.class)
public class ShadowCCAsyncSEPlayer {
    public static final List<String> succeeded = new CopyOnWriteArrayList<>();
    public static final List<String> failed = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeOnLoadSucceed(String path) {
        succeeded.add(path);
    }

    @Implementation
    protected static void nativeOnLoadFailer(String path) {
        failed.add(path);
    }
}
