/*
 * Marker interface that adds nothing beyond Cancelable's cancel method.
 */
package com.mivorio.dev450419.app527921;

public interface CancelableOperation extends Cancelable {
}
