package com.mivorio.dev450419.app527921;

/**
 * Empty marker type instantiated once by {@link AccessTokenHolderTwo}.
 */
public final class AccessTokenTwo {
	private AccessTokenTwo() {
	}

	/**
	 * The byte argument is ignored; it only delegates to the private constructor.
	 */
	AccessTokenTwo(byte b) {
		this();
	}
}
