/*
 * Receives whether a file deletion succeeded.
 */
package com.mivorio.dev450419.app527921;

public interface DeleteCallback {
   void onResult(boolean success);
}
