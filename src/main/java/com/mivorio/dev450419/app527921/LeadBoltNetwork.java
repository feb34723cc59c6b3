package com.mivorio.dev450419.app527921;

/**
 * Stands in for the LeadBolt ad network, which is not in this build: inert like
 * FallbackAdNetworkSeven, so it never fills or shows a banner.
 */
public final class LeadBoltNetwork extends FallbackAdNetworkSeven {
}
