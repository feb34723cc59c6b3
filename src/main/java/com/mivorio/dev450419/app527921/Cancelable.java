package com.mivorio.dev450419.app527921;

/**
 * An operation that can be cancelled.
 */
public interface Cancelable {
    /**
     * Cancel the operation.
     * @param mayInterrupt True if OK to interrupt.
     * @return True if the operation was cancelled
     */
    boolean cancel(boolean mayInterrupt);
}
