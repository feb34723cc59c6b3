package com.mivorio.dev450419.app527921;

/**
 * Singleton holder for the first generated access token.
 */
final class AccessTokenHolder {
	/** Singleton access token instance. */
	public static final AccessToken token = new AccessToken((byte) 0);
}
