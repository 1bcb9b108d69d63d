/*
 * Exposes one shared AsyncSEPlayer to native code through static methods that forward to it. init
 * must run first, because getInstance builds the player from the stored activity's application
 * context and the forwarding methods all use that player. Load results come back through a
 * listener that hops to the GL thread and calls the native success or failure hook, while play and
 * preload requests go through the player's background queue.
 */
package helper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CCAsyncSEPlayer {
    static Cocos2dxActivity _activity;
    private static CCAsyncSEPlayer mInstance = null;
    private static AsyncSEPlayer mPlayer = null;

    public static CCAsyncSEPlayer getInstance() {
        if (mInstance == null) {
            // Five streams by default, reduced to three when the device model contains one
            // specific model string.
            int simultaneousStreams = 5;

            String devicename = Cocos2dxHelper.getDeviceModel();
            if (devicename.indexOf("GT-I9100") != -1) {
                simultaneousStreams = 3;
            }

            mInstance = new CCAsyncSEPlayer();

            mPlayer = new AsyncSEPlayer(_activity.getApplicationContext(), simultaneousStreams);

            mPlayer.setOnLoadCompletionListener(new SEPlayer.OnLoadCompletedListener(){
                @Override
                public void onLoadComplete(SEPlayer mp, final String path,int sampleId, final int status) {
                    _activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // A status of 0 is reported as success; any other value is reported as
                            // failure.
                            if(status==0){
                                nativeOnLoadSucceed(path);
                            }else{
                                nativeOnLoadFailer(path);
                            }
                        }
                    });
                }
            });
        }
        return mInstance;
    }

    public static void init(Cocos2dxActivity context) {
        _activity = context;
        getInstance();
    }

    public static int playEffectStatic(String pPath, boolean pLoop) {
        // true maps to a loop count of -1 and false to 0.
        return playEffectStatic(pPath, pLoop ? -1 : 0);
    }

    /**
     * No id is put in the request, so the worker plays it with id 0. Replaying the same path
     * therefore stops the stream from the previous play of that path before starting the new one.
     * Returns 0 rather than a stream id because the play happens later on the worker thread.
     */
    public static int playEffectStatic(String pPath, int num) {
        Map<String, String> input = new HashMap<String, String>(2);
        input.put("file", pPath);
        input.put("loop_count", String.valueOf(num));
        
        mPlayer.playEffect(input);
        return 0;
    }

    public static void unloadEffectStatic(String pPath) {
        mPlayer.unloadEffect(pPath);
    }

    public static void stopEffectStatic(int pStreamID) {
        mPlayer.stopEffect(pStreamID);
    }
    
    public static void pauseEffectStatic(int pStreamID){
        mPlayer.pauseEffect(pStreamID);
    }
    
    public static void resumeEffectStatic(int pStreamID){
        mPlayer.resumeEffect(pStreamID);
    }

    public static void pauseAllEffectsStatic(){
        mPlayer.pauseAllEffects(); 
    }
    public static void resumeAllEffectsStatic(){
        mPlayer.resumeAllEffects();        
    }
    
    public static void stopAllEffectsStatic() {
        mPlayer.stopAllEffects();
    }
    
    public static void endStatic() {
        mPlayer.end();
    }
    
    public static float getEffectsVolumeStatic() {
        return mPlayer.getEffectsVolume();
    }

    public static void setEffectsVolumeStatic(float pVolume) {
        mPlayer.setEffectsVolume(pVolume);
    }
    static native void nativeOnLoadFailer(String path);
    static native void nativeOnLoadSucceed(String path);
    
    public static void preloadEffectAsync(String path){
        mPlayer.preloadEffectAsync(path);
    }
    //　複数ロード用
	public static void preloadEffectAsyncArray(String paths) {
		// Paths are split on commas without trimming, so "a.ogg, b.ogg" queues " b.ogg" with its
		// leading space; each path is appended to the preload queue in order.
		String[] array = paths.split(",");
		for (String a_path : array) {
			preloadEffectAsync(a_path);
		}
    }
    



    public static void pauseLoadingTask() {
        mPlayer.pauseLoadingTask();
    }

    public static void resumeLoadingTask() {
        mPlayer.resumeLoadingTask();
    }

}
