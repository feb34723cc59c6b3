package com.mivorio.dev450419.app527921;

/**
 * Empty marker type instantiated once by {@link AccessTokenHolder}.
 */
public final class AccessToken {
	private AccessToken() {
	}

	/**
	 * The byte argument is ignored; it only reaches the private constructor.
	 */
	AccessToken(byte b) {
		this();
	}
}
