package com.elvator.common;

/**
 * Shared constants.
 */
public class Constants {
    /** The key this app registers its music service under. */
    public static final String SERVICE_KEY = "music";
}
