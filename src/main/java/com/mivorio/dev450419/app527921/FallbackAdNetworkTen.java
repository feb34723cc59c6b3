package com.mivorio.dev450419.app527921;

/**
 * Stands in for an ad network not in this build: inert like FallbackAdNetworkSeven, so it never
 * fills or shows a banner.
 */
public final class FallbackAdNetworkTen extends FallbackAdNetworkSeven {
}
