/*
 * Computes the home-as-up decision on the first call and returns that cached value afterwards,
 * ignoring any later arguments.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;

public final class ThemeHelper {

  private boolean homeAsUp;
  private boolean checked;

  public final boolean shouldUseHomeAsUp(
      Activity currentActivity,
      String homeAsUpSetting) {

    if (!checked) {
      // getUpIntent runs only when the setting equals "none", and then a null up intent gives
      // false.
      homeAsUp = !"none".equals(homeAsUpSetting) ||
          ActionBarHelper.getUpIntent(currentActivity) != null;
      checked = true;
    }
    return homeAsUp;
  }
}
