package com.evtaria.utils;

/**
 * Holder of the logging listener type that LocalLogger keeps.
 */
public final class Logger {
    /** Listener registered with LocalLogger for its entries. */
    public interface LogListener {
    }
}
