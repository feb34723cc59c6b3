/*
 * Shared by PlaylistExpander and PlaylistCache; only PlaylistCache ever sets FAILED.
 */
package com.mivorio.dev450419.app527921;

/**
 * State of a playlist task (PlaylistExpander, PlaylistCache). CANCELLED may be set from another
 * thread at any time.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED;
}
