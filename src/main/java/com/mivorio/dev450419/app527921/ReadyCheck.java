/*
 * Exposes a readiness check together with a way to reset it.
 */
package com.mivorio.dev450419.app527921;

public interface ReadyCheck {
   boolean isReady();

   void reset();
}
