package com.mivorio.dev450419.app527921;

import android.os.Handler;

final class PeriodicTicker implements Runnable {
   final PeriodicRunner owner;

   PeriodicTicker(PeriodicRunner runner) {
      this.owner = runner;
   }

   // Runs the task and schedules the next tick.
   public final void run() {
      Runnable task = this.owner.task;
      if(task != null) {
         Runnable ownerTask = this.owner.task;
         ownerTask.run();
         Handler handler = this.owner.handler;
         Runnable ticker = this.owner.ticker;
         int interval = this.owner.interval;
         // Each run reposts itself while the runner is running, so stop() only has to remove the one
         // pending post; a stop made by the task itself keeps the next post from being made. A
         // changed interval applies from the next tick.
         if(this.owner.running) {
            handler.postDelayed(ticker, (long)interval);
         }
      }
   }
}
