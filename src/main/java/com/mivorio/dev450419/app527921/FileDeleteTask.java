/*
 * Deletes one file on an AsyncTask background thread and reports the result to a DeleteCallback on
 * the UI thread. AsyncTask's own cancel(boolean) fulfils Cancelable. Cancelling drops the
 * callback, and onPostExecute checks isCancelled, so a cancelled task does not report.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancelable {
   private DeleteCallback listener;

   public FileDeleteTask(DeleteCallback callback) {
      this.listener = callback;
   }

   /**
    * params[0] is the path. If the task is already cancelled, it skips the delete and reports
    * false.
    */
   protected final Object doInBackground(Object[] params) {
      File file = new File((String)params[0]);
      boolean deleted;
      if(!this.isCancelled()) {
         deleted = file.delete();
      } else {
         deleted = false;
      }

      // Boxed because the untyped AsyncTask passes results as Object.
      return new Boolean(deleted);
   }

   protected final void onCancelled() {
      this.listener = null;
   }

   protected final void onPostExecute(Object result) {
      Boolean deleted = (Boolean)result;
      if(!this.isCancelled()) {
         if(this.listener != null) {
            DeleteCallback callback = this.listener;
            callback.onResult(deleted);
         }
      }

   }
}
