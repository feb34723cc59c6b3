/*
 * Supplies an array of class name strings, given an Android Context.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;

public interface ActivityNameProvider {
   String[] getClassNamesArray(Context context);
}
