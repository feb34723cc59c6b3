/*
 * Parses color strings with Android's Color.parseColor after widening short hex forms.
 */
package com.mivorio.dev450419.app527921;

import android.graphics.Color;

public final class ColorParser {
   // Expands short forms such as "#rgb" and "#argb" before parsing.
   public static int parseHexColor(String color) {
      String expanded = color;
      // 35 is '#'. At length 4 or 5 each digit after it is doubled, so "#1a3" becomes "#11aa33"
      // and "#f1a3" becomes "#ff11aa33". Other lengths pass through unchanged.
      if(color != null && color.charAt(0) == 35) {
         switch(color.length()) {
         case 4:
         case 5:
            expanded = "#";

            for(int i = 1; i < color.length(); ++i) {
               char digit = color.charAt(i);
               String once = expanded + digit;
               String twice = once + digit;
               expanded = twice;
            }
            break;
         default:
            expanded = color;
         }
      }

      return Color.parseColor(expanded);
   }
}
