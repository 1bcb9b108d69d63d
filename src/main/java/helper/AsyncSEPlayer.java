/*
 * Queues sound-effect work for one lazily started background thread: preloadEffectAsync appends
 * preload requests, playEffect pushes play requests to the front, and the worker takes the head
 * item when the queue is non-empty, nothing is in progress and loading is not paused. Requests are
 * string maps, where a "path" key means preload and otherwise "file", "loop_count" and "id"
 * describe a play passed to the inherited id-keyed playEffect. The queue and thread are created on
 * the first enqueue call, and the listener gets each resulting stream id on the worker thread.
 */
package helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class AsyncSEPlayer extends IdableSEPlayer
{

    
    /**
     * Receives the stream id of each queued play, called on the worker thread right after the play
     * call returns rather than when the sound ends.
     */
    public interface OnPlayCompletionListener{
        void onPlayCompletion(AsyncSEPlayer mp, int streamId, String file, int id, int loopTimes);
    }
    
    
    private Thread mSeThread = null;
    private volatile ArrayList<Map<String,String>> mSeQueue = null;
    private OnPlayCompletionListener mListener = null;
    private boolean mIsRunning = false; 
    private volatile boolean mIsPaused = false;

    public AsyncSEPlayer(Context pContext,int simultaneousStreams) {
        super(pContext, simultaneousStreams);
    }
    
    public void setOnPlayCompletionListener(OnPlayCompletionListener l){
        mListener = l;
    }
    
    
    /**
     * Creates the queue and worker only on the first call. The semaphore starts at zero, so the
     * caller blocks until run() releases it, which means the worker is already executing when this
     * method returns; if that wait is interrupted, the method returns without it.
     */
    private void startThread(){
        if(mSeThread == null){
            mSeQueue = new ArrayList<Map<String,String>>();
            final Semaphore semaphore = new Semaphore(0);
            mSeThread = new Thread(new Runnable(){
                @Override
                public void run(){
                    semaphore.release();
                    while(true){
                        // Pausing only stops new items from being taken; an item already being
                        // handled still finishes.
                        if(mSeQueue.size()==0 || mIsRunning || mIsPaused){
                            continue;
                        }
                        mIsRunning = true;
                        try{
                            Map<String,String> inputs;
                            synchronized(mSeQueue){
                                inputs = mSeQueue.get(0);
                                mSeQueue.remove(0);
                            }
                            // A null request, which playEffect(null) can queue, is dropped; the
                            // continue still passes through the finally, so mIsRunning is reset.
                            if(inputs == null){
                                continue;
                            }
                            if(inputs.containsKey("path")){
                                String path = inputs.get("path");
                                AsyncSEPlayer.super.preloadEffect(path);
                            }else{
                                // Missing keys fall back to an empty file name, loop count 0 and
                                // id 0.
                                String se ="";
                                int loopTimes = 0;
                                int id = 0;
                                if(inputs.containsKey("file")){
                                    se = inputs.get("file");
                                }
                                if(inputs.containsKey("loop_count")){
                                    loopTimes = Integer.valueOf(inputs.get("loop_count"));
                                }
                                if(inputs.containsKey("id")){
                                    id = Integer.valueOf(inputs.get("id"));
                                }
                                int streamID = AsyncSEPlayer.super.playEffect(se,id,loopTimes);
                                if(mListener != null){
                                    mListener.onPlayCompletion(AsyncSEPlayer.this,streamID,se,id,loopTimes);
                                }
                            }
                        }finally{
                            mIsRunning = false;
                        }
                    }
                }
            });
            mSeThread.start();
            try{
                semaphore.acquire();
            }catch(InterruptedException e){
            }
        }
    }
    public int preloadEffectAsync(String pPath){
        startThread();
        Map <String,String> input = new HashMap<String,String>(1);
        input.put("path",pPath);
        synchronized(mSeQueue){
            mSeQueue.add(input);
            return -1;
        }
    }
    
    /**
     * Inserting at index 0 lets play requests overtake queued preloads, and the newest play goes
     * first: with [preload A, preload B] queued, playing X gives [X, A, B].
     */
    public void playEffect(Map<String,String> inputs){
        startThread();
        synchronized(mSeQueue){
            mSeQueue.add(0,inputs);
        }
    }
    @Override
    public void unloadAllEffect(){
        super.unloadAllEffect();
    }
    @Override
    public void unloadEffect(String pPath){
        super.unloadEffect(pPath);
    }
    public void pauseLoadingTask() {	// ロード関連のタスクを一時停止する。
    	mIsPaused = true;
    }
    public void resumeLoadingTask() {	// ロード関連のタスクを再開する。
        mIsPaused = false;
    }
    
}
