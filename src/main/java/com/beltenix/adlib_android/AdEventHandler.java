package com.beltenix.adlib_android;

/**
 * Receiver of a full-screen ad view's events.
 */
public interface AdEventHandler {
}
