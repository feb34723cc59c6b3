/*
 * Routes each screen's lifecycle calls to AdFallbackManager's static hooks, and keeps one fallback
 * controller and one interstitial holder shared by all screens. onCreate must run first: it makes
 * the interstitial holder on the first call and starts the banner rotation. launch relies on that
 * holder to delay a screen start until an interstitial is closed.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lifecycle hub of the app's screens. It hands each screen's lifecycle on to the fallback banner
 * networks, starts the banner rotation in the screen's content layout, and shows the interstitial
 * ahead of a screen launch.
 */
public final class ActivityLifecycleHelper {
    /**
     * No primary banner is in this build, so the fallback rotation starts as each screen is
     * created.
     */
    private static final FallbackController fallbackController = new AdFallbackManager();
    /**
     * Created by the first onCreate and shared by every later screen. While it is still null,
     * launch starts activities directly.
     */
    private static InterstitialAdHolder interstitials;

    private ActivityLifecycleHelper() {
    }

    /**
     * Adds an empty banner slot at the end of contentLayout and lets the rotation replace it with
     * the next available banner. Also starts loading the interstitial for the next launch.
     */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        if (interstitials == null) {
            interstitials = new InterstitialAdHolder(activity);
        }
        interstitials.loadNext();
        AdFallbackManager.dispatchActivityCreate(activity);
        View bannerSlot = null;
        if (contentLayout != null) {
            bannerSlot = new View(activity);
            // Takes no height until a banner replaces it, so the list keeps the screen.
            contentLayout.addView(bannerSlot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
        // The fallback index is reset before each new screen's rotation. The slot passed on is
        // null when the screen gave no layout.
        fallbackController.resetFallbackIndex();
        fallbackController.showNextFallback(activity, bannerSlot);
    }

    /**
     * The networks have no start or stop callback; AdFallbackManager only visits them.
     */
    public static void onStart(Activity activity) {
        AdFallbackManager.inspectNetworks();
    }

    public static void onResume(Activity activity) {
        AdFallbackManager.dispatchActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        AdFallbackManager.dispatchActivityPause(activity);
    }

    public static void onStop(Activity activity) {
        AdFallbackManager.reinspectNetworks();
    }

    /**
     * The networks have no destroy, restart or back callback, so these hooks hand nothing on.
     */
    public static void onDestroy(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onBackPressed(Activity activity) {
    }

    /** Called right before launch. */
    public static void prepareLaunch() {
    }

    /**
     * Starts the request's activity, or holds it back until a loaded interstitial is closed.
     */
    public static void launch(Activity activity, IntentLaunchRequest request) {
        // With no holder yet, or when show reports that no interstitial was shown, the request
        // runs here at once. Otherwise it is left to the holder.
        if (interstitials == null || !interstitials.show(request)) {
            request.run();
        }
    }
}
