/*
 * Playback speeds, each pairing a label string resource with a rate multiplier: four slower steps
 * from 0.8 down to 0.2, normal 1.0, and four faster steps from 1.5 up to 3.0.
 */
package com.elvator.music;

import com.elvator.music.kc.R;

public enum PlaySpeed {

    NORMAL(R.string.normal, 1.0f),
    SLOW_1(R.string.slow_0_5, 0.8f),
    SLOW_2(R.string.slow_1_0, 0.6f),
    SLOW_3(R.string.slow_1_5, 0.4f),
    SLOW_4(R.string.slow_2_0, 0.2f),

    FAST_1(R.string.fast_0_5, 1.5f),
    FAST_2(R.string.fast_1_0, 2.0f),
    FAST_3(R.string.fast_1_5, 2.5f),
    FAST_4(R.string.fast_2_0, 3.0f);

    private final int labelRes;

    private final float speed;

    PlaySpeed(int resource, float speed) {
        this.labelRes = resource;
        this.speed = speed;
    }

    /**
     * Resolved through the application context on each call.
     */
    public String getLabel() {
        return MusicApplication.getInstance().getString(labelRes);
    }

    public float getSpeed() {
        return speed;
    }
}
