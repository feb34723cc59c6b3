/*
 * Runs a task repeatedly on the Handler of the thread that built the runner, waiting interval
 * milliseconds (500 by default) between runs. start posts a PeriodicTicker once and sets running;
 * each tick runs the task and reposts itself while running is still true. stop removes the pending
 * post and clears the flag, and start does nothing while already running.
 */
package com.mivorio.dev450419.app527921;

import android.os.Handler;

public final class PeriodicRunner {
   Runnable task;
   Runnable ticker;
   boolean running;
   int interval = 500;
   Handler handler;

   public PeriodicRunner(Runnable task) {
      if(task != null) {
         this.task = task;
         PeriodicTicker newTicker = new PeriodicTicker(this);
         this.ticker = newTicker;
      }

      // new Handler() binds to the current thread's Looper, so the runner must be built on a
      // thread that has one.
      Handler newHandler = new Handler();
      this.handler = newHandler;
   }

   public final void start() {
      if(!this.running) {
         Handler currentHandler = this.handler;
         Runnable currentTicker = this.ticker;
         int delay = this.interval;
         currentHandler.postDelayed(currentTicker, (long)delay);
         this.running = true;
      }
   }

   public final void stop() {
      Handler currentHandler = this.handler;
      Runnable currentTicker = this.ticker;
      currentHandler.removeCallbacks(currentTicker);
      this.running = false;
   }
}
