package com.evtaria.api;

/**
 * Receiver of the events that a sensor produces while it processes a command.
 */
public interface PGEventListener {
}
