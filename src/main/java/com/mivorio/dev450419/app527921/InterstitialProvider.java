/*
 * Abstract base that holds a fixed slot id and name and has subclasses supply an
 * InterstitialHelperBase.
 */
package com.mivorio.dev450419.app527921;

abstract class InterstitialProvider {
    final int slotId;
    final String slotName;

    public InterstitialProvider(int slotId, String slotName) {
        this.slotId = slotId;
        this.slotName = slotName;
    }

    abstract InterstitialHelperBase getInterstitialHelper();
}
