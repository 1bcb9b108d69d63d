/*
 * Tracks, for each sound path, which stream each caller-chosen id is playing, so one path can have
 * several independent streams addressed by (path, id). Playing a pair that already has a stream
 * stops that stream first. Stop forgets the pair, pause and resume keep it, and unloading a path
 * drops all of its pairs.
 */
package helper;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdableSEPlayer extends SEPlayer{
    /**
     * Maps each path to a map from caller id to the stream id returned by the inherited play call;
     * created in initData.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer>> mPathIDStramIdMap;

    @Override
    protected void initData(int simultaneousStreams){
        super.initData(simultaneousStreams);
        mPathIDStramIdMap = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer>>();
    }
    public IdableSEPlayer(Context pContext,int simultaneousStreams){
        super(pContext, simultaneousStreams);
    }
    @Override
    public int playEffect(final String pPath, final int pID) {
        return playEffect(pPath,pID,0);
    }

    public int playEffect(final String pPath, final int pID, final int pLoop) {
        // 既にあれば停止、そして削除
        ConcurrentHashMap<Integer, Integer> idSteamIdMap = mPathIDStramIdMap.get(pPath);
        // The inner map is created on the first play of a path and kept until that path is
        // unloaded.
        if (idSteamIdMap == null) {
            idSteamIdMap = new ConcurrentHashMap<Integer, Integer>();
            mPathIDStramIdMap.put(pPath, idSteamIdMap);
        }

        // Example: playing "a" with id 1 twice stops the first stream and leaves only the second
        // recorded under id 1, while id 2 would play alongside it.
        Integer streamID = idSteamIdMap.get(pID);
        if (streamID != null) {
            super.stopEffect(streamID);
            idSteamIdMap.remove(pID);
        }

        // 再生し、リストに登録
        streamID = super.playEffect(pPath, pLoop);
        idSteamIdMap.put(pID, streamID);
        return streamID;
    }

    public void stopEffect(final String pPath, final int pID) {
        Map<Integer, Integer> idSteamIdMap = mPathIDStramIdMap.get(pPath);
        if (idSteamIdMap != null) {
            Integer streamID = idSteamIdMap.get(pID);
            if (streamID != null) {
                super.stopEffect(streamID);
                idSteamIdMap.remove(pID);
            }
        }
    }

    public void pauseEffect(final String pPath, final int pID) {
        Map<Integer, Integer> idSteamIdMap = mPathIDStramIdMap.get(pPath);
        if (idSteamIdMap != null) {
            Integer streamID = idSteamIdMap.get(pID);
            if (streamID != null) {
                super.pauseEffect(streamID);
            }
        }
    }
    public void resumeEffect(final String pPath, final int pID) {
        Map<Integer, Integer> idSteamIdMap = mPathIDStramIdMap.get(pPath);
        if (idSteamIdMap != null) {
            Integer streamID = idSteamIdMap.get(pID);
            if (streamID != null) {
                super.resumeEffect(streamID);
            }
        }
    }

    @Override
    public void unloadAllEffect(){
        super.unloadAllEffect();
        mPathIDStramIdMap.clear();
    }
    @Override
    public void unloadEffect(final String path) {
        super.unloadEffect(path);
        mPathIDStramIdMap.remove(path);
    }
    @Override
    public int preloadEffect(final String path) {
        return super.preloadEffect(path);
    }
    
}
