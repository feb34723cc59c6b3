/*
 * Keeps fallback-banner rotation state in static fields shared by every instance: a last-attempted
 * index, a fixed upper bound of 9, and fifteen network fields that stay null until created. The
 * three lifecycle dispatchers forward create, resume and pause to whichever network fields are
 * non-null. showNextFallback advances the index and walks slot numbers up to the bound looking for
 * a network. If it finds one, it marks the network visible, swaps that network's layout into the
 * banner parent through ViewReplacer, and asks the network to fill it. resetFallbackIndex makes
 * the next walk start at slot one.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;

/**
 * Controller that prepares and rotates through fallback banner networks.
 */
public final class AdFallbackManager implements FallbackController {
    /**
     * Whether LeadBolt should be included in the fallback rotation.
     */
    private static final boolean leadBoltEnabled = false;
    /**
     * Second build flag; disabled in this build.
     */
    private static final boolean trackingEnabled = false;
    /**
     * Last fallback index that has already been attempted.
     */
    private static int fallbackIndex;
    /**
     * Highest valid fallback index for the current build configuration.
     */
    private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);
    /**
     * Fallback slot indices.
     */
    private static int fallbackSlot1 = -1;
    private static int fallbackSlot2 = -1;
    private static int fallbackSlot3 = -1;
    private static int fallbackSlot4 = -1;
    private static int fallbackSlot5 = -1;
    private static int fallbackSlot6 = -1;
    private static int fallbackSlot7 = 0;
    private static int fallbackSlot8 = -1;
    private static int fallbackSlot9 = -1;
    private static int fallbackSlot10 = -1;
    private static int fallbackSlot11 = -1;
    private static int fallbackSlot12 = -1;
    private static int fallbackSlot13 = -1;
    private static int fallbackSlot14 = -1;
    private static int fallbackSlot15 = -1;
    private static int fallbackSlot16 = -1;
    private static int fallbackSlot17 = -1;
    private static int fallbackSlot18 = -1;
    private static int fallbackSlot19 = -1;
    private static int fallbackSlot20 = -1;
    private static int fallbackSlot21 = -1;
    private static int fallbackSlot22 = -1;
    private static int fallbackSlot23 = -1;
    private static int fallbackSlot24 = -1;
    private static int fallbackSlot25 = -1;
    private static int fallbackSlot26 = -1;
    private static int fallbackSlot27 = -1;
    private static int fallbackSlot28 = -1;
    private static int fallbackSlot29 = -1;
    private static int fallbackSlot30 = -1;
    /**
     * Lazily created fallback network instances, indexed by slot.
     */
    private static FallbackAdNetworkOne networkOne;
    private static FallbackAdNetworkTwo networkTwo;
    private static FallbackAdNetworkThree networkThree;
    private static FallbackAdNetworkFour networkFour;
    private static DisabledNetworkOne networkFive;
    private static FallbackAdNetworkFive networkSix;
    /**
     * Of the fifteen private network fields, only this one is ever assigned, in the LeadBolt
     * branch of showNextFallback. Every other field stays null, so the dispatchers skip them.
     */
    private static LeadBoltNetwork networkSeven;
    private static FallbackAdNetworkSeven networkEight;
    private static DisabledNetworkFour networkNine;
    private static FallbackAdNetworkEight networkTen;
    private static DisabledNetworkFive networkEleven;
    private static FallbackAdNetworkNine networkTwelve;
    private static DisabledNetworkThree networkThirteen;
    private static DisabledNetworkTwo networkFourteen;
    private static FallbackAdNetworkTen networkFifteen;
    private static boolean fallbackStarted = false;

    /**
     * Forwards the activity-created callback to every active fallback network.
     *
     * @param activity Activity that was created.
     */
    static void dispatchActivityCreate(final Activity activity) {
        // The null checks are required because only networks that have been created are non-null.
        // Callbacks go out in field order, starting with networkOne.
        if (networkOne != null) networkOne.onActivityCreate(activity);
        if (networkTwo != null) networkTwo.onActivityCreate(activity);
        if (networkThree != null) networkThree.onActivityCreate(activity);
        if (networkFour != null) networkFour.onActivityCreate(activity);
        if (networkFive != null) networkFive.onActivityCreate(activity);
        if (networkSix != null) networkSix.onActivityCreate(activity);
        if (networkSeven != null) networkSeven.onActivityCreate(activity);
        if (networkEight != null) networkEight.onActivityCreate(activity);
        if (networkNine != null) networkNine.onActivityCreate(activity);
        if (networkTen != null) networkTen.onActivityCreate(activity);
        if (networkEleven != null) networkEleven.onActivityCreate(activity);
        if (networkTwelve != null) networkTwelve.onActivityCreate(activity);
        if (networkThirteen != null) networkThirteen.onActivityCreate(activity);
        if (networkFourteen != null) networkFourteen.onActivityCreate(activity);
        if (networkFifteen != null) networkFifteen.onActivityCreate(activity);
    }

    /**
     * Visits every active fallback network without acting on it.
     */
    static void inspectNetworks() {
        // Each branch only copies the non-null field into a local; no method is called on any
        // network.
        if (networkOne != null) {
            FallbackAdNetworkOne inspected = networkOne;
        }
        if (networkTwo != null) {
            FallbackAdNetworkTwo inspected = networkTwo;
        }
        if (networkThree != null) {
            FallbackAdNetworkThree inspected = networkThree;
        }
        if (networkFour != null) {
            FallbackAdNetworkFour inspected = networkFour;
        }
        if (networkFive != null) {
            DisabledNetworkOne inspected = networkFive;
        }
        if (networkSix != null) {
            FallbackAdNetworkFive inspected = networkSix;
        }
        if (networkSeven != null) {
            LeadBoltNetwork inspected = networkSeven;
        }
        if (networkEight != null) {
            FallbackAdNetworkSeven inspected = networkEight;
        }
        if (networkNine != null) {
            DisabledNetworkFour inspected = networkNine;
        }
        if (networkTen != null) {
            FallbackAdNetworkEight inspected = networkTen;
        }
        if (networkEleven != null) {
            DisabledNetworkFive inspected = networkEleven;
        }
        if (networkTwelve != null) {
            FallbackAdNetworkNine inspected = networkTwelve;
        }
        if (networkThirteen != null) {
            DisabledNetworkThree inspected = networkThirteen;
        }
        if (networkFourteen != null) {
            DisabledNetworkTwo inspected = networkFourteen;
        }
        if (networkFifteen != null) {
            FallbackAdNetworkTen inspected = networkFifteen;
        }
    }

    /**
     * Forwards the activity-resumed callback to every active fallback network.
     *
     * @param activity Activity that resumed.
     */
    static void dispatchActivityResume(final Activity activity) {
        // Same null-guarded, field-ordered forwarding as the create dispatcher, for the resume
        // callback.
        if (networkOne != null) networkOne.onActivityResume(activity);
        if (networkTwo != null) networkTwo.onActivityResume(activity);
        if (networkThree != null) networkThree.onActivityResume(activity);
        if (networkFour != null) networkFour.onActivityResume(activity);
        if (networkFive != null) networkFive.onActivityResume(activity);
        if (networkSix != null) networkSix.onActivityResume(activity);
        if (networkSeven != null) networkSeven.onActivityResume(activity);
        if (networkEight != null) networkEight.onActivityResume(activity);
        if (networkNine != null) networkNine.onActivityResume(activity);
        if (networkTen != null) networkTen.onActivityResume(activity);
        if (networkEleven != null) networkEleven.onActivityResume(activity);
        if (networkTwelve != null) networkTwelve.onActivityResume(activity);
        if (networkThirteen != null) networkThirteen.onActivityResume(activity);
        if (networkFourteen != null) networkFourteen.onActivityResume(activity);
        if (networkFifteen != null) networkFifteen.onActivityResume(activity);
    }

    /**
     * Visits every active fallback network again without acting on it.
     */
    static void reinspectNetworks() {
        // As in inspectNetworks, each branch only copies the field into a local and calls nothing
        // on it.
        if (networkOne != null) {
            FallbackAdNetworkOne inspected = networkOne;
        }
        if (networkTwo != null) {
            FallbackAdNetworkTwo inspected = networkTwo;
        }
        if (networkThree != null) {
            FallbackAdNetworkThree inspected = networkThree;
        }
        if (networkFour != null) {
            FallbackAdNetworkFour inspected = networkFour;
        }
        if (networkFive != null) {
            DisabledNetworkOne inspected = networkFive;
        }
        if (networkSix != null) {
            FallbackAdNetworkFive inspected = networkSix;
        }
        if (networkSeven != null) {
            LeadBoltNetwork inspected = networkSeven;
        }
        if (networkEight != null) {
            FallbackAdNetworkSeven inspected = networkEight;
        }
        if (networkNine != null) {
            DisabledNetworkFour inspected = networkNine;
        }
        if (networkTen != null) {
            FallbackAdNetworkEight inspected = networkTen;
        }
        if (networkEleven != null) {
            DisabledNetworkFive inspected = networkEleven;
        }
        if (networkTwelve != null) {
            FallbackAdNetworkNine inspected = networkTwelve;
        }
        if (networkThirteen != null) {
            DisabledNetworkThree inspected = networkThirteen;
        }
        if (networkFourteen != null) {
            DisabledNetworkTwo inspected = networkFourteen;
        }
        if (networkFifteen != null) {
            FallbackAdNetworkTen inspected = networkFifteen;
        }
    }

    /**
     * Forwards the activity-pause callback to every active fallback network.
     *
     * @param activity Activity that paused.
     */
    static void dispatchActivityPause(final Activity activity) {
        // Same null-guarded, field-ordered forwarding, for the pause callback.
        if (networkOne != null) networkOne.onActivityPause(activity);
        if (networkTwo != null) networkTwo.onActivityPause(activity);
        if (networkThree != null) networkThree.onActivityPause(activity);
        if (networkFour != null) networkFour.onActivityPause(activity);
        if (networkFive != null) networkFive.onActivityPause(activity);
        if (networkSix != null) networkSix.onActivityPause(activity);
        if (networkSeven != null) networkSeven.onActivityPause(activity);
        if (networkEight != null) networkEight.onActivityPause(activity);
        if (networkNine != null) networkNine.onActivityPause(activity);
        if (networkTen != null) networkTen.onActivityPause(activity);
        if (networkEleven != null) networkEleven.onActivityPause(activity);
        if (networkTwelve != null) networkTwelve.onActivityPause(activity);
        if (networkThirteen != null) networkThirteen.onActivityPause(activity);
        if (networkFourteen != null) networkFourteen.onActivityPause(activity);
        if (networkFifteen != null) networkFifteen.onActivityPause(activity);
    }

    /**
     * The body is empty; network fields stay null until showNextFallback creates one.
     */
    static void initNetworks() {
    }

    /**
     * Clears the last used fallback index before rotation starts again.
     */
    @Override
    public final void resetFallbackIndex() {
        // Zero means the next showNextFallback call starts checking from slot 1.
        fallbackIndex = 0;
    }

    /**
     * Selects and displays the next available fallback banner in the rotation.
     *
     * @param activity     Host activity used to initialize the replacement view.
     * @param bannerParent Root ad view whose children should be replaced in-place.
     */
    @Override
    public final void showNextFallback(final Activity activity, final View bannerParent) {
        // A null parent returns before fallbackIndex is touched, so no rotation step is used up.
        if (bannerParent == null) {
            return;
        }

        // The index is advanced and stored before the search, so every call with a non-null parent
        // moves the rotation on by one even when nothing is shown; for example, fallbackIndex 0
        // becomes 1.
        int slotIndex = fallbackIndex + 1;
        fallbackIndex = slotIndex;

        SlideInBanner fallbackBanner;
        // Walks slot numbers upward until a slot matches or maxFallbackIndex (9) is passed.
        while (true) {
            // Past the bound no banner is chosen, and the null banner skips both blocks below.
            if (slotIndex > AdFallbackManager.maxFallbackIndex) {
                fallbackBanner = null;
                break;
            }
            // With leadBoltEnabled false this test is always true, so the loop only counts up:
            // starting at 1 it reaches 10 and leaves through the bound check with a null banner.
            if (!leadBoltEnabled || slotIndex != -1) {
                slotIndex++;
                continue;
            }
            // On a match, the stored index moves to the chosen slot so the next call continues
            // after it.
            AdFallbackManager.fallbackIndex = slotIndex;
            // Created once and kept in the static field, so later calls and the lifecycle
            // dispatchers reuse the same instance.
            if (networkSeven == null) {
                networkSeven = new LeadBoltNetwork();
            }
            fallbackBanner = networkSeven;
            break;
        }

        if (fallbackBanner != null) {
            // The listener and visible flag are set before the layout swap and fill below.
            fallbackBanner.listener = this;
            fallbackBanner.visible = true;
        }

        if (fallbackBanner != null) {
            // Replaces the parent's content with the banner's layout; fillView runs only when a
            // replacement view comes back.
            View replacementBannerView = ViewReplacer.replaceWithLayout(bannerParent, fallbackBanner.getLayoutId());
            if (replacementBannerView != null) {
                fallbackBanner.fillView(activity, replacementBannerView);
            }
        }
    }
}
