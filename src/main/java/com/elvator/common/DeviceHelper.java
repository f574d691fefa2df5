package com.elvator.common;

/**
 * Process-wide device mode: simulated when the companion screen-reader app is not installed.
 * It counts as initialized once the mode has been set.
 */
public class DeviceHelper {
    private static DeviceHelper instance;
    /**
     * Static, so it reports whether the mode was set without fetching the instance.
     */
    private static boolean initialized;
    private boolean simulate;

    public static synchronized DeviceHelper getInstance() {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setSimulate(boolean simulate) {
        this.simulate = simulate;
        // Set by either mode; only the first call marks the mode as decided.
        initialized = true;
    }
}
