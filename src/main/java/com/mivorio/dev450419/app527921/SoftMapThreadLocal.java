/*
 * Gives each thread its own HashMap wrapped in a SoftReference, created the first time that thread
 * calls get().
 */
package com.mivorio.dev450419.app527921;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {
   protected final Object initialValue() {
      HashMap map = new HashMap();
      return new SoftReference(map);
   }
}
