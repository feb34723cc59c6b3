package com.mivorio.dev450419.app527921;

/**
 * Parameter object describing a pending icon request for the background loader thread.
 */
final class IconRequest {
    /**
     * Loader that owns and processes this request.
     */
    final IconLoader owner;

    /**
     * Callback that should receive the resolved icon.
     */
    public IconCallback callback;
    /**
     * Index of the icon inside the generated icon array.
     */
    public int position;

    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    /**
     * Creates a request bound to a specific icon loader instance.
     *
     * @param owner Loader that will resolve the icon.
     */
    IconRequest(IconLoader owner, byte b) {
        // The byte argument is ignored. callback and position stay null and 0 until the caller
        // assigns them.
        this(owner);
    }
}
