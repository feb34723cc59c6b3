package com.mivorio.dev450419.app527921;

/**
 * A section of a feed; the owner that FeedEntry names. No member of it is used.
 */
final class FeedSection {
}
