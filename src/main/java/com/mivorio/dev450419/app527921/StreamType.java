/*
 * One constant, STREAM, which PodcastPreferences returns when nothing is stored.
 */
package com.mivorio.dev450419.app527921;

/**
 * Kind of player a screen asks for.
 */
enum StreamType {
    STREAM;
}
