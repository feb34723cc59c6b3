/*
 * Hands out SimpleDateFormat instances cached per thread and per pattern, all set to UTC. Each
 * thread gets its own map from SoftMapThreadLocal, so a cached format is only returned to the
 * thread that made it. The map sits behind a SoftReference, which the garbage collector may clear
 * under memory pressure.
 */
package com.mivorio.dev450419.app527921;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
   private static final ThreadLocal formatCache = new SoftMapThreadLocal();

   // Per-thread cache of UTC formats keyed by pattern.
   public static SimpleDateFormat getFormat(String pattern, boolean localized) {
      SoftReference formatReference = (SoftReference)formatCache.get();
      Map formats = (Map)formatReference.get();
      // If the soft map was cleared, a new map is made and stored for this thread.
      if(formats == null) {
         formats = new HashMap();
         formatReference = new SoftReference(formats);
         formatCache.set(formatReference);
      }

      // Lookup is by pattern alone, so the locale picked by the first call for a pattern stays for
      // later calls on this thread.
      SimpleDateFormat format = (SimpleDateFormat)((Map)formats).get(pattern);
      if(format == null) {
         if(localized) {
            Locale locale = Locale.getDefault();
            format = new SimpleDateFormat(pattern, locale);
         } else {
            format = new SimpleDateFormat(pattern, Locale.US);
         }

         TimeZone utc = TimeZone.getTimeZone("UTC");
         format.setTimeZone(utc);
         ((Map)formats).put(pattern, format);
      }

      return format;
   }
}
