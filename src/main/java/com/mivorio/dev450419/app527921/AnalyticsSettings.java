/*
 * Reports analytics as disabled on every call, with no setting that can change it.
 */
package com.mivorio.dev450419.app527921;

/**
 * Stands in for the analytics settings: no analytics service is in this build, so analytics is
 * never enabled.
 */
public final class AnalyticsSettings {
    public static boolean isEnabled() {
        return false;
    }
}
