/*
 * Calls refreshList and then updateView on the audio object reached through the given
 * HistoryLoader.
 */
package com.mivorio.dev450419.app527921;

final class CacheRefreshTask6 implements Runnable {
    
    final HistoryLoader holder;
    
    CacheRefreshTask6(HistoryLoader audio) {
        this.holder = audio;
    }
    
    @Override
    public void run() {
        holder.audio.refreshList();
        holder.audio.updateView();
    }
    
}
