package com.mivorio.dev450419.app527921;

/**
 * Singleton holder for the second generated access token.
 */
final class AccessTokenHolderTwo {
	/** Singleton access token instance. */
	public static final AccessTokenTwo token = new AccessTokenTwo((byte) 0);
}
