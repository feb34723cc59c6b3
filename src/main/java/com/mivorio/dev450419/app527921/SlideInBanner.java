/*
 * Base for banners inflated into a container. Subclasses report whether a banner is available,
 * give a layout id and fill the inflated view, and show adds the result to the container. On small
 * screens, show schedules the banner to slide out up or down 20 seconds later. The activity
 * create, resume and pause hooks are empty by default.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class SlideInBanner {
   FallbackController listener;
   boolean active = false;
   boolean visible = false;

   protected void onActivityCreate(Activity activity) {
   }

   protected abstract boolean isAvailable();

   protected abstract int getLayoutId();

   protected abstract boolean fillView(Activity activity, View view);

   protected void onActivityResume(Activity activity) {
   }

   protected void onActivityPause(Activity activity) {
   }

   /**
    * Returns true once a view is added. It returns false for a null activity or container, an
    * unavailable banner, or a null inflation.
    */
   public boolean show(Activity activity, ViewGroup container, SwipeDirection direction) {
      boolean shown = false;
      if(activity != null && container != null) {
         LayoutInflater inflater = activity.getLayoutInflater();
         int layoutId = this.getLayoutId();
         View view = null;
         if(this.isAvailable() && inflater != null) {
            // Inflated with no parent, so layout params on the XML root are not applied by the
            // inflater.
            view = inflater.inflate(layoutId, (ViewGroup)null);
            if(view != null) {
               // fillView's return value is ignored, and the view is added either way.
               this.fillView(activity, view);
            }
         }

         if(view != null) {
            container.addView(view);
            AccelerateInterpolator interpolator;
            // On small screens the banner slides out of view after 20 seconds.
            switch(direction) {
            case UP:
               if(ScreenUtils.isSmallScreen(activity)) {
                  Handler upHandler = new Handler();
                  // Type 1 is RELATIVE_TO_SELF, so y moving from 0 to -1.0 slides the banner up by
                  // its own height over 500 ms.
                  TranslateAnimation upAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F);
                  upAnimation.setDuration(500L);
                  interpolator = new AccelerateInterpolator(1.0F);
                  upAnimation.setInterpolator(interpolator);
                  upAnimation.setAnimationListener(new ViewAnimationListener(view));
                  AnimationStarter upStarter = new AnimationStarter(view, upAnimation);
                  upHandler.postDelayed(upStarter, 20000L);
               }
               break;
            case DOWN:
               if(ScreenUtils.isSmallScreen(activity)) {
                  Handler downHandler = new Handler();
                  // The same setup with y ending at 1.0 slides the banner down by its own height.
                  TranslateAnimation downAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
                  downAnimation.setDuration(500L);
                  interpolator = new AccelerateInterpolator(1.0F);
                  downAnimation.setInterpolator(interpolator);
                  downAnimation.setAnimationListener(new ViewAnimationListener(view));
                  downHandler.postDelayed(new AnimationStarter(view, downAnimation), 20000L);
                  return true;
               }
               break;
            // Any other direction adds the banner with no exit animation.
            default:
               break;
            }
            shown = true;
         }
      }

      return shown;
   }
}
